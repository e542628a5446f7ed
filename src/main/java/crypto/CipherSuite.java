package crypto;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hybrid public key encryption (HPKE, RFC 9180) in base mode for one suite: KEM DHKEM(X25519,
 * HKDF-SHA256) (0x0020), KDF HKDF-SHA256 (0x0001), AEAD AES-128-GCM (0x0001). A sender context
 * seals messages to a recipient's raw X25519 public key; its encapsulated key goes with them.
 */
public final class CipherSuite {

    public static final short KEM_X25519_HKDF_SHA256 = 0x0020;
    public static final short KDF_HKDF_SHA256 = 0x0001;
    public static final short AEAD_AES_128_GCM = 0x0001;
    public static final byte MODE_BASE = 0;

    private static final byte[] VERSION = "HPKE-v1".getBytes(StandardCharsets.US_ASCII);

    private final byte mode;
    private final short kem;
    private final short kdf;
    private final short aead;

    public CipherSuite(byte mode, short kem, short kdf, short aead) {
        if (mode != MODE_BASE || kem != KEM_X25519_HKDF_SHA256 || kdf != KDF_HKDF_SHA256 || aead != AEAD_AES_128_GCM) {
            throw new IllegalArgumentException("unsupported HPKE suite " + mode + "/" + kem + "/" + kdf + "/" + aead);
        }
        this.mode = mode;
        this.kem = kem;
        this.kdf = kdf;
        this.aead = aead;
    }

    /** A recipient's X25519 public key from its 32 raw bytes (RFC 7748 little-endian u). */
    public PublicKey deserializePublicKey(byte[] raw) throws GeneralSecurityException {
        if (raw == null || raw.length != 32) {
            throw new GeneralSecurityException("X25519 public key must be 32 bytes");
        }
        byte[] bigEndian = new byte[32];
        for (int i = 0; i < 32; i++) {
            bigEndian[i] = raw[31 - i];
        }
        bigEndian[0] &= 0x7f;
        BigInteger u = new BigInteger(1, bigEndian);
        return KeyFactory.getInstance("XDH").generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, u));
    }

    /** The 32 raw bytes of an X25519 public key. */
    public static byte[] serializePublicKey(PublicKey key) {
        byte[] big = ((XECPublicKey) key).getU().toByteArray();
        byte[] raw = new byte[32];
        for (int i = 0; i < 32 && i < big.length; i++) {
            raw[i] = big[big.length - 1 - i];
        }
        return raw;
    }

    /** Encapsulates a fresh shared secret to the recipient and derives the sealing context. */
    public Sender setupSender(PublicKey recipient, byte[] info) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("X25519");
        KeyPair ephemeral = generator.generateKeyPair();
        byte[] enc = serializePublicKey(ephemeral.getPublic());
        byte[] dh = dh(ephemeral.getPrivate(), recipient);
        byte[] sharedSecret = kemSharedSecret(dh, concat(enc, serializePublicKey(recipient)));
        return new Sender(enc, schedule(sharedSecret, info));
    }

    static byte[] dh(PrivateKey privateKey, PublicKey publicKey) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("X25519");
        agreement.init(privateKey);
        agreement.doPhase(publicKey, true);
        return agreement.generateSecret();
    }

    byte[] kemSharedSecret(byte[] dh, byte[] kemContext) throws GeneralSecurityException {
        byte[] suiteId = concat("KEM".getBytes(StandardCharsets.US_ASCII), i2osp(kem, 2));
        byte[] prk = labeledExtract(suiteId, new byte[0], "eae_prk", dh);
        return labeledExpand(suiteId, prk, "shared_secret", kemContext, 32);
    }

    byte[][] schedule(byte[] sharedSecret, byte[] info) throws GeneralSecurityException {
        byte[] suiteId = concat("HPKE".getBytes(StandardCharsets.US_ASCII), i2osp(kem, 2), i2osp(kdf, 2), i2osp(aead, 2));
        byte[] pskIdHash = labeledExtract(suiteId, new byte[0], "psk_id_hash", new byte[0]);
        byte[] infoHash = labeledExtract(suiteId, new byte[0], "info_hash", info == null ? new byte[0] : info);
        byte[] context = concat(new byte[]{mode}, pskIdHash, infoHash);
        byte[] secret = labeledExtract(suiteId, sharedSecret, "secret", new byte[0]);
        byte[] key = labeledExpand(suiteId, secret, "key", context, 16);
        byte[] baseNonce = labeledExpand(suiteId, secret, "base_nonce", context, 12);
        return new byte[][]{key, baseNonce};
    }

    private static byte[] labeledExtract(byte[] suiteId, byte[] salt, String label, byte[] ikm) throws GeneralSecurityException {
        return extract(salt, concat(VERSION, suiteId, label.getBytes(StandardCharsets.US_ASCII), ikm));
    }

    private static byte[] labeledExpand(byte[] suiteId, byte[] prk, String label, byte[] info, int length) throws GeneralSecurityException {
        byte[] labeledInfo = concat(i2osp(length, 2), VERSION, suiteId, label.getBytes(StandardCharsets.US_ASCII), info);
        return expand(prk, labeledInfo, length);
    }

    private static byte[] extract(byte[] salt, byte[] ikm) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt.length == 0 ? new byte[32] : salt, "HmacSHA256"));
        return mac.doFinal(ikm);
    }

    private static byte[] expand(byte[] prk, byte[] info, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(prk, "HmacSHA256"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] block = new byte[0];
        for (int counter = 1; out.size() < length; counter++) {
            mac.update(block);
            mac.update(info);
            mac.update((byte) counter);
            block = mac.doFinal();
            out.write(block, 0, block.length);
        }
        byte[] result = new byte[length];
        System.arraycopy(out.toByteArray(), 0, result, 0, length);
        return result;
    }

    private static byte[] i2osp(int value, int length) {
        byte[] out = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            out[i] = (byte) value;
            value >>>= 8;
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** A sender context: seals messages in order with the derived key and nonces. */
    public static final class Sender {
        private final byte[] encapsulatedKey;
        private final byte[] key;
        private final byte[] baseNonce;
        private long sequence;

        Sender(byte[] encapsulatedKey, byte[][] keyAndNonce) {
            this.encapsulatedKey = encapsulatedKey;
            this.key = keyAndNonce[0];
            this.baseNonce = keyAndNonce[1];
        }

        public byte[] encapsulatedKey() {
            return encapsulatedKey.clone();
        }

        /** Encrypts plaintext bound to the associated data; the tag is appended. */
        public synchronized byte[] seal(byte[] associatedData, byte[] plaintext) throws GeneralSecurityException {
            byte[] nonce = baseNonce.clone();
            long seq = sequence++;
            for (int i = 0; i < 8; i++) {
                nonce[nonce.length - 1 - i] ^= (byte) (seq >>> (8 * i));
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            cipher.updateAAD(associatedData);
            return cipher.doFinal(plaintext);
        }
    }
}
