package org.obberen.cc.io;

import java.io.IOException;
import java.io.Reader;

public class Streams {
    /*
     * @return chars skipped, fewer than n at the end of the stream
     */
    public static long skipWithReads(char[] buffer, Reader in, long n)
        throws IOException
    {
        long skipped = 0;
        while (skipped < n) {
            int r = in.read(buffer, 0,
                    (int) Math.min(buffer.length, n - skipped));
            if (r < 0)
                break;
            skipped += r;
        }
        return skipped;
    }
}
