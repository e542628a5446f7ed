package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * HPKE base mode: what a sender seals to a recipient's raw public key opens with the recipient's
 * private key and the same associated data, and not with other associated data.
 */
public class CipherSuiteTest {

    @Test
    public void sealedMessageOpensOnlyForTheRecipientWithTheSameAad() throws Exception {
        CipherSuite suite = new CipherSuite((byte) 0, (short) 32, (short) 1, (short) 1);
        KeyPair recipient = KeyPairGenerator.getInstance("X25519").generateKeyPair();
        byte[] rawPublic = CipherSuite.serializePublicKey(recipient.getPublic());
        byte[] info = "info".getBytes(StandardCharsets.UTF_8);
        byte[] aad = "aad".getBytes(StandardCharsets.UTF_8);
        byte[] message = "android-id-1234".getBytes(StandardCharsets.UTF_8);

        CipherSuite.Sender sender = suite.setupSender(suite.deserializePublicKey(rawPublic), info);
        byte[] sealed = sender.seal(aad, message);
        byte[] enc = sender.encapsulatedKey();
        assertEquals(32, enc.length);
        assertEquals(message.length + 16, sealed.length);

        // The recipient's side: DH with its private key over the sender's encapsulated key.
        byte[] dh = CipherSuite.dh(recipient.getPrivate(), suite.deserializePublicKey(enc));
        byte[] shared = suite.kemSharedSecret(dh, concat(enc, rawPublic));
        byte[][] keyAndNonce = suite.schedule(shared, info);
        assertArrayEquals(message, open(keyAndNonce, aad, sealed));
        try {
            open(keyAndNonce, "other".getBytes(StandardCharsets.UTF_8), sealed);
            fail("other associated data must not open the message");
        } catch (AEADBadTagException expected) {
        }
    }

    @Test(expected = java.security.GeneralSecurityException.class)
    public void aKeyOfTheWrongLengthIsRefused() throws Exception {
        new CipherSuite((byte) 0, (short) 32, (short) 1, (short) 1).deserializePublicKey(new byte[31]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherSuitesAreRefused() {
        new CipherSuite((byte) 0, (short) 16, (short) 1, (short) 1);
    }

    private static byte[] open(byte[][] keyAndNonce, byte[] aad, byte[] sealed) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndNonce[0], "AES"), new GCMParameterSpec(128, keyAndNonce[1]));
        cipher.updateAAD(aad);
        return cipher.doFinal(sealed);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
