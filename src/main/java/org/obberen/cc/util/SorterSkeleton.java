/*
 * Gives Sorter implementations a base in which each public entry point either forwards to a
 * narrower overload or throws UnsupportedOperationException. A subclass therefore overrides only
 * the ranged sort and rpsort forms for the types it supports. Whole-array forms pass 0 and the
 * length. Forms that return an index array allocate one of the range size, seed it through
 * Permutation.id, and hand it to the rperm-filling form. Comparator overloads replace the shared
 * cmp field for one call and restore it in a finally block. Protected static helpers for
 * comparison, element access, swap and vecswap give subclass code the same call shape for every
 * element type.
 */
package org.obberen.cc.util;

import java.util.Comparator;
import java.util.List;

public abstract class SorterSkeleton implements Sorter {

    /**
     * Ordering read by the Object comparison helpers; the Comparator overloads replace it
     * temporarily.
     */
    protected Comparator cmp;

    /**
     * The default ordering comes from ComparableComparator.getInstance().
     */
    public SorterSkeleton() { this(ComparableComparator.getInstance()); }

    /**
     * There is no null check here. A null comparator fails only when an Object comparison helper
     * first calls compare, which throws NullPointerException.
     */
    public SorterSkeleton(Comparator cmp) { this.cmp = cmp; }

    //- public interface

    // byte

    public void sort(byte[] data) { sort(data, 0, data.length); }

    /**
     * Throws by default, so byte sorting works only where a subclass overrides this ranged form;
     * the whole-array form ends here as well.
     */
    public void sort(byte[] data, int from, int to) {
	throw new UnsupportedOperationException("Cannot sort "
				+byte.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    public int[] rpsort(byte[] data) {
	return rpsort(data, 0, data.length);
    }

    /**
     * Allocates rperm of length to-from, seeds it through Permutation.id with offset from, then
     * fills all of it. For example, from=3 and to=7 give a 4-slot array. If to is less than from,
     * the allocation throws NegativeArraySizeException.
     */
    public int[] rpsort(byte[] data, int from, int to) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(data, rperm, 0, to-from);
	return rperm;
    }

    /**
     * Covers all of rperm, whatever the length of data.
     */
    public void rpsort(byte[] data, int[] rperm) {
	rpsort(data, rperm, 0, rperm.length);
    }

    /**
     * Every byte rpsort path ends in this method, so index sorting of bytes needs a subclass
     * override here.
     */
    public void rpsort(byte[] data, int[] rperm, int pfrom, int pto) {
	throw new UnsupportedOperationException("Cannot rpsort "
				+byte.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    // char

    public void sort(char[] data) { sort(data, 0, data.length); }

    /**
     * Like the other primitive types, char support depends on overriding this ranged form and its
     * rpsort counterpart.
     */
    public void sort(char[] data, int from, int to) {
	throw new UnsupportedOperationException("Cannot sort "
				+char.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    public int[] rpsort(char[] data) {
	return rpsort(data, 0, data.length);
    }

    public int[] rpsort(char[] data, int from, int to) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(data, rperm, 0, to-from);
	return rperm;
    }

    public void rpsort(char[] data, int[] rperm) {
	rpsort(data, rperm, 0, rperm.length);
    }

    public void rpsort(char[] data, int[] rperm, int pfrom, int pto) {
	throw new UnsupportedOperationException("Cannot rpsort "
				+char.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    // short

    public void sort(short[] data) { sort(data, 0, data.length); }

    public void sort(short[] data, int from, int to) {
	throw new UnsupportedOperationException("Cannot sort "
				+short.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    public int[] rpsort(short[] data) {
	return rpsort(data, 0, data.length);
    }

    public int[] rpsort(short[] data, int from, int to) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(data, rperm, 0, to-from);
	return rperm;
    }

    public void rpsort(short[] data, int[] rperm) {
	rpsort(data, rperm, 0, rperm.length);
    }

    public void rpsort(short[] data, int[] rperm, int pfrom, int pto) {
	throw new UnsupportedOperationException("Cannot rpsort "
				+short.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    // int

    public void sort(int[] data) { sort(data, 0, data.length); }

    /**
     * Throws unless overridden; int sorting is reached through sort(int[]) as well.
     */
    public void sort(int[] data, int from, int to) {
	throw new UnsupportedOperationException("Cannot sort "
				+int.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    public int[] rpsort(int[] data) {
	return rpsort(data, 0, data.length);
    }

    public int[] rpsort(int[] data, int from, int to) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(data, rperm, 0, to-from);
	return rperm;
    }

    public void rpsort(int[] data, int[] rperm) {
	rpsort(data, rperm, 0, rperm.length);
    }

    public void rpsort(int[] data, int[] rperm, int pfrom, int pto) {
	throw new UnsupportedOperationException("Cannot rpsort "
				+int.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    // long

    public void sort(long[] data) { sort(data, 0, data.length); }

    public void sort(long[] data, int from, int to) {
	throw new UnsupportedOperationException("Cannot sort "
				+long.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    public int[] rpsort(long[] data) {
	return rpsort(data, 0, data.length);
    }

    public int[] rpsort(long[] data, int from, int to) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(data, rperm, 0, to-from);
	return rperm;
    }

    public void rpsort(long[] data, int[] rperm) {
	rpsort(data, rperm, 0, rperm.length);
    }

    public void rpsort(long[] data, int[] rperm, int pfrom, int pto) {
	throw new UnsupportedOperationException("Cannot rpsort "
				+long.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    // float

    public void sort(float[] data) { sort(data, 0, data.length); }

    public void sort(float[] data, int from, int to) {
	throw new UnsupportedOperationException("Cannot sort "
				+float.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    public int[] rpsort(float[] data) {
	return rpsort(data, 0, data.length);
    }

    public int[] rpsort(float[] data, int from, int to) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(data, rperm, 0, to-from);
	return rperm;
    }

    public void rpsort(float[] data, int[] rperm) {
	rpsort(data, rperm, 0, rperm.length);
    }

    public void rpsort(float[] data, int[] rperm, int pfrom, int pto) {
	throw new UnsupportedOperationException("Cannot rpsort "
				+float.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    // double

    public void sort(double[] data) { sort(data, 0, data.length); }

    public void sort(double[] data, int from, int to) {
	throw new UnsupportedOperationException("Cannot sort "
				+double.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    public int[] rpsort(double[] data) {
	return rpsort(data, 0, data.length);
    }

    public int[] rpsort(double[] data, int from, int to) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(data, rperm, 0, to-from);
	return rperm;
    }

    public void rpsort(double[] data, int[] rperm) {
	rpsort(data, rperm, 0, rperm.length);
    }

    public void rpsort(double[] data, int[] rperm, int pfrom, int pto) {
	throw new UnsupportedOperationException("Cannot rpsort "
				+double.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    // Object

    public void sort(Object[] data) { sort(data, 0, data.length); }

    /**
     * Object sorting also ends here, with ordering taken from the cmp field through the Object
     * helpers.
     */
    public void sort(Object[] data, int from, int to) {
	throw new UnsupportedOperationException("Cannot sort "
				+Object.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    public int[] rpsort(Object[] data) {
	return rpsort(data, 0, data.length);
    }

    public int[] rpsort(Object[] data, int from, int to) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(data, rperm, 0, to-from);
	return rperm;
    }

    public void rpsort(Object[] data, int[] rperm) {
	rpsort(data, rperm, 0, rperm.length);
    }

    public void rpsort(Object[] data, int[] rperm, int pfrom, int pto) {
	throw new UnsupportedOperationException("Cannot rpsort "
				+Object.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    /**
     * Routes through the ranged Comparator form, so the temporary comparator is installed before
     * any sorting runs.
     */
    public void sort(Object[] data, Comparator cmp) {
	sort(data, 0, data.length, cmp);
    }

    /**
     * Saves the field, installs the argument, and restores the old value in finally, so an
     * exception from sort cannot leave the override in place. The argument reaches the algorithm
     * only because lt, le, eq and cmp read the field.
     */
    public void sort(Object[] data, int from, int to, Comparator cmp) {
	Comparator cmp0 = this.cmp; this.cmp = cmp;
	try {
	    sort(data, from, to);
	} finally {
	    this.cmp = cmp0;
	}
    }

    // List

    public void sort(List data) {
	// Uses size(), so List ranges are positional, just like the array ones.
	sort(data, 0, data.size());
    }

    /**
     * List sorting throws unless overridden; both Comparator forms for List reach it through the
     * next method.
     */
    public void sort(List data, int from, int to) {
	throw new UnsupportedOperationException("Cannot sort "
				+List.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    public void sort(List data, Comparator cmp) {
	sort(data, 0, data.size(), cmp);
    }

    public void sort(List data, int from, int to, Comparator cmp) {
	Comparator cmp0 = this.cmp; this.cmp = cmp;
	try {
	    sort(data, from, to);
	} finally {
	    this.cmp = cmp0;
	}
    }

    // auxiliary

    public int[] rpsort(Object[] data, Comparator cmp) {
	return rpsort(data, 0, data.length, cmp);
    }

    /**
     * Goes to the five-argument Object rpsort rather than the four-argument one, so that cmp is
     * installed first.
     */
    public int[] rpsort(Object[] data, int from, int to, Comparator cmp) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(data, cmp, rperm, 0, to-from);
	return rperm;
    }

    // List

    public int[] rpsort(List data) {
	// The whole-list form passes 0 and size().
	return rpsort(data, 0, data.size());
    }

    public int[] rpsort(List data, int from, int to) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(data, rperm, 0, to-from);
	return rperm;
    }

    public int[] rpsort(List data, Comparator cmp) {
	return rpsort(data, 0, data.size(), cmp);
    }

    /**
     * Same allocation as the array forms, but routed through the List Comparator variant so the
     * field swap happens before filling.
     */
    public int[] rpsort(List data, int from, int to, Comparator cmp) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(data, cmp, rperm, 0, to-from);
	return rperm;
    }

    // Indexes

    public int[] rpsort(IndexComparator cmp, int len) {
	// Calls the ranged form with from 0, so len counts positions starting at 0.
	return rpsort(cmp, 0, len);
    }

    /**
     * Seeds rperm as the array forms do and leaves all ordering to the four-argument
     * IndexComparator override.
     */
    public int[] rpsort(IndexComparator cmp, int from, int to) {
	int[] rperm = new int[to-from];
        Permutation.id(rperm, from);
	rpsort(cmp, rperm, 0, to-from);
	return rperm;
    }

    // rpsort-specific

    public void rpsort(Object[] data, Comparator cmp,
		       int[] rperm, int pfrom, int pto) {
	// The same save, install and restore of the cmp field as in the sort overloads, wrapped around
	// the four-argument Object rpsort.
	Comparator cmp0 = this.cmp; this.cmp = cmp;
	try {
	    rpsort(data, rperm, pfrom, pto);
	} finally {
	    this.cmp = cmp0;
	}
    }

    // List-specific

    public void rpsort(List data, int[] rperm) {
	rpsort(data, rperm, 0, rperm.length);
    }

    /**
     * Every List rpsort path ends here unless a subclass overrides it.
     */
    public void rpsort(List data, int[] rperm, int pfrom, int pto) {
	throw new UnsupportedOperationException("Cannot rpsort "
				+List.class.getName()
				+" with algoritm "+getAlgorithmName());
    }

    public void rpsort(List data, Comparator cmp, int[] rperm) {
	rpsort(data, cmp, rperm, 0, rperm.length);
    }

    public void rpsort(List data, Comparator cmp, int[] rperm,
                       int pfrom, int pto) {
	// Restoring in finally keeps the outer comparator in place even if the List rpsort throws.
	Comparator cmp0 = this.cmp; this.cmp = cmp;
	try {
	    rpsort(data, rperm, pfrom, pto);
	} finally {
	    this.cmp = cmp0;
	}
    }

    // Indexes-specific

    public void rpsort(IndexComparator cmp, int len, int[] rperm) {
	// Passes len as pto with pfrom 0, so only the first len entries of rperm are covered.
	rpsort(cmp, rperm, 0, len);
    }

    /**
     * This is the end of every IndexComparator path. Its cmp parameter is an IndexComparator and
     * hides the Comparator field inside this method.
     */
    public void rpsort(IndexComparator cmp, int[] rperm, int pfrom, int pto) {
        throw new UnsupportedOperationException("Cannot rpsort "
                                        +"pure indexes "
				        +" with algoritm "+getAlgorithmName());
    }

    //- Basics

    // Comparables

    // byte

    protected static int cmp(byte a, byte b) {
	// Returns only -1, 0 or 1, found by two comparisons.
	return (a<b)?(-1) : ((a>b)?(1) : (0));
    }

    protected static boolean lt(byte a, byte b) { return a < b; }

    protected static boolean le(byte a, byte b) { return a <= b; }

    protected static boolean eq(byte a, byte b) { return a == b; }

    // char

    protected static int cmp(char a, char b) {
	return (a<b)?(-1) : ((a>b)?(1) : (0));
    }

    protected static boolean lt(char a, char b) { return a < b; }

    protected static boolean le(char a, char b) { return a <= b; }

    protected static boolean eq(char a, char b) { return a == b; }

    // short

    protected static int cmp(short a, short b) {
	return (a<b)?(-1) : ((a>b)?(1) : (0));
    }

    protected static boolean lt(short a, short b) { return a < b; }

    protected static boolean le(short a, short b) { return a <= b; }

    protected static boolean eq(short a, short b) { return a == b; }

    // int

    protected static int cmp(int a, int b) {
	// Comparing instead of subtracting avoids overflow: cmp(Integer.MIN_VALUE, 1) gives -1,
	// whereas a-b would wrap around to Integer.MAX_VALUE.
	return (a<b)?(-1) : ((a>b)?(1) : (0));
    }

    protected static boolean lt(int a, int b) { return a < b; }

    protected static boolean le(int a, int b) { return a <= b; }

    protected static boolean eq(int a, int b) { return a == b; }

    // long

    protected static int cmp(long a, long b) {
	// The same comparison pattern keeps long values free of the overflow that subtraction would
	// risk.
	return (a<b)?(-1) : ((a>b)?(1) : (0));
    }

    protected static boolean lt(long a, long b) { return a < b; }

    protected static boolean le(long a, long b) { return a <= b; }

    protected static boolean eq(long a, long b) { return a == b; }

    // float

    protected static int cmp(float a, float b) {
	// If either operand is NaN, both tests are false and the result is 0. Comparisons of -0.0f
	// with 0.0f also give 0.
	return (a<b)?(-1) : ((a>b)?(1) : (0));
    }

    protected static boolean lt(float a, float b) { return a < b; }

    protected static boolean le(float a, float b) { return a <= b; }

    /**
     * With a NaN operand, eq returns false even against itself, while cmp returns 0.
     */
    protected static boolean eq(float a, float b) { return a == b; }

    // double

    protected static int cmp(double a, double b) {
	// Follows the same NaN and signed-zero behavior as the float version.
	return (a<b)?(-1) : ((a>b)?(1) : (0));
    }

    protected static boolean lt(double a, double b) { return a < b; }

    protected static boolean le(double a, double b) { return a <= b; }

    protected static boolean eq(double a, double b) { return a == b; }

    // Object and Comparable

    protected final int cmp(Object a, Object b) { return cmp.compare(a, b); }

    /**
     * These helpers are instance methods because they read the cmp field, which changes per call.
     * Being final, they cannot be overridden by subclasses.
     */
    protected final boolean lt(Object a, Object b) {
				    return cmp.compare(a, b) < 0; }

    protected final boolean le(Object a, Object b) {
				    return cmp.compare(a, b) <= 0; }

    protected final boolean eq(Object a, Object b) {
				    return cmp.compare(a, b) == 0; }

    // Element access

    protected static byte get(byte[] data, int i) {
	// Array get and set index directly, so an out-of-range i throws
	// ArrayIndexOutOfBoundsException.
	return data[i];
    }

    protected static void set(byte[] data, int i, byte a) {
	data[i] = a;
    }

    protected static char get(char[] data, int i) {
	return data[i];
    }

    protected static void set(char[] data, int i, char a) {
	data[i] = a;
    }

    protected static short get(short[] data, int i) {
	return data[i];
    }

    protected static void set(short[] data, int i, short a) {
	data[i] = a;
    }

    protected static int get(int[] data, int i) {
	return data[i];
    }

    protected static void set(int[] data, int i, int a) {
	data[i] = a;
    }

    protected static long get(long[] data, int i) {
	return data[i];
    }

    protected static void set(long[] data, int i, long a) {
	data[i] = a;
    }

    protected static float get(float[] data, int i) {
	return data[i];
    }

    protected static void set(float[] data, int i, float a) {
	data[i] = a;
    }

    protected static double get(double[] data, int i) {
	return data[i];
    }

    protected static void set(double[] data, int i, double a) {
	data[i] = a;
    }

    protected static Object get(Object[] data, int i) {
	return data[i];
    }

    protected static void set(Object[] data, int i, Object a) {
	data[i] = a;
    }

    protected static Object get(List data, int i) {
	// Goes through List.get, whose cost depends on the List implementation, for example linear for
	// a linked list.
	return data.get(i);
    }

    protected static void set(List data, int i, Object a) {
	// List.set throws UnsupportedOperationException on lists that do not support modification.
	data.set(i, a);
    }

    // swap

    protected static void swap(byte[] data, int i, int j) {
	// Swaps through a temporary; when i equals j, the element is left unchanged.
	byte a = get(data, i); set(data, i, get(data, j)); set(data, j, a);
    }

    protected static void swap(char[] data, int i, int j) {
	char a = get(data, i); set(data, i, get(data, j)); set(data, j, a);
    }

    protected static void swap(short[] data, int i, int j) {
	short a = get(data, i); set(data, i, get(data, j)); set(data, j, a);
    }

    protected static void swap(int[] data, int i, int j) {
	int a = get(data, i); set(data, i, get(data, j)); set(data, j, a);
    }

    protected static void swap(long[] data, int i, int j) {
	long a = get(data, i); set(data, i, get(data, j)); set(data, j, a);
    }

    protected static void swap(float[] data, int i, int j) {
	float a = get(data, i); set(data, i, get(data, j)); set(data, j, a);
    }

    protected static void swap(double[] data, int i, int j) {
	double a = get(data, i); set(data, i, get(data, j)); set(data, j, a);
    }

    protected static void swap(Object[] data, int i, int j) {
	Object a = get(data, i); set(data, i, get(data, j)); set(data, j, a);
    }

    protected static void swap(List data, int i, int j) {
	// Makes two gets and two sets, so the list must support set.
	Object a = get(data, i); set(data, i, get(data, j)); set(data, j, a);
    }

    // VecSwap

    protected static void vecswap(byte[] data, int init, int med, int last) {
	// Exchanges the first l elements of [init, med) with the last l elements of [med, last), where
	// l is the shorter block's length. For example, init=0, med=2 and last=7 give l1=2, l2=5 and
	// l=2, which swaps 0 with 5 and 1 with 6. Elements of the longer block outside those l
	// positions stay where they are.
	int l1 = med-init;
	int l2 = last-med;
	int l = (l1<l2) ? l1 : l2;
	// If either block is empty there is nothing to exchange, and the loop is skipped.
	if (l == 0) return;
	int i = init;
	// i walks up from init while j walks from last-l up to last-1, so the relative order of each
	// moved group is kept.
	for (int j = last-l; j < last; ++j, ++i) swap(data, i, j);
    }

    protected static void vecswap(char[] data, int init, int med, int last) {
	int l1 = med-init;
	int l2 = last-med;
	int l = (l1<l2) ? l1 : l2;
	if (l == 0) return;
	int i = init;
	for (int j = last-l; j < last; ++j, ++i) swap(data, i, j);
    }

    protected static void vecswap(short[] data, int init, int med, int last) {
	int l1 = med-init;
	int l2 = last-med;
	int l = (l1<l2) ? l1 : l2;
	if (l == 0) return;
	int i = init;
	for (int j = last-l; j < last; ++j, ++i) swap(data, i, j);
    }

    protected static void vecswap(int[] data, int init, int med, int last) {
	int l1 = med-init;
	int l2 = last-med;
	int l = (l1<l2) ? l1 : l2;
	if (l == 0) return;
	int i = init;
	for (int j = last-l; j < last; ++j, ++i) swap(data, i, j);
    }

    protected static void vecswap(long[] data, int init, int med, int last) {
	int l1 = med-init;
	int l2 = last-med;
	int l = (l1<l2) ? l1 : l2;
	if (l == 0) return;
	int i = init;
	for (int j = last-l; j < last; ++j, ++i) swap(data, i, j);
    }

    protected static void vecswap(float[] data, int init, int med, int last) {
	int l1 = med-init;
	int l2 = last-med;
	int l = (l1<l2) ? l1 : l2;
	if (l == 0) return;
	int i = init;
	for (int j = last-l; j < last; ++j, ++i) swap(data, i, j);
    }

    protected static void vecswap(double[] data, int init, int med, int last) {
	int l1 = med-init;
	int l2 = last-med;
	int l = (l1<l2) ? l1 : l2;
	if (l == 0) return;
	int i = init;
	for (int j = last-l; j < last; ++j, ++i) swap(data, i, j);
    }

    protected static void vecswap(Object[] data, int init, int med, int last) {
	int l1 = med-init;
	int l2 = last-med;
	int l = (l1<l2) ? l1 : l2;
	if (l == 0) return;
	int i = init;
	for (int j = last-l; j < last; ++j, ++i) swap(data, i, j);
    }

    /**
     * Performs the same exchange on a List, with each step going through swap and so through
     * List.get and List.set.
     */
    protected static void vecswap(List data, int init, int med, int last) {
	int l1 = med-init;
	int l2 = last-med;
	int l = (l1<l2) ? l1 : l2;
	if (l == 0) return;
	int i = init;
	for (int j = last-l; j < last; ++j, ++i) swap(data, i, j);
    }

}
