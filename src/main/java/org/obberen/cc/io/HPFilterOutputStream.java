package org.obberen.cc.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
 * hands slices on whole, where FilterOutputStream writes byte by byte
 */
public class HPFilterOutputStream extends FilterOutputStream {
    public HPFilterOutputStream(OutputStream out) {
        super(out);
    }
    
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
