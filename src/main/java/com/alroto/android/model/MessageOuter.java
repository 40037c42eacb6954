/*
 * Holds one message envelope as plain mutable fields: an id, a status, a sender and a send time as
 * strings, a do-not-delete flag, a reset flag and the nested Message. There is no logic beyond
 * getters, setters and toString, so each value stays whatever the caller last set.
 */
package com.alroto.android.model;

public class MessageOuter {

    private boolean reset;
    /**
     * Fields start with capital letters, so the setters assign them without this. because their
     * lowercase parameter names differ in case.
     */
    private String Id;
    private boolean DoNotDelete;
    private String Status;
    private String From;
    private String SentTime;
    /**
     * The field shares its name with its type Message; in type positions the name still means the
     * class, elsewhere it means the field.
     */
    private Message Message;

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public boolean isDoNotDelete() {
        return DoNotDelete;
    }

    public void setDoNotDelete(boolean doNotDelete) {
        DoNotDelete = doNotDelete;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public String getSentTime() {
        return SentTime;
    }

    public void setSentTime(String sentTime) {
        SentTime = sentTime;
    }

    public Message getMessage() {
        return Message;
    }

    public void setMessage(Message message) {
        Message = message;
    }

    /**
     * Leaves the reset flag out of the printed text.
     */
    @Override
    public String toString() {
        return "MessageOuter{" +
                "Id='" + Id + '\'' +
                ", DoNotDelete=" + DoNotDelete +
                ", Status='" + Status + '\'' +
                ", From='" + From + '\'' +
                ", SentTime='" + SentTime + '\'' +
                ", Message=" + Message +
                '}';
    }
}
