package cn.tellevel.qysdk.listener;

/**
 * 切换账户回调,同登录回调
 */
public interface SwitchAccountListener extends LoginListener {

}
