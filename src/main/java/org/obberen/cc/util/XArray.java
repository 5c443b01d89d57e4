/*
 * Static helpers for Java arrays, written once for object arrays and again for each primitive
 * element type. Null-tolerant isEmpty, length and the two-argument index treat a null array as
 * empty. spineOf allocates an empty array of the right runtime type and length, and the copying
 * helpers (subarray, copyOf, prepend, append, concat, flat) build on it and on System.arraycopy.
 * Every copying helper returns a new array except adjust, which may return its argument. The
 * remaining methods work in place or only read: set fills a range, index searches linearly, uniq
 * compacts adjacent repeats, and min and max scan a range. Range overloads take an offset and a
 * length, not an end index, and the whole-array overloads delegate to them.
 */
package org.obberen.cc.util;

import java.lang.reflect.Array;
import java.util.Objects;

// TODO:
// binarySearch

// TODO:
// toString, asList, evaluate

public class XArray {

	/**
	 * A null array counts as empty, so callers need no separate null check; every isEmpty overload
	 * below follows the same rule.
	 */
	public static boolean isEmpty(Object[] xs) {
		return xs == null || xs.length == 0;
	}

	/**
	 * Returns 0 for null instead of throwing, so a null array and a zero-length array give the
	 * same count; each length overload below does the same.
	 */
	public static int length(Object[] xs) {
		return xs == null ? 0 : xs.length;
	}

	public static boolean isEmpty(boolean[] xs) {
		return xs == null || xs.length == 0;
	}

	public static int length(boolean[] xs) {
		return xs == null ? 0 : xs.length;
	}

	public static boolean isEmpty(byte[] xs) {
		return xs == null || xs.length == 0;
	}

	public static int length(byte[] xs) {
		return xs == null ? 0 : xs.length;
	}

	public static boolean isEmpty(char[] xs) {
		return xs == null || xs.length == 0;
	}

	public static int length(char[] xs) {
		return xs == null ? 0 : xs.length;
	}

	public static boolean isEmpty(short[] xs) {
		return xs == null || xs.length == 0;
	}

	public static int length(short[] xs) {
		return xs == null ? 0 : xs.length;
	}

	public static boolean isEmpty(int[] xs) {
		return xs == null || xs.length == 0;
	}

	public static int length(int[] xs) {
		return xs == null ? 0 : xs.length;
	}

	public static boolean isEmpty(long[] xs) {
		return xs == null || xs.length == 0;
	}

	public static int length(long[] xs) {
		return xs == null ? 0 : xs.length;
	}

	public static boolean isEmpty(float[] xs) {
		return xs == null || xs.length == 0;
	}

	public static int length(float[] xs) {
		return xs == null ? 0 : xs.length;
	}

	public static boolean isEmpty(double[] xs) {
		return xs == null || xs.length == 0;
	}

	public static int length(double[] xs) {
		return xs == null ? 0 : xs.length;
	}

	/**
	 * Class.getComponentType returns null when clazz is not an array class. The cast to the
	 * element type is unchecked and is made only to satisfy the generic signature.
	 */
	@SuppressWarnings("unchecked")
	public static<T> Class<? extends T> getComponentType(Class<? extends T[]> clazz) {
		return (Class<? extends T>) clazz.getComponentType();
	}

	/**
	 * Uses the argument's runtime class, not its static type, so a String[] passed as an Object[]
	 * yields String.class. A null arr throws NullPointerException at getClass.
	 */
	@SuppressWarnings("unchecked")
	public static<T> Class<? extends T> getComponentType(T[] arr) {
		return (Class<? extends T>) getComponentType(arr.getClass());
	}

	/**
	 * Array.newInstance fills the new array with nulls and throws NegativeArraySizeException for a
	 * negative length.
	 */
	@SuppressWarnings("unchecked")
	public static<T> T[] array(Class<T> componentType, int length) {
		return (T[]) Array.newInstance(componentType, length);
	}

	/**
	 * Allocates a rectangular len1 by len2 array with every row already created, each row full of
	 * nulls.
	 */
	@SuppressWarnings("unchecked")
	public static<T> T[][] array(Class<T> componentType, int len1, int len2) {
		return (T[][]) Array.newInstance(componentType, len1, len2);
	}

	/**
	 * The new array gets the same runtime component type as original, so it can hold any element
	 * original can hold. Only the spine is made, so every slot is null. A null original throws
	 * from getComponentType.
	 */
	public static<T> T[] spineOf(T[] original, int newLength) {
		return array(getComponentType(original), newLength);
	}

	/**
	 * The primitive spineOf overloads never read original. It serves only to pick the overload, so
	 * it may be null here.
	 */
	public static boolean[] spineOf(boolean[] original, int newlen) {
		return new boolean[newlen];
	}

	public static byte[] spineOf(byte[] original, int newlen) {
		return new byte[newlen];
	}

	public static char[] spineOf(char[] original, int newlen) {
		return new char[newlen];
	}

	public static short[] spineOf(short[] original, int newlen) {
		return new short[newlen];
	}

	public static int[] spineOf(int[] original, int newlen) {
		return new int[newlen];
	}

	public static long[] spineOf(long[] original, int newlen) {
		return new long[newlen];
	}

	public static float[] spineOf(float[] original, int newlen) {
		return new float[newlen];
	}

	public static double[] spineOf(double[] original, int newlen) {
		return new double[newlen];
	}

	/**
	 * Copies len elements starting at off into a fresh array, for example subarray({a,b,c,d}, 1,
	 * 2) gives {b,c}. System.arraycopy throws IndexOutOfBoundsException when off+len passes the
	 * end of original or either value is negative. The generic, boolean and byte-through-double
	 * overloads below all behave this way.
	 */
	public static<T> T[] subarray(T[] original, int off, int len) {
		T[] copy = spineOf(original, len);
		System.arraycopy(original, off, copy, 0, len);
		return copy;
	}

	/**
	 * A shallow copy: the new array holds the same element references as original.
	 */
	public static<T> T[] copyOf(T[] original) {
		T[] copy = spineOf(original, original.length);
		System.arraycopy(original, 0, copy, 0, original.length);
		return copy;
	}

	/**
	 * Copies min(original.length, newlen) elements and leaves any extra slots null. For example
	 * {a,b,c} with newlen 5 gives {a,b,c,null,null}, and with newlen 2 gives {a,b}.
	 */
	public static<T> T[] copyOf(T[] original, int newlen) {
		T[] copy = spineOf(original, newlen);
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newlen));
		return copy;
	}

	/**
	 * When the length already matches, the same array object comes back, so writes through the
	 * result also change original. Callers that need a distinct array must use copyOf.
	 */
	public static<T> T[] adjust(T[] original, int newlen) {
		return (original.length == newlen) ? original : copyOf(original, newlen);
	}

	/**
	 * The new array is one longer than xs. The new element goes at index 0 and xs is shifted up by
	 * one, so prepend(z, {a,b}) gives {z,a,b}.
	 */
	public static<T> T[] prepend(T first, T[] xs) {
		T[] xs2 = spineOf(xs, xs.length+1);
		xs2[0] = first;
		System.arraycopy(xs, 0, xs2, 1, xs.length);
		return xs2;
	}

	/**
	 * copyOf pads the single extra slot, and that slot is then overwritten with last.
	 */
	public static<T> T[] append(T[] xs, T last) {
		T[] xs2 = copyOf(xs, xs.length+1);
		xs2[xs2.length-1] = last;
		return xs2;
	}

	/**
	 * The result's runtime component type comes from xs0, and the elements of xs1 are copied
	 * starting at index xs0.length. If an element of xs1 is not an instance of that type,
	 * System.arraycopy throws ArrayStoreException.
	 */
	public static<T> T[] concat(T[] xs0, T[] xs1) {
		T[] xs2 = copyOf(xs0, xs0.length+xs1.length);
		System.arraycopy(xs1, 0, xs2, xs0.length, xs1.length);
		return xs2;
	}

	/**
	 * Joins two ranges: len0 elements from xs0 at off0, then len1 elements from xs1 at off1. For
	 * example, ({a,b,c},1,2, {x,y},0,1) gives {b,c,x}. The result's runtime type comes from xs0.
	 */
	public static<T> T[] concat(T[] xs0, int off0, int len0,
			T[] xs1, int off1, int len1) {
		T[] xs2 = spineOf(xs0, len0+len1);
		System.arraycopy(xs0, off0, xs2, 0, len0);
		System.arraycopy(xs1, off1, xs2, len0, len1);
		return xs2;
	}

	/**
	 * Works in two passes. The first sums the inner lengths to size the result. The second copies
	 * each inner array in order at a running offset. For example, {{a,b},{c}} gives a total of 3,
	 * copies at offsets 0 and 2, and returns {a,b,c}. A null inner array throws
	 * NullPointerException on its length in the first pass.
	 */
	public static<T> T[] flat(T[][] xss) {
		int tl = 0;
		for (T[] xs: xss) tl += xs.length;
		// The result type comes from the outer array's runtime class, taken two levels down. A
		// String[][] gives String[] rows, and String[] rows give String elements.
		T[] fs = array(XArray.<T>getComponentType(getComponentType(xss)), tl);
		// tl is reused: after holding the total length, it now marks where the next inner array is
		// written.
		tl = 0;
		for (T[] xs: xss) {
			int l = xs.length;
			System.arraycopy(xs, 0, fs, tl, l);
			tl += l;
		}
		return fs;
	}

	/**
	 * The primitive overloads mirror the generic ones but copy values, not references, so the copy
	 * is fully independent of original.
	 */
	public static boolean[] subarray(boolean[] original, int off, int len) {
		boolean[] copy = spineOf(original, len);
		System.arraycopy(original, off, copy, 0, len);
		return copy;
	}

	public static boolean[] copyOf(boolean[] original) {
		boolean[] copy = spineOf(original, original.length);
		System.arraycopy(original, 0, copy, 0, original.length);
		return copy;
	}

	/**
	 * When the array grows, the extra slots hold false.
	 */
	public static boolean[] copyOf(boolean[] original, int newlen) {
		boolean[] copy = spineOf(original, newlen);
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newlen));
		return copy;
	}

	public static boolean[] adjust(boolean[] original, int newlen) {
		return (original.length == newlen) ? original : copyOf(original, newlen);
	}

	public static boolean[] prepend(boolean first, boolean[] xs) {
		boolean[] xs2 = spineOf(xs, xs.length+1);
		xs2[0] = first;
		System.arraycopy(xs, 0, xs2, 1, xs.length);
		return xs2;
	}

	public static boolean[] append(boolean[] xs, boolean last) {
		boolean[] xs2 = copyOf(xs, xs.length+1);
		xs2[xs2.length-1] = last;
		return xs2;
	}

	public static boolean[] concat(boolean[] xs0, boolean[] xs1) {
		boolean[] xs2 = copyOf(xs0, xs0.length+xs1.length);
		System.arraycopy(xs1, 0, xs2, xs0.length, xs1.length);
		return xs2;
	}

	public static boolean[] concat(boolean[] xs0, int off0, int len0,
			boolean[] xs1, int off1, int len1) {
		boolean[] xs2 = spineOf(xs0, len0+len1);
		System.arraycopy(xs0, off0, xs2, 0, len0);
		System.arraycopy(xs1, off1, xs2, len0, len1);
		return xs2;
	}

	/**
	 * Same two-pass scheme as the generic flat. The result type is fixed, so only the lengths of
	 * the inner arrays matter.
	 */
	public static boolean[] flat(boolean[][] xss) {
		int tl = 0;
		for (boolean[] xs: xss) tl += xs.length;
		boolean[] fs = new boolean[tl];
		tl = 0;
		for (boolean[] xs: xss) {
			int l = xs.length;
			System.arraycopy(xs, 0, fs, tl, l);
			tl += l;
		}
		return fs;
	}

	public static byte[] subarray(byte[] original, int off, int len) {
		byte[] copy = spineOf(original, len);
		System.arraycopy(original, off, copy, 0, len);
		return copy;
	}

	public static byte[] copyOf(byte[] original) {
		byte[] copy = spineOf(original, original.length);
		System.arraycopy(original, 0, copy, 0, original.length);
		return copy;
	}

	/**
	 * When the array grows, the extra slots hold zero bytes.
	 */
	public static byte[] copyOf(byte[] original, int newlen) {
		byte[] copy = spineOf(original, newlen);
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newlen));
		return copy;
	}

	public static byte[] adjust(byte[] original, int newlen) {
		return (original.length == newlen) ? original : copyOf(original, newlen);
	}

	public static byte[] prepend(byte first, byte[] xs) {
		byte[] xs2 = spineOf(xs, xs.length+1);
		xs2[0] = first;
		System.arraycopy(xs, 0, xs2, 1, xs.length);
		return xs2;
	}

	public static byte[] append(byte[] xs, byte last) {
		byte[] xs2 = copyOf(xs, xs.length+1);
		xs2[xs2.length-1] = last;
		return xs2;
	}

	public static byte[] concat(byte[] xs0, byte[] xs1) {
		byte[] xs2 = copyOf(xs0, xs0.length+xs1.length);
		System.arraycopy(xs1, 0, xs2, xs0.length, xs1.length);
		return xs2;
	}

	public static byte[] concat(byte[] xs0, int off0, int len0,
			byte[] xs1, int off1, int len1) {
		byte[] xs2 = spineOf(xs0, len0+len1);
		System.arraycopy(xs0, off0, xs2, 0, len0);
		System.arraycopy(xs1, off1, xs2, len0, len1);
		return xs2;
	}

	/**
	 * Same two-pass flat, for example {{1},{2,3}} gives {1,2,3}.
	 */
	public static byte[] flat(byte[][] xss) {
		int tl = 0;
		for (byte[] xs: xss) tl += xs.length;
		byte[] fs = new byte[tl];
		tl = 0;
		for (byte[] xs: xss) {
			int l = xs.length;
			System.arraycopy(xs, 0, fs, tl, l);
			tl += l;
		}
		return fs;
	}

	public static char[] subarray(char[] original, int off, int len) {
		char[] copy = spineOf(original, len);
		System.arraycopy(original, off, copy, 0, len);
		return copy;
	}

	public static char[] copyOf(char[] original) {
		char[] copy = spineOf(original, original.length);
		System.arraycopy(original, 0, copy, 0, original.length);
		return copy;
	}

	public static char[] copyOf(char[] original, int newlen) {
		char[] copy = spineOf(original, newlen);
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newlen));
		return copy;
	}

	public static char[] adjust(char[] original, int newlen) {
		return (original.length == newlen) ? original : copyOf(original, newlen);
	}

	public static char[] prepend(char first, char[] xs) {
		char[] xs2 = spineOf(xs, xs.length+1);
		xs2[0] = first;
		System.arraycopy(xs, 0, xs2, 1, xs.length);
		return xs2;
	}

	public static char[] append(char[] xs, char last) {
		char[] xs2 = copyOf(xs, xs.length+1);
		xs2[xs2.length-1] = last;
		return xs2;
	}

	public static char[] concat(char[] xs0, char[] xs1) {
		char[] xs2 = copyOf(xs0, xs0.length+xs1.length);
		System.arraycopy(xs1, 0, xs2, xs0.length, xs1.length);
		return xs2;
	}

	public static char[] concat(char[] xs0, int off0, int len0,
			char[] xs1, int off1, int len1) {
		char[] xs2 = spineOf(xs0, len0+len1);
		System.arraycopy(xs0, off0, xs2, 0, len0);
		System.arraycopy(xs1, off1, xs2, len0, len1);
		return xs2;
	}

	/**
	 * Same two-pass flat; it joins char sequences end to end in order.
	 */
	public static char[] flat(char[][] xss) {
		int tl = 0;
		for (char[] xs: xss) tl += xs.length;
		char[] fs = new char[tl];
		tl = 0;
		for (char[] xs: xss) {
			int l = xs.length;
			System.arraycopy(xs, 0, fs, tl, l);
			tl += l;
		}
		return fs;
	}

	public static short[] subarray(short[] original, int off, int len) {
		short[] copy = spineOf(original, len);
		System.arraycopy(original, off, copy, 0, len);
		return copy;
	}

	public static short[] copyOf(short[] original) {
		short[] copy = spineOf(original, original.length);
		System.arraycopy(original, 0, copy, 0, original.length);
		return copy;
	}

	/**
	 * When the array grows, the extra slots hold zero.
	 */
	public static short[] copyOf(short[] original, int newlen) {
		short[] copy = spineOf(original, newlen);
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newlen));
		return copy;
	}

	public static short[] adjust(short[] original, int newlen) {
		return (original.length == newlen) ? original : copyOf(original, newlen);
	}

	public static short[] prepend(short first, short[] xs) {
		short[] xs2 = spineOf(xs, xs.length+1);
		xs2[0] = first;
		System.arraycopy(xs, 0, xs2, 1, xs.length);
		return xs2;
	}

	public static short[] append(short[] xs, short last) {
		short[] xs2 = copyOf(xs, xs.length+1);
		xs2[xs2.length-1] = last;
		return xs2;
	}

	public static short[] concat(short[] xs0, short[] xs1) {
		short[] xs2 = copyOf(xs0, xs0.length+xs1.length);
		System.arraycopy(xs1, 0, xs2, xs0.length, xs1.length);
		return xs2;
	}

	public static short[] concat(short[] xs0, int off0, int len0,
			short[] xs1, int off1, int len1) {
		short[] xs2 = spineOf(xs0, len0+len1);
		System.arraycopy(xs0, off0, xs2, 0, len0);
		System.arraycopy(xs1, off1, xs2, len0, len1);
		return xs2;
	}

	public static short[] flat(short[][] xss) {
		int tl = 0;
		for (short[] xs: xss) tl += xs.length;
		short[] fs = new short[tl];
		tl = 0;
		for (short[] xs: xss) {
			int l = xs.length;
			System.arraycopy(xs, 0, fs, tl, l);
			tl += l;
		}
		return fs;
	}

	public static int[] subarray(int[] original, int off, int len) {
		int[] copy = spineOf(original, len);
		System.arraycopy(original, off, copy, 0, len);
		return copy;
	}

	public static int[] copyOf(int[] original) {
		int[] copy = spineOf(original, original.length);
		System.arraycopy(original, 0, copy, 0, original.length);
		return copy;
	}

	/**
	 * When the array grows, the extra slots hold 0. For example, copyOf({7,8}, 4) gives {7,8,0,0}.
	 */
	public static int[] copyOf(int[] original, int newlen) {
		int[] copy = spineOf(original, newlen);
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newlen));
		return copy;
	}

	public static int[] adjust(int[] original, int newlen) {
		return (original.length == newlen) ? original : copyOf(original, newlen);
	}

	public static int[] prepend(int first, int[] xs) {
		int[] xs2 = spineOf(xs, xs.length+1);
		xs2[0] = first;
		System.arraycopy(xs, 0, xs2, 1, xs.length);
		return xs2;
	}

	public static int[] append(int[] xs, int last) {
		int[] xs2 = copyOf(xs, xs.length+1);
		xs2[xs2.length-1] = last;
		return xs2;
	}

	public static int[] concat(int[] xs0, int[] xs1) {
		int[] xs2 = copyOf(xs0, xs0.length+xs1.length);
		System.arraycopy(xs1, 0, xs2, xs0.length, xs1.length);
		return xs2;
	}

	public static int[] concat(int[] xs0, int off0, int len0,
			int[] xs1, int off1, int len1) {
		// len0+len1 is an int sum and sets the result length before either copy is made.
		int[] xs2 = spineOf(xs0, len0+len1);
		System.arraycopy(xs0, off0, xs2, 0, len0);
		System.arraycopy(xs1, off1, xs2, len0, len1);
		return xs2;
	}

	/**
	 * Same two-pass flat as the generic version.
	 */
	public static int[] flat(int[][] xss) {
		int tl = 0;
		for (int[] xs: xss) tl += xs.length;
		int[] fs = new int[tl];
		tl = 0;
		for (int[] xs: xss) {
			int l = xs.length;
			System.arraycopy(xs, 0, fs, tl, l);
			tl += l;
		}
		return fs;
	}

	public static long[] subarray(long[] original, int off, int len) {
		long[] copy = spineOf(original, len);
		System.arraycopy(original, off, copy, 0, len);
		return copy;
	}

	public static long[] copyOf(long[] original) {
		long[] copy = spineOf(original, original.length);
		System.arraycopy(original, 0, copy, 0, original.length);
		return copy;
	}

	/**
	 * When the array grows, the extra slots hold 0L.
	 */
	public static long[] copyOf(long[] original, int newlen) {
		long[] copy = spineOf(original, newlen);
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newlen));
		return copy;
	}

	public static long[] adjust(long[] original, int newlen) {
		return (original.length == newlen) ? original : copyOf(original, newlen);
	}

	public static long[] prepend(long first, long[] xs) {
		long[] xs2 = spineOf(xs, xs.length+1);
		xs2[0] = first;
		System.arraycopy(xs, 0, xs2, 1, xs.length);
		return xs2;
	}

	public static long[] append(long[] xs, long last) {
		long[] xs2 = copyOf(xs, xs.length+1);
		xs2[xs2.length-1] = last;
		return xs2;
	}

	public static long[] concat(long[] xs0, long[] xs1) {
		long[] xs2 = copyOf(xs0, xs0.length+xs1.length);
		System.arraycopy(xs1, 0, xs2, xs0.length, xs1.length);
		return xs2;
	}

	public static long[] concat(long[] xs0, int off0, int len0,
			long[] xs1, int off1, int len1) {
		long[] xs2 = spineOf(xs0, len0+len1);
		System.arraycopy(xs0, off0, xs2, 0, len0);
		System.arraycopy(xs1, off1, xs2, len0, len1);
		return xs2;
	}

	public static long[] flat(long[][] xss) {
		int tl = 0;
		for (long[] xs: xss) tl += xs.length;
		long[] fs = new long[tl];
		tl = 0;
		for (long[] xs: xss) {
			int l = xs.length;
			System.arraycopy(xs, 0, fs, tl, l);
			tl += l;
		}
		return fs;
	}

	public static float[] subarray(float[] original, int off, int len) {
		float[] copy = spineOf(original, len);
		System.arraycopy(original, off, copy, 0, len);
		return copy;
	}

	public static float[] copyOf(float[] original) {
		float[] copy = spineOf(original, original.length);
		System.arraycopy(original, 0, copy, 0, original.length);
		return copy;
	}

	/**
	 * When the array grows, the extra slots hold 0.0f.
	 */
	public static float[] copyOf(float[] original, int newlen) {
		float[] copy = spineOf(original, newlen);
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newlen));
		return copy;
	}

	public static float[] adjust(float[] original, int newlen) {
		return (original.length == newlen) ? original : copyOf(original, newlen);
	}

	public static float[] prepend(float first, float[] xs) {
		float[] xs2 = spineOf(xs, xs.length+1);
		xs2[0] = first;
		System.arraycopy(xs, 0, xs2, 1, xs.length);
		return xs2;
	}

	public static float[] append(float[] xs, float last) {
		float[] xs2 = copyOf(xs, xs.length+1);
		xs2[xs2.length-1] = last;
		return xs2;
	}

	public static float[] concat(float[] xs0, float[] xs1) {
		float[] xs2 = copyOf(xs0, xs0.length+xs1.length);
		System.arraycopy(xs1, 0, xs2, xs0.length, xs1.length);
		return xs2;
	}

	public static float[] concat(float[] xs0, int off0, int len0,
			float[] xs1, int off1, int len1) {
		float[] xs2 = spineOf(xs0, len0+len1);
		System.arraycopy(xs0, off0, xs2, 0, len0);
		System.arraycopy(xs1, off1, xs2, len0, len1);
		return xs2;
	}

	public static float[] flat(float[][] xss) {
		int tl = 0;
		for (float[] xs: xss) tl += xs.length;
		float[] fs = new float[tl];
		tl = 0;
		for (float[] xs: xss) {
			int l = xs.length;
			System.arraycopy(xs, 0, fs, tl, l);
			tl += l;
		}
		return fs;
	}

	public static double[] subarray(double[] original, int off, int len) {
		double[] copy = spineOf(original, len);
		System.arraycopy(original, off, copy, 0, len);
		return copy;
	}

	public static double[] copyOf(double[] original) {
		double[] copy = spineOf(original, original.length);
		System.arraycopy(original, 0, copy, 0, original.length);
		return copy;
	}

	/**
	 * When the array grows, the extra slots hold 0.0.
	 */
	public static double[] copyOf(double[] original, int newlen) {
		double[] copy = spineOf(original, newlen);
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newlen));
		return copy;
	}

	public static double[] adjust(double[] original, int newlen) {
		return (original.length == newlen) ? original : copyOf(original, newlen);
	}

	public static double[] prepend(double first, double[] xs) {
		double[] xs2 = spineOf(xs, xs.length+1);
		xs2[0] = first;
		System.arraycopy(xs, 0, xs2, 1, xs.length);
		return xs2;
	}

	public static double[] append(double[] xs, double last) {
		double[] xs2 = copyOf(xs, xs.length+1);
		xs2[xs2.length-1] = last;
		return xs2;
	}

	public static double[] concat(double[] xs0, double[] xs1) {
		double[] xs2 = copyOf(xs0, xs0.length+xs1.length);
		System.arraycopy(xs1, 0, xs2, xs0.length, xs1.length);
		return xs2;
	}

	public static double[] concat(double[] xs0, int off0, int len0,
			double[] xs1, int off1, int len1) {
		double[] xs2 = spineOf(xs0, len0+len1);
		System.arraycopy(xs0, off0, xs2, 0, len0);
		System.arraycopy(xs1, off1, xs2, len0, len1);
		return xs2;
	}

	/**
	 * Same two-pass flat, the last of the overloads.
	 */
	public static double[] flat(double[][] xss) {
		int tl = 0;
		for (double[] xs: xss) tl += xs.length;
		double[] fs = new double[tl];
		tl = 0;
		for (double[] xs: xss) {
			int l = xs.length;
			System.arraycopy(xs, 0, fs, tl, l);
			tl += l;
		}
		return fs;
	}

	/**
	 * Fills the whole array by delegating to the range overload. A null xs throws
	 * NullPointerException when its length is read.
	 */
	public static<T> void set(T[] xs, T value) {
		set(xs, 0, xs.length, value);
	}

	/**
	 * Writes value into xs[off] through xs[off+len-1]. A zero or negative len writes nothing. If
	 * the range passes the end, the slots before the bad index are already changed when
	 * ArrayIndexOutOfBoundsException is thrown. For object arrays every slot receives the same
	 * reference.
	 */
	public static<T> void set(T[] xs, int off, int len, T value) {
		for (int i = 0; i < len; ++i)
			xs[off+i] = value;
	}

	public static void set(boolean[] xs, boolean value) {
		set(xs, 0, xs.length, value);
	}

	/**
	 * The primitive set overloads follow the same off/len rules as the generic one.
	 */
	public static void set(boolean[] xs, int off, int len, boolean value) {
		for (int i = 0; i < len; ++i)
			xs[off+i] = value;
	}

	public static void set(byte[] xs, byte value) {
		set(xs, 0, xs.length, value);
	}

	public static void set(byte[] xs, int off, int len, byte value) {
		for (int i = 0; i < len; ++i)
			xs[off+i] = value;
	}

	public static void set(char[] xs, char value) {
		set(xs, 0, xs.length, value);
	}

	public static void set(char[] xs, int off, int len, char value) {
		for (int i = 0; i < len; ++i)
			xs[off+i] = value;
	}

	public static void set(short[] xs, short value) {
		set(xs, 0, xs.length, value);
	}

	public static void set(short[] xs, int off, int len, short value) {
		for (int i = 0; i < len; ++i)
			xs[off+i] = value;
	}

	public static void set(int[] xs, int value) {
		set(xs, 0, xs.length, value);
	}

	/**
	 * For example, set(xs, 2, 3, 9) sets xs[2], xs[3] and xs[4] to 9.
	 */
	public static void set(int[] xs, int off, int len, int value) {
		for (int i = 0; i < len; ++i)
			xs[off+i] = value;
	}

	public static void set(long[] xs, long value) {
		set(xs, 0, xs.length, value);
	}

	public static void set(long[] xs, int off, int len, long value) {
		for (int i = 0; i < len; ++i)
			xs[off+i] = value;
	}

	public static void set(float[] xs, float value) {
		set(xs, 0, xs.length, value);
	}

	public static void set(float[] xs, int off, int len, float value) {
		for (int i = 0; i < len; ++i)
			xs[off+i] = value;
	}

	public static void set(double[] xs, double value) {
		set(xs, 0, xs.length, value);
	}

	public static void set(double[] xs, int off, int len, double value) {
		for (int i = 0; i < len; ++i)
			xs[off+i] = value;
	}

	/**
	 * Only this whole-array form turns a null array into -1. The range form throws on null.
	 */
	public static int index(Object[] xs, Object x) {
		return (xs == null) ? -1 : index(xs, 0, xs.length, x);
	}

	/**
	 * Returns the absolute position off+i, not a position relative to off, so a match at xs[3]
	 * found with off 2 returns 3. Objects.equals lets x be null, and a null x matches the first
	 * null slot in the range. Returns -1 when nothing in the range matches.
	 */
	public static int index(Object[] xs, int off, int len, Object x) {
		for (int i = 0; i < len; ++i) {
			if (Objects.equals(xs[off+i], x)) return off+i;
		}
		return -1;
	}

	public static int index(boolean[] xs, boolean x) {
		return (xs == null) ? -1 : index(xs, 0, xs.length, x);
	}

	/**
	 * The primitive index overloads compare with == and also return the absolute position, or -1
	 * when nothing matches.
	 */
	public static int index(boolean[] xs, int off, int len, boolean x) {
		for (int i = 0; i < len; ++i) {
			if (xs[off+i] == x) return off+i;
		}
		return -1;
	}

	public static int index(byte[] xs, byte x) {
		return (xs == null) ? -1 : index(xs, 0, xs.length, x);
	}

	public static int index(byte[] xs, int off, int len, byte x) {
		for (int i = 0; i < len; ++i) {
			if (xs[off+i] == x) return off+i;
		}
		return -1;
	}

	public static int index(char[] xs, char x) {
		return (xs == null) ? -1 : index(xs, 0, xs.length, x);
	}

	public static int index(char[] xs, int off, int len, char x) {
		for (int i = 0; i < len; ++i) {
			if (xs[off+i] == x) return off+i;
		}
		return -1;
	}

	public static int index(short[] xs, short x) {
		return (xs == null) ? -1 : index(xs, 0, xs.length, x);
	}

	public static int index(short[] xs, int off, int len, short x) {
		for (int i = 0; i < len; ++i) {
			if (xs[off+i] == x) return off+i;
		}
		return -1;
	}

	public static int index(int[] xs, int x) {
		return (xs == null) ? -1 : index(xs, 0, xs.length, x);
	}

	/**
	 * For example, index({5,6,7,6}, 6) returns 1, the first match.
	 */
	public static int index(int[] xs, int off, int len, int x) {
		for (int i = 0; i < len; ++i) {
			if (xs[off+i] == x) return off+i;
		}
		return -1;
	}

	public static int index(long[] xs, long x) {
		return (xs == null) ? -1 : index(xs, 0, xs.length, x);
	}

	public static int index(long[] xs, int off, int len, long x) {
		for (int i = 0; i < len; ++i) {
			if (xs[off+i] == x) return off+i;
		}
		return -1;
	}

	public static int index(float[] xs, float x) {
		return (xs == null) ? -1 : index(xs, 0, xs.length, x);
	}

	/**
	 * Because == is used, a NaN x never matches anything, and 0.0f and -0.0f match each other.
	 */
	public static int index(float[] xs, int off, int len, float x) {
		for (int i = 0; i < len; ++i) {
			if (xs[off+i] == x) return off+i;
		}
		return -1;
	}

	public static int index(double[] xs, double x) {
		return (xs == null) ? -1 : index(xs, 0, xs.length, x);
	}

	/**
	 * Same as the float version: a NaN x never matches, and 0.0 and -0.0 match each other.
	 */
	public static int index(double[] xs, int off, int len, double x) {
		for (int i = 0; i < len; ++i) {
			if (xs[off+i] == x) return off+i;
		}
		return -1;
	}

	/**
	 * Compacts the whole array in place and returns the number of elements kept.
	 */
	public static int uniq(boolean[] data) {
		return uniq(data, 0, data.length);
	}

	/**
	 * Removes only adjacent repeats, so the whole range ends up free of duplicates only if equal
	 * values were next to each other, as in sorted data. t marks the last kept element. Each value
	 * that differs from data[t] is moved to t+1. For example, {1,1,2,2,2,3} leaves {1,2,3} at the
	 * front and returns 3. Slots after the kept part keep their old values.
	 */
	public static int uniq(boolean[] data, int off, int len) {
		if (len <= 0) return 0;
		int end = off + len;
		int t = off;
		for (int s = off + 1; s < end; ++s) {
			if (data[s] != data[t]) data[++t] = data[s];
		}
		return t - off + 1;
	}

	public static int uniq(byte[] data) {
		return uniq(data, 0, data.length);
	}

	/**
	 * Same algorithm as the boolean version, for example {4,4,4} returns 1 and {4,5,4} returns 3,
	 * because the two 4s are not adjacent.
	 */
	public static int uniq(byte[] data, int off, int len) {
		if (len <= 0) return 0;
		int end = off + len;
		int t = off;
		for (int s = off + 1; s < end; ++s) {
			if (data[s] != data[t]) data[++t] = data[s];
		}
		return t - off + 1;
	}

	public static int uniq(char[] data) {
		return uniq(data, 0, data.length);
	}

	public static int uniq(char[] data, int off, int len) {
		if (len <= 0) return 0;
		int end = off + len;
		int t = off;
		for (int s = off + 1; s < end; ++s) {
			if (data[s] != data[t]) data[++t] = data[s];
		}
		return t - off + 1;
	}

	public static int uniq(short[] data) {
		return uniq(data, 0, data.length);
	}

	public static int uniq(short[] data, int off, int len) {
		if (len <= 0) return 0;
		int end = off + len;
		int t = off;
		for (int s = off + 1; s < end; ++s) {
			if (data[s] != data[t]) data[++t] = data[s];
		}
		return t - off + 1;
	}

	public static int uniq(int[] data) {
		return uniq(data, 0, data.length);
	}

	/**
	 * A range of length 1 returns 1 without entering the loop. A zero or negative len returns 0
	 * and leaves data untouched.
	 */
	public static int uniq(int[] data, int off, int len) {
		if (len <= 0) return 0;
		int end = off + len;
		int t = off;
		for (int s = off + 1; s < end; ++s) {
			if (data[s] != data[t]) data[++t] = data[s];
		}
		return t - off + 1;
	}

	public static int uniq(long[] data) {
		return uniq(data, 0, data.length);
	}

	public static int uniq(long[] data, int off, int len) {
		if (len <= 0) return 0;
		int end = off + len;
		int t = off;
		for (int s = off + 1; s < end; ++s) {
			if (data[s] != data[t]) data[++t] = data[s];
		}
		return t - off + 1;
	}

	public static int uniq(float[] data) {
		return uniq(data, 0, data.length);
	}

	/**
	 * Compares with !=, so each NaN differs from everything, including another NaN, and every NaN
	 * is kept.
	 */
	public static int uniq(float[] data, int off, int len) {
		if (len <= 0) return 0;
		int end = off + len;
		int t = off;
		for (int s = off + 1; s < end; ++s) {
			if (data[s] != data[t]) data[++t] = data[s];
		}
		return t - off + 1;
	}

	public static int uniq(double[] data) {
		return uniq(data, 0, data.length);
	}

	/**
	 * Same as float: each NaN is kept, and 0.0 and -0.0 count as equal, so only the first of such
	 * a pair stays.
	 */
	public static int uniq(double[] data, int off, int len) {
		if (len <= 0) return 0;
		int end = off + len;
		int t = off;
		for (int s = off + 1; s < end; ++s) {
			if (data[s] != data[t]) data[++t] = data[s];
		}
		return t - off + 1;
	}

	/**
	 * Whole-array min and max delegate to the range overloads; a null array throws
	 * NullPointerException.
	 */
	public static byte min(byte[] data) {
		return min(data, 0, data.length);
	}

	public static byte max(byte[] data) {
		return max(data, 0, data.length);
	}

	/**
	 * Scans from the end of the range down to off. An empty range returns the start value
	 * Byte.MAX_VALUE, which cannot be told apart from a real maximum byte.
	 */
	public static byte min(byte[] data, int off, int len) {
		byte min = Byte.MAX_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (data[i] < min) min = data[i];
		}
		return min;
	}

	/**
	 * An empty range returns Byte.MIN_VALUE.
	 */
	public static byte max(byte[] data, int off, int len) {
		byte max = Byte.MIN_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (max < data[i]) max = data[i];
		}
		return max;
	}

	public static char min(char[] data) {
		return min(data, 0, data.length);
	}

	public static char max(char[] data) {
		return max(data, 0, data.length);
	}

	public static char min(char[] data, int off, int len) {
		char min = Character.MAX_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (data[i] < min) min = data[i];
		}
		return min;
	}

	public static char max(char[] data, int off, int len) {
		char max = Character.MIN_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (max < data[i]) max = data[i];
		}
		return max;
	}

	public static short min(short[] data) {
		return min(data, 0, data.length);
	}

	public static short max(short[] data) {
		return max(data, 0, data.length);
	}

	public static short min(short[] data, int off, int len) {
		short min = Short.MAX_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (data[i] < min) min = data[i];
		}
		return min;
	}

	public static short max(short[] data, int off, int len) {
		short max = Short.MIN_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (max < data[i]) max = data[i];
		}
		return max;
	}

	public static int min(int[] data) {
		return min(data, 0, data.length);
	}

	public static int max(int[] data) {
		return max(data, 0, data.length);
	}

	/**
	 * For example, {3,-2,8} scanned from index 2 to 0 gives 8, then -2, and returns -2. An empty
	 * range returns Integer.MAX_VALUE.
	 */
	public static int min(int[] data, int off, int len) {
		int min = Integer.MAX_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (data[i] < min) min = data[i];
		}
		return min;
	}

	/**
	 * An empty range returns Integer.MIN_VALUE.
	 */
	public static int max(int[] data, int off, int len) {
		int max = Integer.MIN_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (max < data[i]) max = data[i];
		}
		return max;
	}

	public static long min(long[] data) {
		return min(data, 0, data.length);
	}

	public static long max(long[] data) {
		return max(data, 0, data.length);
	}

	public static long min(long[] data, int off, int len) {
		long min = Long.MAX_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (data[i] < min) min = data[i];
		}
		return min;
	}

	/**
	 * An empty range returns Long.MIN_VALUE.
	 */
	public static long max(long[] data, int off, int len) {
		long max = Long.MIN_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (max < data[i]) max = data[i];
		}
		return max;
	}

	public static float min(float[] data) {
		return min(data, 0, data.length);
	}

	public static float max(float[] data) {
		return max(data, 0, data.length);
	}

	/**
	 * NaN elements are skipped, since every comparison with NaN is false. A range holding only NaN
	 * returns Float.MAX_VALUE, and so does a range holding only positive infinities, because no
	 * element compares less than the start value.
	 */
	public static float min(float[] data, int off, int len) {
		float min = Float.MAX_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (data[i] < min) min = data[i];
		}
		return min;
	}

	/**
	 * NaN elements are skipped here too. An empty range, or one holding only negative infinities
	 * or NaN, returns -Float.MAX_VALUE, because no element compares greater.
	 */
	public static float max(float[] data, int off, int len) {
		// Float.MIN_VALUE is the smallest positive value, not the most negative one
		float max = -Float.MAX_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (max < data[i]) max = data[i];
		}
		return max;
	}

	public static double min(double[] data) {
		return min(data, 0, data.length);
	}

	public static double max(double[] data) {
		return max(data, 0, data.length);
	}

	/**
	 * Same as float: NaN is skipped, and an all-NaN or empty range returns Double.MAX_VALUE.
	 */
	public static double min(double[] data, int off, int len) {
		double min = Double.MAX_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (data[i] < min) min = data[i];
		}
		return min;
	}

	/**
	 * An empty range, or one holding only NaN or negative infinities, returns -Double.MAX_VALUE.
	 */
	public static double max(double[] data, int off, int len) {
		// Double.MIN_VALUE is the smallest positive value, not the most negative one
		double max = -Double.MAX_VALUE;
		for (int i = off + len - 1; i >= off; --i) {
			if (max < data[i]) max = data[i];
		}
		return max;
	}

	public static boolean min(boolean[] data) {
		return min(data, 0, data.length);
	}

	public static boolean max(boolean[] data) {
		return max(data, 0, data.length);
	}

	/**
	 * Treats false as less than true, so min is a logical AND over the range. It stops at the
	 * first false found scanning down, and an empty range returns true.
	 */
	public static boolean min(boolean[] data, int off, int len) {
		for (int i = off + len - 1; i >= off; --i) {
			if (! data[i]) return false;
		}
		return true;
	}

	/**
	 * max is a logical OR over the range: it stops at the first true, and an empty range returns
	 * false.
	 */
	public static boolean max(boolean[] data, int off, int len) {
		for (int i = off + len - 1; i >= off; --i) {
			if (data[i]) return true;
		}
		return false;
	}
}
