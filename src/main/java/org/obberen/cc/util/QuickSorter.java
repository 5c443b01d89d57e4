/*
 * Sorts by rearranging an index permutation instead of the data: each typed rpsort wraps its array
 * or list in an IndexComparator lambda for the index-based rpsort, which partitions rperm[pfrom,
 * pto) three ways around a middle pivot. Each sort overload takes the permutation from an
 * inherited rpsort(data, from, to), gathers the elements in that order with Permutation.selected
 * and copies them back into [from, to).
 */
package org.obberen.cc.util;

import java.util.Comparator;
import java.util.List;

/**
 * Bentley and McIlroy's quicksort with three-way partitioning, run on
 * the permutation of indexes; {@code sort} applies the permutation.
 */
public class QuickSorter extends SorterSkeleton {

    public QuickSorter() { super(); }

    public QuickSorter(Comparator cmp) { super(cmp); }

    public String getAlgorithmName() {
	return "three-way quicksort (Bentley-McIlroy)";
    }

    // byte

    public void sort(byte[] data, int from, int to) {
	System.arraycopy(Permutation.selected(rpsort(data, from, to), data),
			 0, data, from, to-from);
    }

    public void rpsort(byte[] data, int[] rperm, int pfrom, int pto) {
	rpsort((i, j) -> cmp(get(data, i), get(data, j)), rperm, pfrom, pto);
    }

    // char

    public void sort(char[] data, int from, int to) {
	System.arraycopy(Permutation.selected(rpsort(data, from, to), data),
			 0, data, from, to-from);
    }

    public void rpsort(char[] data, int[] rperm, int pfrom, int pto) {
	rpsort((i, j) -> cmp(get(data, i), get(data, j)), rperm, pfrom, pto);
    }

    // short

    public void sort(short[] data, int from, int to) {
	System.arraycopy(Permutation.selected(rpsort(data, from, to), data),
			 0, data, from, to-from);
    }

    public void rpsort(short[] data, int[] rperm, int pfrom, int pto) {
	rpsort((i, j) -> cmp(get(data, i), get(data, j)), rperm, pfrom, pto);
    }

    // int

    public void sort(int[] data, int from, int to) {
	System.arraycopy(Permutation.selected(rpsort(data, from, to), data),
			 0, data, from, to-from);
    }

    public void rpsort(int[] data, int[] rperm, int pfrom, int pto) {
	rpsort((i, j) -> cmp(get(data, i), get(data, j)), rperm, pfrom, pto);
    }

    // long

    public void sort(long[] data, int from, int to) {
	System.arraycopy(Permutation.selected(rpsort(data, from, to), data),
			 0, data, from, to-from);
    }

    public void rpsort(long[] data, int[] rperm, int pfrom, int pto) {
	rpsort((i, j) -> cmp(get(data, i), get(data, j)), rperm, pfrom, pto);
    }

    // float

    public void sort(float[] data, int from, int to) {
	System.arraycopy(Permutation.selected(rpsort(data, from, to), data),
			 0, data, from, to-from);
    }

    public void rpsort(float[] data, int[] rperm, int pfrom, int pto) {
	rpsort((i, j) -> cmp(get(data, i), get(data, j)), rperm, pfrom, pto);
    }

    // double

    public void sort(double[] data, int from, int to) {
	System.arraycopy(Permutation.selected(rpsort(data, from, to), data),
			 0, data, from, to-from);
    }

    public void rpsort(double[] data, int[] rperm, int pfrom, int pto) {
	rpsort((i, j) -> cmp(get(data, i), get(data, j)), rperm, pfrom, pto);
    }

    // Object

    public void sort(Object[] data, int from, int to) {
	System.arraycopy(Permutation.selected(rpsort(data, from, to), data),
			 0, data, from, to-from);
    }

    public void rpsort(Object[] data, int[] rperm, int pfrom, int pto) {
	rpsort((i, j) -> cmp(get(data, i), get(data, j)), rperm, pfrom, pto);
    }

    // List

    public void sort(List data, int from, int to) {
	Object[] sels = Permutation.selected(rpsort(data, from, to),
					     data.toArray());
	// The list is copied whole by toArray, then the gathered elements are written back one at a
	// time starting at position from.
	for (int i = 0; i < sels.length; ++i) set(data, from+i, sels[i]);
    }

    public void rpsort(List data, int[] rperm, int pfrom, int pto) {
	rpsort((i, j) -> cmp(get(data, i), get(data, j)), rperm, pfrom, pto);
    }

    // Indexes: the algorithm

    public void rpsort(IndexComparator icmp, int[] rperm, int pfrom, int pto) {
	// Ranges of zero or one element are already sorted; looping on the larger side replaces a tail
	// call.
	while (pto-pfrom > 1) {
	    // the middle element as pivot, kept at pfrom
	    swap(rperm, pfrom, (pfrom+pto) >>> 1);
	    int pivot = get(rperm, pfrom);
	    // [pfrom,a) equal, [a,b) less, (c,d] greater, (d,pto) equal
	    int a = pfrom+1, b = a, c = pto-1, d = c;
	    for (;;) {
		int r;
		// Upward scan: elements not above the pivot stay on the left, and equal ones are swapped
		// into the left equal block.
		while (b <= c && (r = icmp.compare(get(rperm, b), pivot)) <= 0) {
		    if (r == 0) swap(rperm, a++, b);
		    ++b;
		}
		// Downward scan, mirrored: equal elements go to the right equal block at d.
		while (b <= c && (r = icmp.compare(get(rperm, c), pivot)) >= 0) {
		    if (r == 0) swap(rperm, c, d--);
		    --c;
		}
		if (b > c) break;
		// b now holds a greater element and c a lesser one, so swapping them lets both scans go
		// on.
		swap(rperm, b++, c--);
	    }
	    // the equal ends to the middle
	    vecswap(rperm, pfrom, a, b);
	    vecswap(rperm, b, d+1, pto);
	    // After the block swaps, [lt, gt) holds the pivot's equals. Example: pfrom 0, pto 10, a 3,
	    // b 6, c 5 and d 7 give 3 lesser, 2 greater, lt 3 and gt 8.
	    int lt = pfrom+(b-a), gt = pto-(d-c);
	    // recursion on the smaller side, loop on the larger
	    if (lt-pfrom < pto-gt) {
		// Recursing only into the smaller side keeps the stack depth at about log2 of the range
		// length.
		rpsort(icmp, rperm, pfrom, lt);
		pfrom = gt;
	    } else {
		rpsort(icmp, rperm, gt, pto);
		pto = lt;
	    }
	}
    }

}
