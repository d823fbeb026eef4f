// Stand-in for the QuickSDK host's channel pay adapter interface.
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/**
 * Channel pay adapter the host calls.
 */
public interface IPayAdapter {
    void pay(Activity activity, String orderID, String channelOrderID, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

    void charge(Activity activity, OrderInfo chargeInfo, GameRoleInfo gameRoleInfo);

    String getPayParams();
}
