// Stand-in for the Easemob customer-service SDK's ChatClient (not served by any registry; a chat service):
// no server; accounts live in memory for the process. login of an unknown account fails with 204, a wrong
// password with 202, createAccount of an existing one with 203, empty names or passwords with 205.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class ChatClient {
    private static final int ERROR_AUTHENTICATION_FAILED = 202;
    private static final int ERROR_USER_ALREADY_EXIST = 203;
    private static final int ERROR_USER_NOT_FOUND = 204;
    private static final int ERROR_ILLEGAL_ARGUMENT = 205;
    private static final ChatClient INSTANCE = new ChatClient();

    private final Map<String, String> accounts = new HashMap<>();
    private final ChatManager chatManager = new ChatManager();
    private String currentUser;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    /** True when the options name an app key. */
    public boolean init(Context context, Options options) {
        return options != null && !TextUtils.isEmpty(options.getAppkey());
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    public void logout(boolean unbindToken, Callback callback) {
        synchronized (this) {
            currentUser = null;
        }
        callback.onSuccess();
    }

    public void createAccount(String username, String password, Callback callback) {
        int error = 0;
        synchronized (this) {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                error = ERROR_ILLEGAL_ARGUMENT;
            } else if (accounts.containsKey(username)) {
                error = ERROR_USER_ALREADY_EXIST;
            } else {
                accounts.put(username, password);
            }
        }
        finish(callback, error);
    }

    public void login(String username, String password, Callback callback) {
        int error = 0;
        synchronized (this) {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                error = ERROR_ILLEGAL_ARGUMENT;
            } else if (!accounts.containsKey(username)) {
                error = ERROR_USER_NOT_FOUND;
            } else if (!password.equals(accounts.get(username))) {
                error = ERROR_AUTHENTICATION_FAILED;
            } else {
                currentUser = username;
            }
        }
        finish(callback, error);
    }

    /**
     * Callbacks run on the caller's thread before login, createAccount or logout returns, unlike
     * the SDK, which answers later, after its server replies.
     */
    private static void finish(Callback callback, int error) {
        if (error == 0) {
            callback.onSuccess();
        } else {
            callback.onError(error, "error " + error);
        }
    }

    public static class ChatManager {
        /** No messages arrive without a server. */
        public int getUnreadMsgsCount() {
            return 0;
        }
    }

    public static class Options {
        private String appkey;
        private String tenantId;

        public String getAppkey() {
            return appkey;
        }

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public Options setTenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }
    }
}
