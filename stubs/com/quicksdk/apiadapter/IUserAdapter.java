// Stand-in for the QuickSDK host's channel user adapter interface: login, logout and role.
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

/**
 * Channel user adapter the host calls.
 */
public interface IUserAdapter {
    void login(Activity activity);

    void logout(Activity activity);

    void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole);

    UserInfo getUserInfo(Activity activity);
}
