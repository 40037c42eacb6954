/*
 * Stand-in for com.conviva.ConvivaContentInfo (Conviva video analytics), which no registry serves.
 */
package com.conviva;

import java.util.Map;

/**
 * What a monitoring session is about.
 */
public class ConvivaContentInfo {

    public String assetName;
    public Map<String, String> tags;
    public String defaultReportingCdnName;
    public String streamUrl;
    public String viewerId;
    public String playerName;
    public boolean isLive;

    public ConvivaContentInfo(String assetName, Map<String, String> tags) {
        this.assetName = assetName;
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "ConvivaContentInfo{assetName=" + assetName + ", tags=" + tags + ", cdn=" + defaultReportingCdnName
                + ", streamUrl=" + streamUrl + ", viewerId=" + viewerId + ", playerName=" + playerName
                + ", isLive=" + isLive + "}";
    }
}
