package com.alroto.android.model;

import java.util.List;

/**
 * Body of a MessageOuter: its type ("Popup" or "System") and its properties. Field names follow
 * the service's PascalCase JSON, as in MessageOuter.
 */
public class Message {
    private String Type;
    /**
     * Named like its element type; in type positions the name still means the class.
     */
    private List<MessageProperties> MessageProperties;

    public String getType() {
        return Type;
    }

    public List<MessageProperties> getMessageProperties() {
        return MessageProperties;
    }

    @Override
    public String toString() {
        return "Message{" +
                "Type='" + Type + '\'' +
                ", MessageProperties=" + MessageProperties +
                '}';
    }
}
