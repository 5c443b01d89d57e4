/*
 * Runs both sides of an NTLM handshake in one process, sending each message through token and back
 * through read so that every step crosses the binary and Base64 form. The server answers the
 * negotiate message with a random challenge that echoes the supplied domain. The client answers
 * with LMv2 and NTLMv2 responses built from its password and a random nonce. The server then
 * rebuilds the LMv2 response from its own copy of the password.
 */
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import org.obberen.cc.io.Base64;
import org.obberen.cc.io.Charsets;
import org.obberen.cc.ntlm.NTLMMessage;
import org.obberen.cc.ntlm.Schemes;
import org.obberen.cc.ntlm.TargetInfo;
import org.obberen.cc.ntlm.Type1Message;
import org.obberen.cc.ntlm.Type2Message;
import org.obberen.cc.ntlm.Type3Message;
import org.obberen.cc.util.XArray;

/**
 * Both ends of an NTLM handshake in memory, with the messages carried
 * as the Base64 tokens of HTTP's "Authorization: NTLM ..." headers.
 *
 * Usage: NtlmHandshake user domain password server-password
 * Exits with 0 when the server accepts, 1 when it refuses.
 */
public class NtlmHandshake {
    /**
     * Serializes into a fixed 4096-byte buffer, so a larger message makes ByteBuffer throw
     * BufferOverflowException; only the bytes up to the final position are encoded.
     */
    static String token(NTLMMessage m) {
        ByteBuffer bb = ByteBuffer.allocate(4096);
        m.writeTo(bb);
        String token = Charsets.ascii(Base64.encoded(bb.array(), 0, bb.position()));
        System.out.println("NTLM " + token + "\n" + m + "\n");
        return token;
    }

    /**
     * flags0 stands in for the flags when the message carries none; the server passes its
     * challenge flags when it parses the authenticate message.
     */
    static NTLMMessage read(String token, int flags0) {
        return NTLMMessage.newFrom(
                ByteBuffer.wrap(Base64.decoded(Charsets.ascii(token))), flags0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: NtlmHandshake user domain password server-password");
            // Exit code 2 marks wrong usage, apart from 0 and 1 for the handshake result.
            System.exit(2);
        }
        String user = args[0], domain = args[1];
        char[] password = args[2].toCharArray(), serverPassword = args[3].toCharArray();
        // One generator supplies both the server challenge and the client nonce.
        SecureRandom random = new SecureRandom();

        // client -> server: negotiate
        String t1 = token(Type1Message.glass(domain));

        // server -> client: challenge
        Type1Message m1 = (Type1Message) read(t1, 0);
        Type2Message challenge = new Type2Message();
        // Unicode, NTLM, target type domain
        challenge.setFlags(0x00010201);
        challenge.setTargetName(m1.getSuppliedDomain());
        challenge.setChallenge(random);
        challenge.setTargetInfo(TargetInfo.localhost());
        String t2 = token(challenge);

        // client -> server: authenticate
        Type2Message m2 = (Type2Message) read(t2, 0);
        byte[] nonce = new byte[Schemes.NONCE_SIZE];
        random.nextBytes(nonce);
        Type3Message m3 = new Type3Message();
        m3.setFlags(m2.getFlags());
        m3.setTargetName(m2.getTargetName());
        m3.setUserName(user);
        m3.setWorkstationName(m1.getSuppliedWorkstation());
        m3.setLMResponse(Schemes.lm2Response(user, m2.getTargetName(),
                password, m2.getChallenge(), nonce));
        m3.setNTLMResponse(Schemes.ntlm2Response(user, m2.getTargetName(),
                m2.getBinaryTargetInfo(), password, m2.getChallenge(), nonce));
        String t3 = token(m3);

        // server: check the LMv2 response with the password it holds
        Type3Message auth = (Type3Message) read(t3, challenge.getFlags());
        byte[] lm = auth.getLMResponse();
        // The last NONCE_SIZE bytes of the LMv2 response are taken as the client nonce, which the
        // server needs to rebuild that response.
        byte[] clientNonce = XArray.subarray(lm, lm.length - Schemes.NONCE_SIZE, Schemes.NONCE_SIZE);
        byte[] expected = Schemes.lm2Response(auth.getUserName(), auth.getTargetName(),
                serverPassword, challenge.getChallenge(), clientNonce);
        // Accepted only when the rebuilt response equals the received one byte for byte, so the
        // server's password must produce the client's result.
        boolean accepted = Arrays.equals(expected, lm);
        System.out.println("server: " + auth.getUserName() + "@" + auth.getTargetName()
                + (accepted ? " accepted" : " refused"));
        System.exit(accepted ? 0 : 1);
    }
}
