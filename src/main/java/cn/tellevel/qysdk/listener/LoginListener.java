package cn.tellevel.qysdk.listener;

import cn.tellevel.qysdk.bean.UserBean;

/**
 * 登录回调
 */
public interface LoginListener {
    /**
     * 登录成功
     * @param user 用户信息
     */
    public void onSuccess(UserBean user);

    /**
     * 登录取消
     */
    public void onCancel();

    /**
     * 登录失败
     * @param msg 返回消息
     */
    public void onFailed(String msg);
}
