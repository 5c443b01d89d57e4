/*
 * Holds up to four optional host names (server, domain, DNS server, DNS domain) and converts them
 * to and from a list of typed, length-prefixed attributes in a ByteBuffer. loadFrom reads
 * attributes until a type 0 terminator and keeps types 1 to 4 as strings of two-byte chars;
 * writeTo emits each non-null field in type order and then the terminator. Lengths and chars
 * follow the byte order the caller set on the buffer. localhost fills the fields from the local
 * host's name and canonical name.
 */
package org.obberen.cc.ntlm;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Objects;

import org.obberen.cc.lang.Structural;

/** Target information: a list of typed attributes describing a host. */
public class TargetInfo {
    protected String server = null;
    protected String domain = null;
    protected String dnsServer = null;
    protected String dnsDomain = null;

    /**
     * Builds the target information of the local host, using
     * {@link java.net.InetAddress#getLocalHost()}.
     *
     * @see #setServer
     */
    public static TargetInfo localhost() throws UnknownHostException {
        InetAddress addr = InetAddress.getLocalHost();
        TargetInfo ti = new TargetInfo();

        String server = addr.getHostName();
        String dnsserver = addr.getCanonicalHostName();
        // The domain is taken as the first label after the host name
        String domain = "";
        String dnsdomain = "";
        // When the canonical name does not begin with the host name, both domains stay empty
        // strings. For host "pc1" with canonical name "pc1.sales.lan", dnsdomain becomes
        // "sales.lan" and domain becomes "sales", which is stored as "SALES".
        if (dnsserver.startsWith(server)) {
            dnsdomain = dnsserver.substring(server.length());
            if (dnsdomain.length() > 0) {
                // Drop the leading dot
                dnsdomain = dnsdomain.substring(1);
            }

            int dot = dnsdomain.indexOf('.');
            domain = (dot == -1)
                   ? dnsdomain
                   : dnsdomain.substring(0, dot);
        }
        // NetBIOS names are uppercase
        ti.setServer(server.toUpperCase(Locale.ROOT));
        ti.setDomain(domain.toUpperCase(Locale.ROOT));

        ti.setDNSServer(dnsserver);
        ti.setDNSDomain(dnsdomain);

        return ti;
    }

    public static TargetInfo newFrom(ByteBuffer in) {
        return new TargetInfo().loadFrom(in);
    }

    public TargetInfo loadFrom(ByteBuffer in) {
        while (true) {
            // Each read is checked first, so a buffer that ends before the terminator raises
            // IllegalArgumentException instead of BufferUnderflowException.
            if (in.remaining() < 2) throw tooShort("cannot read type");
            // Get attribute type
            int type = in.getShort() & 0xFFFF;

            // The list is ended by a type 0 attribute
            if (type == 0) {
                break;
            }

            if (in.remaining() < 2) throw tooShort("cannot read length");
            // Get attribute size
            int len = in.getShort() & 0xFFFF;

            if (in.remaining() < len) {
                throw tooShort("cannot read value"
                             + " (type=" + type
                             + ", length=" + len
                             + ")");
            }

            // Only known types are processed; others are skipped
            if (1 <= type && type <= 4) {
                // Only the four string types must have an even length; an unknown type with an odd
                // length is still skipped.
                if (len % 2 != 0) {
                    throw new IllegalArgumentException
                    ("An unicode string with odd length (" + len + ")");
                }
                // Two bytes per char
                char[] cs = new char[len/2];
                in.asCharBuffer().get(cs);

                String str = new String(cs);
                // If a type repeats in the input, the later value replaces the earlier one.
                switch (type) {
                    case 1: server = str; break;
                    case 2: domain = str; break;
                    case 3: dnsServer = str; break;
                    case 4: dnsDomain = str; break;
                    default : break;
                }
            }

            // The char view reads from the current position without moving it, so this step
            // advances past the value. It also steps over the values of unknown types.
            in.position(in.position() + len);
        }

        return this;
    }

    protected static IllegalArgumentException
    tooShort(String detail) {
        return new IllegalArgumentException("Message is too short: " + detail);
    }

    public void writeTo(ByteBuffer bb) {
        writeTo(bb, 1, server);
        writeTo(bb, 2, domain);
        writeTo(bb, 3, dnsServer);
        writeTo(bb, 4, dnsDomain);
        // End of list marker
        bb.putShort((short)0);
    }

    protected static void writeTo(ByteBuffer bb, int type, String str) {
        // A null field writes no attribute at all, while an empty string writes a type and a zero
        // length.
        if (str != null) {
            // Two bytes per char
            int len = 2*str.length();
            // The length counts bytes, so it is twice the character count; for "PC1" it is 6.
            bb.putShort((short)type).putShort((short)len);
            bb.asCharBuffer().put(str);
            // The char view doesn't advance the byte buffer
            bb.position(bb.position() + len);
        }
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDNSServer() {
        return dnsServer;
    }

    public void setDNSServer(String ds) {
        this.dnsServer = ds;
    }

    public String getDNSDomain() {
        return dnsDomain;
    }

    public void setDNSDomain(String dd) {
        this.dnsDomain = dd;
    }


    /** Prints this TargetInfo as a one-line string. */
    public String toString() {
        return "TargetInfo"
        + "[server: " + server
        + ", domain: " + domain
        + ", dns server: " + dnsServer
        + ", dns domain: " + dnsDomain
        + "]";
    }


    public boolean equals(Object other) {
        return other instanceof TargetInfo
            && equals((TargetInfo)other);
    }

    /**
     * Equality compares all four strings, and hashCode hashes the same four fields, so equal
     * objects produce equal hashes.
     */
    public boolean equals(TargetInfo other) {
        return other != null
        && Structural.shallowEquals(server, other.server)
        && Structural.shallowEquals(domain, other.domain)
        && Structural.shallowEquals(dnsServer, other.dnsServer)
        && Structural.shallowEquals(dnsDomain, other.dnsDomain);
    }

    public int hashCode() {
        return Objects.hash(server, domain, dnsServer, dnsDomain);
    }



}
