package com.alibaba.gov.android.api.account;

/**
 * Stand-in for the gov mobile framework's user information.
 */
public class UserInfo {

    private String userId;
    private String token;
    private int userType;
    private String psid;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getPsid() {
        return psid;
    }

    public void setPsid(String psid) {
        this.psid = psid;
    }
}
