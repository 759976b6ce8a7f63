/*
 * Checks X.509 certificate chains against a single trusted root held in an in-memory KeyStore,
 * shared through a process-wide instance. initialize decodes a Base64 root certificate, stores it
 * as the keystore's only entry and records an attribute string. verifyCertificateChain falls back
 * to the built-in root and attribute when no initialize call has succeeded yet. It then runs PKIX
 * validation with revocation checks off and turns every failure into false. getCheckAttr reports
 * the configured attribute only after a successful initialization, and the default constant
 * otherwise.
 */
package com.huawei.qgbase.util;

import android.text.TextUtils;
import android.util.Base64;

import com.huawei.qgbase.log.QGLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in one instance, so an initialize call by any component changes the root every
 * later verification uses.
 */
public class CertificateVerifier {
    /** default Root CA, used when trustStore is not initialized */
    private static final String DEFAULT_ROOT_CER =
            "MIIF+TCCA+GgAwIBAgIIe3K3vlLOwNMwDQYJKoZIhvcNAQELBQAwUDELMAkGA1UE"
                    + System.getProperty("line.separator")
                    + "BhMCQ04xDzANBgNVBAoMBkh1YXdlaTETMBEGA1UECwwKSHVhd2VpIENCRzEbMBkG"
                    + System.getProperty("line.separator")
                    + "A1UEAwwSSHVhd2VpIENCRyBSb290IENBMB4XDTE4MDEzMDA3NDUwNFoXDTM4MDEy"
                    + System.getProperty("line.separator")
                    + "NTA3NDUwNFowXzELMAkGA1UEBhMCQ04xDzANBgNVBAoMBkh1YXdlaTETMBEGA1UE"
                    + System.getProperty("line.separator")
                    + "CwwKSHVhd2VpIENCRzEqMCgGA1UEAwwhSHVhd2VpIENCRyBEZXZlbG9wZXIgUmVs"
                    + System.getProperty("line.separator")
                    + "YXRpb25zIENBMIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEA9kymK244"
                    + System.getProperty("line.separator")
                    + "nkScy3sQ5FJueGg9qRvmyvXV4Nv0iH8ZjgoTBB+LXdipdblwW8b41W2yB0V9Z0h7"
                    + System.getProperty("line.separator")
                    + "1qkm3iX/3A4eCXEimpbKXP5NbrBynrinKAHNKKK2uWo+fnB2IpxHG+EU8W3g4Vgh"
                    + System.getProperty("line.separator")
                    + "bvCq7sTIC4nT1s2ngDbyVwRZ0bY7IRyY6q1GzKBUuRZ9l21TQy9iNEuSDIDKp1j7"
                    + System.getProperty("line.separator")
                    + "lpfHO4Lp6gO1gMXAK2gWLSgOHc77WZDVh2b7Ej/XNpjXpzq8zMvLoEicbHCMiOgD"
                    + System.getProperty("line.separator")
                    + "Xg1Nky4yzn8ojjkB85LrYCQhF8+qeXSUxdQGOnU5Ruc+6mxvxs9FiSoYKYeplopj"
                    + System.getProperty("line.separator")
                    + "gcEkMglOTSbkqRLpjxvmgBuozQKXQm+1e75fIuzWam8X2q/jreg8J+28GmWbA6sd"
                    + System.getProperty("line.separator")
                    + "Mepvxr6Ty57jHIHTQOqOhVLdP3GQjwFffiUK5T95HOim1BIoBVQGhbNLGaR7OT7h"
                    + System.getProperty("line.separator")
                    + "WtUWowG6O7+cQuKoUk9wqhs7jaUejgtrGiJJEFk+9UmkwRsgEt2HTcOl4dFZWJSh"
                    + System.getProperty("line.separator")
                    + "Pgi6mPdmk0uYIoZRR8BBnEwasdY5B7RkFKocB49J0FHA9Dz0ltsMZD8DktFlOZ4N"
                    + System.getProperty("line.separator")
                    + "6VNOEiV9uo3wGcx53hoNfTs5meO+iLtUuRXHpbCZuUMkLe3JQ1wjGSDRX5GTy0R2"
                    + System.getProperty("line.separator")
                    + "wvXCrf5Ln4Jo4IhyaJllA7mPvuEv+TbA2XUCAwEAAaOBxzCBxDAfBgNVHSMEGDAW"
                    + System.getProperty("line.separator")
                    + "gBSqxNN5R+huI2vv8KlsInM9ehlpoTAdBgNVHQ4EFgQUa6kw6pc/k86KdBPmR3NF"
                    + System.getProperty("line.separator")
                    + "v1/Jd3gwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAQYwYQYDVR0fBFow"
                    + System.getProperty("line.separator")
                    + "WDBWoFSgUoZQaHR0cDovL2Nwa2ktY2F3ZWIuaHVhd2VpLmNvbS9jcGtpL3NlcnZs"
                    + System.getProperty("line.separator")
                    + "ZXQvY3JsRmlsZURvd24uY3JsP2NlcnR5cGU9MSYvcm9vdGNybC5jcmwwDQYJKoZI"
                    + System.getProperty("line.separator")
                    + "hvcNAQELBQADggIBADiSGXD75951e+NJGaKxtsPpys2PsoL4EYUEdalI23yUMIdr"
                    + System.getProperty("line.separator")
                    + "CEU0bV+oeICB/0SZt2DizQa2zNkKLCtlA2B9qyNsj47BgX3LALFL3FtpfLxcTr0C"
                    + System.getProperty("line.separator")
                    + "Ujhhyehu/JFORkKkieCeKdCbrVGjDs1a6WspldtTPfvdLwc50LEEAMoAWz81EvuN"
                    + System.getProperty("line.separator")
                    + "wTaQ8vbyO32cnfNmnrT74jhj+mSbZ6B5ECcMPVvcieOVlwHz5a7W5AAhHYNt5mph"
                    + System.getProperty("line.separator")
                    + "gsBToCPI6O6E0jqTcqBpw1gcheKu+jVkB/HPtz9YgRROTRv1DPhpiiLmtYoUn6iG"
                    + System.getProperty("line.separator")
                    + "mwGOT9GA84UcMZqWqJLtksqVJmRQleuH6qwnu7p7/nhITvE1+WL+28vCrvabmsmm"
                    + System.getProperty("line.separator")
                    + "Vfkms3cA7x8GguY08rC+BPVIbTRhVGg6w3EszYL1OuaO80TU/nc5RouxgyR9HT/T"
                    + System.getProperty("line.separator")
                    + "kFmhcyskcOVQwA37uVArD891iw0cO1Dl1HT1r6/0dEZQNBmCQlBj/RumfpcTUDrG"
                    + System.getProperty("line.separator")
                    + "bRFCKeO74qnNzlMhW4/iuZe/ZLcSyFrHvYawy/z+vmIvwtSrUAbKSuD+9qevCNC+"
                    + System.getProperty("line.separator")
                    + "wiVoaOQy5RyCxiTs08Za4tRNFpOUCqALv6kLk9xjdGrBk27llN2i5vzb1b4wTVYu"
                    + System.getProperty("line.separator")
                    + "XEf1vZss3Tjml9wH2jE1vOIxtiHqMtKnOVWLxDSr8v+ruO7UXu1EVfbeNyXS";

    private static final String TAG = "CertificateVerifier";

    /**
     * Created eagerly when the class loads, so getInstance hands back the same object without any
     * locking.
     */
    private static final CertificateVerifier CERTIFICATE_VERIFIER = new CertificateVerifier();

    /**
     * Reported by getCheckAttr until initialization succeeds. It is also the attribute recorded
     * when the built-in root is loaded as a fallback.
     */
    private static final String DEFAULT_ATTR = "Huawei APK Production";

    /**
     * After a successful initialize it holds one certificate under the alias "root". Its contents
     * become the PKIX trust anchors in verifyCertificateChain.
     */
    private KeyStore trustStore = null;

    /**
     * Volatile, so a successful initialize on one thread is seen by verifications on other
     * threads. The code shown only ever sets it to true.
     */
    private volatile boolean isInitialized = false;

    /**
     * Written at the start of initialize, before the certificate is parsed.
     */
    private String checkAttr = "";

    public static CertificateVerifier getInstance() {
        return CERTIFICATE_VERIFIER;
    }

    /**
     * Because of the isInitialized check, a value recorded by an initialize call that failed
     * during parsing is not reported.
     */
    public String getCheckAttr() {
        return this.isInitialized ? this.checkAttr : DEFAULT_ATTR;
    }

    /**
     * initialize the trusted root keyStore with a base64 encoded root certificate
     */
    public void initialize(String cerWithBase64, String defaultUoType) {
        // Null or empty input leaves the attribute, keystore and flag exactly as they were.
        if (TextUtils.isEmpty(cerWithBase64) || TextUtils.isEmpty(defaultUoType)) {
            QGLog.e(TAG, " initialize error: cerWithBase64 or defaultUoType is empty");
            return;
        }
        this.checkAttr = defaultUoType;
        // Base64.DEFAULT decoding skips the line separators joined into the built-in constant.
        // load(null, null) creates an empty keystore, and that must happen before
        // setCertificateEntry, or it throws KeyStoreException. The flag is set only after the root
        // has been stored.
        try {
            // convert buf to X509Certificate
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // convert byte array to InputStream
            ByteArrayInputStream certificateInputStream = new ByteArrayInputStream(Base64.decode(cerWithBase64, Base64.DEFAULT));
            // generate Certificate
            Certificate rootCert = certificateFactory.generateCertificate(certificateInputStream);
            // get a keystore of the default type
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load the keyStore
            trustStore.load(null, null);
            // add certification to trusted root keyStore
            trustStore.setCertificateEntry("root", rootCert);
            // set init success
            isInitialized = true;
        } catch (CertificateException ce) {
            // Each failure is logged and swallowed without rethrowing, so callers find out about
            // failure only through isInitialized or getCheckAttr.
            QGLog.e(TAG, " CertificateException: " + ce.getMessage());
        } catch (NoSuchAlgorithmException nse) {
            QGLog.e(TAG, " NoSuchAlgorithmException: " + nse.getMessage());
        } catch (KeyStoreException kse) {
            QGLog.e(TAG, " KeyStoreException: " + kse.getMessage());
        } catch (IOException ioe) {
            QGLog.e(TAG, " IOException: " + ioe.getMessage());
        } catch (Exception exception) {
            QGLog.e(TAG, " Exception: " + exception.getMessage());
        }
    }

    /**
     * verify a certificate chain against the trusted root keyStore
     *
     * @param certificateChain certificateChain
     */
    public boolean verifyCertificateChain(List<Certificate> certificateChain) {
        // Lazy fallback, so verification works without explicit setup. After it succeeds,
        // isInitialized is true and the built-in root stays in use until initialize is called
        // again.
        if (!isInitialized) {
            // use default root cert, if not initialized
            QGLog.w(TAG, " trustStore is not initialized, use default root CA");
            // Passing DEFAULT_ATTR means getCheckAttr then reports the default attribute as well.
            initialize(DEFAULT_ROOT_CER, DEFAULT_ATTR);
            // If even the built-in root cannot be loaded, no validation is attempted.
            if (!isInitialized) {
                QGLog.e(TAG, " trustStore fail to initialize with default root CA");
                return false;
            }
        }
        // The chain becomes an X.509 CertPath in list order. PKIX expects the end-entity
        // certificate first, with each later certificate issuing the one before it, toward the
        // root. A null chain throws at size() and ends in the generic handler, which returns
        // false.
        try {
            // create CertificateFactory
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // copy the certificates of the chain
            List<Certificate> certificateList = new ArrayList<>(certificateChain.size());
            // Copies the certificates into a new list in their original order. Only this copy goes
            // to generateCertPath.
            for (Certificate certificate : certificateChain) {
                certificateList.add(certificate);
            }
            // generate CertPath from CertificateChain
            CertPath certificatePath = certificateFactory.generateCertPath(certificateList);
            // Create CertPathValidator object.
            CertPathValidator certPathValidator = CertPathValidator.getInstance("PKIX");
            // construction validation parameter
            PKIXParameters pkixParams = new PKIXParameters(trustStore);
            // disable CRL
            pkixParams.setRevocationEnabled(false);
            pkixParams.setDate(null);// use current time by default
            // An empty Collection CertStore adds no further certificates. Every intermediate
            // therefore has to be inside the given chain for the path to reach the root.
            CertStoreParameters collectionCertStoreParameters = new CollectionCertStoreParameters();
            CertStore certificateStore = CertStore.getInstance("Collection", collectionCertStoreParameters);
            pkixParams.addCertStore(certificateStore);
            // validate the path
            PKIXCertPathValidatorResult pkixCertPathValidatorResult =
                (PKIXCertPathValidatorResult)certPathValidator.validate(certificatePath, pkixParams);
            // The trust anchors in pkixParams come from trustStore, here the single "root" entry.
            // The anchor the validator used is checked against that set once more before success
            // is reported.
            if (!pkixParams.getTrustAnchors().contains(pkixCertPathValidatorResult.getTrustAnchor())) {
                QGLog.e(TAG, " anchor is not trusted");
                return false;
            }
            // Reached only when PKIX validation passed without an exception and the anchor check
            // above held.
            return true;
        } catch (CertPathValidatorException cpve) {
            // A chain that does not lead to the root, carries an invalid signature or has an
            // expired certificate, checked against the current time, surfaces here.
            QGLog.e(TAG, " CertPathValidatorException: " + cpve.getMessage());
        } catch (InvalidAlgorithmParameterException iape) {
            QGLog.e(TAG, " InvalidAlgorithmParameterException: " + iape.getMessage());
        } catch (CertificateException ce) {
            QGLog.e(TAG, " CertificateException: " + ce.getMessage());
        } catch (NoSuchAlgorithmException nse) {
            QGLog.e(TAG, " NoSuchAlgorithmException: " + nse.getMessage());
        } catch (KeyStoreException kse) {
            QGLog.e(TAG, " KeyStoreException: " + kse.getMessage());
        } catch (Exception exception) {
            QGLog.e(TAG, " verifyCertificateChain Exception: " + exception.getMessage());
        }
        // Reached only through one of the handlers above. Every exception is reduced to false,
        // with its message written to the log.
        return false;
    }
}
