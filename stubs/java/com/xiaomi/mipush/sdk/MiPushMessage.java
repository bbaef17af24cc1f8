/*
 * Stand-in for the MiPush SDK's message (the SDK is not served by any registry).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private String content;
    private boolean notified;

    public MiPushMessage(String content, boolean notified) {
        this.content = content;
        this.notified = notified;
    }

    public String getContent() {
        return content;
    }

    /** true when the message was shown in the notification bar (and tapped there). */
    public boolean isNotified() {
        return notified;
    }
}
