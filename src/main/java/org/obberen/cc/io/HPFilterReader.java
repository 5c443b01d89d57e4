/*
 * Makes FilterReader's protected wrapping constructor public, adding no behaviour.
 */
package org.obberen.cc.io;

import java.io.FilterReader;
import java.io.Reader;

public class HPFilterReader extends FilterReader {
    public HPFilterReader(Reader in) {
        super(in);
    }
}
