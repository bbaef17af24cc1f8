/*
 * Stand-in for the MiPush SDK's logger interface (the SDK is not served by any registry).
 * Only the members the app calls.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
