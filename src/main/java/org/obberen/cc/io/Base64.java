/*
 * Encodes bytes to base64 text over the standard 64-character alphabet and decodes it back, with
 * optional '=' padding on output, plus stream wrappers and data URL builders. The static encode
 * and decode methods work on caller-supplied arrays and offsets. The encoded and decoded helpers
 * first size a new array with encodedLength or decodedLength and then fill it. Decoding skips
 * every byte outside the alphabet, so whitespace, line breaks and '=' are ignored. InputDecoder
 * and OutputEncoder each keep one array holding both raw and encoded bytes and convert in place,
 * so their offsets must keep the orders noted below.
 */
package org.obberen.cc.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.obberen.cc.protocol.data.MemoryHandler;

public class Base64 {
    public static final String ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Maps a 6-bit value from 0 to 63 to its alphabet character as an ASCII byte.
     */
    protected static final byte[] ENCMAP = Charsets.ascii(ALPHABET);
    /**
     * Reverse map indexed by an unsigned byte value: the 6-bit value for an alphabet character and
     * -1 for every other byte, which is how the decoders tell which characters to skip.
     */
    protected static final byte[] DECMAP = new byte[256];
    static {
        for (int i = 0; i < DECMAP.length; i++)
            DECMAP[i] = -1;
        // A byte counter is enough for 64 entries, and every alphabet character is ASCII, so using
        // it directly as an index into DECMAP is never negative.
        for (byte i = 0; i < ENCMAP.length; i++) // less than 128 chars
            DECMAP[ENCMAP[i]] = i;
    }
    
    public static int encodedLength(byte[] dec) {
        return encodedLength(true, dec);
    }
    
    public static int encodedLength(boolean withPadding, byte[] dec) {
        return encodedLength(withPadding, dec, 0, dec.length);
    }
    
    public static int encodedLength(byte[] dec, int doff, int dlen) {
        return encodedLength(true, dec, doff, dlen);
    }
    
    public static int encodedLength(
            boolean withPadding, byte[] dec, int doff, int dlen)
    {
        // Each full group of 3 bytes gives 4 characters. A 1- or 2-byte tail gives 2 or 3
        // characters, or a full padded group of 4. For dlen 5 that is 4 for the first group plus 4
        // padded or 3 unpadded, giving 8 or 7.
        int elen = 4 * (dlen / 3);
        int tail = dlen % 3;
        return tail == 0 ? elen :
            withPadding ? (elen + 4) : (elen + tail + 1);
    }
    
    public static byte[] encoded(byte[] dec) {
        return encoded(true, dec);
    }
    
    public static byte[] encoded(boolean withPadding, byte[] dec) {
        return encoded(withPadding, dec, 0, dec.length);
    }
    
    public static byte[] encoded(byte[] dec, int doff, int dlen) {
        return encoded(true, dec, doff, dlen);
    }
    
    public static byte[] encoded(
            boolean withPadding, byte[] dec, int doff, int dlen)
    {
        // The array is sized exactly, so encode fills it completely.
        int elen = encodedLength(withPadding, dec, doff, dlen);
        byte[] enc = new byte[elen];
        encode(withPadding, enc, 0, dec, doff, dlen);
        return enc;
    }
    
    /**
     * Writes into enc from eoff, which needs room for encodedLength characters, and returns how
     * many characters were written.
     */
    public static int encode(
            boolean withPadding,
            byte[] enc, int eoff,
            byte[] dec, int doff, int dlen)
    {
        int dend = doff + dlen;
        int i = doff, j = eoff;
        // multiple of 3
        for (; i + 3 <= dend; i += 3, j += 4) {
            // Packs three bytes big-endian into the low 24 bits; the & 0xff stops negative bytes
            // from sign-extending over the other two.
            int block =
                ((dec[i] & 0xff) << 16) | ((dec[i+1] & 0xff) << 8) | (dec[i+2] & 0xff);
            encodeBlock(enc, j, block);
        }
        // tail: 0, 1, 2 octets
        int remain = dend - i;
        if (remain > 0) {
            // The 1 or 2 leftover bytes sit in the high bits with zeros below, as in a full block.
            // For the single byte 0x4D the block is 0x4D0000, which yields 'T' and 'Q', followed
            // by '==' when padding.
            int block = ((dec[i] & 0xff) << 16);
            if (remain > 1)
                block |= ((dec[i+1] & 0xff) << 8);
            j += encodeBlock(withPadding, enc, j, block, remain);
        }
        return j - eoff;
    }
    
    protected static void encodeBlock(byte[] enc, int off, int block) {
        enc[off ]   = ENCMAP[(block >>> 18) & 0x3f];
        enc[off+1] = ENCMAP[(block >>> 12) & 0x3f];
        enc[off+2] = ENCMAP[(block >>>  6) & 0x3f];
        enc[off+3] = ENCMAP[block & 0x3f];
    }
    
    /**
     * Writes a partial block built from size source bytes and returns the characters written: two,
     * plus one per extra byte, plus one '=' per missing byte when padding. Size 0 writes nothing.
     */
    protected static int encodeBlock(
            boolean withPadding, byte[] enc, int off, int block, int size)
    {
        int j = off;
        if (size > 0) {
            enc[j++] = ENCMAP[(block >>> 18) & 0x3f];
            enc[j++] = ENCMAP[(block >>> 12) & 0x3f];
            if (size > 1) {
                enc[j++] = ENCMAP[(block >>>  6) & 0x3f];
            } else if (withPadding) {
                enc[j++] = '=';
            }
            if (size > 2) {
                enc[j++] = ENCMAP[block & 0x3f];
            } else if (withPadding) {
                enc[j++] = '=';
            }
            return j - off;
        } else {
            return 0;
        }
    }
    
    public static int decodedLength(byte[] enc) {
        return decodedLength(enc, 0, enc.length);
    }
    
    /**
     * Must agree with what decode writes for the same range, because decoded sizes its array from
     * this value.
     */
    public static int decodedLength(byte[] enc, int eoff, int elen) {
        int eend = eoff + elen;
        // find positions
        int inbase = 0, last = 0;
        for (int i = eoff; i < eend; i++)
            if (DECMAP[enc[i] & 0xff] != -1) {
                inbase++;
                last = i;
            }
        // padding after tail
        int padding = 0;
        // note: padding in the middle is an error
        for (int i = last + 1; i < eend && padding < 2; i++)
            if (enc[i] == '=') padding++;
        // number with padding
        int inenc = inbase + padding;
        // Only alphabet characters and up to two '=' after the last of them are counted. For
        // 'TQ==', inbase is 2 and padding is 2, so inenc is 4 and the result is 3 - 2 = 1. For
        // unpadded 'TQ', inenc is 2 and the result is 0 + (2 - 1) = 1.
        int dlen = 3 * (inenc / 4) + 
            (inenc % 4 == 0 ? (-padding) : Math.max(0, inbase % 4 - 1));
        return dlen;
    }
    
    public static byte[] decoded(byte[] enc) {
        return decoded(enc, 0, enc.length);
    }
    
    public static byte[] decoded(byte[] enc, int eoff, int elen) {
        int dlen = decodedLength(enc, eoff, elen);
        byte[] dec = new byte[dlen];
        decode(dec, 0, enc, eoff, elen);
        return dec;
    }
    
    /**
     * Gathers alphabet characters four at a time, skipping every other byte including '=', and
     * writes three bytes per full group to dec from doff. It returns the bytes written. A trailing
     * group of 1 to 3 characters is decoded after the loop.
     */
    public static int decode(
            byte[] dec, int doff,
            byte[] enc, int eoff, int elen)
    {
        int eend = eoff + elen;
        int i = eoff, j = doff;
        int block, size;
        for (;;) {
            block = 0;
            size = 0;
            for (; i < eend && size < 4; ) {
                byte val = DECMAP[enc[i++] & 0xff];
                if (val != -1) {
                    block = (block << 6) | val;
                    size++;
                }
            }
            if (size == 4) {
                decodeBlock(dec, j, block);
                j += 3;
            } else break;
        }
        // tail (after break)
        if (size > 0) {
            // Shifts the partial group up as if the missing characters were zeros, so decodeBlock
            // finds the bytes at the same bit positions as in a full block. For 'TQ' the block
            // 19<<6|16 = 0x4D0 becomes 0x4D0000, giving the byte 0x4D.
            block <<= (4 - size) * 6;
            j += decodeBlock(dec, j, block, size);
        }
        return j - doff;
    }
    
    protected static void decodeBlock(byte[] dec, int doff, int block) {
        dec[doff  ] = (byte) (block >>> 16);
        dec[doff+1] = (byte) (block >>>  8);
        dec[doff+2] = (byte) (block);
    }
    
    /**
     * size is the count of characters in the group. n characters carry n - 1 whole bytes, so a
     * lone character yields none.
     */
    protected static int decodeBlock(byte[] dec, int doff, int block, int size)
    {
        if (size > 1) {
            dec[doff] = (byte) (block >>> 16);
            if (size > 2) {
                dec[doff+1] = (byte) (block >>> 8);
                if (size > 3) {
                    dec[doff+2] = (byte) block;
                }
            }
            return size - 1;
        } else return 0;
    }
    
    public static URL asDataURL(byte[] dec) throws MalformedURLException {
        return asDataURL("application/octet-stream", dec);
    }
    
    public static URL asDataURL(String contentType, byte[] dec)
        throws MalformedURLException
    {
        return asDataURL(contentType, dec, 0, dec.length);
    }
    
    public static URL asDataURL(
            String contentType, byte[] dec, int off, int len)
        throws MalformedURLException
    {
        // The encoded bytes are turned back into text with Charsets.ascii and carried in the URL
        // string itself.
        return new URL(
                "data:" + contentType + ";base64," +
                Charsets.ascii(encoded(dec, off, len)));
    }
    
    public static URL asMemoryURL(byte[] dec) throws MalformedURLException {
        return asMemoryURL("application/octet-stream", dec);
    }
    
    public static URL asMemoryURL(String contentType, byte[] dec)
        throws MalformedURLException
    {
        return asMemoryURL(contentType, dec, 0, dec.length);
    }
    
    public static URL asMemoryURL(
            String contentType, byte[] dec, int off, int len)
        throws MalformedURLException
    {
        // The spec holds only the content type. The bytes go to the MemoryHandler, which is passed
        // as the URL's protocol handler.
        return new URL(null,
                "data:" + contentType + ",",
                new MemoryHandler(contentType, dec, off, len));
    }
    
    /**
     * Decodes base64 read from the wrapped stream. bb holds decoded output in [decnext, decend) at
     * the front and undecoded characters in [encnext, encend) from index 4 on. Decoding runs in
     * place within bb.
     */
    public static class InputDecoder extends FilterInputStream {
        protected static final int EMS = 2048;
        protected static final int DMS = (EMS * 3) / 4;
        protected final byte[] bb;
        protected int decnext, decend;
        protected int encnext, encend;
        
        public InputDecoder(InputStream in) {
            super(in);
            // Encoded data starts at index 4, which leaves EMS bytes for it.
            bb = new byte[EMS + 4];
            decnext = 0;
            decend = 0;              // .decoded:{ empty for read() }
            encnext = 0;             // discarded:{ empty at the beginning }
            // .tail:[ encnext, encend )
        }
        
        public int read() throws IOException {
            ensure();
            // -1 whenever ensure leaves the decoded region empty; that happens at end of data and
            // also when the wrapped stream returned no bytes.
            return decend <= decnext ? -1 : (bb[decnext++] & 0xff);
        }
        
        /**
         * Keeps refilling and copying until len bytes are copied or nothing more is decoded. It
         * returns the count, -1 only when the end was reached with nothing copied, or otherwise 0.
         */
        public int read(byte[] b, int off, int len) throws IOException {
            int total = 0;
            for (;;) {
                boolean ended = ensure();
                int tocopy = Math.min(decend - decnext, len - total);
                if (tocopy == 0)
                    return total > 0 ? total : (ended ? -1 : 0);
                System.arraycopy(bb, decnext, b, off + total, tocopy);
                decnext += tocopy;
                total += tocopy;
            }
        }
        
        public int available() throws IOException {
            // An estimate: pending decoded bytes, plus 3 for every 4 buffered or available encoded
            // bytes. Non-alphabet bytes are counted too.
            return (decend - decnext) +
                3 * ((encend - encnext + super.available()) / 4);
        }
        
        public void close() throws IOException {
            super.close();
            // Resetting the offsets keeps any buffered data from being returned after close.
            decend = 0;
            decnext = 0;
            encend = 0;
            encnext = 0;
        }
        
        public boolean markSupported() {
            return false;
        }
        
        /**
         * Refills the decoded region once it is used up, and returns true when the wrapped stream
         * has ended. false means either that data is ready or that the stream returned 0 bytes and
         * nothing new was read.
         */
        protected boolean ensure() throws IOException {
            if (decnext < decend) return false;
            // decend <= decnext, move tail
            System.arraycopy(bb, encnext, bb, 4, encend - encnext);
            encend += 4 - encnext;
            encnext = 4;
            // read more
            int elen = encend - encnext, relen = 0;
            do {
                // Reads until at least one full group of 4 alphabet characters is buffered.
                // blocksLength then gives the length covering the whole groups, and any partial
                // group is left as the next tail.
                int read = super.read(bb, encnext + elen, bb.length - encnext - elen);
                if (read <= 0)
                    if (read == 0) return false;
                    else break;
                elen += read;
            } while ((relen = blocksLength(bb, encnext, elen)) == 0);
            // relen is still 0 only when the loop broke at end of stream: any pass that went on
            // had just set it to 0, and a nonzero value ends the loop. At the end the whole rest
            // is decoded, partial group included.
            boolean ended = relen == 0; /* read == -1 */
            if (ended) relen = elen;
            int dlen = decode(bb, 0, bb, encnext, relen);
            decnext = 0;
            decend = dlen;
            encend = encnext + elen;
            // The characters from encnext to encend are the incomplete group kept for the next
            // call.
            encnext += relen;
            return ended;
        }
        
        // whole blocks of four alphabet characters, up to the next one; 0 if none
        protected static int blocksLength(byte[] enc, int eoff, int elen) {
            int inbase = 0, next = 0;
            for (int i = 0; i < elen; i++)
                if (DECMAP[enc[eoff + i] & 0xff] != -1 && inbase++ % 4 == 0)
                    next = i;
            return inbase < 4 ? 0 : inbase % 4 == 0 ? elen : next;
        }
        
        /**
         * Each stream produced by the returned factory is a new decoder over a stream from in.
         */
        public static Factory<InputStream> factory(Factory<InputStream> in) {
            return new InputDecoderFactory(in);
        }
    }
    
    public static class InputDecoderFactory
            implements Factory<InputStream>
    {
        protected final Factory<InputStream> in;
        
        public InputDecoderFactory(Factory<InputStream> in) {
            this.in = in;
        }
        
        public InputStream newItem() {
            return new InputDecoder(in.newItem());
        }
    }
    
    /*
     * rethink when needed
     * rename EMS, DMS
     */
    public static class OutputEncoder extends HPFilterOutputStream {
        protected static final int EMS = 2048;
        protected static final int DMS = (EMS * 3) / 4;
        protected final byte[] bb;
        /**
         * Raw bytes wait in [decfirst, decnext) at the end of bb. offload encodes them in place to
         * the front and then keeps any 0 to 2 leftover bytes at decfirst.
         */
        protected int decfirst, decnext, decend;
        protected int encnext, encend;
        
        public OutputEncoder(OutputStream out) {
            super(out);
            bb = new byte[EMS + 4];
            // pending input:[ decfirst, decnext ), room up to decend
            decfirst = bb.length - DMS;
            decnext = decfirst;
            decend = bb.length;
        }
        
        public void write(int c) throws IOException {
            ensure();
            bb[decnext++] = (byte) c;
        }
        
        public void write(byte[] cs, int off, int len) throws IOException {
            // write len bytes, slicing on decoded limits
            int csnext = off;
            int cslen = len;
            while (cslen > 0) {
                ensure();
                int tocopy = Math.min(decend - decnext, cslen);
                System.arraycopy(cs, csnext, bb, decnext, tocopy);
                csnext += tocopy;
                cslen -= tocopy;
                decnext += tocopy;
            }
        }
        
        public void flush() throws IOException {
            // Encodes only whole 3-byte groups, without padding, so the stream can go on. 0 to 2
            // bytes stay pending.
            offload(false);
            out.flush();
        }
        
        public void close() throws IOException {
            // Everything left is encoded with padding before the wrapped stream is closed.
            offload(true);
            out.close();
        }
        
        protected void ensure() throws IOException {
            if (decnext == decend) {
                offload(false);
            }
        }
        
        protected void offload(boolean atend) throws IOException {
            int n = decnext - decfirst;
            // Except at the end, only whole groups of 3 are encoded: for 1000 pending bytes, 999
            // become 1332 characters and 1 byte is kept. At the end the tail is encoded too, and
            // padding is used only then.
            int toenc = atend ? n : (3 * (n / 3));
            int unenc = n - toenc;
            // old data:[ decfirst, decnext ) -> encode to [ 0, ... )
            int towrite = encode(atend, bb, 0, bb, decfirst, toenc);
            out.write(bb, 0, towrite);
            // The leftover bytes lie past the encoded input and beyond what the output overwrote.
            // They are moved back to decfirst for the next call.
            System.arraycopy(bb, decnext - unenc, bb, decfirst, unenc);
            decnext = decfirst + unenc;
        }
    }
}
