package com.alroto.android.model;

/**
 * One typed key/value of a Message, for example Type "Image", Key "landscape" and an image URL as
 * Value.
 */
public class MessageProperties {
    private String Type;
    private String Key;
    private String Value;

    public String getType() {
        return Type;
    }

    public String getKey() {
        return Key;
    }

    public String getValue() {
        return Value;
    }

    @Override
    public String toString() {
        return "MessageProperties{" +
                "Type='" + Type + '\'' +
                ", Key='" + Key + '\'' +
                ", Value='" + Value + '\'' +
                '}';
    }
}
