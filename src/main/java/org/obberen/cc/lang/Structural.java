package org.obberen.cc.lang;

import java.util.Arrays;

/** Comparison and printing by value. */
public class Structural {
    /** {@code null}-tolerating {@link Object#equals}. */
    public static boolean shallowEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Same content, {@code null}-tolerating. */
    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** Two lower-case hex digits a byte; {@code null} for {@code null}. */
    public static String toHexString(byte[] bs) {
        if (bs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(2 * bs.length);
        for (byte b : bs) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16))
              .append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
