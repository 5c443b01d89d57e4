/*
 * Produces items of type T through its one method, newItem.
 */
package org.obberen.cc.io;

public interface Factory<T> {
    T newItem();
}
