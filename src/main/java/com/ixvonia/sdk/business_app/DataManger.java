/*
 * Holds the app's session state in one lazily created shared instance: access token, language,
 * user info, login flag, register country and terminal activation data. Setting the access token
 * or language also pushes the new value into the Client singleton, so callers should change those
 * two only through these setters. All other fields are plain get/set storage with no side effects.
 */
package com.ixvonia.sdk.business_app;

import com.ixvonia.sdk.business_app.appmodol.TerminalActivationVo;
import com.ixvonia.sdk.business_app.appmodol.UserInfo;

public class DataManger {

    /**
     * volatile is required for the double-checked locking below. Without it, another thread could
     * see a non-null reference to an object whose constructor has not finished.
     */
    private volatile static DataManger singleton;

    /**
     * A private constructor means getInstance is the only way to get the object.
     */
    private DataManger (){}

    /**
     * The first null check skips locking once the instance exists. The second, inside the lock,
     * stops two threads that both passed the first check from each creating an instance.
     */
    public static DataManger getInstance() {
        if (singleton == null) {
            synchronized (DataManger.class) {
                if (singleton == null) {
                    singleton = new DataManger();
                }
            }
        }
        return singleton;
    }

    private String accessToken;

    /**
     * The field is stored first and then forwarded to Client, so getAccessToken and Client agree
     * only when the token changes through this method.
     */
    public void setAccessToken(String token){
        accessToken = token;

         Client.getInstance().updateAccessToken(token);

    }

    /**
     * Like setAccessToken, this updates the local field and then forwards the value to Client.
     */
    public void setLangType(String langType){
         this.langType = langType;

         Client.getInstance().updateLangType(langType);

    }

    private String langType;
    private UserInfo userInfo;
    private boolean isLogin;

    public String getRegisterCountry() {
        return registerCountry;
    }

    public void setRegisterCountry(String registerCountry) {
        this.registerCountry = registerCountry;
    }

    private String registerCountry;

    private TerminalActivationVo terminalActivationVo;

    public String getAccessToken(){
        return accessToken;
    }

    public String getLangType(){
        return langType;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * The login flag is independent of the token: setting or clearing the token does not change
     * isLogin.
     */
    public void setLogin(boolean login) {
        isLogin = login;
    }

    public TerminalActivationVo getTerminalActivationVo() {
        return terminalActivationVo;
    }

    public void setTerminalActivationVo(TerminalActivationVo terminalActivationVo) {
        this.terminalActivationVo = terminalActivationVo;
    }
}
