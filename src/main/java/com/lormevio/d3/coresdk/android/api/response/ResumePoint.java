/*
 * Holds one saved playback position: item IDs, offset in seconds, a completion flag and the time
 * it was last viewed.
 */
package com.lormevio.d3.coresdk.android.api.response;

import java.util.Date;

public class ResumePoint {
   protected static final String TAG = ResumePoint.class.getSimpleName();

   public String id;
   public String contentItemId;
   public String mediaItemId;
   public int resumePointSecs;
   public boolean isCompleted;
   public Date lastViewed;

}
