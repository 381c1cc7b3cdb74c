package com.rensara.sdk.bean;

/**
 * Mutable record of the logged-in user, reached through EGLoginMgr and EGSDKImpl. The binding
 * screens set account, accountBound and emailBound on it in place after a successful bind.
 */
public class EGUserInfo {
    public String uid;
    public String longUid;
    public String token;
    public String account;
    public String thirdUid;
    public String thirdAccountType;
    public String thirdNickName;
    public int code;
    public boolean silent;
    public boolean isRegistEvent;
    public boolean emailBound;
    public boolean accountBound;
    public boolean visitor;

    /**
     * Reflects only accountBound; emailBound does not count.
     */
    public boolean isBindAcc() {
        return accountBound;
    }

    public boolean isVisitor() {
        return visitor;
    }

}
