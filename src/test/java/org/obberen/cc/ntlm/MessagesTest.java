/*
 * Checks reading and writing of the three NTLM message types: fixed hex vectors read into the
 * expected fields, each type written out reads back equal and of the same class, a message written
 * at a nonzero position is read back from there, and a bad signature, unknown type, wrong
 * challenge size or cut target info is refused. Helpers build Type 2 and Type 3 messages from
 * fixed fields so cases differ only in flags and what is set after.
 */
package org.obberen.cc.ntlm;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HexFormat;

import org.junit.Test;

public class MessagesTest {
    static final HexFormat HEX = HexFormat.of();
    static final String TYPE1 = "4e544c4d53535000010000000732000006000600"
        + "330000000b000b0028000000050093080000000f574f524b53544154494f4e"
        + "444f4d41494e";
    static final String TYPE2 = "4e544c4d53535000020000000c000c0030000000"
        + "010281000123456789abcdef0000000000000000620062003c00000044004f00"
        + "4d00410049004e0002000c0044004f004d00410049004e0001000c0053004500"
        + "52005600450052000400140064006f006d00610069006e002e0063006f006d00"
        + "030022007300650072007600650072002e0064006f006d00610069006e002e00"
        + "63006f006d0000000000";

    static ByteBuffer written(NTLMMessage m, int at) {
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.position(at);
        m.writeTo(bb);
        // Flipping and moving back to at leaves exactly the written message between position and
        // limit, so reads start where the message starts.
        return bb.flip().position(at);
    }

    static Type2Message type2(int flags) {
        Type2Message m2 = new Type2Message();
        m2.setFlags(flags);
        m2.setTargetName("DOMAIN");
        m2.setChallenge(HEX.parseHex("0123456789abcdef"));
        return m2;
    }

    static Type3Message type3(int flags) {
        Type3Message m3 = new Type3Message();
        m3.setFlags(flags);
        m3.setLMResponse(HEX.parseHex("c337cd5cbd44fc9782a667af"));
        m3.setNTLMResponse(HEX.parseHex("25a98c1c31e81847466b29b2"));
        m3.setTargetName("DOMAIN");
        m3.setUserName("user");
        m3.setWorkstationName("WORKSTATION");
        return m3;
    }

    @Test
    public void type1Vector() {
        Type1Message m1 = Type1Message.newFrom(
                ByteBuffer.wrap(HEX.parseHex(TYPE1)));
        assertEquals(0x3207, m1.getFlags());
        assertEquals("DOMAIN", m1.getSuppliedDomain());
        assertEquals("WORKSTATION", m1.getSuppliedWorkstation());
        assertEquals(OSVersion.GLASS, m1.getOSVersion());
        // Signature 8, type 4, flags 4 and two 8-byte security buffers end at 32, so bytes 32 to
        // 40 of the rewritten message must hold the OS version.
        assertEquals("050093080000000f",
                HEX.formatHex(written(m1, 0).array(), 32, 40));
    }

    @Test
    public void type2Vector() {
        Type2Message m2 = Type2Message.newFrom(
                ByteBuffer.wrap(HEX.parseHex(TYPE2)));
        assertEquals(0x00810201, m2.getFlags());
        assertEquals("DOMAIN", m2.getTargetName());
        assertEquals("0123456789abcdef", HEX.formatHex(m2.getChallenge()));
        TargetInfo ti = m2.getTargetInfo();
        assertEquals("SERVER", ti.getServer());
        assertEquals("DOMAIN", ti.getDomain());
        assertEquals("server.domain.com", ti.getDNSServer());
        assertEquals("domain.com", ti.getDNSDomain());
        // The vector carries no OS version, so the getter must give null rather than a zeroed one.
        assertNull(m2.getOSVersion());
    }

    @Test
    public void eachTypeWrittenAndReadBackEqual() {
        Type1Message m1 = Type1Message.minimal();
        Type1Message m1s = Type1Message.newFrom(
                ByteBuffer.wrap(HEX.parseHex(TYPE1)));
        Type2Message oem = type2(0x00000202);
        Type2Message full = type2(0x00010201);
        // full, unlike oem, gets a context, target info and OS version, so the round trip covers
        // optional fields both present and absent.
        full.setContext(0x1122334455667788L);
        full.setTargetInfo(Type2Message.newFrom(
                ByteBuffer.wrap(HEX.parseHex(TYPE2))).getTargetInfo());
        full.setOSVersion(OSVersion.GLASS);
        Type3Message m3oem = type3(0x00000202);
        Type3Message m3 = type3(0x00088201);
        m3.setSessionKey(HEX.parseHex("000102030405060708090a0b0c0d0e0f"));
        m3.setOSVersion(OSVersion.GLASS);
        for (NTLMMessage m : new NTLMMessage[] {
                m1, m1s, oem, full, m3oem, m3 }) {
            // newFrom picks the class from the type in the header, so the class check shows the
            // type was written correctly.
            NTLMMessage back = NTLMMessage.newFrom(written(m, 0), 0);
            assertEquals(m.getClass(), back.getClass());
            assertEquals(m, back);
        }
        // Since the two pairs differ, these checks show equals does not pass every pair of the
        // same type.
        assertNotEquals(oem, full);
        assertNotEquals(m3oem, m3);
    }

    @Test
    public void writtenAtANonZeroPositionEndsThere() {
        Type2Message m2 = Type2Message.newFrom(
                ByteBuffer.wrap(HEX.parseHex(TYPE2)));
        int size = written(m2, 0).remaining();
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.position(10);
        m2.writeTo(bb);
        assertEquals(10 + size, bb.position());
        // Reading back from position 10 must give an equal message, so offsets inside it count
        // from where the message begins.
        assertEquals(m2, Type2Message.newFrom(bb.flip().position(10)));
        Type3Message m3 = type3(0x00000201);
        assertEquals(m3, Type3Message.newFrom(written(m3, 10), 0));
    }

    @Test
    public void type3WithoutFlagsTakesTheGivenOnes() {
        // its first data follows the five buffers: no key, no flags
        ByteBuffer bb = ByteBuffer.allocate(54).order(ByteOrder.LITTLE_ENDIAN);
        // 12 header bytes, five 8-byte security buffers and 2 data bytes make 54; the LM buffer of
        // length 2 at offset 52 points at those data bytes.
        bb.put(NTLMMessage.SIGNATURE).putInt(Type3Message.TYPE);
        new SecurityBuffer(2, 52).writeTo(bb);
        for (int i = 0; i < 4; i++) {
            SecurityBuffer.absent().writeTo(bb);
        }
        bb.put(new byte[] { 1, 2 }).flip();
        Type3Message m3 = (Type3Message) NTLMMessage.newFrom(bb, 0x201);
        // The flags passed to newFrom must become the message's flags, and no session key is read.
        assertEquals(0x201, m3.getFlags());
        assertArrayEquals(new byte[] { 1, 2 }, m3.getLMResponse());
        assertNull(m3.getSessionKey());
    }

    @Test
    public void badSignatureOrTypeIsRefused() {
        byte[] bs = HEX.parseHex(TYPE1);
        try {
            Type2Message.newFrom(ByteBuffer.wrap(bs));
            fail("a Type 1 read as a Type 2");
        } catch (IllegalArgumentException e) {
        }
        // Byte 8 is the low byte of the little-endian type field, so the type becomes 4, which
        // matches no case.
        bs[8] = 4;
        try {
            NTLMMessage.newFrom(ByteBuffer.wrap(bs), 0);
            fail("type 4 read");
        } catch (IllegalArgumentException e) {
        }
        // Changing the first signature byte must fail the signature check before any type is
        // looked at.
        bs[0] = 'X';
        try {
            NTLMMessage.newFrom(ByteBuffer.wrap(bs), 0);
            fail("bad signature read");
        } catch (IllegalArgumentException e) {
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void challengeOfTheWrongSizeIsRefused() {
        // A 7-byte challenge must be refused when set, not when written.
        new Type2Message().setChallenge(new byte[7]);
    }

    @Test
    public void targetInfoCutShortIsRefused() {
        byte[] info = Type2Message.newFrom(ByteBuffer.wrap(
                HEX.parseHex(TYPE2))).getBinaryTargetInfo();
        for (int len : new int[] { 1, 3, 10, info.length - 4 }) {
            // TargetInfo.newFrom is called directly, not after readHeader, so the order is set
            // little-endian here; each cut length must make it throw rather than return a partial
            // result.
            ByteBuffer bb = ByteBuffer.wrap(info, 0, len)
                    .order(ByteOrder.LITTLE_ENDIAN);
            try {
                TargetInfo.newFrom(bb);
                fail("target info of " + len + " bytes read");
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void type3PrintsItsSessionKeyInHex() {
        Type3Message m3 = type3(0x00000201);
        m3.setSessionKey(HEX.parseHex("00ff"));
        // The printout is the assert message, so a failure shows it whole.
        assertTrue(m3.toString(), m3.toString().contains("session key: 00ff"));
    }
}
