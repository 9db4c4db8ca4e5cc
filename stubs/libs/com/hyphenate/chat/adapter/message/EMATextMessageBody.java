// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.adapter.message.EMATextMessageBody (its native SDK can't load here): a text body wrapper.
package com.hyphenate.chat.adapter.message;

public class EMATextMessageBody {
    private final String text;

    public EMATextMessageBody(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
