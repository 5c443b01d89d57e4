package org.obberen.cc.ntlm;

/** Flags shared by the NTLM messages. */
public class NTLM {
    /** NTLMSSP_NEGOTIATE_UNICODE: strings are UTF-16LE. */
    public static final int NEGOTIATE_UNICODE = 0x00000001;

    /** Are the strings of a message with these flags Unicode? */
    public static boolean unicode(int flags) {
        return (flags & NEGOTIATE_UNICODE) != 0;
    }
}
