package com.lormevio.d3.coresdk.android.adobepass.crypto;

import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * The private key and certificate chain read from a PKCS#12 file. The first key entry of the file
 * is used. A file that cannot be read leaves the credential invalid.
 */
public class SigningCredential implements ICertificateInfo, IKeyInfo {

    private static final String TAG = "SigningCredential";

    private PrivateKey privateKey;
    private Certificate[] certificateChain;

    public SigningCredential(InputStream pkcs12, String password) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PKCS12);
            keyStore.load(pkcs12, password.toCharArray());
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
                    certificateChain = keyStore.getCertificateChain(alias);
                    break;
                }
            }
        } catch (Exception e) {
            D3Log.e(TAG, "Unable to read the signing credential", e);
        } finally {
            try {
                pkcs12.close();
            } catch (Exception e) {
                // Ignore errors when closing
            }
        }
    }

    /**
     * Valid when a key and its certificate were read and the certificate is within its dates.
     */
    @Override
    public boolean isValid() {
        if (privateKey == null || getCertificate() == null) {
            return false;
        }
        if (getCertificate() instanceof X509Certificate) {
            try {
                ((X509Certificate) getCertificate()).checkValidity();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Certificate getCertificate() {
        return (certificateChain != null && certificateChain.length > 0) ? certificateChain[0] : null;
    }

    @Override
    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    @Override
    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
