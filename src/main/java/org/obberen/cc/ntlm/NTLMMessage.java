package org.obberen.cc.ntlm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.obberen.cc.io.Charsets;
import org.obberen.cc.lang.Structural;
import org.obberen.cc.text.PrettyPrinter;

/** Common part of the NTLM messages: the header (signature and
 *  type), the flags and the OS version.
 */
public abstract class NTLMMessage {
    /** The 8 bytes every message begins with. */
    public static final byte[] SIGNATURE = Charsets.ascii("NTLMSSP\0");

    protected int flags = 0;
    protected OSVersion osVersion = null;

    /** Reads a message of any type.
     *
     * @param in Input PDU, from its position on.
     * @param flags0 Flags to assume when the message has none.
     * @throws IllegalArgumentException On a wrong signature or
     *         an unknown type.
     */
    public static NTLMMessage newFrom(ByteBuffer in, int flags0) {
        int init = in.position();
        int type = readHeader(in);
        switch (type) {
            case Type1Message.TYPE:
                return Type1Message.newFrom0(in, init, flags0);
            case Type2Message.TYPE:
                return Type2Message.newFrom0(in, init, flags0);
            case Type3Message.TYPE:
                return Type3Message.newFrom0(in, init, flags0);
            default:
                throw new IllegalArgumentException("Unknown type " + type);
        }
    }

    /** Reads the common header, setting little-endian order.
     *
     * @return The message type.
     */
    protected static int readHeader(ByteBuffer in) {
        in.order(ByteOrder.LITTLE_ENDIAN);
        byte[] signature = new byte[SIGNATURE.length];
        in.get(signature);
        if (!Structural.equals(signature, SIGNATURE)) {
            throw new IllegalArgumentException("Not an NTLM message: "
                    + Structural.toHexString(signature));
        }
        return in.getInt();
    }

    public void loadFrom(ByteBuffer in) {
        loadFrom(in, 0);
    }

    public void loadFrom(ByteBuffer in, int flags0) {
        int init = in.position();
        int type = readHeader(in);
        if (type != getType()) {
            throw new IllegalArgumentException("Type " + type
                    + " read; expected " + getType());
        }
        loadFrom0(in, init, flags0);
    }

    /** Reads the message body, once the common header has been read.
     *
     * @param init Position where the message began.
     * @param flags0 Flags to assume when the message has none.
     */
    protected abstract void loadFrom0(ByteBuffer in, int init, int flags0);

    /** Writes the common header, setting little-endian order. */
    public void writeTo(ByteBuffer out) {
        out.order(ByteOrder.LITTLE_ENDIAN);
        out.put(SIGNATURE).putInt(getType());
    }

    public abstract int getType();

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** Sets or clears the bits of {@code mask}. */
    public void enableFlags(boolean on, int mask) {
        flags = on ? (flags | mask) : (flags & ~mask);
    }

    public OSVersion getOSVersion() {
        return osVersion;
    }

    public void setOSVersion(OSVersion osVersion) {
        this.osVersion = osVersion;
    }

    protected void ppFields(PrettyPrinter pp) {
        pp.print("flags: 0x").print(Integer.toHexString(flags))
          .print(",\nOS version: ").print(osVersion);
    }

    public String toString() {
        PrettyPrinter pp = new PrettyPrinter();
        pp.print(getClass().getSimpleName() + "[\n");
        ppFields(pp);
        return pp.print("]").toString();
    }

    public boolean equals(Object other) {
        return other instanceof NTLMMessage
            && equals((NTLMMessage) other);
    }

    public boolean equals(NTLMMessage other) {
        return other != null
            && getType() == other.getType()
            && flags == other.flags
            && Structural.shallowEquals(osVersion, other.osVersion);
    }
}
