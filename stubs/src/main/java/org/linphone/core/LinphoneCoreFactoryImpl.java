// Stand-in for the Linphone SIP library (old Java API, served nowhere).
package org.linphone.core;

import android.content.Context;

public class LinphoneCoreFactoryImpl extends LinphoneCoreFactory {
    @Override
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Object context) {
        return new LinphoneCoreImpl(listener, (Context) context);
    }

    @Override
    public LinphoneAuthInfo createAuthInfo(String username, String userId, String password, String ha1, String realm, String domain) {
        return new LinphoneAuthInfo(username, userId, password, ha1, realm, domain);
    }

    @Override
    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        return LinphoneAddress.parse(address);
    }

    @Override
    public ErrorInfo createErrorInfo() {
        return new ErrorInfo();
    }
}
