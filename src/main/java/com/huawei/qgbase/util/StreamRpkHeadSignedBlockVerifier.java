/*
 * Parses a signed block of length-prefixed big-endian entries, picks the entry whose id is
 * STREAM_RPK_HEAD_SIGNATURE, and returns its signed text only after the signature over it checks
 * out. Each entry is a 4-byte length, a 4-byte id and a payload; the chosen payload holds a 4-byte
 * algorithm id followed by signed data, signature and certificate, each as a 4-byte length and its
 * bytes. The certificate must pass CertificateVerifier's chain check and carry the expected OU
 * value before the SHA256withRSA check runs, and every failure returns null.
 */
package com.huawei.qgbase.util;

import android.text.TextUtils;
import android.util.Base64;

import com.huawei.qgbase.log.QGLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;

/**
 * StreamRpkHeadVerifier.
 */
public class StreamRpkHeadSignedBlockVerifier {
    private static final String TAG = "StreamRpkHeadVerifier";

    /**
     * Subject DN attribute name whose value verifySubjectAttr compares.
     */
    private static final String TYPE_OU = "OU";

    /**
     * Entry id selected from the signer list; entries with other ids are ignored.
     */
    private static final int STREAM_RPK_HEAD_SIGNATURE = 0x0101;

    /**
     * Size of each big-endian int field: lengths, entry ids and the algorithm id.
     */
    private static final int INTEGER_LENGTH = 4;

    /**
     * The only algorithm id accepted for the chosen entry.
     */
    private static final int RSA_WITH_SHA256 = 0x0103;

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * SignerInfo
     */
    private static class SignerInfo {
        /**
         * View of the entry's bytes after its id; a slice shares content with the caller's array
         * rather than copying it.
         */
        private final ByteBuffer signatureBlock;

        private final int signatureId;

        private SignerInfo(int signatureId, ByteBuffer signatureBlock) {
            this.signatureId = signatureId;
            this.signatureBlock = signatureBlock;
        }

    }

    /**
     * StreamRpkSignature
     */
    private static class StreamRpkSignature {
        /**
         * Still Base64 URL-safe text; decoded only at verification.
         */
        private final byte[] signature;

        private final byte[] certificate;

        /**
         * Base64 URL-safe text; the signature is checked over these encoded bytes, which are
         * decoded only after that check passes.
         */
        private final byte[] signedData;

        private final int algorithmId;

        private StreamRpkSignature(int algorithmId, byte[] signedData,
                                   byte[] signature, byte[] certificate) {
            this.algorithmId = algorithmId;
            this.signedData = signedData;
            this.signature = signature;
            this.certificate = certificate;
        }


        /**
         * Reads the algorithm id, then signed data, signature and certificate in that order, each
         * copied out of its length-prefixed slice; a too-short buffer or any bad length returns
         * null.
         */
        private static StreamRpkSignature generateSignature(ByteBuffer buffer) {
            if (buffer.remaining() < INTEGER_LENGTH) {
                QGLog.e(TAG, " fail to generate StreamRpkSignature, the Remaining buffer too short to contain length"
                        + " of algorithmId field.");
                return null;
            }
            int algorithmId = buffer.getInt();
            try {
                ByteBuffer signedDataBuffer = getSpecificLengthBuffer(buffer);
                ByteBuffer signatureBuffer = getSpecificLengthBuffer(buffer);
                ByteBuffer certificateBuffer = getSpecificLengthBuffer(buffer);
                byte[] signedData = new byte[signedDataBuffer.remaining()];
                signedDataBuffer.get(signedData);
                byte[] signature = new byte[signatureBuffer.remaining()];
                signatureBuffer.get(signature);
                byte[] certificate = new byte[certificateBuffer.remaining()];
                certificateBuffer.get(certificate);
                return new StreamRpkSignature(algorithmId, signedData, signature, certificate);
            } catch (Exception e) {
                QGLog.e(TAG, " fail to generate StreamRpkSignature due to " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Cuts the next capacity bytes off buffer as a slice with the same byte order and advances
     * buffer past them. With position 4, capacity 10 and limit 20, the slice covers bytes 4 to 13
     * and buffer ends at position 14 with limit 20. The limit < position test catches int overflow
     * of position + capacity.
     */
    private static ByteBuffer getByteBuffer(ByteBuffer buffer, int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("size: " + capacity);
        }

        int originalLimit = buffer.limit();
        int position = buffer.position();
        int limit = position + capacity;

        if (limit < position || limit > originalLimit) {
            throw new BufferUnderflowException();
        }

        ByteBuffer result;
        // Narrowing the limit first makes the slice end at the wanted byte; finally restores the
        // original limit even if slicing fails.
        try {
            ((Buffer) buffer).limit(limit);
            result = buffer.slice();
            result.order(buffer.order());

            // Move the starting point of the source buffer after the slice
            // to form a new buffer composed of the retained data
            ((Buffer) buffer).position(limit);
        } finally {
            ((Buffer) buffer).limit(originalLimit);
        }

        return result;
    }

    /**
     * The first 4 bytes of an entry are its id; the rest, sliced, is its payload.
     */
    private static SignerInfo generateSignerInfoFromBuffer(ByteBuffer buffer) throws IOException {
        if (buffer.remaining() < INTEGER_LENGTH) {
            throw new IOException("Remaining buffer too short to contain length of int field. Remaining: "
                    + buffer.remaining());
        }
        int signatureId = buffer.getInt();
        return new SignerInfo(signatureId, buffer.slice());
    }

    /**
     * A malformed entry stops the loop, and entries read before it are still returned; a null or
     * empty block gives an empty list. Example: bytes 00 00 00 08, then 00 00 01 01 and four
     * payload bytes form one entry of length 8 with id 0x0101.
     */
    private static ArrayList<SignerInfo> getSignerInfoList(byte[] signedBlock) {
        ArrayList<SignerInfo> signerInfoList = new ArrayList<>();

        try {
            ByteBuffer signedBlockBuffer = ByteBuffer.wrap(signedBlock);
            signedBlockBuffer.order(ByteOrder.BIG_ENDIAN);
            while (signedBlockBuffer.hasRemaining()) {
                ByteBuffer signerInfoBuffer = getSpecificLengthBuffer(signedBlockBuffer);
                SignerInfo signerInfo = generateSignerInfoFromBuffer(signerInfoBuffer);
                signerInfoList.add(signerInfo);
            }
        } catch (Exception e) {
            QGLog.e(TAG, " fail to generate SignerInfo from signedBlock: " + e.getMessage());
        }

        return signerInfoList;
    }

    /**
     * Reads a 4-byte length and returns exactly that many following bytes, moving buffer past
     * them: with 20 bytes left after the length, 16 is accepted while 21 throws IOException; a
     * negative length throws IllegalArgumentException.
     */
    private static ByteBuffer getSpecificLengthBuffer(ByteBuffer buffer) throws IOException {
        if (buffer.remaining() < INTEGER_LENGTH) {
            throw new IOException("Remaining buffer too short to contain length of int field. Remaining: "
                    + buffer.remaining());
        }
        int length = buffer.getInt();

        if (length < 0) {
            throw new IllegalArgumentException("Negative length");
        } else if (length > buffer.remaining()) {
            throw new IOException("the specific length buffer field longer than remaining buffer. Field length: "
                    + length + ", remaining: " + buffer.remaining());
        }

        return getByteBuffer(buffer, length);
    }

    /**
     * get content from the streamRpkHead sign block after verifying the signature.
     *
     * @param signedBlock the signedBlock demo is ****|len|STREAM_RPK_HEAD_SIGNATURE|content|RSA_WITH_SHA256|content
     * @return null if fail; the uncrypted content if success
     */
    public static synchronized String verifyAndDecodeSignedBlock(byte[] signedBlock) {
        // generate signerInfoList from signedBlock
        ArrayList<SignerInfo> signerInfoList = getSignerInfoList(signedBlock);
        // Empty here means the block was null, empty, or its first entry was malformed.
        if (signerInfoList.size() == 0) {
            QGLog.e(TAG, " fail to get signerInfo from signedBlock");
            return null;
        }

        // get signedBlock Buffer with id is STREAM_RPK_HEAD_SIGNATURE
        ByteBuffer signedBlockBuffer = null;
        // No break, so if several entries carry the id, the last one is used.
        for (SignerInfo signerInfo : signerInfoList) {
            if (signerInfo.signatureId == STREAM_RPK_HEAD_SIGNATURE) {
                signedBlockBuffer = signerInfo.signatureBlock;
            }
        }
        if (signedBlockBuffer == null) {
            QGLog.e(TAG, " fail to get stream rpk head signature from signedBlock");
            return null;
        }

        // generate StreamRpkSignature from signedBlockBuffer
        StreamRpkSignature streamRpkSignature = StreamRpkSignature.generateSignature(signedBlockBuffer);
        // A parse failure and a wrong algorithm id are rejected alike.
        if (streamRpkSignature == null || streamRpkSignature.algorithmId != RSA_WITH_SHA256) {
            QGLog.e(TAG, " fail to generate stream rpk head signature from signedBlockBuffer "
                    + "or the algorithmId is error");
            return null;
        }

        // return the decoded streamRpkSignature.signedData if the signature is verified success
        try {
            // Signature and certificate arrive Base64 URL-safe encoded and must be decoded before
            // use.
            byte[] decodedSignature = Base64.decode(streamRpkSignature.signature, Base64.URL_SAFE);

            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    Base64.decode(streamRpkSignature.certificate, Base64.URL_SAFE));
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);

            Certificate rsaCertificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(inputStream);
            if (rsaCertificate == null) {
                QGLog.e(TAG, "fail to generate Certificate from streamRpkSignature");
                return null;
            }
            // The certificate is checked alone, as a one-element chain; only after that is its OU
            // compared.
            boolean certificateTrusted = CertificateVerifier.getInstance().verifyCertificateChain(
                    Collections.singletonList(rsaCertificate));

            if (!certificateTrusted) {
                QGLog.e(TAG, " the certificate is illegal");
                return null;
            }

            if (!verifySubjectAttr(rsaCertificate)) {
                QGLog.e(TAG, " the subject attr of the certificate is illegal");
                return null;
            }

            // The signature covers signedData in its Base64 form, so it is decoded to UTF-8 text
            // only after verification passes.
            sig.initVerify(rsaCertificate);
            sig.update(streamRpkSignature.signedData);
            boolean isVerifySuccess = sig.verify(decodedSignature);
            if (isVerifySuccess) {
                return new String(Base64.decode(streamRpkSignature.signedData, Base64.URL_SAFE), DEFAULT_ENCODING);
            } else {
                QGLog.e(TAG, " verify signedData failed");
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            // Each failure type is logged with its message and all return null, so callers see
            // only null.
            QGLog.e(TAG, " UnsupportedEncodingException: " + e.getMessage());
            return null;
        } catch (NoSuchAlgorithmException e) {
            QGLog.e(TAG, " NoSuchAlgorithmExceptionException: " + e.getMessage());
            return null;
        } catch (CertificateException e) {
            QGLog.e(TAG, " CertificateException: " + e.getMessage());
            return null;
        } catch (SignatureException e) {
            QGLog.e(TAG, " SignatureException: " + e.getMessage());
            return null;
        } catch (InvalidKeyException e) {
            QGLog.e(TAG, " InvalidKeyException: " + e.getMessage());
            return null;
        } catch (Exception e) {
            QGLog.e(TAG, " Exception: " + e.getMessage());
            return null;
        }
    }


    /**
     * Splits the subject DN on commas and each part on "=", and the first OU part decides: its
     * value must be non-empty and equal CertificateVerifier's check attribute, while a DN with no
     * OU part fails. Parts are not trimmed, so "OU" must start right after a comma or at the
     * start, and only text before a second "=" is compared.
     */
    private static boolean verifySubjectAttr(Certificate rsaCertificate) {
        String subjectDN = ((X509Certificate) rsaCertificate).getSubjectDN().getName();
        if (TextUtils.isEmpty(subjectDN)) {
            return false;
        }

        String[] subjectArray = subjectDN.split(",");
        for (String item : subjectArray) {
            String[] array = item.split("=");
            if (array.length >= 2 && array[0].equals(TYPE_OU)) {
                if (TextUtils.isEmpty(array[1])) {
                    return false;
                }
                return array[1].equals(CertificateVerifier.getInstance().getCheckAttr());
            }
        }

        return false;
    }
}
