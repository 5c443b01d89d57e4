/*
 * Static helpers that build, invert and apply index permutations held in int arrays, with one
 * overload per primitive array type plus Object or generic arrays. The id methods fill arrays with
 * runs of consecutive indices, and inverse turns a permutation into its inverse in place. The
 * selected methods gather elements through an index array into a new or given array, permute
 * scatters element i to position per[i] in place, and rpermute gathers data[per[j]] into position
 * j in place. The in-place methods mark visited entries of the permutation as -v-1 and decode them
 * in a final pass, so the permutation array holds negative values while the call runs.
 */
package org.obberen.cc.util;

public class Permutation
{

//--- Permutation creation operations


    /**
     * Creates the identity permutation in the given array.
     * @param per Permutation to set.
     */
  public static void id(int[] per) {
    for (int i=0;i<per.length;i++) per[i]=i;
  }


    /**
     * Creates a permutation moving the same index and
     * starting at the given position.
     * @param perm Permutation to set.
     * @param base Initial position.
     */
  public static void id(int[] perm, int base) {
    // Fills the whole array with base, base+1, and so on; for example, base 5 on a length-3 array
    // gives [5,6,7].
    id(perm, 0, perm.length, base);
  }


    /**
     * Creates a permutation moving the same index and
     * starting at the given position.
     * @param perm Permutation to set.
     * @param from Start index in the destination permutation.
     * @param to End index in the destination permutation.
     * @param base Initial position.
     */
  public static void id(int[] perm, int from, int to, int base) {
      // Entries outside [from,to) are left untouched; for example, from=2, to=5, base=10 sets
      // perm[2..4] to 10,11,12, which is the identity on that range only when base equals from.
      for (int i=from; i<to; i++)
          perm[i] = base+(i-from);
  }


    /**
     * Creates an identity permutation of the given size.
     */
  public static int[] id(int n) {
    int[] per = new int[n];
    id(per);
    return per;
  }


    /**
     * Inverts a permutation in place.
     * @param per Permutation to invert.
     */
  public static void inverse(int[] per) {
    // Requires per to hold each value 0..n-1 exactly once; each cycle is followed once, and every
    // entry is rewritten to point back at its predecessor. Example: [1,2,0] becomes [2,0,1].
    int i,j,k,k0;
    for (i=0; i<per.length; i++) {
      // An entry that is already negative was rewritten while an earlier cycle was walked, so it
      // is skipped; storing -v-1 rather than -v lets index 0 be marked as well.
      if (per[i]>=0) {
        k = i;
        j = per[i];
        // Walks the cycle i -> per[i] -> ...; at each step k is the current element and k0 the one
        // before it. For [1,2,0], per[1] gets the code for 0 and per[2] the code for 1.
        while (j != i) {
          k0 = k;
          k = j;
          j = per[j];
          per[k] = -k0-1;
        }
        // Closes the cycle: i's predecessor is the last element reached, so per[i] receives k; a
        // fixed point (per[i]==i) simply becomes -i-1 here.
        per[j] = -k-1;
      }
    }
    // Decodes every -v-1 mark back to v, which by now is the inverse mapping.
    for (i=0; i<per.length; i++) {
      per[i] = -(per[i]+1);
    }
  }


//--- Select operations

  public static byte[]    selected(int[] rperm, byte[] data) {
    // The one-argument-range overloads gather over all of rperm, so the result has rperm.length
    // elements.
    return selected(rperm, 0, rperm.length,      data);
  }
  public static byte[]    selected(int[] rperm, int from, int to, byte[] data) {
    // If to is less than from, the array allocation throws NegativeArraySizeException; from equal
    // to to yields an empty array.
    byte[] sels = new byte[to-from];
    selected(rperm, from, to, data, sels, 0);
    return sels;
  }
  public static char[]    selected(int[] rperm, char[] data) {
    return selected(rperm, 0, rperm.length,      data);
  }
  public static char[]    selected(int[] rperm, int from, int to, char[] data) {
    char[] sels = new char[to-from];
    selected(rperm, from, to, data, sels, 0);
    return sels;
  }
  public static short[]    selected(int[] rperm, short[] data) {
    return selected(rperm, 0, rperm.length,      data);
  }
  public static short[]    selected(int[] rperm, int from, int to, short[] data) {
    short[] sels = new short[to-from];
    selected(rperm, from, to, data, sels, 0);
    return sels;
  }
  public static int[]    selected(int[] rperm, int[] data) {
    return selected(rperm, 0, rperm.length,      data);
  }
  public static int[]    selected(int[] rperm, int from, int to, int[] data) {
    int[] sels = new int[to-from];
    selected(rperm, from, to, data, sels, 0);
    return sels;
  }
  public static long[]    selected(int[] rperm, long[] data) {
    return selected(rperm, 0, rperm.length,      data);
  }
  public static long[]    selected(int[] rperm, int from, int to, long[] data) {
    long[] sels = new long[to-from];
    selected(rperm, from, to, data, sels, 0);
    return sels;
  }
  public static float[]    selected(int[] rperm, float[] data) {
    return selected(rperm, 0, rperm.length,      data);
  }
  public static float[]    selected(int[] rperm, int from, int to, float[] data) {
    float[] sels = new float[to-from];
    selected(rperm, from, to, data, sels, 0);
    return sels;
  }
  public static double[]    selected(int[] rperm, double[] data) {
    return selected(rperm, 0, rperm.length,      data);
  }
  public static double[]    selected(int[] rperm, int from, int to, double[] data) {
    double[] sels = new double[to-from];
    selected(rperm, from, to, data, sels, 0);
    return sels;
  }

    /**
    * Selects a subsequence of a given sequence.
    * @param rperm Reverse permutation of the given sequence.
    * @param data Sequence to permute.
    */
  public static Object[] selected(int[] rperm, Object[] data) {
    // The result is always allocated as Object[], whatever the runtime element type of data is.
    return selected(rperm, 0, rperm.length,      data);
  }

    /**
    * Selects a subsequence of a given sequence.
    * @param rperm Reverse permutation of the given sequence.
    * @param from Start index in the reverse permutation.
    * @param to End index in the reverse permutation.
    * @param data Sequence to permute.
    */
    public static Object[] selected(int[] rperm, int from, int to, Object[] data) {
    Object[] sels = new Object[to-from];
    selected(rperm, from, to, data, sels, 0);
    return sels;
  }


  /**
   * Gathers sels[sfrom+i] = data[rperm[from+i]]. Nothing is marked, so rperm may repeat or omit
   * indices: rperm [2,0,2] on [a,b,c] gives [c,a,c].
   */
  public static void selected(int[] rperm, int from, int to, byte[] data,
                                               byte[] sels, int sfrom) {
    int i, len=to-from;
    for (i=0; i<len; ++i)
      sels[sfrom+i] = data[rperm[from+i]];
  }

//--- Permute operations

  public static void  permute(int[] per, byte[] data) {
    byte prev, aux;
    // Only the first lon positions take part, so per must map 0..lon-1 onto itself.
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if ((j=per[i])>=0) {
        prev=data[i];
        // Carries the displaced element around the cycle: prev is dropped into slot j, and the
        // value found there travels on to per[j]. Each visited entry is marked as it is left.
        while (j != i) {
          aux=data[j];
          data[j]=prev;
          prev=aux;
          k=per[j];
          per[j]=-k-1;
          j=k;
        }
        // Back at i, per[i] is still unmarked because the walk marks each slot only when leaving
        // it; this marks it and drops the last carried value into i. Example: per [1,2,0] turns
        // [a,b,c] into [c,a,b].
        per[j]=-per[j]-1;
        data[j]=prev;
      }
    // Restores per to its original contents, so the caller can reuse it.
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Inverse of permute with the same array: data[j] becomes the old data[per[j]]. Example: per
   * [1,2,0] turns [a,b,c] into [b,c,a], which permute with [1,2,0] maps back.
   */
  public static void rpermute(int[] per, byte[] data) {
    byte first;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if (per[i]>=0) {
        // Saves the cycle's first value, because slot i is overwritten before the cycle closes.
        first=data[i];
        j=i;
        k=per[j];
        per[j] = -k-1;
        while (k != i) {
          // Pulls each value one step backwards along the cycle, then moves to its source slot and
          // marks it.
          data[j]=data[k];
          j=k;
          k=per[j];
          per[j] = -k-1;
        }
        // The slot whose source is i receives the saved first value.
        data[j]=first;
      }
    // Decodes the marks, leaving per as it was on entry.
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same gather as the byte overload, for char arrays.
   */
  public static void selected(int[] rperm, int from, int to, char[] data,
                                               char[] sels, int sfrom) {
    int i, len=to-from;
    for (i=0; i<len; ++i)
      sels[sfrom+i] = data[rperm[from+i]];
  }

//--- Permute operations

  public static void  permute(int[] per, char[] data) {
    // Same cycle-carrying scatter as the byte overload; per is restored at the end.
    char prev, aux;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if ((j=per[i])>=0) {
        prev=data[i];
        while (j != i) {
          aux=data[j];
          data[j]=prev;
          prev=aux;
          k=per[j];
          per[j]=-k-1;
          j=k;
        }
        per[j]=-per[j]-1;
        data[j]=prev;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same in-place gather as the byte rpermute, for char arrays.
   */
  public static void rpermute(int[] per, char[] data) {
    char first;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if (per[i]>=0) {
        first=data[i];
        j=i;
        k=per[j];
        per[j] = -k-1;
        while (k != i) {
          data[j]=data[k];
          j=k;
          k=per[j];
          per[j] = -k-1;
        }
        data[j]=first;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same gather as the byte overload, for short arrays.
   */
  public static void selected(int[] rperm, int from, int to, short[] data,
                                               short[] sels, int sfrom) {
    int i, len=to-from;
    for (i=0; i<len; ++i)
      sels[sfrom+i] = data[rperm[from+i]];
  }

//--- Permute operations

  public static void  permute(int[] per, short[] data) {
    // Same scatter with per restored afterwards, for short arrays.
    short prev, aux;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if ((j=per[i])>=0) {
        prev=data[i];
        while (j != i) {
          aux=data[j];
          data[j]=prev;
          prev=aux;
          k=per[j];
          per[j]=-k-1;
          j=k;
        }
        per[j]=-per[j]-1;
        data[j]=prev;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same in-place gather, for short arrays.
   */
  public static void rpermute(int[] per, short[] data) {
    short first;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if (per[i]>=0) {
        first=data[i];
        j=i;
        k=per[j];
        per[j] = -k-1;
        while (k != i) {
          data[j]=data[k];
          j=k;
          k=per[j];
          per[j] = -k-1;
        }
        data[j]=first;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same gather, for int arrays.
   */
  public static void selected(int[] rperm, int from, int to, int[] data,
                                               int[] sels, int sfrom) {
    int i, len=to-from;
    for (i=0; i<len; ++i)
      sels[sfrom+i] = data[rperm[from+i]];
  }

//--- Permute operations

  public static void  permute(int[] per, int[] data) {
    // Same scatter, for int arrays; per and data must be distinct arrays, because per is marked
    // while data is being moved.
    int prev, aux;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if ((j=per[i])>=0) {
        prev=data[i];
        while (j != i) {
          aux=data[j];
          data[j]=prev;
          prev=aux;
          k=per[j];
          per[j]=-k-1;
          j=k;
        }
        per[j]=-per[j]-1;
        data[j]=prev;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same in-place gather, for int arrays; per and data must be distinct arrays for the same
   * reason.
   */
  public static void rpermute(int[] per, int[] data) {
    int first;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if (per[i]>=0) {
        first=data[i];
        j=i;
        k=per[j];
        per[j] = -k-1;
        while (k != i) {
          data[j]=data[k];
          j=k;
          k=per[j];
          per[j] = -k-1;
        }
        data[j]=first;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same gather, for long arrays.
   */
  public static void selected(int[] rperm, int from, int to, long[] data,
                                               long[] sels, int sfrom) {
    int i, len=to-from;
    for (i=0; i<len; ++i)
      sels[sfrom+i] = data[rperm[from+i]];
  }

//--- Permute operations

  public static void  permute(int[] per, long[] data) {
    // Same scatter with per restored, for long arrays.
    long prev, aux;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if ((j=per[i])>=0) {
        prev=data[i];
        while (j != i) {
          aux=data[j];
          data[j]=prev;
          prev=aux;
          k=per[j];
          per[j]=-k-1;
          j=k;
        }
        per[j]=-per[j]-1;
        data[j]=prev;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same in-place gather, for long arrays.
   */
  public static void rpermute(int[] per, long[] data) {
    long first;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if (per[i]>=0) {
        first=data[i];
        j=i;
        k=per[j];
        per[j] = -k-1;
        while (k != i) {
          data[j]=data[k];
          j=k;
          k=per[j];
          per[j] = -k-1;
        }
        data[j]=first;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same gather, for float arrays.
   */
  public static void selected(int[] rperm, int from, int to, float[] data,
                                               float[] sels, int sfrom) {
    int i, len=to-from;
    for (i=0; i<len; ++i)
      sels[sfrom+i] = data[rperm[from+i]];
  }

//--- Permute operations

  public static void  permute(int[] per, float[] data) {
    // Same scatter, for float arrays.
    float prev, aux;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if ((j=per[i])>=0) {
        prev=data[i];
        while (j != i) {
          aux=data[j];
          data[j]=prev;
          prev=aux;
          k=per[j];
          per[j]=-k-1;
          j=k;
        }
        per[j]=-per[j]-1;
        data[j]=prev;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same in-place gather, for float arrays.
   */
  public static void rpermute(int[] per, float[] data) {
    float first;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if (per[i]>=0) {
        first=data[i];
        j=i;
        k=per[j];
        per[j] = -k-1;
        while (k != i) {
          data[j]=data[k];
          j=k;
          k=per[j];
          per[j] = -k-1;
        }
        data[j]=first;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same gather, for double arrays.
   */
  public static void selected(int[] rperm, int from, int to, double[] data,
                                               double[] sels, int sfrom) {
    int i, len=to-from;
    for (i=0; i<len; ++i)
      sels[sfrom+i] = data[rperm[from+i]];
  }

//--- Permute operations

  public static void  permute(int[] per, double[] data) {
    // Same scatter, for double arrays.
    double prev, aux;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if ((j=per[i])>=0) {
        prev=data[i];
        while (j != i) {
          aux=data[j];
          data[j]=prev;
          prev=aux;
          k=per[j];
          per[j]=-k-1;
          j=k;
        }
        per[j]=-per[j]-1;
        data[j]=prev;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
  /**
   * Same in-place gather, for double arrays.
   */
  public static void rpermute(int[] per, double[] data) {
    double first;
    int i,j,k,lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if (per[i]>=0) {
        first=data[i];
        j=i;
        k=per[j];
        per[j] = -k-1;
        while (k != i) {
          data[j]=data[k];
          j=k;
          k=per[j];
          per[j] = -k-1;
        }
        data[j]=first;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
    /**
    * Selects a subsequence of a given sequence
    * applying a given permutation, saving the
    * result in the given result array at the
    * requested position.
    * @param rperm Reverse permutation of the given sequence.
    *              An element of the reverse permutation indicates
    *              the position in the data array that is to
    *              be obtained in the selected array.
    * @param from Start index in the reverse permutation.
    * @param to End index in the reverse permutation.
    * @param data Sequence to permute.
    * @param sels  Result array.
    * @param sfrom Index in the result array.
    */
  public static <T> void selected(int[] rperm, int from, int to, T[] data,
                                               T[] sels, int sfrom) {
    // Reads and writes are interleaved, so if sels is data and the ranges overlap, later reads can
    // see values written earlier in this loop.
    int i, len=to-from;
    for (i=0; i<len; ++i)
      sels[sfrom+i] = data[rperm[from+i]];
  }

    /**
     * Permutes a sequence.
     * @param per Permutation
     * @param data Sequence to permute. An element of the
     *              permutation indicates the position in the
     *              sequence in which it must be collocated.
     */
  public static <T> void  permute(int[] per, T[] data) {
    // Only references are moved; the objects themselves are not copied.
    T prev, aux;
    int i,j,k, lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if ((j=per[i])>=0) {
        prev=data[i];
        while (j != i) {
          aux=data[j];
          data[j]=prev;
          prev=aux;
          k=per[j];
          per[j]=-k-1;
          j=k;
        }
        // Marks slot i, which the cycle walk leaves unmarked, and stores the last carried element
        // there.
        per[j]=-per[j]-1;
        data[j]=prev;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }
    /**
    * Permutes a sequence.
    * @param per Reverse permutation of the given sequence.
    *              An element of the reverse permutation indicates
    *              the position in the sequence that is to
    *              be obtained in the final array.
    * @param data Sequence to permute.
    */
  public static <T> void rpermute(int[] per, T[] data) {
    // Only references are moved; a mapping that is not a permutation of 0..lon-1 can index past
    // lon or break the cycle walk.
    T first;
    int i,j,k, lon=Math.min(per.length, data.length);
    for (i=0; i<lon; i++)
      if (per[i]>=0) {
        first=data[i];
        j=i;
        k=per[j];
        per[j] = -k-1;
        while (k != i) {
          data[j]=data[k];
          j=k;
          k=per[j];
          per[j] = -k-1;
        }
        // Closes the cycle with the element that started at i.
        data[j]=first;
      }
    for (i=0; i<lon; i++) per[i]=-(per[i]+1);
  }

//--- Reversal operations

  public static void reverse(byte[] data) {
    // The no-range overloads reverse the whole array.
    reverse(data, 0, data.length);
  }
  public static void reverse(byte[] data, int fromIndex, int toIndex) {
    byte aux;
    int i,j,half;
        // Swaps pairs from the two ends until i reaches the midpoint; toIndex is exclusive. For
        // 2..7, half is 4, so (2,6) and (3,5) swap and 4 stays; for 2..6, (2,5) and (3,4) swap.
        half = (fromIndex+toIndex)/2;
        i = fromIndex; j = toIndex-1;
    while (i < half) {
      aux = data[i];
      data[i]=data[j];
      data[j]=aux;
      i++;j--;
    }
  }
  public static void reverse(char[] data) {
    reverse(data, 0, data.length);
  }
  /**
   * Same end-to-end swap, for char ranges.
   */
  public static void reverse(char[] data, int fromIndex, int toIndex) {
    char aux;
    int i,j,half;
        half = (fromIndex+toIndex)/2;
        i = fromIndex; j = toIndex-1;
    while (i < half) {
      aux = data[i];
      data[i]=data[j];
      data[j]=aux;
      i++;j--;
    }
  }
  public static void reverse(short[] data) {
    reverse(data, 0, data.length);
  }
  /**
   * Same end-to-end swap, for short ranges.
   */
  public static void reverse(short[] data, int fromIndex, int toIndex) {
    short aux;
    int i,j,half;
        half = (fromIndex+toIndex)/2;
        i = fromIndex; j = toIndex-1;
    while (i < half) {
      aux = data[i];
      data[i]=data[j];
      data[j]=aux;
      i++;j--;
    }
  }
  public static void reverse(int[] data) {
    reverse(data, 0, data.length);
  }
  /**
   * Same end-to-end swap, for int ranges.
   */
  public static void reverse(int[] data, int fromIndex, int toIndex) {
    int aux;
    int i,j,half;
        half = (fromIndex+toIndex)/2;
        i = fromIndex; j = toIndex-1;
    while (i < half) {
      aux = data[i];
      data[i]=data[j];
      data[j]=aux;
      i++;j--;
    }
  }
  public static void reverse(long[] data) {
    reverse(data, 0, data.length);
  }
  /**
   * Same end-to-end swap, for long ranges.
   */
  public static void reverse(long[] data, int fromIndex, int toIndex) {
    long aux;
    int i,j,half;
        half = (fromIndex+toIndex)/2;
        i = fromIndex; j = toIndex-1;
    while (i < half) {
      aux = data[i];
      data[i]=data[j];
      data[j]=aux;
      i++;j--;
    }
  }
  public static void reverse(float[] data) {
    reverse(data, 0, data.length);
  }
  /**
   * Same end-to-end swap, for float ranges.
   */
  public static void reverse(float[] data, int fromIndex, int toIndex) {
    float aux;
    int i,j,half;
        half = (fromIndex+toIndex)/2;
        i = fromIndex; j = toIndex-1;
    while (i < half) {
      aux = data[i];
      data[i]=data[j];
      data[j]=aux;
      i++;j--;
    }
  }
  public static void reverse(double[] data) {
    reverse(data, 0, data.length);
  }
  /**
   * Same end-to-end swap, for double ranges.
   */
  public static void reverse(double[] data, int fromIndex, int toIndex) {
    double aux;
    int i,j,half;
        half = (fromIndex+toIndex)/2;
        i = fromIndex; j = toIndex-1;
    while (i < half) {
      aux = data[i];
      data[i]=data[j];
      data[j]=aux;
      i++;j--;
    }
  }

    /**
    * Inverts a sequence in place.
    * @param data Object[]
    */
  public static <T> void reverse(T[] data) {
    reverse(data, 0, data.length);
  }

    /**
    * Inverts a partial sequence in place.
    * @param data Object[]
    */
  public static <T> void reverse(T[] data, int fromIndex, int toIndex) {
    T aux;
    int i, j, half;
        // An empty or one-element range gives half equal to fromIndex, so no swap happens.
        half = (fromIndex+toIndex)/2;
        i = fromIndex;
        j = toIndex-1;
    while (i < half) {
      aux = data[i];
      data[i]=data[j];
      data[j]=aux;
      i++;j--;
    }
  }


}
