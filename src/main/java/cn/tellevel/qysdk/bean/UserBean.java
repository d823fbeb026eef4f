/*
 * Holds the session fields that a login answer provides. HttpParameter.baseParameter reads uID and
 * token from the stored bean for every request, and sends "" for both while no bean is set.
 * userToken, channelToken and userName are not put into those maps.
 */
package cn.tellevel.qysdk.bean;

/**
 * 登录用户信息: the session the server answers on login.
 */
public class UserBean {
    private String token;
    private String userToken;
    private String channelToken;
    /**
     * Read and written through getuID and setuID, and sent as the uid parameter.
     */
    private String uID;
    private String userName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getuID() {
        return uID;
    }

    public void setuID(String uID) {
        this.uID = uID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Used in logs, so the tokens are left out.
     */
    @Override
    public String toString() {
        return "UserBean{" +
                "uID='" + uID + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
