/*
 * Fills a buffer from a file at an absolute offset with positional reads, which leave the
 * channel's own position unchanged.
 */
package org.obberen.cc.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/*
 * TODO missing channel functions
 */
public class Channels {
    public static int readFully(
            FileChannel in, ByteBuffer bb, long pos)
        throws IOException
    {
        int len = bb.remaining();
        int last = 0;
        int total = 0;
        for (; total < len; total += last)
            if ((last = in.read(bb, pos + total)) <= 0)
                break;
        // Returns the bytes read. When nothing was read it returns the last read result instead,
        // -1 at end of file.
        return total == 0 ? last : total;
    }
}
