package com.lormevio.d3.coresdk.android.adobepass.crypto;

import java.security.PrivateKey;

/**
 * Holds a private key, with a check on whether that key is valid.
 */
public interface IKeyInfo {

	public PrivateKey getPrivateKey();
	
	/**
	 * Check to see if the Key is valid
	 */
	public boolean isValid();
}
