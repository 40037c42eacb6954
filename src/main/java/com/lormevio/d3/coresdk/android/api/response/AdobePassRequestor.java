package com.lormevio.d3.coresdk.android.api.response;

/**
 * Class AdobePassRequestor models the object response received when a request through the proxy server is made to retrieve
 * the Adobe Requestor data.
 */
public class AdobePassRequestor {

   public String id;
   public String signature;

   /**
    * Fields start as empty strings rather than null.
    */
   public AdobePassRequestor() {
      this("", "");
   }
   public AdobePassRequestor(final String id_, final String signature_) {
      id = id_;
      signature = signature_;
   }

}
