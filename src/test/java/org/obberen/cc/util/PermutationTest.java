/*
 * Checks the permutation helpers on small arrays: identity fill with a base, inversion in place,
 * applying and undoing a permutation on int and object data while the permutation itself stays
 * unchanged, selection by index with repeats, and reversal of a range.
 */
package org.obberen.cc.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PermutationTest {
    @Test
    public void idWithABase() {
        int[] perm = new int[4];
        Permutation.id(perm, 10);
        assertArrayEquals(new int[] { 10, 11, 12, 13 }, perm);
        assertArrayEquals(new int[] { 0, 1, 2 }, Permutation.id(3));
    }

    @Test
    public void inverseUndoesThePermutation() {
        int[] perm = { 3, 0, 4, 1, 2, 5 };
        // inverse works in place, so it gets a copy; inv[perm[i]] == i then holds for every i.
        int[] inv = perm.clone();
        Permutation.inverse(inv);
        for (int i = 0; i < perm.length; i++) {
            assertEquals(i, inv[perm[i]]);
        }
    }

    @Test
    public void permuteThenRpermuteGivesBackDataAndPermutation() {
        int[] perm = { 2, 0, 1, 4, 3 };
        int[] data = { 10, 11, 12, 13, 14 };
        Permutation.permute(perm, data);
        // Each element at i moves to perm[i]: 10 goes to slot 2, 11 to 0, 12 to 1, 13 to 4 and 14
        // to 3, giving 11, 12, 10, 14, 13.
        assertArrayEquals(new int[] { 11, 12, 10, 14, 13 }, data);
        assertArrayEquals(new int[] { 2, 0, 1, 4, 3 }, perm);
        Permutation.rpermute(perm, data);
        assertArrayEquals(new int[] { 10, 11, 12, 13, 14 }, data);
        assertArrayEquals(new int[] { 2, 0, 1, 4, 3 }, perm);
        String[] words = { "a", "b", "c", "d", "e" };
        Permutation.permute(perm, words);
        assertArrayEquals(new String[] { "b", "c", "a", "e", "d" }, words);
        Permutation.rpermute(perm, words);
        assertArrayEquals(new String[] { "a", "b", "c", "d", "e" }, words);
    }

    @Test
    public void selectedPicksByIndex() {
        int[] rperm = { 4, 0, 4 };
        assertArrayEquals(new char[] { 'e', 'a', 'e' },
                Permutation.selected(rperm, "abcde".toCharArray()));
        assertArrayEquals(new Object[] { "a", "e" },
                Permutation.selected(rperm, 1, 3,
                        new Object[] { "a", "b", "c", "d", "e" }));
    }

    @Test
    public void reverseOfARange() {
        long[] odd = { 0, 1, 2, 3, 4 };
        // With an exclusive end, reversing 1 to 4 swaps 1 and 3 around a fixed middle; 1 to 5 then
        // covers an even count with no middle.
        Permutation.reverse(odd, 1, 4);
        assertArrayEquals(new long[] { 0, 3, 2, 1, 4 }, odd);
        String[] even = { "a", "b", "c", "d", "e" };
        Permutation.reverse(even, 1, 5);
        assertArrayEquals(new String[] { "a", "e", "d", "c", "b" }, even);
    }
}
