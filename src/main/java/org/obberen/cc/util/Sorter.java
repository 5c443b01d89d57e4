/*
 * Declares one sorting contract for byte, char, short, int, long, float and double arrays, Object
 * arrays, Lists, and orderings given only by an IndexComparator. Each type comes in two families.
 * sort rearranges the data itself over a range. rpsort works through an int array of positions,
 * called rperm, which is either returned fresh or supplied by the caller and filled over [pfrom,
 * pto). Overloads without a range cover the whole array, List or rperm. getAlgorithmName reports
 * which algorithm backs an implementation.
 */
package org.obberen.cc.util;

import java.util.Comparator;
import java.util.List;

public interface Sorter {

    /**
     * Name of the backing algorithm; SorterSkeleton puts it into the message of every
     * UnsupportedOperationException it throws.
     */
    public String getAlgorithmName();

    public void sort(byte[] data);
    /**
     * Ranges are half-open: from is included and to is excluded, as the whole-array form in
     * SorterSkeleton passes 0 and data.length.
     */
    public void sort(byte[] data, int from, int to);
    /**
     * Returns a newly allocated index array whose length is the size of the range.
     */
    public int[] rpsort(byte[] data);
    public int[] rpsort(byte[] data, int from, int to);
    /**
     * Fills the caller's rperm instead of allocating one; without pfrom and pto, all of rperm is
     * used.
     */
    public void rpsort(byte[] data, int[] rperm);
    public void rpsort(byte[] data, int[] rperm, int pfrom, int pto);

    public void sort(char[] data);
    public void sort(char[] data, int from, int to);
    public int[] rpsort(char[] data);
    public int[] rpsort(char[] data, int from, int to);
    public void rpsort(char[] data, int[] rperm);
    public void rpsort(char[] data, int[] rperm, int pfrom, int pto);

    public void sort(short[] data);
    public void sort(short[] data, int from, int to);
    public int[] rpsort(short[] data);
    public int[] rpsort(short[] data, int from, int to);
    public void rpsort(short[] data, int[] rperm);
    public void rpsort(short[] data, int[] rperm, int pfrom, int pto);

    public void sort(int[] data);
    public void sort(int[] data, int from, int to);
    public int[] rpsort(int[] data);
    public int[] rpsort(int[] data, int from, int to);
    public void rpsort(int[] data, int[] rperm);
    public void rpsort(int[] data, int[] rperm, int pfrom, int pto);

    public void sort(long[] data);
    public void sort(long[] data, int from, int to);
    public int[] rpsort(long[] data);
    public int[] rpsort(long[] data, int from, int to);
    public void rpsort(long[] data, int[] rperm);
    public void rpsort(long[] data, int[] rperm, int pfrom, int pto);

    public void sort(float[] data);
    public void sort(float[] data, int from, int to);
    public int[] rpsort(float[] data);
    public int[] rpsort(float[] data, int from, int to);
    public void rpsort(float[] data, int[] rperm);
    public void rpsort(float[] data, int[] rperm, int pfrom, int pto);

    public void sort(double[] data);
    public void sort(double[] data, int from, int to);
    public int[] rpsort(double[] data);
    public int[] rpsort(double[] data, int from, int to);
    public void rpsort(double[] data, int[] rperm);
    public void rpsort(double[] data, int[] rperm, int pfrom, int pto);

    public void sort(Object[] data);
    public void sort(Object[] data, int from, int to);
    public int[] rpsort(Object[] data);
    public int[] rpsort(Object[] data, int from, int to);
    public void rpsort(Object[] data, int[] rperm);
    public void rpsort(Object[] data, int[] rperm, int pfrom, int pto);

    /**
     * Orders Object elements by the given comparator for this call only, instead of the
     * implementation's default ordering.
     */
    public void sort(Object[] data, Comparator cmp);
    public void sort(Object[] data, int from, int to, Comparator cmp);

    // List

    public void sort(List data);
    public void sort(List data, int from, int to);
    public void sort(List data, Comparator cmp);
    public void sort(List data, int from, int to, Comparator cmp);

    public int[] rpsort(Object[] data, Comparator cmp);
    public int[] rpsort(Object[] data, int from, int to, Comparator cmp);

    public int[] rpsort(List data);
    public int[] rpsort(List data, int from, int to);
    public int[] rpsort(List data, Comparator cmp);
    public int[] rpsort(List data, int from, int to, Comparator cmp);

    // Indexes

    public int[] rpsort(IndexComparator cmp, int len); // NOTE: must be from==0
    /**
     * No data argument is passed: the IndexComparator alone decides the order of the positions in
     * [from, to).
     */
    public int[] rpsort(IndexComparator cmp, int from, int to);

    // Less generics

    public void rpsort(Object[] data, Comparator cmp,
		       int[] rperm, int pfrom, int pto);

    // List rpsort

    public void rpsort(List data, int[] rperm);
    /**
     * pfrom and pto bound the slice of rperm, not a range of the list.
     */
    public void rpsort(List data, int[] rperm, int pfrom, int pto);
    public void rpsort(List data, Comparator cmp, int[] rperm);
    public void rpsort(List data, Comparator cmp, int[] rperm,
                       int pfrom, int pto);

    // Indexes

    public void rpsort(IndexComparator cmp, int len, int[] rperm);
                       // NOTE: must be pfrom==0

    public void rpsort(IndexComparator cmp,
		       int[] rperm, int pfrom, int pto);

}
