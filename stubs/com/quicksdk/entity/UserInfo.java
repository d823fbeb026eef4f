// Stand-in for the QuickSDK host's user entity: the adapter fills it from the channel login and the
// host's login check hands it to the login notifier.
package com.quicksdk.entity;

/**
 * A signed-in user.
 */
public class UserInfo {
    private String uid;
    private String userName;
    private String token;
    private String realName;
    private String age;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * The stand-in host's login check issues no channel token.
     */
    public String getChannelToken() {
        return null;
    }

    /**
     * The stand-in host's login check returns no extra data.
     */
    public String getExtra() {
        return null;
    }
}
