/*
 * Handles login, logout, account switching and role submission for the channel SDK, and keeps the
 * current user. login and logout only start the channel flow; the listeners registered in
 * SdkAdapter.init later call the result methods here. A channel login is then checked by Connect
 * against the server, and the login notifier sees success only after that check. The single shared
 * instance holds the user across these steps, and getUserInfo returns it.
 */
package com.quicksdk.apiadapter.dayouximengzhu;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.bean.GameRoleBean;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;

/**
 * user adapter, handles logic
 */
public class UserAdapter implements IUserAdapter {
	
	/**
	 * Set as soon as the channel reports a login or switch; cleared on logout and when login
	 * verification fails or is cancelled.
	 */
	private UserInfo userInfo = null; // set on login success
	private String tag = ActivityAdapter.TAG;
	
	/**
	 * called from the login method
	 * @param activity 
	 */
	@Override
	public void login(final Activity activity) {
		Log.d(tag, "login");
		try {
			// The result comes later through the LoginListener set in SdkAdapter.init; only
			// exceptions thrown by this call are handled here.
			QuYouSdk.getInstance().login(activity);
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGIN);
			loginFailed(e);
		}
	}
	
	/**
	 * called when user triggers the logout operation
	 */
	@Override
	public void logout(Activity activity) {
		Log.d(tag, "logout");
		try {
			// The stored user is cleared only when the channel's LogoutListener reaches
			// logoutSuccessed, not by this call.
			QuYouSdk.getInstance().logout(activity);
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGOUT);
			logoutFailed(e);
		}
	}
	
	/**
	 * submits the game role information to the channel SDK
	 * @param activity
	 * @param roleInfo
	 * @param createrole true when the role was just created
	 */
	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo,
			boolean createrole) {
		Log.d(tag, "setGameRoleInfo");
		// The same role fields as in PayAdapter.pay are read through CheckGameRoleInfo, plus
		// party, gender, power, profession and friend-list fields read straight from roleInfo.
		// createrole is not used, so new and existing roles are sent the same way.
		CheckGameRoleInfo.setGameRoleInfo(roleInfo);
		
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
		roleBean.setRoleCreateTime(roleInfo.getRoleCreateTime());
		roleBean.setPartyId(roleInfo.getPartyId());
		roleBean.setGameRoleGender(roleInfo.getGameRoleGender());
		roleBean.setGameRolePower(roleInfo.getGameRolePower());
		roleBean.setPartyRoleId(roleInfo.getPartyRoleId());
		roleBean.setPartyRoleName(roleInfo.getPartyRoleName());
		roleBean.setProfessionId(roleInfo.getProfessionId());
		roleBean.setProfession(roleInfo.getProfession());
		roleBean.setFriendlist(roleInfo.getFriendlist());
		QuYouSdk.getInstance().setGameRole(activity, roleBean);
	}
	
	@Override
	public UserInfo getUserInfo(Activity activity){
		return userInfo;
	}
	
	public void loginSuccessed(Activity activity, String uid, String userName, String token){
		Log.d(tag, "login successed");
		// userInfo is set before server verification and cleared again if it fails or is
		// cancelled.
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		
		// The login notifier receives the verified server reply, not the channel's raw result; the
		// three callbacks below decide whether userInfo survives.
		Connect.getInstance().login(activity, userInfo, new LoginNotifier(){
			@Override
			public void onCancel() {
				userInfo = null;
				if(QuickSDK.getInstance().getLoginNotifier() != null){
					QuickSDK.getInstance().getLoginNotifier().onCancel();
				}
				
			}

			@Override
			public void onFailed(String message, String code) {
				userInfo = null;
				if(QuickSDK.getInstance().getLoginNotifier() != null){
					// The message gets a fixed prefix, and the code is joined to an empty string,
					// so a null code arrives as "null".
					QuickSDK.getInstance().getLoginNotifier().onFailed("登录失败:" + message , "" + code);
				}
				
			}
			@Override
			public void onSuccess(UserInfo loginInfo) {
				Log.d(tag, "arg0.getUID()=======" + loginInfo.getUID());
				Log.d(tag, "arg0.getUserName()=======" + loginInfo.getUserName());
				Log.d(tag, "arg0.getToken()=======" + (loginInfo.getToken() == null ? "null" : "<hidden>"));
				Log.d(tag, "arg0.getChannelToken()=======" + (loginInfo.getChannelToken() == null ? "null" : "<hidden>"));
				Log.d(tag, "arg0.getRealName()=======" + loginInfo.getRealName());
				Log.d(tag, "arg0.getAge()=======" + loginInfo.getAge());
				Log.d(tag, "arg0.getExtra()=======" + loginInfo.getExtra());
				
				// Derives channel flags from the server reply: a realName of "1" marks an adult,
				// and any other value, empty included, does not. An age of "17" gives 17, while an
				// empty age, "null" or a non-numeric value such as "x" leaves 0.
				boolean isAdultChannel = false;
				int ageChannel = 0;
				if(!TextUtils.isEmpty(loginInfo.getRealName())
						&& loginInfo.getRealName().equals("1")) {
					isAdultChannel = true;
				}
				if(!TextUtils.isEmpty(loginInfo.getAge())
						&& !("null").equals(loginInfo.getAge())) {
					try {
						ageChannel = Integer.parseInt(loginInfo.getAge());
					} catch (Exception e) {
					}
				} 
				// The age and realName are copied into the stored userInfo, while the notifier
				// receives loginInfo itself; ExtendAdapter gets the same flag and age.
				userInfo.setAge(ageChannel + "");
				userInfo.setRealName(loginInfo.getRealName());
				ExtendAdapter.getInstance().setAdultChannel(isAdultChannel);
				ExtendAdapter.getInstance().setAgeChannel(ageChannel);
				
				
				if(QuickSDK.getInstance().getLoginNotifier() != null){
					QuickSDK.getInstance().getLoginNotifier().onSuccess(loginInfo);
				}
			}
		});
	}
	
	public void loginFailed(Throwable e){
		Log.e(tag, "login failed");
		SdkAdapter.printThrowableInfo(e);
		if(QuickSDK.getInstance().getLoginNotifier() != null){
			QuickSDK.getInstance().getLoginNotifier().onFailed(e.getMessage(), "");
		}
	}
	
	public void loginFailed(String detail){
		Log.e(tag, "login failed content：" + detail);
		if(QuickSDK.getInstance().getLoginNotifier() != null){
			QuickSDK.getInstance().getLoginNotifier().onFailed(detail == null ? "" : detail, "");
		}
	}
	
	public void loginCanceled(){
		Log.d(tag, "login canceled");
		if(QuickSDK.getInstance().getLoginNotifier() != null){
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}
	
	/**
	 * Unlike loginSuccessed, the verification result goes straight to the switch-account notifier,
	 * so no age or adult flag is set and userInfo is kept even if verification fails.
	 */
	public void switchAccountSuccessed(Activity activity, String uid, String userName, String token){
		Log.d(tag, "switchAccount successed");
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		Connect.getInstance().login(activity, userInfo,QuickSDK.getInstance().getSwitchAccountNotifier());
	}
	
	public void switchAccountFailed(String detail){
		Log.e(tag, "switchAccount failed content：" + detail);
		if(QuickSDK.getInstance().getSwitchAccountNotifier() != null){
			QuickSDK.getInstance().getSwitchAccountNotifier().onFailed(detail == null ? "" : detail, "");
		}	
	}
	
	public void switchAccountCanceled(){
		Log.d(tag, "switchAccount canceled");
		if(QuickSDK.getInstance().getSwitchAccountNotifier() != null){
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}
	
	/**
	 * Also reached when the channel reports a successful account switch; the user is cleared
	 * before the notifier fires.
	 */
	public void logoutSuccessed(){
		Log.d(tag, "logout successed");
		userInfo = null;
		if(QuickSDK.getInstance().getLogoutNotifier() != null){
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}
	
	public void logoutFailed(Throwable e){
		Log.e(tag, "logout failed");
		SdkAdapter.printThrowableInfo(e);
		if(QuickSDK.getInstance().getLogoutNotifier() != null){
			QuickSDK.getInstance().getLogoutNotifier().onFailed(e.getMessage(), "");
		}
	}
	
	public void logoutFailed(String detail){
		Log.e(tag, "logout failed content：" + detail);
		if(QuickSDK.getInstance().getLogoutNotifier() != null){
			QuickSDK.getInstance().getLogoutNotifier().onFailed(detail == null ? "" : detail, "");
		}
	}
	
	/**
	 * Holder idiom: the instance is created lazily on the first getInstance call, once per class
	 * loader.
	 */
	private static class AdapterHolder{
		private static UserAdapter adapter = new UserAdapter();
	}
	
	public static UserAdapter getInstance(){
		return AdapterHolder.adapter;
	}
	
}
