package cn.tellevel.qysdk.listener;

import cn.tellevel.qysdk.bean.GameRoleBean;

/**
 * 广告接口
 */
public interface AdsListener {
    /**
     * 支付回调
     * @param ordername
     */
    public void onPaySuccess(String ordername);

    /**
     * 支付失败回调
     * @param isCancel 是否取消操作：true 是，false 否
     * @param info 回调说明
     */
    public void onPayFailed(boolean isCancel,String info);

    /**
     * 角色登录回调
     */
    public void onLoginSuccess();

    /**
     * 角色注册成功回调
     */
    public void onRegisterSuccess();

    /**
     * 创建游戏角色回调
     * @param role
     */
    public void onCreateGameRole(GameRoleBean role);

    /**
     * 初始化完毕回调
     */
    public void onInit();

}
