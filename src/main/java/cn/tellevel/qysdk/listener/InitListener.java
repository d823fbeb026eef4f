package cn.tellevel.qysdk.listener;

/**
 * 初始化回调
 */
public interface InitListener {
    /**
     * 初始化成功
     */
    public void onSuccess();

    /**
     * 初始化失败
     * @param msg
     */
    public void onFailed(String msg);
}
