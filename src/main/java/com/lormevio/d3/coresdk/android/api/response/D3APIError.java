/*
 * An exception that carries server error details; getMessage returns errorMessage, so it is null
 * until that field is set.
 */
package com.lormevio.d3.coresdk.android.api.response;

public class D3APIError extends Exception {
   public static final String PLAYBACK_LIMIT_REACHED_CODE = "ConcurrentPlaybackLimitReached";

   public int scenarioCode;
   public String httpCode;
   public String errorCode;
   public String errorMessage;
   public String uuid;

   @Override
   public String getMessage() {
      return errorMessage;
   }

}
