package com.lormevio.d3.coresdk.android.adobepass.crypto;

/**
 * Holds the credential the Adobe Pass requests are signed with.
 */
public class SignatureGenerator {

    private SigningCredential signingCredential;

    public SignatureGenerator(SigningCredential signingCredential) {
        this.signingCredential = signingCredential;
    }
}
