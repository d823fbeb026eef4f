package cn.tellevel.qysdk.listener;

/**
 * 游戏角色创建回调接口
 */
public interface GameRoleListener {
    /**
     * 游戏角色提交成功
     */
    public void onSuccess();

    /**
     * 游戏角色提交失败
     * @param msg 提交失败信息
     */
    public void onFailed(String msg);
}
