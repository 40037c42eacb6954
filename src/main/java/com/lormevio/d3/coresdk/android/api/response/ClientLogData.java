/*
 * Value object for one client log entry. The no-argument constructor stamps the creation time in
 * UTC. The full constructor chains to it and then sets the other fields. Setters can change every
 * field later, except createDate.
 */
package com.lormevio.d3.coresdk.android.api.response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One entry for the client log server. The creation time is taken when the entry is built.
 */
public class ClientLogData {

    /**
     * Pairs each category name sent to the server with a level; higher levels are more severe.
     */
    public enum MessageCategory {
        /**
         * Levels go up by 100, from Verbose 100 to Error 500. A threshold check such as getLevel()
         * >= Warn.getLevel() therefore keeps only Warn and Error.
         */
        Verbose("Verbose", 100),
        Debug("Debug", 200),
        Info("Info", 300),
        Warn("Warn", 400),
        Error("Error", 500);

        /**
         * value is the category text sent to the server; here it matches the constant's name.
         */
        String value;
        int level;

        MessageCategory(String value, int level) {
            this.value = value;
            this.level = level;
        }

        public String getValue() {
            return this.value;
        }

        public int getLevel() {
            return this.level;
        }
    }

    /**
     * createDate has no setter, so it keeps the time the object was built.
     */
    private String createDate;
    private String deviceId;
    private String message;
    private MessageCategory messageCategory;
    private String sourceName;
    private String sourceVersion;

    public ClientLogData() {
        // Same pattern as the API's other dates, in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The pattern carries no zone, so without UTC the device's zone would be used. For
        // example, 14:05 on a UTC+2 device is written here as 12:05.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A new formatter is made for each entry because SimpleDateFormat is not thread-safe and
        // so must not be shared.
        this.createDate = format.format(new Date());
    }

    public ClientLogData(String deviceId, String message, MessageCategory messageCategory,
                         String sourceName, String sourceVersion) {
        // this() runs first, so the full constructor also stamps the creation time.
        this();
        this.deviceId = deviceId;
        this.message = message;
        this.messageCategory = messageCategory;
        this.sourceName = sourceName;
        this.sourceVersion = sourceVersion;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MessageCategory getMessageCategory() {
        return messageCategory;
    }

    public void setMessageCategory(MessageCategory messageCategory) {
        this.messageCategory = messageCategory;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceVersion() {
        return sourceVersion;
    }

    public void setSourceVersion(String sourceVersion) {
        this.sourceVersion = sourceVersion;
    }
}
