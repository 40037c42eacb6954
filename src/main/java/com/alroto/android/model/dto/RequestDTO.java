package com.alroto.android.model.dto;

/**
 * One call for HttpUtil.callServices: the full URL, the request type (10 GET, 11 DELETE, 12 PUT,
 * 13 POST) and the Authorization value, which is null for calls that send none.
 */
public class RequestDTO {
    private int requestType;
    private String url;
    private String token;

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
