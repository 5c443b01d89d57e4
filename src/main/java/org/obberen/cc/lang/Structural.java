package org.obberen.cc.lang;

import java.util.Arrays;
import java.util.HexFormat;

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
        return bs == null ? null : HexFormat.of().formatHex(bs);
    }
}
