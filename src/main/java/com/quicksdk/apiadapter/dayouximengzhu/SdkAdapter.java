/*
 * Connects the SDK lifecycle to the channel SDK. init registers one listener per channel event and
 * then starts the channel SDK, and exit asks the channel SDK to close. The listeners send login,
 * logout and account-switch results to UserAdapter and pay results to PayAdapter. Init and exit
 * results come back into this class, which passes them to the init and exit notifiers when those
 * are registered. printThrowableInfo is shared by all three adapters to log stack traces.
 */
package com.quicksdk.apiadapter.dayouximengzhu;

import android.app.Activity;
import android.util.Log;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.bean.UserBean;
import cn.tellevel.qysdk.listener.ExitListener;
import cn.tellevel.qysdk.listener.GameRoleListener;
import cn.tellevel.qysdk.listener.InitListener;
import cn.tellevel.qysdk.listener.LoginListener;
import cn.tellevel.qysdk.listener.LogoutListener;
import cn.tellevel.qysdk.listener.PayListener;
import cn.tellevel.qysdk.listener.SwitchAccountListener;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * sdk interface adaptation, initialized by init method, also adapts the exit method to close app
 */
public class SdkAdapter implements ISdkAdapter{
/**
 * Uses ActivityAdapter's tag, so every adapter logs under one tag.
 */
private static String TAG = ActivityAdapter.TAG;
	
	/**
	 * Nothing assigns this after construction, so isShowExitDialog always returns true.
	 */
	private boolean channelHasExitDialog = true;
	
	/**
	 * registers the channel SDK listeners and initializes the SDK
	 * @param activity
	 */
	@Override
	public void init(final Activity activity) {
		Log.d(TAG, "init");
		try {
			QuYouSdk quYouSdk = QuYouSdk.getInstance();
			// Every listener is registered before quYouSdk.init runs at the end of this block, so
			// callbacks the channel SDK sends from init onward find a handler.
			quYouSdk.setInitListener(new InitListener() {
				@Override
				public void onSuccess() {
					SdkAdapter.this.initSuccessed();
				}
				
				@Override
				public void onFailed(String message) {
					SdkAdapter.this.initFailed(message);
				}
			});
			quYouSdk.setLoginListener(new LoginListener() {
				@Override
				public void onSuccess(UserBean user) {
					// The token is logged only as null or hidden, while uid and user name are
					// logged in full; all three go to UserAdapter for server verification.
					String uid = user.getuID();
					String userName = user.getUserName();
					String token = user.getToken();
					Log.d(TAG, "uid == " + uid);
					Log.d(TAG, "userName == " + userName);
					Log.d(TAG, "token == " + (token == null ? "null" : "<hidden>"));
					UserAdapter.getInstance().loginSuccessed(activity, uid, userName, token);
				}
				
				@Override
				public void onCancel() {
					UserAdapter.getInstance().loginCanceled();
				}
				
				@Override
				public void onFailed(String message) {
					UserAdapter.getInstance().loginFailed(message);
				}
			});
			quYouSdk.setLogoutListener(new LogoutListener() {
				@Override
				public void onSuccess() {
					UserAdapter.getInstance().logoutSuccessed();
				}
				
				@Override
				public void onFailed(String message) {
					UserAdapter.getInstance().logoutFailed(message);
				}
			});
			// A successful switch is routed to logoutSuccessed, which clears the stored user and
			// fires the logout notifier; the UserBean passed in is not used.
			quYouSdk.setSwitchAccountListener(new SwitchAccountListener() {
				@Override
				public void onSuccess(UserBean user) {
					UserAdapter.getInstance().logoutSuccessed();
				}
				
				@Override
				public void onCancel() {
					UserAdapter.getInstance().switchAccountCanceled();
				}
				
				@Override
				public void onFailed(String message) {
					UserAdapter.getInstance().switchAccountFailed(message);
				}
			});
			// The pay callbacks ignore the IDs the channel passes, and PayAdapter reports on the
			// order it stored in pay.
			final PayAdapter payAdapter = PayAdapter.getInstance();
			quYouSdk.setPayListener(new PayListener() {
				@Override
				public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
					payAdapter.paySuccessed();
				}
				
				@Override
				public void onCancel(String cpOrderID) {
					payAdapter.payCanceled();
				}
				
				@Override
				public void onFailed(String cpOrderID, String message) {
					payAdapter.payFailed(message);
				}
			});
			quYouSdk.setExitListener(new ExitListener() {
				@Override
				public void onSuccess() {
					SdkAdapter.this.exitSuccessed();
				}
				
				@Override
				public void onFailed(String message) {
					SdkAdapter.this.exitFailed(message);
				}
			});
			// Results of role submission are only logged and never reach a notifier.
			quYouSdk.setGameRoleListener(new GameRoleListener() {
				@Override
				public void onSuccess() {
					Log.d(TAG, "GameRole onSuccess");
				}
				
				@Override
				public void onFailed(String message) {
					Log.d(TAG, "GameRole onFailed");
				}
			});
			quYouSdk.init(activity);
		} catch (Exception e) {
			// An exception from registering listeners or from init is reported under the init node
			// and sent to the init notifier as a failure.
			ExCollector.reportError(e, ExNode.INIT);
			initFailed(e);
		}
	}
	
	/**
	 * exit logic, called when exit App
	 * @param activity
	 */
	@Override
	public void exit(final Activity activity) {
		Log.d(TAG, "exit");
		try {
			// The outcome arrives through the ExitListener registered in init, which calls
			// exitSuccessed or exitFailed(String).
			QuYouSdk.getInstance().exit(activity);
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.EXIT);
			exitFailed(e);
		}
	}
	
	/**
	 * whether the channel has its own exit confirmation dialog
	 * @return true if there is, otherwise false
	 */
	@Override
	public boolean isShowExitDialog() {
		return channelHasExitDialog;
	}
	
	/**
	 * get the channel sub version
	 * @return the sub version
	 */
	@Override
	public String getSdkSubVersion() {
		return "5";
	}
	
	/**
	 * get channel's sdk version
	 * @return channel's sdk version
	 */
	@Override
	public String getChannelSdkVersion() {
		return "4.2.3";
	}
	
	/**
	 * checks for updates, not implemented for this channel
	 * @param activity
	 */
	@Override
	public void checkUpdate(Activity activity) {
		
	}
	
	public void initSuccessed(){
		Log.d(TAG, "init successed");
		if(QuickSDK.getInstance().getInitNotifier() != null){
			QuickSDK.getInstance().getInitNotifier().onSuccess();
		}
	}
	
	/**
	 * The Throwable overloads log the stack trace and pass the exception message; the String
	 * overloads pass the detail with null turned into an empty string. Both pass an empty second
	 * argument.
	 */
	public void initFailed(Throwable e){
		Log.e(TAG, "init failed");
		printThrowableInfo(e);
		if(QuickSDK.getInstance().getInitNotifier() != null){
			QuickSDK.getInstance().getInitNotifier().onFailed(e.getMessage(), "");
		}
	}
	
	public void initFailed(String detail){
		Log.e(TAG, "init failed:" + detail);
		if(QuickSDK.getInstance().getInitNotifier() != null){
			QuickSDK.getInstance().getInitNotifier().onFailed(detail == null ? "" : detail, "");
		}
	}
	
	/**
	 * Forwards a completed channel exit to the exit notifier, if one is registered.
	 */
	public void exitSuccessed(){
		Log.d(TAG, "exit successed");
		if(QuickSDK.getInstance().getExitNotifier() != null){
			QuickSDK.getInstance().getExitNotifier().onSuccess();
		}
	}
	
	public void exitFailed(Throwable e){
		Log.e(TAG, "exit failed");
		printThrowableInfo(e);
		if(QuickSDK.getInstance().getExitNotifier() != null){
			QuickSDK.getInstance().getExitNotifier().onFailed(e.getMessage(), "");
		}
	}
	
	public void exitFailed(String detail){
		Log.e(TAG, "exit failed :" + detail);
		if(QuickSDK.getInstance().getExitNotifier() != null){
			QuickSDK.getInstance().getExitNotifier().onFailed( detail == null?"":detail, "");
		}
	}
	
	/**
	 * Prints the stack trace into a StringWriter so that it is logged as one error entry between
	 * begin and end markers.
	 */
	public static void printThrowableInfo(Throwable e){
		Log.e(TAG,"====printThrowableInfo begin====");
		StringWriter writer = new StringWriter();
		PrintWriter pWriter = new PrintWriter(writer);
		e.printStackTrace(pWriter);
		Log.e(TAG,writer.toString());
		Log.e(TAG,"====printThrowableInfo end====");
	}
	
	/**
	 * Holder idiom: the instance is created when getInstance first loads this class, and class
	 * initialization guarantees it is built once.
	 */
	private static class AdapterHolder{
		private static SdkAdapter adapter = new SdkAdapter();
	}
	
	public static SdkAdapter getInstance(){
		return AdapterHolder.adapter;
	}

}
