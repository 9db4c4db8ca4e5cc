// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMTextMessageBody (its native SDK can't load here): a text body.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    /** The SDK's form, txt:"text", which the app cuts down to the text. */
    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
