// Stand-in for Huawei's rpk signing CA (the real one cannot sign test rpks): a test root and an rpk head signer it
// issues, as X.509 v3 certificates assembled in DER.
package com.huawei.playablestore;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A self-signed root CA and a signer certificate issued by it; the signer's subject is its OU alone (the SDK reads the
 * OU as the first RDN of the subject), and {@link #sign} signs with its key (SHA256withRSA).
 */
public class TestCertificateAuthority {
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static final byte[] SHA256_WITH_RSA = der(0x30,
        der(0x06, bytes(0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D, 0x01, 0x01, 0x0B)), bytes(0x05, 0x00));

    private static final byte[] OID_CN = bytes(0x55, 0x04, 0x03);

    private static final byte[] OID_OU = bytes(0x55, 0x04, 0x0B);

    // basicConstraints, critical, cA TRUE
    private static final byte[] CA_EXTENSIONS = der(0xA3, der(0x30, der(0x30, der(0x06, bytes(0x55, 0x1D, 0x13)),
        bytes(0x01, 0x01, 0xFF), der(0x04, der(0x30, bytes(0x01, 0x01, 0xFF))))));

    private static final long VALIDITY_DAYS = 3650;

    private final byte[] rootCertificate;

    private final byte[] signerCertificate;

    private final PrivateKey signerKey;

    /**
     * Generates the root and signer keys and certificates.
     *
     * @param signerOu the OU of the signer certificate's subject
     */
    public TestCertificateAuthority(String signerOu) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair root = generator.generateKeyPair();
        KeyPair signer = generator.generateKeyPair();
        byte[] rootName = name(OID_CN, "QG Playable Test Root CA");
        rootCertificate = certificate(1, rootName, rootName, root.getPublic(), CA_EXTENSIONS, root.getPrivate());
        signerCertificate = certificate(2, rootName, name(OID_OU, signerOu), signer.getPublic(), new byte[0],
            root.getPrivate());
        signerKey = signer.getPrivate();
    }

    /** DER of the root certificate. */
    public byte[] getRootCertificate() {
        return rootCertificate;
    }

    /** DER of the signer certificate. */
    public byte[] getSignerCertificate() {
        return signerCertificate;
    }

    /** SHA256withRSA signature of the data with the signer's key. */
    public byte[] sign(byte[] data) throws GeneralSecurityException {
        return sign(data, signerKey);
    }

    private static byte[] sign(byte[] data, PrivateKey key) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    private static byte[] certificate(long serial, byte[] issuer, byte[] subject, PublicKey key, byte[] extensions,
        PrivateKey issuerKey) throws GeneralSecurityException {
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, time(now - TimeUnit.DAYS.toMillis(1)),
            time(now + TimeUnit.DAYS.toMillis(VALIDITY_DAYS)));
        byte[] tbs = der(0x30, der(0xA0, der(0x02, bytes(0x02))), der(0x02, BigInteger.valueOf(serial).toByteArray()),
            SHA256_WITH_RSA, issuer, validity, subject, key.getEncoded(), extensions);
        return der(0x30, tbs, SHA256_WITH_RSA, der(0x03, bytes(0x00), sign(tbs, issuerKey)));
    }

    private static byte[] name(byte[] attributeOid, String value) {
        return der(0x30, der(0x31, der(0x30, der(0x06, attributeOid), der(0x0C, value.getBytes(StandardCharsets.UTF_8)))));
    }

    private static byte[] time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.size();
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] lengthBytes = BigInteger.valueOf(length).toByteArray();
            int skip = lengthBytes[0] == 0 ? 1 : 0;
            out.write(0x80 | (lengthBytes.length - skip));
            out.write(lengthBytes, skip, lengthBytes.length - skip);
        }
        byte[] body = content.toByteArray();
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }
}
