package cn.tellevel.qysdk.listener;

/***
 * 注销回调
 */
public interface LogoutListener {
    /**
     * 注销成功
     */
    public void onSuccess();

    /**
     * 注销失败
     * @param msg
     */
    public void onFailed(String msg);
}
