/*
 * Makes FilterWriter's protected wrapping constructor public, adding no behaviour.
 */
package org.obberen.cc.io;

import java.io.FilterWriter;
import java.io.Writer;

public class HPFilterWriter extends FilterWriter {
    public HPFilterWriter(Writer out) {
        super(out);
    }
}
