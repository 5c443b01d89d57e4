package org.obberen.cc.util;

/**
 * Compares the elements at two indexes.
 */
public interface IndexComparator {

    public int compare(int i, int j);

}
