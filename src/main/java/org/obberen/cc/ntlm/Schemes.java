package org.obberen.cc.ntlm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.obberen.cc.io.Charsets;
import org.obberen.cc.util.XArray;

/** Utility functions to implement NTLM authentication. */
public class Schemes {
    /** Fixed size of the LM Response, in bytes. */
    public static final int LM_SIZE = 24;
    /** Fixed size of the NTLM response, in bytes. */
    public static final int NTLM_SIZE = 24;
    /** Fixed size of the challenge, in bytes. 8 == 1 Long */
    public static final int CHALLENGE_SIZE = 8;
    /** Recommended size of the client nonce, in bytes.
     *  8 == 1 Long
     */
    public static final int NONCE_SIZE = 8;

    /** Magic constant used as second operand in
     *  LM response computation
     */
    private static final byte[] LM_CHALLENGE
    = Charsets.latin1("KGS!@#$%");

    // The JDK serves no MD4: Bouncy Castle does, after the JDK's providers
    static {
        // Security.getProviders yields null, not an empty array, when no installed provider serves
        // MD4; if one already does, nothing is added.
        if (Security.getProviders("MessageDigest.MD4") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }


    /** Computes the LM Response based on the password and the
     *  challenge.  There are several implied conventions:
     *  <ul>
     *   <li> Case: password is truncated at 14 characters,
     *        and converted to uppercase.
     *   </li>
     *   <li> Padding: shorter passwords are right-padded
     *        with NULs to 14 chars.
     *   </li>
     *   <li> Charset: each character is truncated to a single byte.
     *   </li>
     *  </ul>
     *
     * @param password Human password.
     * @param challenge 8-bytes long server challenge.
     * @return LM response (<i>always</i> {@value LM_SIZE} bytes) long.
     * @throws IllegalArgumentException If {@code challenge} is
     *         {@code null}, or if {@code challenge.length}
     *         {@literal !=} {@value CHALLENGE_SIZE}.
     */
    public static byte[] lmResponse(char[] password, byte[] challenge)
    throws GeneralSecurityException {
        // The password is not checked: a null one fails with NullPointerException at its length.
        checkSize(challenge, CHALLENGE_SIZE, "challenge");

        // Build 14 bytes from password
        byte[] keys = new byte[14];
        // Characters past the 14th are ignored, and bytes past the password stay 0. For example,
        // "abc" fills bytes 0..2 and leaves 3..13 as NULs.
        int limit = Math.min(14, password.length);
        for (int i = 0; i < limit; i++) {
            // The char is uppercased before the cast, so a char above 0xFF keeps only its low
            // byte.
            keys[i] = (byte) Character.toUpperCase(password[i]);
        }

        // Compute 21 bytes from 2 x 7 halfs
        byte[] lmHash = new byte[21];
        for (int i = 0; i < 2; i++) {
            // Each 7-byte half becomes one DES key (see desKey) and encrypts the 8-byte constant
            // into lmHash[0..7] and lmHash[8..15]. Bytes 16..20 stay 0, padding 16 bytes to the 21
            // needed for three 7-byte keys.
            des(LM_CHALLENGE, keys, 7*i, lmHash, 8*i);
        }

        // Compute LMResponse from 3 x 7 thirds
        byte[] response = new byte[LM_SIZE];
        for (int i = 0; i < 3; i++) {
            // The keys from lmHash[0..6], [7..13] and [14..20] each encrypt the whole challenge
            // into response[0..7], [8..15] and [16..23], so 3 x 8 = 24 = LM_SIZE.
            des(challenge, lmHash, 7*i, response, 8*i);
        }

        return response;
    }

    /** Computes the NTLMv1 Response based on the password
     *  and the challenge.  Passwords in compromised accounts
     *  can be retrieved from their NTLM Hashes using some
     *  pre-generated Rainbow Tables in quite reasonable time.
     *
     * @param password Human password.
     * @param challenge 8-bytes long server challenge.
     * @return NTLM response (<i>always</i> {@value NTLM_SIZE} bytes) long.
     * @throws IllegalArgumentException If {@code challenge} is
     *         {@code null}, or if {@code challenge.length}
     *         {@literal !=} {@value CHALLENGE_SIZE}.
     * @see #ntlm2SessionResponse
     */
    public static byte[] ntlmResponse(char[] password, byte[] challenge)
    throws GeneralSecurityException {
        checkSize(challenge, CHALLENGE_SIZE, "challenge");

        // Compute NTLM password 1-way hashed to 21 bytes
        byte[] keys = new byte[21];
        // MD4 gives 16 bytes at the front of the 21-byte array. The last 5 stay 0, so the third
        // DES key is made of 2 hash bytes and 5 zeros.
        ntlmHash(password, keys);

        // Compute NTLM Response as 3 x 7 thirds
        byte[] response = new byte[NTLM_SIZE];
        for (int i = 0; i < 3; i++) {
            // This is the same 3 x 7 key split as in lmResponse.
            des(challenge, keys, 7*i, response, 8*i);
        }

        return response;
    }

    /** Computes the NTLMv1 Session Response based on the
     *  password, the challenge, and the client nonce
     *  (<em>some extra randomness controlled by the client</em>);
     *  all of them needed to pass the authentication.
     *  The DES input is the first 8 bytes of
     *  MD5( challenge | nonce ).
     *
     * @param password Human password.
     * @param challenge 8-bytes long server challenge.
     * @param nonce 8-bytes long client nonce.
     * @return NTLM response (<i>always</i> {@value NTLM_SIZE} bytes) long.
     * @throws IllegalArgumentException If {@code challenge} or
     *         {@code nonce} is {@code null}, or if {@code challenge.length}
     *         {@literal !=} {@value CHALLENGE_SIZE}, or
     *         if {@code nonce.length}
     *         {@literal !=} {@value NONCE_SIZE}
     * @see #ntlmResponse
     */
    public static byte[] ntlm2SessionResponse(char[] password,
                                              byte[] challenge, byte[] nonce)
    throws GeneralSecurityException {
        checkSize(challenge, CHALLENGE_SIZE, "challenge");
        checkSize(nonce, NONCE_SIZE, "nonce");

        // Compute hash of (challenge + client)
        byte[] hash = ntlm2SessionHash(challenge, nonce);
        // Compute NTLM password 1-way hashed to 21 bytes
        byte[] keys = new byte[21];
        ntlmHash(password, keys);

        // Compute NTLM "NT" resposne as 3 x 7 thirds
        byte[] response = new byte[NTLM_SIZE];
        // This differs from ntlmResponse only in the DES input: the 8-byte MD5 prefix replaces the
        // challenge, with the same zero-padded 21-byte key.
        for (int i = 0; i < 3; i++) {
            des(hash, keys, 7*i, response, 8*i);
        }

        return response;
    }

    /** Produces a LMv2 response.
     * 
     * @param user Username.
     * @param target Domain Name.
     * @param password Human password.
     * @param challenge Server challenge.
     * @param nonce Client nonce.
     * @return An LMv2 response of {@value LM_SIZE} bytes.
     * @throws IllegalArgumentException If {@code challenge} or
     *         {@code nonce} is {@code null}; if {@code challenge} isn't
     *         exactly {@value CHALLENGE_SIZE} bytes long; if {@code nonce}
     *         isn't exactly {@value NONCE_SIZE} bytes long.
     * @throws GeneralSecurityException If the Java installation lacks
     *         the needed algorithms.
     */
    public static byte[] lm2Response(String user, String target,
                                     char[] password,
                                     byte[] challenge, byte[] nonce)
    throws GeneralSecurityException {
        checkSize(challenge, CHALLENGE_SIZE, "challenge");
        checkSize(nonce, NONCE_SIZE, "nonce");

        // Compute ntlmHash from password
        byte[] key1 = new byte[16];
        // Here the MD4 hash fills exactly 16 bytes, because it keys an HMAC and needs no DES
        // padding.
        ntlmHash(password, key1);

        // Compute ntlm2Hash from ntlmHash
        byte[] key2 = new byte[16];
        ntlm2Hash(key1, user, target, key2);

        // HMAC of (challenge | nonce) fills the first 16 bytes
        byte[] lm = new byte[LM_SIZE];
        // The 16-byte input is the challenge followed by the nonce. The MAC fills lm[0..15], and
        // the nonce then fills lm[16..23], so 16 + 8 = LM_SIZE.
        ntlm2Mac(key2, XArray.concat(challenge, nonce), 0, 16, lm, 0);

        // Copy client challenge at the end of LMResponse
        System.arraycopy(nonce, 0, lm, lm.length-NONCE_SIZE, NONCE_SIZE);

        return lm;
    }

    /** Produces an NTLMv2 response, timestamped with the current time.
     * 
     * @param user Username.
     * @param target Domain Name.
     * @param targetInfo Binary information sent by the server
     *        in its challenge.
     * @param password Human password.
     * @param challenge Server challenge.
     * @param nonce Client nonce.
     * @return An NTLMv2 response of variable size.
     * @throws IllegalArgumentException If {@code challenge} or
     *         {@code nonce} is {@code null}; if {@code challenge} isn't
     *         exactly {@value CHALLENGE_SIZE} bytes long; if {@code nonce}
     *         isn't exactly {@value NONCE_SIZE} bytes long.
     * @throws GeneralSecurityException If the Java installation lacks
     *         the needed algorithms.
     * @see #ntlm2Response(String, String, byte[], char[],
     * byte[], byte[], long)
     */
     public static byte[] ntlm2Response
     (String user, String target, byte[] targetInfo,
      char[] password, byte[] challenge, byte[] nonce)
     throws GeneralSecurityException {
         // The timestamp is taken at call time, so equal arguments give different responses. The
         // other overload with a fixed timestamp gives reproducible output.
         return ntlm2Response(user, target, targetInfo, password,
                              challenge, nonce, microtenths());
     }

    /** Produces an NTLMv2 response.
     * 
     * @param user Username.
     * @param target Domain Name.
     * @param targetInfo Binary information sent by the server
     *        in its challenge.
     * @param password Human password.
     * @param challenge Server challenge.
     * @param nonce Client nonce.
     * @param timestamp Tenths of microseconds since the NTLM epoch
     *        (used to prevent replay attacks).
     * @return An NTLMv2 response of variable size.
     * @throws IllegalArgumentException If {@code challenge} or
     *         {@code nonce} is {@code null}; if {@code challenge} isn't
     *         exactly {@value CHALLENGE_SIZE} bytes long; if {@code nonce}
     *         isn't exactly {@value NONCE_SIZE} bytes long.
     * @throws GeneralSecurityException If the Java installation lacks
     *         the needed algorithms.
     * @see #microtenths
     */
     public static byte[] ntlm2Response
     (String user, String target, byte[] targetInfo,
      char[] password, byte[] challenge, byte[] nonce,
      long timestamp)
     throws GeneralSecurityException {
        // targetInfo is not checked here; a null one fails in buildBlob. With an 8-byte nonce the
        // result is 48 + targetInfo.length bytes.
        checkSize(challenge, CHALLENGE_SIZE, "challenge");
        checkSize(nonce, NONCE_SIZE, "nonce");

        // Compute ntlmHash from password
        byte[] key1 = new byte[16];
        ntlmHash(password, key1);

        // Compute ntlm2Hash from ntlmHash
        byte[] key2 = new byte[16];
        ntlm2Hash(key1, user, target, key2);

        // Build NTLMv2 blob
        byte[] blob = buildBlob(timestamp, nonce, targetInfo);

        // Put the challenge before the blob, then overwrite
        // the first 16 bytes with the HMAC of (challenge | blob)
        System.arraycopy(challenge, 0, blob, 8, challenge.length);
        // The MAC reads blob[8..end] (challenge, then blob body) and writes blob[0..15],
        // overwriting the challenge. This works because update consumes all input before doFinal
        // writes. The challenge must be copied first or the MAC would miss it.
        ntlm2Mac(key2, blob, 8, blob.length - 8, blob, 0);

        // The returned array is the blob itself, now starting with its 16-byte HMAC.
        return blob;
    }

    /** Special LM/NTLMv2 response used for anonymous authentication.
     *
     * @return A response of {@code [ 0x00 ]} as content.
     */
     public static byte[] anonymousResponse() {
        // A new array is made on every call, so callers may modify it.
        return new byte[] {0};
    }


    /** Exposes the little-endian layout needed for NTLM
     *  strings: two bytes per character, with lsb first
     *  (at the first byte).
     *
     * @return The UTF-16LE encoding of {@code cs}.
     */
    public static byte[] leUnicode(char[] cs) {
        // Two bytes per char
        byte[] bs = new byte[2*cs.length];

        // Write as LE (always)
        ByteBuffer bb = ByteBuffer.wrap(bs);
        // The order must be set before asCharBuffer, since the char view takes the buffer's order
        // when it is created. Otherwise the chars would be written big-endian.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The view writes straight into bs; for example, 'A' becomes 0x41, 0x00.
        bb.asCharBuffer().put(cs);

        return bs;
    }

    /** Computes the NTLM hash for a human password
     *  (that is, simply the MD4 digest of its UTF-16LE string
     *  form).  This function is commonly applied as first step
     *  to create NTLM responses, and the result should be treated
     *  as sensible information.
     *
     * @param password Human password.
     * @param digest A buffer where the MD4 digest should be
     *        stored.
     * @return The number of bytes written.
     */
    public static int ntlmHash(char[] password, byte[] digest)
    throws GeneralSecurityException {
        MessageDigest md = MessageDigest.getInstance("MD4");
        md.update(leUnicode(password));
        // digest(buf, off, len) throws DigestException when len is below 16. Longer buffers keep
        // their trailing bytes, which the 21-byte callers rely on as zero padding. The return
        // value is always 16.
        return md.digest(digest, 0, digest.length);
    }

    /** Computes the input of the NTLMv1 Session Response DES step.
     *
     * @param challenge Server's challenge.
     * @param nonce Client's nonce.
     * @return The first 8 bytes of MD5( challenge | nonce ).
     * @see #ntlm2SessionResponse
     */
    public static byte[] ntlm2SessionHash(byte[] challenge, byte[] nonce)
    throws GeneralSecurityException {
        // Only the first 8 of MD5's 16 bytes are kept, matching the DES block size.
        MessageDigest md = MessageDigest.getInstance("MD5");

        // Compute MD5( challenge || client )
        md.update(challenge);
        // The challenge is hashed before the nonce; swapping them changes the result. Lengths are
        // not checked here.
        md.update(nonce);

        // Expose as many bytes as expected by callers
        return XArray.copyOf(md.digest(), CHALLENGE_SIZE);
    }

    /** Computes the NTLMv2 hash from the NTLM hash, the
     *  username (uppercased) and the domain (target).
     *
     * @param key NTLM hash of the password.
     * @param user Username.
     * @param target Target (usually, NetBIOS domain).
     * @param hash A buffer where the HMAC-MD5 should be stored.
     * @return The number of bytes of the MAC.
     */
    public static int ntlm2Hash(byte[] key, String user, String target,
                                byte[] hash)
    throws GeneralSecurityException {
        // Allocate space to build ( user | target )
        byte[] bs = new byte[2*(user.length()+target.length())];

        // Concatenate user and target
        ByteBuffer bb = ByteBuffer.wrap(bs);
        // This must be set before asCharBuffer, as in leUnicode.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        CharBuffer cb = bb.asCharBuffer();
        // Username is case-insensitive: uppercased char by char, in no locale
        for (int i = 0; i < user.length(); i++)
            cb.put(Character.toUpperCase(user.charAt(i)));
        // Only the user is uppercased; the target keeps its case. For example, "bob" and "Dom"
        // become "BOBDom", 12 bytes.
        cb.put(target);

        // bs holds exactly 2 bytes per char of both strings, so the view fills it with no slack. A
        // null user or target fails earlier, at length().
        return ntlm2Mac(key, bs, 0, bs.length, hash, 0);
    }

    /** Builds the binary blob used in the NTLM version 2 response.
     *  The first 16 bytes are left empty for the HMAC.
     *
     * @param timestamp Tenths of microseconds since
     *        January 1, 1601; prevents replay attacks.
     * @param nonce Client challenge.
     * @param targetInfo Binary data sent by the server in its
     *        challenge; this argument is stored as part of the
     *        response.
     * @return The blob.
     */
    public static byte[] buildBlob
    (long timestamp, byte[] nonce, byte[] targetInfo) {
        // Reserve space for the response
        // - 16: HMAC
        // - 4: Blob Signature
        // - 4: Reserved
        // - 8: Timestamp (wrt 1601/01/01)
        int blobsize = 32
        // - Client Challenge
                    + nonce.length
        // - 4: Reserved
                    + 4
        // - Target information
                    + targetInfo.length
        // - 4: Trailing zeros
                    + 4
        ;

        // With an 8-byte nonce and no target info the size is 48; each targetInfo byte adds one.
        byte[] response = new byte[blobsize];
        ByteBuffer bb = ByteBuffer.wrap(response);
        // The layout is: 16..19 signature, 20..23 reserved, 24..31 timestamp, then the nonce, 4
        // zeros, targetInfo and 4 zeros. Bytes 0..15 stay 0 until ntlm2Response fills them.
        bb.order(ByteOrder.LITTLE_ENDIAN);

        // Leave room for the HMAC
        bb.position(8+8);

        // Write blob signature
        bb.putInt(0x00000101)
        // Write 4 reserved bytes
          .putInt(0x00000000)
        // Write timestamp since 1601/1/1 (in tenths of microsecs.)
          .putLong(timestamp)
        // Write client challenge
          .put(nonce)
        // Write 4 reserved bytes
          .putInt(0x00000000)
        // Write target information
          .put(targetInfo)
        // Write 4 trailing bytes
          .putInt(0x00000000);

        // The size was computed exactly, so the last putInt ends at response.length.
        return response;
    }


    /** Computes an HMAC-MD5.
     *
     * @param key Secret value.
     * @param in Input data.
     * @param inoff Offset of the data in {@code in}.
     * @param inlen Length of the data.
     * @param out A buffer where the MAC should be stored.
     * @param outoff Offset in {@code out} where to store the MAC.
     * @return The MAC length.
     */
    public static int ntlm2Mac(byte[] key,
                               byte[] in, int inoff, int inlen,
                               byte[] out, int outoff)
    throws GeneralSecurityException {
        // in and out may be the same array, as in ntlm2Response. out needs 16 bytes from outoff,
        // or doFinal throws ShortBufferException.
        Mac mac = Mac.getInstance("HmacMD5");

        // Wrap the key
        mac.init(new SecretKeySpec(key, "HmacMD5"));

        // Process all bytes
        mac.update(in, inoff, inlen);

        // Get the result
        mac.doFinal(out, outoff);

        // This is always 16 for HmacMD5.
        return mac.getMacLength();
    }

    /** Encrypts {@code challenge} with DES, using the key built
     *  from 7 bytes of {@code key} at {@code keyoff}.
     *
     * @param challenge Input data.
     * @param key Key material.
     * @param keyoff Offset of the 7 key bytes.
     * @param enc Output buffer.
     * @param encoff Offset in {@code enc} where to write.
     * @return The number of bytes written to {@code enc}.
     */
    public static int des(byte[] challenge, byte[] key, int keyoff,
                          byte[] enc, int encoff)
    throws GeneralSecurityException {
        // NoPadding makes the output exactly as long as the input, which must be a multiple of 8.
        // Every caller passes 8 bytes, so 8 are written at encoff.
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

        cipher.init(Cipher.ENCRYPT_MODE, desKey(key, keyoff));

        return cipher.doFinal(challenge, 0, challenge.length, enc, encoff);
    }

    /** Expands 7 bytes of key material starting at {@code off}
     *  into an 8 bytes DES key with odd parity.
     */
    public static Key desKey(byte[] bs, int off) {
        byte[] exp = new byte[8];

        // Expand keys: 7 bits per output byte
        exp[0] = oddParity(bs[off]);
        for (int i = 1, j = off; i < 7; i++, j++) {
            // Here j is off+i-1. Byte i takes the low i bits of bs[j] and the high 8-i bits of
            // bs[j+1]. Bits above bit 7, including the sign extension of bs[j], are dropped by
            // oddParity's mask, so only bs[j+1] needs & 0xFF.
            int v = (bs[j] << (8-i)) | ((bs[j+1] & 0xFF) >>> i);
            exp[i] = oddParity(v);
        }
        // The shift moves the last 7 bits up to bits 1..7. Together exp[0..7] carry all 56 bits of
        // bs[off..off+6].
        exp[7] = oddParity(bs[off+6] << 1);

        // off+6 must be a valid index, or ArrayIndexOutOfBoundsException is thrown.
        return new SecretKeySpec(exp, "DES");
    }

    /** Lifts the 7 high bits of a byte into an odd parity 8-bits one:
     *  if the number of set bits is even, the function sets the
     *  lsb; otherwise the lsb is left cleared.
     *
     * @param v An integer whose 7 bits 1..7 are used.
     * @return An expanded byte.
     */
    public static byte oddParity(int v) {
        // Bit 0 of v and anything above bit 7 are discarded. For example, v = 0x03 gives b = 0x02
        // with one set bit, so 0x02 is returned; v = 0x06 has two set bits, so 0x07 is returned.
        int b = v & 0xFE;
        // Even/Odd => Odd/Even
        int c = Integer.bitCount(b);
        return (byte) ( (c % 2 == 0) ? (b|1) : b);
    }


    /** NTLM epoch (January 1, 1601) in milliseconds from the UNIX epoch. */
    public static final long NTLM_EPOCH = -11644473600000L;

    /** Current time in tenths of a microsecond.
     *
     * @return Tenths of microseconds since the NTLM epoch.
     * @see #NTLM_EPOCH
     */
    public static long microtenths() {
        // Milliseconds times 10000 gives 100-nanosecond units, and the negative epoch adds
        // 11644473600000 ms. The resolution stays one millisecond, so the last 4 digits are always
        // 0.
        return (System.currentTimeMillis() - NTLM_EPOCH) * 10000L;
    }



    /** Reports when an argument is {@code null}
     *  or it's size is invalid.
     *
     * @param data Data to validate. 
     * @param expectedLength Expected {@code data} size.
     * @param what Human name for the type of {@code data}.
     * @throws IllegalArgumentException If {@code data} is
     *         {@code null} or its size is not
     *         {@code expectedLength}.
     */
    public static void checkSize(byte[] data, int expectedLength, String what) {
        // Null is reported as IllegalArgumentException, matching the @throws of the public
        // callers.
        if (data == null) {
            throw new IllegalArgumentException
                    ("Illegal " + what + ": is null");
        }

        if (data.length != expectedLength) {
            throw new IllegalArgumentException
                    ("Illegal " + what + " size: has " + data.length
                     + "; expected " + expectedLength);
        }
    }
}
