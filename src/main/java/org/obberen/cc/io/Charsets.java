/*
 * Converts between Strings and bytes in US-ASCII and ISO-8859-1; unmappable chars and non-ASCII
 * bytes are replaced rather than rejected, while Latin-1 maps every byte to the char of equal
 * value.
 */
package org.obberen.cc.io;

import java.nio.charset.StandardCharsets;

/*
 * byte[] <-> String in the one-byte charsets
 */
public class Charsets {
    public static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
    
    public static String ascii(byte[] bs) {
        return new String(bs, StandardCharsets.US_ASCII);
    }
    
    public static byte[] latin1(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
    
    public static String latin1(byte[] bs) {
        return new String(bs, StandardCharsets.ISO_8859_1);
    }
}
