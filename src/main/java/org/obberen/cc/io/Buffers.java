/*
 * Static helpers for switching java.nio buffers between filling and draining, and for moving bytes
 * between buffers, arrays and streams. append and flip work as a pair. append reopens a buffer for
 * writing after its content and returns where the unread data began. flip with that value then
 * makes the old and new data readable together.
 */
package org.obberen.cc.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class Buffers {
    /*
     * @return old position that signifies the beginning of appended region
     */
    public static int append(Buffer bb) {
        // The returned value is the old position, where unread data began; writing resumes at the
        // old limit.
        int curpos = bb.position();
        bb.position(bb.limit());
        bb.limit(bb.capacity());
        return curpos;
    }
    
    /*
     * set limit at current position, then position at pos
     */
    public static Buffer flip(Buffer bb, int pos) {
        return bb.limit(bb.position()).position(pos);
    }
    
    /*
     * move remaining to beginning and prepare for getting
     */
    public static ByteBuffer shift(ByteBuffer bb) {
        return bb.compact().flip();
    }
    
    /*
     * move position
     */
    public static Buffer skip(Buffer bb, int n) {
        return bb.position(bb.position() + n);
    }
    
    /*
     * get a newBB.capacity() >= size piece
     */
    public static ByteBuffer resize(ByteBuffer bb, int size) {
        // Only the remaining bytes are copied, so size must be at least remaining. The new buffer
        // is of the same kind, direct or heap, and is left positioned after the copied bytes,
        // ready for more puts. The source position is restored.
        if (bb.remaining() > size)
            throw new BufferOverflowException();
        ByteBuffer newbb = bb.isDirect() ?
            ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);
        int p = bb.position();
        newbb.put(bb);
        bb.position(p);
        return newbb;
    }
    
    /*
     * get some helper
     */
    public static int getSome(ByteBuffer src, byte[] trg, int off, int len) {
        int toget = Math.min(src.remaining(), len);
        src.get(trg, off, toget);
        return toget;
    }
    
    public static int getSome(ByteBuffer src, ByteBuffer trg) {
        // -1 marks that the source limit was not lowered. It is lowered only when trg has less
        // room, so put copies just what fits instead of throwing, and it is restored afterwards.
        int srclimit = -1;
        int toget = src.remaining();
        if (trg.remaining() < toget) {
            toget = trg.remaining();
            srclimit = src.limit();
            src.limit(src.position() + toget);
        }
        trg.put(src);
        if (srclimit != -1)
            src.limit(srclimit);
        return toget;
    }
    
    /*
     * put from min(available,remaining) to bb
     */
    public static int put(ByteBuffer bb, InputStream is)
        throws IOException
    {
        // Array-backed buffers get a single read straight into the backing array, and its result,
        // -1 or 0 included, is returned as is.
        if (bb.hasArray()) {
            int r = is.read(bb.array(),
                            bb.arrayOffset() + bb.position(),
                            bb.remaining());
            if (r > 0)
                skip(bb, r);
            return r;
        } else {
            int total = 0;
            // Other buffers read through a temporary array of at most 1024 bytes, looping again
            // only while available reports more bytes.
            byte[] bs = new byte[Math.min(1024, bb.remaining())];
            int r;
            do {
                int n = Math.min(bb.remaining(), bs.length);
                r = is.read(bs, 0, n);
                if (r > 0) {
                    bb.put(bs, 0, r);
                    total += r;
                    if (is.available() > 0)
                        continue;    // read loop
                }
                break;
            } while (true);
            // -1 only when nothing was stored and the last read hit end of stream.
            return (total <= 0) && (r < 0) ? -1 : total;
        }
    }
    
    /*
     * get from bb to os
     */
    public static int get(ByteBuffer bb, OutputStream os)
        throws IOException
    {
        // Drains every remaining byte to os and returns the count. Direct buffers are copied out
        // in chunks of up to 1024 bytes.
        int total = bb.remaining();
        if (bb.hasArray()) {
            os.write(bb.array(),
                     bb.arrayOffset() + bb.position(),
                     total);
            bb.position(bb.limit());
        } else {
            byte[] bs = new byte[Math.min(1024, bb.remaining())];
            while (bb.hasRemaining()) {
                int n = Math.min(bb.remaining(), bs.length);
                bb.get(bs, 0, n);
                os.write(bs, 0, n);
            }
        }
        return total;
    }
}
