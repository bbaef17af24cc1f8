/*
 * An empty class with no fields or methods.
 */
package com.xiaomi.d.aclient.lib.utils;

public class RequestQueueManagerVirtual {
}
