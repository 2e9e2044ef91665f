// Stand-in for the Easemob customer-service SDK's Callback (not served by any registry; a chat service).
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
