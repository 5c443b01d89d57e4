/*
 * Exercises the XArray helpers: copying, resizing, slicing with an offset and a length,
 * concatenation that keeps the component type, filling, searching, collapsing runs, min/max, and
 * treating null as an empty array.
 */
package org.obberen.cc.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class XArrayTest {
    @Test
    public void copiesSubarraysAndAdjust() {
        int[] xs = { 1, 2, 3, 4 };
        // A longer copy pads with zeros and a shorter copy truncates.
        assertArrayEquals(new int[] { 1, 2, 3, 4, 0 }, XArray.copyOf(xs, 5));
        assertArrayEquals(new int[] { 1, 2 }, XArray.copyOf(xs, 2));
        assertNotSame(xs, XArray.copyOf(xs));
        // The arguments are an offset and a length, so (1, 2) yields two elements starting at
        // index 1.
        assertArrayEquals(new int[] { 2, 3 }, XArray.subarray(xs, 1, 2));
        // When the length already matches, the same array comes back. Otherwise the result is a
        // resized copy.
        assertSame(xs, XArray.adjust(xs, 4));
        assertArrayEquals(new int[] { 1, 2, 3 }, XArray.adjust(xs, 3));
    }

    @Test
    public void objectArraysKeepTheirComponentType() {
        String[] xs = { "b", "c" };
        String[] all = XArray.flat(new String[][] {
                XArray.prepend("a", xs), XArray.append(xs, "d"),
                XArray.concat(xs, new String[] { "e" }),
                XArray.concat(xs, 1, 1, xs, 0, 1),
                XArray.copyOf(xs, 3), XArray.subarray(xs, 1, 1) });
        assertEquals(String[].class, all.getClass());
        assertArrayEquals(new String[] { "a", "b", "c", "b", "c", "d",
                "b", "c", "e", "c", "b", "b", "c", null, "c" }, all);
        assertArrayEquals(new byte[] { 1, 2, 3 },
                XArray.flat(new byte[][] { { 1 }, {}, { 2, 3 } }));
    }

    @Test
    public void setIndexAndUniq() {
        double[] ds = new double[4];
        XArray.set(ds, 1, 2, 7.0);
        assertArrayEquals(new double[] { 0, 7, 7, 0 }, ds, 0.0);
        assertEquals(1, XArray.index(ds, 7.0));
        assertEquals(-1, XArray.index(ds, 1, 2, 0.0));
        assertEquals(-1, XArray.index((Object[]) null, "x"));
        String x = "x";
        assertEquals(1, XArray.index(new Object[] { "a", x }, x));
        // A distinct but equal string is still found, so matching uses equals, not identity.
        assertEquals(1, XArray.index(new Object[] { "a", x }, new String(x)));
        int[] xs = { 1, 1, 2, 2, 2, 3, 1 };
        // Only adjacent repeats collapse. The final 1 stays because a 3 comes before it. The
        // return value is the new length.
        assertEquals(4, XArray.uniq(xs));
        assertArrayEquals(new int[] { 1, 2, 3, 1 }, XArray.subarray(xs, 0, 4));
        assertEquals(0, XArray.uniq(xs, 0, 0));
    }

    @Test
    public void minAndMaxOfAllNegativeData() {
        assertEquals(-1f, XArray.max(new float[] { -3f, -1f, -2f }), 0f);
        assertEquals(-1.5, XArray.max(new double[] { -3.0, -1.5 }), 0.0);
        assertEquals(-3.0, XArray.min(new double[] { -1.5, -3.0 }), 0.0);
        assertEquals((byte) -1, XArray.max(new byte[] { -5, -1 }));
        assertEquals(2, XArray.min(new int[] { 9, 5, 2, 7 }, 1, 2));
        // For booleans, max is true when any element is true, and min is false when any element is
        // false.
        assertTrue(XArray.max(new boolean[] { false, true }));
        assertFalse(XArray.min(new boolean[] { false, true }));
    }

    @Test
    public void nullIsEmptyWithNoLength() {
        assertTrue(XArray.isEmpty((int[]) null));
        assertEquals(0, XArray.length((Object[]) null));
        assertTrue(XArray.isEmpty(new char[0]));
        assertFalse(XArray.isEmpty(new long[1]));
        assertEquals(2, XArray.length(new float[2]));
    }
}
