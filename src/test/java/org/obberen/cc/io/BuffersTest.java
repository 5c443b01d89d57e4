/*
 * Checks the buffer and channel helpers: moving position and limit between filling and draining,
 * growing a buffer with its unread bytes, partial transfers between buffers and arrays, stream
 * transfers that tell a full buffer from end of stream, and positional channel reads. Some tests
 * run on both heap and direct buffers.
 */
package org.obberen.cc.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class BuffersTest {
    static ByteBuffer[] heapAndDirect(int capacity) {
        return new ByteBuffer[] {
            ByteBuffer.allocate(capacity), ByteBuffer.allocateDirect(capacity)
        };
    }

    static byte[] remaining(ByteBuffer bb) {
        byte[] bs = new byte[bb.remaining()];
        // Copies through a duplicate so the buffer's own position stays put for the later asserts.
        bb.duplicate().get(bs);
        return bs;
    }

    @Test
    public void appendFlipShiftAndSkipMoveTheMarks() {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.put(new byte[] { 1, 2, 3 }).flip();
        Buffers.skip(bb, 1);
        // append returns the read position, 1, and reopens the buffer for writing after the 3
        // bytes with the limit at capacity 8; flip with that 1 later restores reading from byte 2
        // up to the new end.
        assertEquals(1, Buffers.append(bb));
        assertEquals(3, bb.position());
        assertEquals(8, bb.limit());
        bb.put((byte) 4);
        Buffers.flip(bb, 1);
        assertArrayEquals(new byte[] { 2, 3, 4 }, remaining(bb));
        // The unread 2, 3, 4 move to the front and stay ready to read, unlike compact, which
        // leaves a buffer ready to write.
        Buffers.shift(bb);
        assertEquals(0, bb.position());
        assertArrayEquals(new byte[] { 2, 3, 4 }, remaining(bb));
    }

    @Test
    public void resizeKeepsTheRemainingAndRefusesTooSmall() {
        for (ByteBuffer bb : heapAndDirect(8)) {
            bb.put(new byte[] { 1, 2, 3, 4 }).flip();
            bb.get();
            ByteBuffer big = Buffers.resize(bb, 16);
            assertEquals(bb.isDirect(), big.isDirect());
            assertEquals(16, big.capacity());
            // resize must leave the original's position alone; the copy is left ready for writing
            // after the 3 unread bytes, hence the flip.
            assertEquals(1, bb.position());
            big.flip();
            assertArrayEquals(new byte[] { 2, 3, 4 }, remaining(big));
            try {
                // 3 unread bytes cannot fit in 2, so resize must throw rather than cut them.
                Buffers.resize(bb, 2);
                fail("3 bytes resized into 2");
            } catch (BufferOverflowException e) {
            }
        }
    }

    @Test
    public void getSomeTakesWhatFits() {
        ByteBuffer src = ByteBuffer.wrap(new byte[] { 1, 2, 3, 4, 5 });
        byte[] trg = new byte[3];
        // 2 bytes go to offset 1 of the array, so trg[0] stays 0; then a 2-byte buffer takes 2 of
        // the 3 left and src must get its limit 5 back, leaving 1 byte for the last call.
        assertEquals(2, Buffers.getSome(src, trg, 1, 2));
        assertArrayEquals(new byte[] { 0, 1, 2 }, trg);
        ByteBuffer small = ByteBuffer.allocate(2);
        assertEquals(2, Buffers.getSome(src, small));
        assertEquals(5, src.limit());
        assertEquals(1, src.remaining());
        assertEquals(1, Buffers.getSome(src, ByteBuffer.allocate(4)));
    }

    @Test
    public void putFromAndGetToStreams() throws IOException {
        byte[] data = { 9, 8, 7, 6, 5 };
        for (ByteBuffer bb : heapAndDirect(4)) {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            // The 4-byte buffer takes 4 of the 5 stream bytes and a put on the full buffer gives
            // 0; after clear the last byte gives 1 and the drained stream then -1.
            assertEquals(4, Buffers.put(bb, in));
            assertEquals(0, Buffers.put(bb, in));
            bb.flip();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            assertEquals(4, Buffers.get(bb, out));
            assertFalse(bb.hasRemaining());
            assertArrayEquals(new byte[] { 9, 8, 7, 6 }, out.toByteArray());
            bb.clear();
            assertEquals(1, Buffers.put(bb, in));
            assertEquals(-1, Buffers.put(bb, in));
        }
    }

    @Test
    public void readFullyReadsFromAPositionUpToTheEnd() throws IOException {
        Path file = Files.createTempFile("channels", ".bin");
        try {
            Files.write(file, new byte[] { 1, 2, 3, 4, 5, 6 });
            try (FileChannel ch = FileChannel.open(file)) {
                ByteBuffer bb = ByteBuffer.allocate(3);
                // Reads from file position 2 until the buffer is full; at 5 only one byte is left,
                // and at 6, the end of the file, the result is -1.
                assertEquals(3, Channels.readFully(ch, bb, 2));
                assertArrayEquals(new byte[] { 3, 4, 5 }, bb.array());
                bb.clear();
                assertEquals(1, Channels.readFully(ch, bb, 5));
                bb.clear();
                assertEquals(-1, Channels.readFully(ch, bb, 6));
            }
        } finally {
            Files.delete(file);
        }
    }
}
