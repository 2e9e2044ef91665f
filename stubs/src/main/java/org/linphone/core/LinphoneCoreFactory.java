// Stand-in for the Linphone SIP library (old Java API, served nowhere): creates cores, addresses, credentials; LinphoneCoreFactoryImpl does the work.
package org.linphone.core;

public abstract class LinphoneCoreFactory {
    private static LinphoneCoreFactory instance;

    public static synchronized LinphoneCoreFactory instance() {
        if (instance == null) {
            instance = new LinphoneCoreFactoryImpl();
        }
        return instance;
    }

    /** context is the Android Context the core uses for audio routing. */
    public abstract LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Object context);

    public abstract LinphoneAuthInfo createAuthInfo(String username, String userId, String password, String ha1, String realm, String domain);

    public abstract LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException;

    public abstract ErrorInfo createErrorInfo();
}
