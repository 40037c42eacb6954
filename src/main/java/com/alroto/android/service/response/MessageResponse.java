/*
 * Carries the list of messages parsed from a messages response; the list stays null until set, and
 * toString prints it inside braces.
 */
package com.alroto.android.service.response;

import com.alroto.android.model.MessageOuter;

import java.util.List;

public class MessageResponse extends BaseResponse {


    private List<MessageOuter> messages;

    public List<MessageOuter> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageOuter> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "MessageResponse{" +
                "messages=" + messages +
                "}";
    }


}
