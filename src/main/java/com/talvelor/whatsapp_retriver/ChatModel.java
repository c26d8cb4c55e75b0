/*
 * Holds one message text with its time string, both returned unchanged by the getters.
 */
package com.talvelor.whatsapp_retriver;

public class ChatModel {
    String message;
    String mtime;

    public ChatModel(String message, String mtime) {
        this.message = message;
        this.mtime = mtime;
    }

    public String getMessage() {
        return message;
    }

    public String getMtime() {
        return mtime;
    }
}
