/*
 * Shared stateless comparator that casts its first argument to Comparable and calls compareTo, so
 * a non-Comparable first argument throws ClassCastException.
 */
package org.obberen.cc.util;

import java.util.Comparator;

/**
 * Natural order of {@link Comparable} objects.
 */
public class ComparableComparator implements Comparator<Object> {

    private static final ComparableComparator INSTANCE =
	new ComparableComparator();

    public static ComparableComparator getInstance() { return INSTANCE; }

    @SuppressWarnings("unchecked")
    public int compare(Object a, Object b) {
	return ((Comparable<Object>) a).compareTo(b);
    }

}
