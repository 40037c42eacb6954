package com.alroto.android.model.dto;

import android.net.Uri;

/**
 * What a deep link asked for: the content, what to do with it ("detail", "play" or "chromecast"),
 * the intent action and the referrer, with the link itself.
 */
public class DeepLinkDTO {
    private Uri uri;
    private int contentId;
    private String contentType;
    private String deepLinkValue;
    private String intentAction;
    private String referrer;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }

    public void setDeepLinkValue(String deepLinkValue) {
        this.deepLinkValue = deepLinkValue;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public void setIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
