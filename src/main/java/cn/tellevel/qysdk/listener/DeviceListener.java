package cn.tellevel.qysdk.listener;

/**
 * 获取设备id回调
 */
public interface DeviceListener {
    /**
     * 成功获取到设备id
     * @param deviceId 返回设备id
     */
    public void onSuccess(String deviceId);

    /**
     * 获取设备id失败
     * @param e 异常
     * @param msg 异常信息
     */
    public void onFailed(Exception e,String msg);
}
