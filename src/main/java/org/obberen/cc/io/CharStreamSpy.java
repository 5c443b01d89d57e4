/*
 * Defines callbacks for observing character traffic on a stream. It includes a reader and a writer
 * that report each successful operation to a spy, and ready-made spies that fan out, count,
 * forward, reject one direction or remove an item on close. Reader and Writer call the wrapped
 * stream first and notify the spy only afterwards, passing just the characters actually
 * transferred. The nested classes, as members of an interface, are implicitly public and static.
 */
package org.obberen.cc.io;

import java.io.IOException;
import java.nio.CharBuffer;
import java.util.Collection;

public interface CharStreamSpy {
    void read(int b)                   throws IOException;
    void read(char[] b, int off, int len) throws IOException;
    /**
     * len is the number of chars just put into b, which is positioned after them.
     */
    void read(CharBuffer b, int len)   throws IOException;
    void skipped(long n)               throws IOException;
    void written(int b)                   throws IOException;
    void written(char[] b, int off, int len) throws IOException;
    void written(String b, int off, int len) throws IOException;
    void written(CharSequence b, int off, int len) throws IOException;
    void close() throws IOException;
    
    /**
     * Relays each callback to every spy in array order. An exception from one spy stops the spies
     * after it from being called.
     */
    public static class Hub implements CharStreamSpy {
        protected final CharStreamSpy[] sss;
        
        public Hub(CharStreamSpy[] sss) {
            this.sss = sss;
        }
        
        public void read(int b)               throws IOException {
            for (int i = 0; i < sss.length; i++)
                sss[i].read(b);
        }
        public void read(char[] b, int off, int len)
                throws IOException {
            for (int i = 0; i < sss.length; i++)
                sss[i].read(b, off, len);
        }
        public void read(CharBuffer b, int len)
                throws IOException {
            for (int i = 0; i < sss.length; i++)
                sss[i].read(b, len);
        }
        public void skipped(long n)           throws IOException {
            for (int i = 0; i < sss.length; i++)
                sss[i].skipped(n);
        }
        public void written(int b)                throws IOException {
            for (int i = 0; i < sss.length; i++)
                sss[i].written(b);
        }
        public void written(char[] b, int off, int len)
                throws IOException {
            for (int i = 0; i < sss.length; i++)
                sss[i].written(b, off, len);
        }
        public void written(String b, int off, int len)
                throws IOException {
            for (int i = 0; i < sss.length; i++)
                sss[i].written(b, off, len);
        }
        public void written(CharSequence b, int off, int len)
                throws IOException {
            for (int i = 0; i < sss.length; i++)
                sss[i].written(b, off, len);
        }
        public void close() throws IOException {
            for (int i = 0; i < sss.length; i++)
                sss[i].close();
        }
    }
    
    /*
     * abstract-level spies
     */
    abstract class OnlyInput implements CharStreamSpy {
        /**
         * Every write callback goes to StreamSpy.Do.cannotOutput, so subclasses supply only the
         * read side and close.
         */
        public void written(int b)                throws IOException {
            StreamSpy.Do.cannotOutput();
        }
        public void written(char[] b, int off, int len)
                throws IOException {
            StreamSpy.Do.cannotOutput();
        }
        public void written(String b, int off, int len)
                throws IOException {
            StreamSpy.Do.cannotOutput();
        }
        public void written(CharSequence b, int off, int len)
                throws IOException {
            StreamSpy.Do.cannotOutput();
        }
    }
    abstract class OnlyOutput implements CharStreamSpy {
        /**
         * Every read and skip callback goes to StreamSpy.Do.cannotInput, so subclasses supply only
         * the write side and close.
         */
        public void read(int b)               throws IOException {
            StreamSpy.Do.cannotInput();
        }
        public void read(char[] b, int off, int len)
                throws IOException {
            StreamSpy.Do.cannotInput();
        }
        public void read(CharBuffer b, int len)
                throws IOException {
            StreamSpy.Do.cannotInput();
        }
        public void skipped(long n)           throws IOException {
            StreamSpy.Do.cannotInput();
        }
    }
    
    /*
     * TODO find some use and move to tests if not
     */
    class Nothing implements CharStreamSpy {
        /**
         * Ignores every callback, so subclasses override only what they need, as RemoveOnClose
         * does with close.
         */
        public void read(int b)                   throws IOException { }
        public void read(char[] b, int off, int len)
                throws IOException { }
        public void read(CharBuffer b, int len)   throws IOException { }
        public void skipped(long n)               throws IOException { }
        public void written(int b)                throws IOException { }
        public void written(char[] b, int off, int len)
                throws IOException { }
        public void written(String b, int off, int len)
                throws IOException { }
        public void written(CharSequence b, int off, int len)
                throws IOException { }
        public void close() throws IOException {
        }
    }
    
    class RemoveOnClose<A> extends Nothing {
        protected final Collection<? super A> set;
        protected final A item;
        
        public RemoveOnClose(A item, Collection<? super A> set) {
            this.item = item;
            this.set = set;
        }
        
        /**
         * The item is removed from the collection when the stream closes; every other callback is
         * ignored.
         */
        public void close() {
            set.remove(item);
        }
    }
    
    /*
     * counters
     */
    abstract class OnlyCounts implements CharStreamSpy {
        /**
         * Every callback is reduced to a character count, and skipped characters count as read.
         * The content itself is never looked at. readCount and writeCount do nothing until
         * overridden.
         */
        public void readCount(long n) throws IOException { }
        public void writeCount(long n) throws IOException { }
        
        public void read(int b) throws IOException { readCount(1); }
        public void read(char[] b, int off, int len)
                throws IOException { readCount(len); }
        public void read(CharBuffer b, int len)
                throws IOException { readCount(len); }
        public void skipped(long n) throws IOException { readCount(n); }
        
        public void written(int b) throws IOException { writeCount(1); }
        public void written(char[] b, int off, int len)
                throws IOException { writeCount(len); }
        public void written(String b, int off, int len)
                throws IOException { writeCount(len); }
        public void written(CharSequence b, int off, int len)
                throws IOException { writeCount(len); }
        
        public void close() throws IOException {
        }
    }
    
    /*
     * TODO remove this if not much use, protected members
     */
    class Counter extends OnlyCounts {
        /**
         * Running totals of characters read, including skipped ones, and characters written.
         */
        protected long r, w;
        
        public Counter() {
            r = 0;
            w = 0;
        }
        
        public void readCount(long n)  { r += n; }
        public void writeCount(long n) { w += n; }
        
        public long getCharsRead() {
            return r;
        }
        
        public long getCharsWritten() {
            return w;
        }
    }
    
    /*
     * TODO check if needed with count method, out public
     */
    class Forward implements CharStreamSpy {
        /**
         * Copies both read and written characters to one writer in the order they occur. Skipped
         * characters are not copied, since their content is not passed.
         */
        protected final java.io.Writer out;
        
        public Forward(java.io.Writer out) {
            this.out = out;
        }
        
        public void read(int b)                   throws IOException {
            out.write(b);
        }
        public void read(char[] b, int off, int len)
                throws IOException {
            out.write(b, off, len);
        }
        public void read(CharBuffer b, int len)   throws IOException {
            char[] cs = new char[len];
            // The chars just read lie in the len positions before the current position. Stepping
            // back and reading them again with get leaves the position where it was.
            b.position(b.position() - len);
            b.get(cs); // why there is no "get without moving ?
            out.write(cs);
        }
        public void skipped(long n)               throws IOException { }
        public void written(int b)                throws IOException {
            out.write(b);
        }
        public void written(char[] b, int off, int len)
                throws IOException {
            out.write(b, off, len);
        }
        public void written(String b, int off, int len)
                throws IOException {
            out.write(b, off, len);
        }
        public void written(CharSequence b, int off, int len)
                throws IOException {
            // append takes an end index, hence off + len.
            out.append(b, off, off + len);
        }
        public void close() throws IOException {
            // Closing the spy closes the target writer too.
            out.close();
        }
    }
    
    /*
     * TODO public
     * TODO think if readCharCount is needed
     */
    class Reader extends HPFilterReader {
        protected final CharStreamSpy spy;
        
        public Reader(java.io.Reader in, CharStreamSpy spy) {
            super(in);
            this.spy = spy;
        }
        
        public int read() throws IOException {
            // The spy is told only after a successful read, never of end of stream or of a
            // zero-length result.
            int b = in.read();
            if (b != -1) spy.read(b);
            return b;
        }
        
        public int read(char[] b, int off, int len)
            throws IOException
        {
            int r = in.read(b, off, len);
            if (r > 0) spy.read(b, off, r);
            return r;
        }
        
        public int read(CharBuffer b)
            throws IOException
        {
            // in.read advances b past the new chars, which is the state spy.read(CharBuffer, int)
            // receives.
            int r = in.read(b);
            if (r > 0) spy.read(b, r);
            return r;
        }
        
        public long skip(long n)
            throws IOException
        {
            // Only the count actually skipped is reported; the spy does not see the content.
            long skipped = in.skip(n);
            if (skipped > 0) spy.skipped(skipped);
            return skipped;
        }
        
        public void close() throws IOException {
            // The wrapped reader is closed before the spy; if that throws, the spy is not closed.
            super.close();
            spy.close();
        }
        
        public String toString() {
            return getClass().getName() + "[spy: " + spy + ", on: " + in + "]";
        }
    }
    
    
    /*
     * skips by reading, so the spy sees the skipped content
     */
    class ContentReader extends Reader {
        protected final int bufferSize;
        protected char[] buffer;
        
        public ContentReader(java.io.Reader in, CharStreamSpy spy) {
            this(in, spy, 16 * 1024);
        }
        
        public ContentReader(java.io.Reader in, CharStreamSpy spy, int bufferSize) {
            super(in, spy);
            this.bufferSize = bufferSize;
            buffer = null;
        }
        
        /**
         * Skips by reading through this reader with Streams.skipWithReads, so the spy receives the
         * skipped characters as reads. The buffer is made on first use and then kept, and the skip
         * holds its lock while using it.
         */
        public long skip(long n) throws IOException {
            char[] mybuffer = buffer;
            if (mybuffer == null) {
                buffer = mybuffer = new char[bufferSize];
            }
            synchronized (mybuffer) {
                return Streams.skipWithReads(mybuffer, this, n);
            }
        }
    }
    
    class Writer extends HPFilterWriter {
        protected final CharStreamSpy spy;
        
        public Writer(java.io.Writer out, CharStreamSpy spy) {
            super(out);
            this.spy = spy;
        }
        
        public void write(int b) throws IOException {
            // The spy hears of a write only after the wrapped writer accepted it.
            out.write(b);
            spy.written(b);
        }
        
        public void write(char[] b, int off, int len)
            throws IOException
        {
            out.write(b, off, len);
            spy.written(b, off, len);
        }
        
        public void write(String b, int off, int len)
            throws IOException
        {
            out.write(b, off, len);
            spy.written(b, off, len);
        }
        
        public Writer append(CharSequence b, int start, int end)
            throws IOException
        {
            // append works with start and end indices, while the spy takes an offset and a length.
            out.append(b, start, end);
            spy.written(b, start, end - start);
            return this;
        }
        
        public void close() throws IOException {
            // The wrapped writer is closed before the spy; if that throws, the spy is not closed.
            super.close();
            spy.close();
        }
        
        public String toString() {
            return getClass().getName() + "[spy: " + spy + ", on: " + out + "]";
        }
    }
}
