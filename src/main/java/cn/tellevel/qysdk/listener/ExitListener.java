package cn.tellevel.qysdk.listener;

/**
 * 退出回调
 */
public interface ExitListener {
    /**
     * 游戏确认退出回调
     */
    public void onSuccess();

    /**
     * 继续游戏回调
     * @param msg
     */
    public void onFailed(String msg);
}
