package org.obberen.cc.ntlm;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import org.obberen.cc.lang.Structural;
import org.obberen.cc.text.PrettyPrinter;

/** The client initializes NTLM authentication sending
 *  a Type 1 Message to the server.
 */
public class Type1Message extends NTLMMessage {
    public static final int TYPE = 1;

    /** Domain the client is authenticating from. */
    protected String suppliedDomain = null;
    /** Workstation the client is authenticating from. */
    protected String suppliedWorkstation = null;

    /** Minimal amount of client information. */
    public static Type1Message minimal() {
        Type1Message m1 = new Type1Message();
        // Minimum knowledge required to carry credentials
        m1.setFlags(0x00088207);
        return m1;
    }

    /** Message with supplied domain, local workstation and
     *  {@link OSVersion#GLASS} OS version.
     *
     * @param domain Domain to supply.
     * @throws UnknownHostException If the local host name
     *         cannot be resolved.
     */
    public static Type1Message glass(String domain)
    throws UnknownHostException {
        Type1Message m1 = new Type1Message();
        // Unicode, OEM, request target, NTLM, domain and workstation
        // supplied, always sign, NTLM2 session, 128 and 56 bit
        m1.setFlags(0xA008B207);
        // The workstation is the local host name
        InetAddress local = InetAddress.getLocalHost();
        // The host name is stored as returned, not uppercased.
        m1.setSuppliedWorkstation(local.getHostName());
        m1.setSuppliedDomain(domain);
        m1.setOSVersion(OSVersion.GLASS);
        
        return m1;
    }

    /** Recovers an instance from the byte Protocol Data Unit. */
    public static Type1Message newFrom(ByteBuffer in) {
        Type1Message m1 = new Type1Message();
        m1.loadFrom(in);
        return m1;
    }


    /** Recovers an instance from the message body, once the
     *  common header has been read.
     */
    protected static Type1Message
    newFrom0(ByteBuffer in, int init, int flags0) {
        Type1Message m1 = new Type1Message();
        m1.loadFrom0(in, init, flags0);
        return m1;
    }

    protected void loadFrom0(ByteBuffer in, int init, int flags0) {
        // Common header already processed; the fixed part may end
        // before the data of any present field
        int limit = in.limit();

        // The limit starts at in.limit(), and each present pointer lowers it to the start of its
        // data. This way the optional pointers and the OS version are read only from bytes before
        // all field data.
        int flags = in.getInt();

        SecurityBuffer suppliedDomainPtr
        = SecurityBuffer.optionalFrom(in, init, limit);
        // For example, domain data at relative offset 32 gives limit init+32. The workstation
        // pointer at init+24..31 still fits, but the OS version is read only up to that limit.
        limit = Math.min(limit, suppliedDomainPtr.limit());
        SecurityBuffer suppliedWorkstationPtr
        = SecurityBuffer.optionalFrom(in, init, limit);
        limit = Math.min(limit, suppliedWorkstationPtr.limit());
        // Also check OS Version
        OSVersion osVersion = OSVersion.optionalFrom(in, limit);
        
        // Strings are read only after the whole fixed part, because readOEM moves in's position to
        // the data.
        setFlags(flags);
        if (suppliedDomainPtr.isPresent()) {
            setSuppliedDomain( suppliedDomainPtr.readOEM(in) );
        }
        if (suppliedWorkstationPtr.isPresent()) {
            setSuppliedWorkstation( suppliedWorkstationPtr.readOEM(in) );
        }
        if (osVersion != null) {
            setOSVersion(osVersion);
        }
    }

    public void writeTo(ByteBuffer out) {
        // init makes the pointer offsets relative to this message's start.
        int init = out.position();
        // Header and flags
        int fixsize = 16;

        // Non-null supplied domain enables their use
        enableFlags(suppliedDomain != null, 0x0001000);
        if (suppliedDomain != null) {
            // fixsize grows 8 bytes per pointer, and a later field forces the earlier pointers
            // out. For example, a workstation with a null domain writes an empty domain pointer at
            // offset 32.
            fixsize = 24;
        }
        // Non-null supplied workstation enables their use
        enableFlags(suppliedWorkstation != null, 0x00002000);
        if (suppliedWorkstation != null) {
            fixsize = 32;
        }
        if (osVersion != null) {
            // Include OS Version
            fixsize = 40;
        }

        // Data follows the fixed part
        SecurityBuffer suppliedDomainPtr
        = SecurityBuffer.allocOEM(fixsize, suppliedDomain)
          .setContainerOffset(init);
        // For example, domain "AB", workstation "PC" and no OS version give fixsize 32, domain
        // data at 32..33 and workstation data at 34..35.
        SecurityBuffer suppliedWorkstationPtr
        = SecurityBuffer.allocOEM(suppliedDomainPtr.end(), suppliedWorkstation)
          .setContainerOffset(init);

        // Always fill the header
        super.writeTo(out);

        out.putInt(flags);
        // Write headers of present fields
        if (fixsize >= 24) {
            suppliedDomainPtr.writeTo(out);
        }
        if (fixsize >= 32) {
            suppliedWorkstationPtr.writeTo(out);
        }

        // If non-null, osversion is written
        if (fixsize >= 40) {
            osVersion.writeTo(out);
        }

        // Write OEM-formatted data
        suppliedDomainPtr.writeOEM(out, suppliedDomain);
        // writeOEM skips absent slots, so null strings add no bytes.
        suppliedWorkstationPtr.writeOEM(out, suppliedWorkstation);
    }

    public int getType() {
        return TYPE;
    }

    public String getSuppliedDomain() {
        return suppliedDomain;
    }

    public void setSuppliedDomain(String suppliedDomain) {
        this.suppliedDomain = suppliedDomain;
    }

    public String getSuppliedWorkstation() {
        return suppliedWorkstation;
    }

    public void setSuppliedWorkstation(String suppliedWorkstation) {
        this.suppliedWorkstation = suppliedWorkstation;
    }


    protected void ppFields(PrettyPrinter pp) {
        super.ppFields(pp);
        pp.print(",\nsupplied domain: ").print(suppliedDomain)
          .print(",\nsupplied workstation: ").print(suppliedWorkstation);
    }


    public boolean equals(NTLMMessage other) {
        // This makes comparison through an NTLMMessage reference also check the supplied fields.
        return other instanceof Type1Message
            && equals((Type1Message) other);
    }

    public boolean equals(Type1Message other) {
        return super.equals(other)
        && Structural.shallowEquals(suppliedDomain,
                                    other.suppliedDomain)
        && Structural.shallowEquals(suppliedWorkstation,
                                    other.suppliedWorkstation);
    }
}
