package com.lormevio.d3.coresdk.android.adobepass.crypto;

import java.security.cert.Certificate;

public interface ICertificateInfo {

	/**
	 * Check to see if the certificate is valid
	 */
	public boolean isValid();

	public Certificate getCertificate();

	public Certificate[] getCertificateChain();

	/**
	 * Keystore type name for PKCS#12 files. Fields in an interface are implicitly public static
	 * final.
	 */
	public static String KEYSTORE_PKCS12 = "PKCS12"; // PKCS#12

}
