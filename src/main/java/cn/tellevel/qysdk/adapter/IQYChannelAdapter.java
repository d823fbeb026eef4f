/*
 * Declares the account and payment entry points, each taking the current Activity: init
 * completion, login, logout, exit, pay, role update and account switch. DefIQYChannelAdapter
 * implements them with dialogs.
 */
package cn.tellevel.qysdk.adapter;

import android.app.Activity;

import cn.tellevel.qysdk.bean.GameRoleBean;
import cn.tellevel.qysdk.bean.OrderBean;

public interface IQYChannelAdapter {

    void initSuccess(Activity activity);

    void login(Activity activity);

    void loginOut(Activity activity);

    void exit(Activity activity);

    void pay(Activity activity, OrderBean orderBean, GameRoleBean gameRoleBean);

    void updateGameRole(Activity activity, GameRoleBean gameRoleBean);

    void setSwitchUser(Activity activity);
}
