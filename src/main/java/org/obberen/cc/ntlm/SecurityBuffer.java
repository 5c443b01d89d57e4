package org.obberen.cc.ntlm;

import java.nio.ByteBuffer;

import org.obberen.cc.io.Charsets;

/** NTLM Security Buffers describe specific areas of the NTLM message. */
public class SecurityBuffer {
    /**
     * The wire size is 2 bytes of length, 2 of reserved and 4 of offset.
     */
    public static final int SIZE = 8;

    /**
     * Containing message absolute offset expressed in bytes.
     * Added to {@link #offset} to compute absolute positions.
     */
    protected int containerOffset;
    /** Length, in bytes, of the buffer. Should be even for unicode. */
    protected final int length;
    /** Size, in bytes, reserved in the Security Buffer for data. */
    protected final int reserved;
    /** Offset from the beginning of the Type-X part
     *  of the message (relative to {@link #containerOffset}).
     */
    protected final int offset;

    /** @param len Size of the buffer (it equals the reserved space).
     *  @param off Offset in the Protocol Data Unit, counted
     *         in bytes.
     */
    public SecurityBuffer(int len, int off) {
        // Reserved equals length here, so a non-empty slot is present and an empty one is absent.
        this(len, len, off);
    }

    /** @param len Size of the content.
     *  @param reserved Size of the reserved space.
     *  @param off Offset in the Protocol Data Unit, counted
     *         in bytes.
     *  @throws IllegalArgumentException If {@code len} is greater
     *          than {@code reserved}.
     */
    public SecurityBuffer(int len, int reserved, int off) {
        // Only len > reserved is rejected; negative values pass.
        if (len > reserved) {
            throw new IllegalArgumentException
            ("Security Buffer length (" + len + ") must be less or equal than "
             + "its reserved space (" + reserved + ")");
        }
        length = len;
        this.reserved = reserved;
        offset = off;
    }

    /** Convenience factory to produce a Security Buffer
     *  whose content is absent.
     */
    public static SecurityBuffer absent() {
        // With offset 0 and reserved 0, isPresent is false and limit() is Integer.MAX_VALUE, so
        // this never narrows a parsing limit.
        return new SecurityBuffer(0, 0);
    }

    /** Allocates a slot for an OEM string.
     *
     * @param off First free buffer pos.
     * @param str OEM (Latin 1) string contents.
     */
    public static SecurityBuffer allocOEM(int off, String str) {
        // A null string gives an absent slot whose end() equals off, so the next slot starts at
        // the same place.
        int len = (str == null)
                  // length == reserved = 0
                ? 0
                  // one byte per char
                : str.length();

        return new SecurityBuffer(len, off);
    }

    /** Allocates a slot for an Unicode string.
     *
     * @param off First free buffer pos.
     * @param str Unicode string contents. 
     */
    public static SecurityBuffer allocUnicode(int off, String str) {
        // The length counts UTF-16 units; for example, "ab" takes 4 bytes.
        int len = (str == null)
                ? 0
                  // sizeof(wchar) == 2
                : 2 * str.length();

        return new SecurityBuffer(len, off);
    }

    /** Allocates a slot for a string (Unicode or OEM).
     *
     * @param unicode Is the target string Unicode (UCS2)?
     * @param off First free buffer pos.
     * @param str String contents.
     */
    public static SecurityBuffer allocString
    (boolean unicode, int off, String str) {
        return (unicode)
             ? allocUnicode(off, str)
             : allocOEM(off, str);
    }

    /** Allocates a slot for a binary value.
     *
     * @param off First free buffer pos.
     * @param data Binary data.
     */
    public static SecurityBuffer allocBinary(int off, byte[] data) {
        int len = (data == null)
                ? 0
                : data.length;

        return new SecurityBuffer(len, off);
    }

    /** Convenience method to plug a {@code containerOffset}
     *  after {@code this} object has been constructed.
     *
     * @param off Offset of the containing message in the
     *        Protocol Data Unit, in bytes.
     * @return {@code this}, for convenience.
     */
    public SecurityBuffer setContainerOffset(int off) {
        containerOffset = off;
        return this;
    }

    /** {@link #optionalFrom(ByteBuffer, int)} tolerating usage
     *  particularly into sub-messages.
     *
     * @param in Input packet.
     * @param init Offset in the ProtocolDataUnit for this
     *        submessage.
     * @param limit Offset in the PDU where this (sub)message
     *        containing this {@link SecurityBuffer} ends,
     *        or the end of an enclosing message.
     * @return A {@link SecurityBuffer}, where at least
     *         {@code containerOffset} have been properly
     *         initialized.
     */
    public static SecurityBuffer optionalFrom
    (ByteBuffer in, int init, int limit) {
        SecurityBuffer ptr = optionalFrom(in, limit);
        ptr.setContainerOffset(init);
        return ptr;
    }

    /** Like {@link #newFrom}, but accepting input buffers whose
     *  end is closer than the {@value SIZE} bytes of this object.
     *
     * @param in Input packet.
     * @param limit Offset in the PDU where this (sub)message
     *        containing this {@link SecurityBuffer} ends,
     *        or the end of an enclosing message.
     * @return A {@link SecurityBuffer} initialized with the
     *         input data, or an {@link #absent()} buffer.
     */
    public static SecurityBuffer optionalFrom(ByteBuffer in, int limit) {
        // When fewer than SIZE bytes remain before limit, the descriptor counts as missing and
        // in's position is not moved.
        if (in.position() + SecurityBuffer.SIZE > limit) {
            return SecurityBuffer.absent();
        } else {
            return newFrom(in);
        }
    }


    /** {@link #newFrom(ByteBuffer)} tolerating usage inside
     *  messages embedded into another ones.
     *
     * @param in Input PDU, maybe containing more data.
     * @param init Offset in the PDU where this (sub)message
     *        containing this {@link SecurityBuffer} begins.
     * @return A {@link SecurityBuffer}, where at least
     *         {@code containerOffset} have been properly
     *         initialized.
     */
    public static SecurityBuffer newFrom(ByteBuffer in, int init) {
        // Load the described area....
        SecurityBuffer ptr = newFrom(in);
        // .... and shift it to right place by filling containerOffset
        ptr.setContainerOffset(init);

        return ptr;
    }

    /** Builds a {@link SecurityBuffer} from the next
     *  {@value SIZE} bytes of the {@code in} message.
     *
     * @param in Input PDU buffer.
     * @return An instance of SecurityBuffer whose fields
     *        ({@code containerOffset} excepted) have been
     *        read from {@code in}.
     */
    public static SecurityBuffer newFrom(ByteBuffer in) {
        // Get `Length' from Net16+
        int length = in.getShort() & 0xFFFF;

        // Get `Allocated' from Net16+
        int reserved = (in.getShort() & 0xFFFF);

        // Get `Offset' from NetLong+
        int offset = in.getInt();

        // The shorts are masked to 0..65535 and the offset is read as a signed int, all in in's
        // byte order. A length above reserved throws IllegalArgumentException.
        return new SecurityBuffer(length, reserved, offset);
    }

    /**
     * This writes the 8 descriptor bytes in bb's byte order. Length and reserved keep only their
     * low 16 bits.
     */
    public void writeTo(ByteBuffer bb) {
        // Length as Net16+
        bb.putShort((short)length)
          // Allocated as Net16+  
          .putShort((short) reserved)
          // Offset as NetLong+
          .putInt(offset);
    }


    /** {@code null}-tolerating test for bufferized values. If
      * {@code ptr} is {@code null}, then it is absent by definition.
      *
      * @param ptr Value to test.
      * @return {@code ptr != null && ptr.isPresent()}
      */
    public static boolean isPresent(SecurityBuffer ptr) {
        return ptr != null && ptr.isPresent();
    }

    /**
     * A field in a Security Buffer is <i>noted <strong>absent</strong></i>
     * if it reserves no space to accomodate contents.
     *
     * @return The content is present in the wire.
     */
    public boolean isPresent() {
        // Presence depends on reserved, not length: reserved 4 with length 0 counts as present.
        return reserved > 0;
    }

    /** Limit to be used when parsing messages carrying optional
     *  fields: the fixed part of a message cannot go beyond the
     *  start of the data of any present field.
     *
     * @return The absolute offset of the data if present;
     *         {@link Integer#MAX_VALUE} otherwise.
     */
    public int limit() {
        return isPresent()
               ? containerOffset + offset
               : Integer.MAX_VALUE;
    }

    /** Relative offset.
     *  @see #absoluteOffset
     */
    public int offset() {
        return offset;
    }

    /** Absolute offset, as expected by parsing routines. */
    public int absoluteOffset() {
        return containerOffset + offset;
    }

    /** Relative position for next field (offset + reserved). */
    public int end() {
        return offset + reserved;
    }

    /** Absolute end of the field. */
    public int absoluteEnd() {
        return containerOffset + offset + reserved;
    }

    public void slice(ByteBuffer in) {
        // The limit goes first, because position() rejects values above the current limit.
        in.limit(absoluteEnd());
        in.position(absoluteOffset());
    }

    public byte[] readBinary(ByteBuffer in) {
        // Short-circuit
        if (!isPresent()) {
            return null;
        }

        // Reads length bytes, not reserved, and leaves in positioned just after them.
        byte[] bs = new byte[length];
        // Get the data
        in.position(absoluteOffset());
        in.get(bs);

        return bs;
    }

    public void writeBinary(ByteBuffer out, byte[] data) {
        if (isPresent()) {
            out.position(absoluteOffset());
            // data is written in full whatever its size; an absent slot writes nothing.
            out.put(data);
        }
    }

    public String readOEM(ByteBuffer in) {
        byte[] bs = readBinary(in);
        return (bs == null)
            ? null
            : Charsets.latin1(bs);
    }

    public void writeOEM(ByteBuffer out, String str) {
        if (isPresent()) {
            out.position(absoluteOffset());
            // latin1 writes one byte per char, matching allocOEM's length.
            out.put(Charsets.latin1(str));
        }
    }

    public String readUnicode(ByteBuffer in) {
        // Short-circuit
        if (!isPresent()) {
            return null;
        }

        // Chars are decoded in in's byte order. An odd length drops the last byte from the string,
        // though the position still skips all length bytes.
        char[] cs = new char[length / 2];
        // Get the data
        in.position(absoluteOffset());
        in.asCharBuffer().get(cs);
        // The char view doesn't advance the byte buffer
        in.position(in.position() + length);

        return new String(cs);
    }

    public void writeUnicode(ByteBuffer out, String str) {
        if (isPresent()) {
            out.position(absoluteOffset());
            // Chars are written in out's byte order, 2 bytes per char of str.
            out.asCharBuffer().put(str);
            // The char view doesn't advance the byte buffer
            out.position(out.position() + length);
        }
    }

    public String readString(boolean asUnicode, ByteBuffer in) {
        return (asUnicode)
             ? readUnicode(in)
             : readOEM(in);
    }

    public void writeString(boolean asUnicode, ByteBuffer out, String str) {
        if (asUnicode) {
            writeUnicode(out, str);
        } else {
            writeOEM(out, str);
        }
    }


    public String toString() {
        return "SecurityBuffer"
        + "[length: " + length
        + ", reserved: " + reserved
        + ", offset: " + offset
        + ", container offset " + containerOffset
        + "]";
    }
}
