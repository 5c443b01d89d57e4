/*
 * Checks the sorter against the JDK sorts for every primitive array type, for boxed objects and
 * for lists, both over a whole array and over the half-open range FROM to TO. It also checks that
 * rpsort returns absolute indexes in sorted order and leaves the data where it was, and that a
 * comparator passed to one call does not carry over into later calls.
 */
package org.obberen.cc.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class QuickSorterTest {
    static final int N = 300, FROM = 37, TO = 250;

    final Sorter sorter = new QuickSorter();

    /** Random data with many duplicates, sorted runs and a reversed run. */
    static int[] data(long seed) {
        // A fixed seed makes every run produce the same input.
        Random r = new Random(seed);
        int[] xs = new int[N];
        for (int i = 0; i < N; i++) {
            // The first 100 values fall in -5..4, so they repeat often. Indexes 100..199 hold
            // themselves in ascending order, and indexes 200..299 fall from 200 to 101. For
            // example, i=150 and i=250 both give 150.
            xs[i] = i < 100 ? r.nextInt(10) - 5 : i < 200 ? i : 400 - i;
        }
        return xs;
    }

    @Test
    public void everyPrimitiveKindSortedWholeAndOnARange() {
        for (int seed = 0; seed < 3; seed++) {
            int[] xs = data(seed);
            byte[] bs = new byte[N]; char[] cs = new char[N];
            short[] ss = new short[N]; long[] ls = new long[N];
            float[] fs = new float[N]; double[] ds = new double[N];
            for (int i = 0; i < N; i++) {
                // Adding 100 keeps the chars off negative wraparound. The byte cast wraps values
                // above 127, for example 200 becomes -56, but the expected arrays are built from
                // the same wrapped values.
                bs[i] = (byte) xs[i]; cs[i] = (char) (xs[i] + 100);
                // Multiplying by 10000000000 pushes the longs beyond int range, so comparing only
                // their low 32 bits would fail.
                ss[i] = (short) xs[i]; ls[i] = xs[i] * 10000000000L;
                fs[i] = xs[i] / 2f; ds[i] = xs[i] / 3.0;
            }
            byte[] eb = bs.clone(); Arrays.sort(eb, FROM, TO);
            char[] ec = cs.clone(); Arrays.sort(ec, FROM, TO);
            short[] es = ss.clone(); Arrays.sort(es, FROM, TO);
            int[] ei = xs.clone(); Arrays.sort(ei, FROM, TO);
            long[] el = ls.clone(); Arrays.sort(el, FROM, TO);
            float[] ef = fs.clone(); Arrays.sort(ef, FROM, TO);
            double[] ed = ds.clone(); Arrays.sort(ed, FROM, TO);
            sorter.sort(bs, FROM, TO); assertArrayEquals(eb, bs);
            sorter.sort(cs, FROM, TO); assertArrayEquals(ec, cs);
            sorter.sort(ss, FROM, TO); assertArrayEquals(es, ss);
            sorter.sort(xs, FROM, TO); assertArrayEquals(ei, xs);
            sorter.sort(ls, FROM, TO); assertArrayEquals(el, ls);
            // A delta of 0 demands exact equality. The halves and thirds are not whole numbers.
            sorter.sort(fs, FROM, TO); assertArrayEquals(ef, fs, 0f);
            sorter.sort(ds, FROM, TO); assertArrayEquals(ed, ds, 0.0);
            // The int array is sorted again, this time whole, on top of its range-sorted state.
            Arrays.sort(ei);
            sorter.sort(xs); assertArrayEquals(ei, xs);
        }
    }

    @Test
    public void objectsSortedInNaturalOrder() {
        Integer[] xs = Arrays.stream(data(7)).boxed().toArray(Integer[]::new);
        Integer[] expected = xs.clone();
        Arrays.sort(expected, FROM, TO);
        sorter.sort(xs, FROM, TO);
        assertArrayEquals(expected, xs);
    }

    @Test
    public void rpsortGivesAbsoluteIndexesAndLeavesTheDataUnmoved() {
        double[] ds = { 5, 3, 9, 1, 3, 7 };
        // Range 1..5 covers 3, 9, 1, 3. The smallest, 1, sits at index 3 and the largest, 9, at
        // index 2.
        int[] rperm = sorter.rpsort(ds, 1, 5);
        assertArrayEquals(new double[] { 5, 3, 9, 1, 3, 7 }, ds, 0.0);
        assertEquals(4, rperm.length);
        assertEquals(3, rperm[0]);
        assertEquals(2, rperm[3]);
        assertArrayEquals(new double[] { 1, 3, 3, 9 },
                Permutation.selected(rperm, ds), 0.0);
    }

    @Test
    public void givenComparatorOrdersOnceAndTheSortersOwnStays() {
        String[] xs = { "b", "c", "a", "d" };
        sorter.sort(xs, Comparator.reverseOrder());
        assertArrayEquals(new String[] { "d", "c", "b", "a" }, xs);
        sorter.sort(xs);
        assertArrayEquals(new String[] { "a", "b", "c", "d" }, xs);
        int[] rperm = sorter.rpsort(xs, Comparator.reverseOrder());
        assertArrayEquals(new int[] { 3, 2, 1, 0 }, rperm);
    }

    @Test
    public void listsSortedAndRpsorted() {
        List<Integer> xs = new ArrayList<>();
        for (int x : data(3)) xs.add(x);
        List<Integer> expected = new ArrayList<>(xs);
        Collections.sort(expected.subList(FROM, TO));
        int[] rperm = sorter.rpsort(xs, FROM, TO);
        // A minimum of FROM shows the indexes are absolute, not offsets from FROM.
        assertEquals(FROM, Arrays.stream(rperm).min().getAsInt());
        sorter.sort(xs, FROM, TO);
        assertEquals(expected, xs);
        sorter.sort(xs, Comparator.reverseOrder());
        Collections.sort(expected, Comparator.reverseOrder());
        assertEquals(expected, xs);
    }

    @Test
    public void indexComparatorOrdersIndexes() {
        String[] names = { "pear", "fig", "apple", "kiwi", "date" };
        int[] rperm = sorter.rpsort(
                (i, j) -> names[i].length() - names[j].length(), names.length);
        for (int k = 1; k < rperm.length; k++) {
            assertTrue(names[rperm[k - 1]].length() <= names[rperm[k]].length());
        }
        assertEquals(2, rperm[4]);
    }
}
