/*
 * Checks the spies attached to character readers and writers: a counter of chars read, skipped and
 * written, a forwarder that copies what passes, a reader that skips by reading, a hub that passes
 * events to several spies, a hook that drops a key from a set on close, and an input-only spy that
 * refuses writes.
 */
package org.obberen.cc.io;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.CharBuffer;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CharStreamSpyTest {
    @Test
    public void counterSeesWhatIsReadAndSkipped() throws IOException {
        CharStreamSpy.Counter counter = new CharStreamSpy.Counter();
        CharStreamSpy.Reader in = new CharStreamSpy.Reader(
                new StringReader("abcdefghij"), counter);
        assertEquals('a', in.read());
        assertEquals(3, in.read(new char[3], 0, 3));
        assertEquals(2, in.read(CharBuffer.allocate(2)));
        assertEquals(2, in.skip(2));
        // 1 + 3 + 2 chars read plus 2 skipped give 8, so skipped chars count as read.
        assertEquals(8, counter.getCharsRead());
        assertEquals(0, counter.getCharsWritten());
    }

    @Test
    public void counterSeesWhatIsWritten() throws IOException {
        CharStreamSpy.Counter counter = new CharStreamSpy.Counter();
        StringWriter sw = new StringWriter();
        CharStreamSpy.Writer out = new CharStreamSpy.Writer(sw, counter);
        out.write('a');
        out.write(new char[] { 'b', 'c' }, 0, 2);
        // write takes a length and gives "ef"; append takes an end index and gives "hi"; both
        // slices count, making 7 with "a" and "bc".
        out.write("defg", 1, 2);
        out.append("xhiy", 1, 3);
        assertEquals("abcefhi", sw.toString());
        assertEquals(7, counter.getCharsWritten());
    }

    @Test
    public void forwardCopiesWhatPassesAndContentReaderSkipsByReading()
        throws IOException
    {
        StringWriter copy = new StringWriter();
        CharStreamSpy.Reader in = new CharStreamSpy.ContentReader(
                new StringReader("0123456789"),
                new CharStreamSpy.Forward(copy), 3);
        char[] cs = new char[2];
        in.read(cs, 0, 2);
        // Because the content reader skips by reading, the skipped chars 2 to 8 still reach the
        // copy, which ends up holding all ten digits.
        assertEquals(7, in.skip(7));
        CharBuffer cb = CharBuffer.allocate(4);
        assertEquals(1, in.read(cb));
        assertEquals('9', cb.get(0));
        // At the end of the stream skip gives 0 and adds nothing to the copy.
        assertEquals(0, in.skip(1));
        assertEquals("0123456789", copy.toString());
    }

    @Test
    public void hubReachesEverySpy() throws IOException {
        CharStreamSpy.Counter c1 = new CharStreamSpy.Counter();
        CharStreamSpy.Counter c2 = new CharStreamSpy.Counter();
        CharStreamSpy.Writer out = new CharStreamSpy.Writer(new StringWriter(),
                new CharStreamSpy.Hub(new CharStreamSpy[] { c1, c2 }));
        out.write("hello");
        assertEquals(5, c1.getCharsWritten());
        assertEquals(5, c2.getCharsWritten());
    }

    @Test
    public void removeOnCloseLeavesItsSet() throws IOException {
        Set<String> open = new HashSet<>();
        open.add("r");
        CharStreamSpy.Reader in = new CharStreamSpy.Reader(new StringReader("x"),
                new CharStreamSpy.RemoveOnClose<>("r", open));
        in.read();
        assertTrue(open.contains("r"));
        in.close();
        assertFalse(open.contains("r"));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void inputOnlySpyRefusesWrites() throws IOException {
        CharStreamSpy spy = new CharStreamSpy.OnlyInput() {
            public void read(int b) { }
            public void read(char[] b, int off, int len) { }
            public void read(CharBuffer b, int len) { }
            public void skipped(long n) { }
            public void close() { }
        };
        // The anonymous spy supplies only input events, so the first write through the writer must
        // raise UnsupportedOperationException.
        new CharStreamSpy.Writer(new StringWriter(), spy).write("no");
    }
}
