/*
 * Checks the response computations against fixed vectors for one password, server challenge and
 * client nonce: LM, NTLM, NTLM2 session, LMv2 and NTLMv2 responses, plus the NTLMv2 hash under a
 * Turkish default locale and the refusal of a challenge or nonce of the wrong size.
 */
package org.obberen.cc.ntlm;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HexFormat;
import java.util.Locale;

import org.junit.Test;

/** Vectors of Eric Glass, "The NTLM Authentication Protocol and
 *  Security Support Provider".
 */
public class SchemesTest {
    static final HexFormat HEX = HexFormat.of();
    static final char[] PASSWORD = "SecREt01".toCharArray();
    static final byte[] CHALLENGE = HEX.parseHex("0123456789abcdef");
    static final byte[] NONCE = HEX.parseHex("ffffff0011223344");

    @Test
    public void lmAndNtlmResponses() throws Exception {
        assertEquals("c337cd5cbd44fc9782a667af6d427c6de67c20c2d3e77c56",
                HEX.formatHex(Schemes.lmResponse(PASSWORD, CHALLENGE)));
        assertEquals("25a98c1c31e81847466b29b2df4680f39958fb8c213a9cc6",
                HEX.formatHex(Schemes.ntlmResponse(PASSWORD, CHALLENGE)));
    }

    @Test
    public void ntlm2SessionResponse() throws Exception {
        assertEquals("10d550832d12b2ccb79d5ad1f4eed3df82aca4c3681dd455",
                HEX.formatHex(Schemes.ntlm2SessionResponse(
                        PASSWORD, CHALLENGE, NONCE)));
    }

    @Test
    public void lm2Response() throws Exception {
        // The LMv2 response ends with the client nonce itself, the last 8 bytes of the expected
        // hex.
        assertEquals("d6e6152ea25d03b7c6ba6629c2d6aaf0ffffff0011223344",
                HEX.formatHex(Schemes.lm2Response("user", "DOMAIN",
                        PASSWORD, CHALLENGE, NONCE)));
    }

    @Test
    public void ntlm2ResponseWithTheTargetInfoOfTheType2Vector()
        throws Exception
    {
        Type2Message m2 = Type2Message.newFrom(
                ByteBuffer.wrap(HEX.parseHex(MessagesTest.TYPE2)));
        byte[] info = m2.getBinaryTargetInfo();
        // The timestamp is given as its little-endian bytes, so finding those same bytes in the
        // response shows it is written little-endian.
        long timestamp = ByteBuffer.wrap(HEX.parseHex("0090d336b734c301"))
                .order(ByteOrder.LITTLE_ENDIAN).getLong();
        // Expected: a 16-byte hash, 8 fixed bytes, the timestamp, the nonce, 4 zero bytes, the
        // target info of the Type 2 vector and 4 closing zero bytes.
        assertEquals("cbabbca713eb795d04c97abc01ee4983"
                + "0101000000000000" + "0090d336b734c301"
                + "ffffff0011223344" + "00000000"
                + HEX.formatHex(info) + "00000000",
                HEX.formatHex(Schemes.ntlm2Response("user", "DOMAIN", info,
                        PASSWORD, CHALLENGE, NONCE, timestamp)));
    }

    @Test
    public void ntlm2HashUppercasesTheUserInAnyLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Changing the default locale changes locale-sensitive case mapping; the finally restores
        // it so later tests are unaffected.
        Locale.setDefault(new Locale("tr"));
        try {
            byte[] key = new byte[16], lower = new byte[16], upper = new byte[16];
            // Turkish turns i to a dotted capital I; a sharp s would turn to SS
            String[][] users = { { "admin", "ADMIN" }, { "stra\u00dfe", "STRA\u00dfE" } };
            for (String[] user : users) {
                Schemes.ntlm2Hash(key, user[0], "DOMAIN", lower);
                Schemes.ntlm2Hash(key, user[1], "DOMAIN", upper);
                // The user given in lower case must hash the same as in upper case.
                assertArrayEquals(user[0], upper, lower);
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void challengeOrNonceOfTheWrongSizeIsRefused() throws Exception {
        // A 7-byte challenge, a 9-byte nonce and a null challenge must each raise
        // IllegalArgumentException; a null that ended in a NullPointerException would fail the
        // test.
        byte[][][] bad = {
            { new byte[7], NONCE }, { CHALLENGE, new byte[9] }, { null, NONCE },
        };
        for (byte[][] args : bad) {
            try {
                Schemes.ntlm2SessionResponse(PASSWORD, args[0], args[1]);
                fail("accepted " + HEX.formatHex(args[1]));
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
