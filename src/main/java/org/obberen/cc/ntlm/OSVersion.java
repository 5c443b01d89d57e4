package org.obberen.cc.ntlm;

import java.nio.ByteBuffer;

/** The 8-byte OS version structure: major, minor, build,
 *  3 reserved bytes and the NTLM revision.
 */
public class OSVersion {
    public static final int SIZE = 8;

    /** Windows 2000 (5.0 build 2195), NTLM revision 15, as in
     *  Eric Glass' examples.
     */
    public static final OSVersion GLASS = new OSVersion(5, 0, 2195, 15);

    protected final int major;
    protected final int minor;
    protected final int build;
    protected final int revision;

    public OSVersion(int major, int minor, int build, int revision) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;
    }

    /** Reads an OS version if its {@value SIZE} bytes stand
     *  before {@code limit}.
     *
     * @return The OS version, or {@code null}.
     */
    public static OSVersion optionalFrom(ByteBuffer in, int limit) {
        if (in.position() + SIZE > limit) {
            return null;
        }
        int major = in.get() & 0xFF;
        int minor = in.get() & 0xFF;
        int build = in.getShort() & 0xFFFF;
        // Skip the reserved bytes
        in.position(in.position() + 3);
        return new OSVersion(major, minor, build, in.get() & 0xFF);
    }

    public void writeTo(ByteBuffer out) {
        out.put((byte) major).put((byte) minor).putShort((short) build)
           .put(new byte[3]).put((byte) revision);
    }

    public String toString() {
        return major + "." + minor + " build " + build
             + " revision " + revision;
    }

    public boolean equals(Object other) {
        return other instanceof OSVersion
            && major == ((OSVersion) other).major
            && minor == ((OSVersion) other).minor
            && build == ((OSVersion) other).build
            && revision == ((OSVersion) other).revision;
    }
}
