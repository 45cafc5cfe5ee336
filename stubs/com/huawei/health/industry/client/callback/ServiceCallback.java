/*
 * Stand-in for the Huawei health industry client's result callback (the client is not served by any registry).
 */
package com.huawei.health.industry.client.callback;

public interface ServiceCallback {
    /** statusCode 0 is success; data is the JSON answer, or a message on failure. */
    void onResult(int statusCode, String data);
}
