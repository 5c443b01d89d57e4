/*
 * Checks the base64 codec: whole-array encoding and decoding against fixed vectors, length
 * predictions, skipping of characters outside the alphabet, the stream encoder and decoder across
 * flushes and short reads, and data and memory URLs that serve decoded bytes with a content type.
 * Helpers make repeatable random data and a stream that gives at most one byte per read.
 */
package org.obberen.cc.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.junit.Test;

public class Base64Test {
    /**
     * Each row holds the plain text, its padded encoding and its unpadded encoding; the empty row
     * checks that zero bytes encode to an empty string both ways.
     */
    static final String[][] RFC4648 = {
        { "", "", "" }, { "f", "Zg==", "Zg" }, { "fo", "Zm8=", "Zm8" },
        { "foo", "Zm9v", "Zm9v" }, { "foob", "Zm9vYg==", "Zm9vYg" },
        { "fooba", "Zm9vYmE=", "Zm9vYmE" }, { "foobar", "Zm9vYmFy", "Zm9vYmFy" },
    };

    @Test
    public void rfc4648VectorsBothWaysWithAndWithoutPadding() {
        for (String[] v : RFC4648) {
            byte[] dec = Charsets.ascii(v[0]);
            assertEquals(v[1], Charsets.ascii(Base64.encoded(dec)));
            assertEquals(v[2], Charsets.ascii(Base64.encoded(false, dec)));
            assertEquals(v[1].length(), Base64.encodedLength(dec));
            assertEquals(v[2].length(), Base64.encodedLength(false, dec));
            // Index 1 is the padded form and 2 the unpadded one, so decoding must accept a missing
            // '=' and predict the same length, e.g. 2 bytes for both "Zm8=" and "Zm8".
            for (int i = 1; i < 3; i++) {
                byte[] enc = Charsets.ascii(v[i]);
                assertEquals(v[0].length(), Base64.decodedLength(enc));
                assertEquals(v[0], Charsets.ascii(Base64.decoded(enc)));
            }
        }
    }

    @Test
    public void decodeSkipsCharactersOutsideTheAlphabet() {
        // CR, LF, space and tab are spread through the text; decodedLength must ignore them too,
        // giving 6 rather than a count from all 13 characters.
        byte[] enc = Charsets.ascii("Zm9v\r\nYm F\ty");
        assertEquals(6, Base64.decodedLength(enc));
        assertEquals("foobar", Charsets.ascii(Base64.decoded(enc)));
    }

    static byte[] randomBytes(int n) {
        byte[] bs = new byte[n];
        new Random(n).nextBytes(bs);
        return bs;
    }

    static InputStream oneBytePerRead(byte[] bs) {
        return new FilterInputStream(new ByteArrayInputStream(bs)) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps every read at one byte, so the decoder must carry partial groups across
                // calls; a len of 0 still asks for 0.
                return super.read(b, off, Math.min(1, len));
            }
        };
    }

    @Test
    public void streamCodersRoundTripBeyondTheirBuffersWithFlush()
        throws IOException
    {
        byte[] data = randomBytes(5000);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        Base64.OutputEncoder out = new Base64.OutputEncoder(sink);
        out.write(data, 0, 2500);
        // 2500 = 3·833 + 1, so one byte must stay in the encoder after the flush; the check on
        // multiples of 4 shows the flush wrote whole groups only.
        out.flush();
        // what was flushed is whole blocks, the tail is kept
        assertEquals(0, sink.size() % 4);
        // A single-byte write then an array write must join the held byte into the same groups,
        // and close must emit the final group so the result equals encoding all 5000 bytes at
        // once.
        out.write(data[2500]);
        out.write(data, 2501, data.length - 2501);
        out.close();
        byte[] enc = sink.toByteArray();
        assertArrayEquals(Base64.encoded(data), enc);
        assertArrayEquals(data,
                new Base64.InputDecoder(new ByteArrayInputStream(enc))
                    .readAllBytes());
    }

    @Test
    public void inputDecoderKeepsShortReads() throws IOException {
        InputStream in = new Base64.InputDecoder(
                oneBytePerRead(Charsets.ascii("SGVsbG8sIHdvcmxkIQ==")));
        assertEquals("Hello, world!", Charsets.ascii(in.readAllBytes()));
        assertEquals(-1, in.read());
    }

    @Test
    public void inputDecoderSkipsLineBreaksBetweenReads() throws IOException {
        InputStream in = new Base64.InputDecoder(
                oneBytePerRead(Charsets.ascii("SGVs\nbG8s\r\nIHdv\ncmxk\nIQ==\n")));
        assertEquals("Hello, world!", Charsets.ascii(in.readAllBytes()));
    }

    @Test
    public void inputDecoderFactoryDecodesEachNewStream() throws IOException {
        // The factory is called twice; each item must wrap a fresh source, or the second read
        // would find an exhausted stream.
        Factory<InputStream> f = Base64.InputDecoder.factory(
                () -> new ByteArrayInputStream(Charsets.ascii("Zm9vYmFy")));
        assertEquals("foobar", Charsets.ascii(f.newItem().readAllBytes()));
        assertEquals("foobar", Charsets.ascii(f.newItem().readAllBytes()));
    }

    static void assertServes(URL url, String type, byte[] data)
        throws IOException
    {
        URLConnection c = url.openConnection();
        assertEquals(type, c.getContentType());
        assertEquals(data.length, c.getContentLength());
        assertArrayEquals(data, url.openStream().readAllBytes());
    }

    @Test
    public void dataAndMemoryURLsServeTheirBytesAndType() throws IOException {
        byte[] data = randomBytes(300);
        URL url = Base64.asDataURL("image/png", data);
        assertTrue(url.toString().startsWith("data:image/png;base64,"));
        assertServes(url, "image/png", data);
        assertServes(Base64.asDataURL(data), "application/octet-stream", data);
        // A memory URL made from offset 10 and length 20 must serve just that slice of the data.
        assertServes(Base64.asMemoryURL("text/x-mem", data, 10, 20),
                "text/x-mem", Base64.decoded(Base64.encoded(data, 10, 20)));
    }

    @Test
    public void plainDataURLIsUnescapedWithTheDefaultType() throws IOException {
        // Without ";base64" the text is percent-unescaped rather than decoded, and with no type
        // given the connection reports text/plain in US-ASCII.
        assertServes(new URL("data:,A%20brief%20note"),
                "text/plain;charset=US-ASCII", Charsets.ascii("A brief note"));
    }
}
