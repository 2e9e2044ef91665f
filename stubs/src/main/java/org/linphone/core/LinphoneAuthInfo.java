// Stand-in for the Linphone SIP library (old Java API, served nowhere): the credentials of a SIP account.
package org.linphone.core;

/**
 * Unlike the library's auth info, only user name and domain are readable here, and nothing is
 * settable.
 */
public class LinphoneAuthInfo {
    private final String username;
    private final String userId;
    private final String password;
    private final String ha1;
    private final String realm;
    private final String domain;

    LinphoneAuthInfo(String username, String userId, String password, String ha1, String realm, String domain) {
        this.username = username;
        this.userId = userId;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "LinphoneAuthInfo{" + username + "@" + domain + ", userId=" + userId + ", realm=" + realm
                + ", password set=" + (password != null || ha1 != null) + "}";
    }
}
