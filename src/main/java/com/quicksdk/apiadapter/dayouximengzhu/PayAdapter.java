/*
 * Turns a pay request into the channel SDK's role and order beans and starts the channel payment,
 * then relays the channel's outcome to the registered pay notifier. pay stores the order ID and
 * order in fields of the single shared instance. The success, cancel and failure methods read
 * those fields when the pay listener registered in SdkAdapter.init calls them later, so they
 * always report on the most recent order passed to pay. Without a registered pay notifier, each of
 * them only logs.
 */
package com.quicksdk.apiadapter.dayouximengzhu;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.bean.GameRoleBean;
import cn.tellevel.qysdk.bean.OrderBean;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.utility.AppConfig;

import java.math.BigDecimal;

/**
 * pay adapter, processing payment logic
 */
public class PayAdapter implements IPayAdapter {
	/**
	 * Last order accepted by pay, read by getOrderId, getGoodsDes and the result methods; null
	 * until pay first receives a non-null order.
	 */
	private OrderInfo orderInfo;
	/**
	 * Order ID from the last accepted pay call; getOrderId falls back to the game's own order ID
	 * when this is null or empty.
	 */
	private String orderID;
	
	private String tag = ActivityAdapter.TAG;
	
	/**
	 * called to pay an order through the channel SDK
	 * @param activity The activity calls the pay method
	 * @param orderID The order ID produced by QuickSDK server
	 * @param channelOrderID The order ID produced by the channel's server
	 * @param orderInfo Order information
	 * @param gameRoleInfo Game Role information
	 */
	@Override
	public void pay(Activity activity, final String orderID,
			final String channelOrderID, final OrderInfo orderInfo,
			GameRoleInfo gameRoleInfo) {
		Log.d(tag, "pay");
		// A missing order is rejected before any field changes, so the previous order stays
		// stored; payFailed(String) copes with a still-null field by reporting an empty game order
		// ID.
		if(orderInfo == null){
			Log.e(tag, "pay orderInfo is null error, return");
			payFailed("没有订单信息");
			return;
		}
		this.orderID = orderID;
		this.orderInfo = orderInfo;
		
		try {
			// The role is handed to CheckGameRoleInfo first, and the bean fields below are read
			// back from its getters, except the create time, which comes straight from
			// gameRoleInfo.
			CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
			
			/**
			 * Game Role information passed to the channel SDK
			 */
			
			GameRoleBean roleBean = new GameRoleBean();
			roleBean.setServerID(CheckGameRoleInfo.getServerID());
			roleBean.setServerName(CheckGameRoleInfo.getServerName());
			roleBean.setGameRoleName(CheckGameRoleInfo.getGameRoleName());
			roleBean.setGameRoleID(CheckGameRoleInfo.getGameRoleID());
			roleBean.setLevel(CheckGameRoleInfo.getGameRoleLevel());
			roleBean.setVipLevel(CheckGameRoleInfo.getVipLevel());
			roleBean.setGameBalance(CheckGameRoleInfo.getGameBalance());
			roleBean.setPartyName(CheckGameRoleInfo.getPartyName());
			roleBean.setRoleCreateTime(gameRoleInfo.getRoleCreateTime());
			
			Log.d(tag,"123123 " + CheckGameRoleInfo.getServerID());
			Log.d(tag,"123123 " + CheckGameRoleInfo.getServerName());
			Log.d(tag,"123123 " + CheckGameRoleInfo.getGameRoleName());
			Log.d(tag,"123123 " + CheckGameRoleInfo.getGameRoleID());
			Log.d(tag,"123123 " + CheckGameRoleInfo.getGameRoleLevel());
			Log.d(tag,"123123 " + CheckGameRoleInfo.getGameBalance());
			Log.d(tag,"123123 " + CheckGameRoleInfo.getPartyName());
			Log.d(tag,"123123 " + gameRoleInfo.getRoleCreateTime());
			
			/**
			 * Order information passed to the channel SDK
			 */
			OrderBean payInfo = new OrderBean();
			payInfo.setGoodsDesc(orderInfo.getGoodsDesc());
			// The same ID from getOrderId fills both the game order ID and the extras parameters.
			payInfo.setGameOrderId(getOrderId());
			payInfo.setGoodsName(orderInfo.getGoodsName());
			payInfo.setGoodsCount(orderInfo.getCount());
			// BigDecimal.valueOf accepts a long or a double; for a double it goes through
			// Double.toString, so 0.1 stays 0.1 rather than a long binary expansion.
			BigDecimal amount = BigDecimal.valueOf(orderInfo.getAmount());
			Log.d(tag, "BigDecimal " + amount);
			payInfo.setAmount(amount);
			payInfo.setGoodsID(orderInfo.getGoodsID());
			payInfo.setExtrasParams(getOrderId());
			
			Log.d(tag,"234234 " + orderInfo.getGoodsDesc());
			Log.d(tag,"234234 " + getOrderId());
			Log.d(tag,"234234 " + orderInfo.getGoodsName());
			Log.d(tag,"234234 " + orderInfo.getCount());
			Log.d(tag,"234234 " + orderInfo.getAmount());
			Log.d(tag,"234234 " + orderInfo.getGoodsID());
			
			// This only starts the payment; the outcome arrives later through the PayListener set
			// in SdkAdapter.init.
			QuYouSdk.getInstance().pay(activity, payInfo, roleBean);
		} catch (Exception e) {
			// Any exception while building the beans or starting payment is reported under the pay
			// node and turned into a failure callback.
			ExCollector.reportError(e, ExNode.PAY);
			payFailed(e);
		}
	}
	
	/**
	 * Recharge interface, not implemented for this channel
	 * @param activity The activity calls the pay method
	 * @param chargeInfo The order information
	 * @param gameRoleInfo Game Role information
	 */
	@Override
	public void charge(Activity activity, OrderInfo chargeInfo,
			GameRoleInfo gameRoleInfo) {
		
	}
	
	/**
	 * Returns a custom field
	 * @return always null
	 */
	@Override
	public String getPayParams() {
		return null;
	}
	
	/**
	 * Prefixes the goods name with the count unless the count is 1: count 3 of "gem" gives "3gem",
	 * count 1 gives "gem".
	 */
	public String getGoodsDes() {
		return ((orderInfo.getCount() == 1 ? "" : orderInfo.getCount())
				+ orderInfo.getGoodsName());
	}
	
	public String getOrderId() {
		return TextUtils.isEmpty(orderID) ? orderInfo.getCpOrderID():orderID;
	}
	
	/**
	 * Joins a fixed callback base with the channel type and product code from AppConfig, separated
	 * by a slash.
	 */
	public String getCallbackURL() {
		StringBuilder callbackURL = new StringBuilder();
		callbackURL.append("http://callback.sdk.quicksdk.net/callback/")
		.append(AppConfig.getInstance().getChannelType())
		.append("/")
		.append(AppConfig.getInstance().getProductCode());
		return callbackURL.toString();
	}
	
	/**
	 * Reports the stored IDs and extras from the last pay call, not the IDs the channel listener
	 * received.
	 */
	public void paySuccessed(){
		Log.d(tag, "pay success");
		if(QuickSDK.getInstance().getPayNotifier() != null){
			QuickSDK.getInstance().getPayNotifier().onSuccess(orderID, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
		}
	}
	
	/**
	 * Logs the full stack trace and passes the exception message, with an empty third argument.
	 */
	public void payFailed(Throwable e){
		Log.e(tag, "pay failed");
		SdkAdapter.printThrowableInfo(e);
		if(QuickSDK.getInstance().getPayNotifier() != null){
			QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), e.getMessage(), "");
		}
	}
	
	public void payFailed(String detail){
		Log.e(tag, "pay failed: " + detail);
		if(QuickSDK.getInstance().getPayNotifier() != null){
			QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo == null ? "" : orderInfo.getCpOrderID(), detail == null ? "" : detail, "");
		}
	}
	
	public void payCanceled(){
		Log.d(tag, "pay canceled");
		if(QuickSDK.getInstance().getPayNotifier() != null){
			PayNotifier payNotifier = QuickSDK.getInstance().getPayNotifier();
			payNotifier.onCancel(orderInfo == null ? "" : orderInfo.getCpOrderID());
		}
	}
	
	private static class AdapterHolder{
		private static PayAdapter adapter = new PayAdapter();
	}
		
	public static PayAdapter getInstance(){
		return AdapterHolder.adapter;
	}
	
}
