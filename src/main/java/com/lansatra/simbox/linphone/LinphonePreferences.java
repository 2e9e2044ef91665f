package com.lansatra.simbox.linphone;

import com.lansatra.simbox.util.SipPhoneUtil;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

/**
 * SIP 账号（LinphoneCore 的 proxy config）的读取与删除。
 */
public class LinphonePreferences {
    private static LinphonePreferences instance;

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    private LinphoneProxyConfig[] getProxyConfigs() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        return lc == null ? new LinphoneProxyConfig[0] : lc.getProxyConfigList();
    }

    private LinphoneAddress getIdentity(int n) {
        try {
            return LinphoneCoreFactory.instance().createLinphoneAddress(getProxyConfigs()[n].getIdentity());
        } catch (LinphoneCoreException e) {
            return null;
        }
    }

    public int getAccountCount() {
        return getProxyConfigs().length;
    }

    public void setDefaultAccount(int n) {
        LinphoneProxyConfig[] configs = getProxyConfigs();
        if (n >= 0 && n < configs.length) {
            LinphoneManager.getLc().setDefaultProxyConfig(configs[n]);
        }
    }

    public String getAccountUsername(int n) {
        LinphoneAddress identity = getIdentity(n);
        return identity == null ? null : identity.getUserName();
    }

    public String getAccountDomain(int n) {
        LinphoneAddress identity = getIdentity(n);
        return identity == null ? null : identity.getDomain();
    }

    public void deleteAccount(int n) {
        SipPhoneUtil.deleteAccount(n);
    }
}
