/*
 * Process-wide holder for SDK settings: endpoint URLs, game and channel ids, device identifiers,
 * screen mode and the logged-in user. init, initCPid and initDevice fill their values from
 * persisted stores first and compute only what is missing, so each value is worked out once and
 * reused across launches. A value computed here is usually written through LwCommonUtils.putString
 * into the "initxml" store, the "data" store, or both. The user session lives in the "userbean"
 * store and can be rebuilt with restoreUserBeanFromSP. Several URL getters append
 * HttpParameter.getHttpConcat() as a query string.
 */
package cn.tellevel.qysdk;

import android.app.Activity;
import android.text.TextUtils;

import cn.tellevel.qysdk.adapter.IQYDeviceAdapter;
import cn.tellevel.qysdk.bean.UserBean;
import cn.tellevel.qysdk.http.HttpParameter;
import cn.tellevel.qysdk.listener.DeviceListener;
import cn.tellevel.qysdk.model.QySPConfigManager;
import cn.tellevel.qysdk.utils.FLogUtils;
import cn.tellevel.qysdk.utils.LwCommonUtils;
import cn.tellevel.qysdk.utils.LwFloatMenu;

public class QuYouSdkConfig {

    /**
     * Read from QySPConfigManager on every call, using the SDK context.
     */
    public String getSdkVersion() {
        return QySPConfigManager.getSdkVersion(QuYouSdk.getInstance().getContext());
    }

    public void setCrashLoggerServerUrl(String crashLoggerServerUrl) {
        this.crashLoggerServerUrl = crashLoggerServerUrl;
    }

    public String getCrashLoggerServerUrl() {
        return crashLoggerServerUrl;
    }

    /**
     * Lazily created on the first getInstance call; every caller shares the one instance and its
     * fields.
     */
    private static QuYouSdkConfig quYouSdkConfig;

    public static QuYouSdkConfig getInstance() {
        if (quYouSdkConfig == null) {
            synchronized (QuYouSdkConfig.class) {
                if (quYouSdkConfig == null) {
                    quYouSdkConfig = new QuYouSdkConfig();
                }
            }
        }
        return quYouSdkConfig;
    }

    /**
     * Defaults to 1 until setPm is called.
     */
    private int pm = 1;

    public int getPm() {
        return pm;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    private String gameId = "";

    private String mark = "3";
    /**
     * Default endpoints, used until the setters replace them.
     */
    private String baseUrl = "https://api.gamehost.example/prod-api/game/ws_init";
    private String upDateStatusUrl = "https://api.gamehost.example/prod-api/game/ws_roleUpload";

    private String privacyUrl = "https://api.gamehost.example/personalInformation2";
    private String loginUrl = "";
    private boolean isPrivacysShow = true;
    private String switchAccountUrl = "";
    private String menuUrl = "";
    private String payUrl = "";
    private String noticeUrl = "";
    private String roleUrl = "";
    private String levitationUrl = "";
    private int isNotice = 0;
    private int isPrivacy = 0;
    private String versionname = "";
    private String model = "";
    /**
     * Stays null until setUserBean is called; restoreUserBeanFromSP only returns a bean and does
     * not set this field.
     */
    private UserBean userBean;
    /**
     * Read by isLandScape, which treats only the value 2 as landscape.
     */
    private int screen = 2; //1 竖屏 2横屏
    private String checkUserUrl = "";
    private String createPayUrl = "";
    private String updateUrl = "";
    private String sdk = "";
    private String pluginName = "";
    public boolean canReadWriteSDcard = false;//是否可以读写手机文件
    public boolean canReadPhoneState = false;//是否可以获取手机信息
    /**
     * Public field that also has a getter and a setter; both paths reach the same flag.
     */
    public boolean IsRoleupInterfaceCall = false;//是否调用过提交游戏角色信息
    public String submitRoleId = "";//游戏接入方提交过的角色的id

    public LwFloatMenu getLwFloatMenu() {
        return lwFloatMenu;
    }

    public void setLwFloatMenu(LwFloatMenu lwFloatMenu) {
        this.lwFloatMenu = lwFloatMenu;
    }

    private LwFloatMenu lwFloatMenu;
    /**
     * Kept as "1" when initCPid finds no cached, signed or assets value.
     */
    private String cpid = "1";

    public String getCpid() {
        return cpid;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    /**
     * 游戏id
     */
    public String getGameId() {
        return gameId;
    }


    /**
     * 设备唯一标识
     */
    private String imei = "";
    /**
     * Stays "" until initDevice loads it from the cache or the async OAID callback fires.
     */
    private String oaid = "";
    private String androidid = "";
    /**
     * Null until setPayStatus is called, unlike the string fields around it, which start as "".
     */
    private String payStatus;
    private String sdkVersion;

    /**
     * Fills versioncode and versionname from the app's package info. Only versioncode is
     * persisted, to the "data" store; versionname lives only in memory.
     */
    public void init(Activity activity) {
        FLogUtils.getInstance().e("init");
        versioncode = LwCommonUtils.getVerCode(activity) + "";
        LwCommonUtils.putString("data", "versioncode", versioncode);
        versionname = LwCommonUtils.getVerName(activity) + "";
    }

    /**
     * Finds the CPID in priority order: cached "initxml" value, then the adapter's signed CPID,
     * then the assets config, then the default "1". The stored default "0" is the not-cached
     * marker. Example: on first run the adapter returns null and the assets give "1005", so cpid
     * becomes "1005" and is cached. The next run reads "1005" straight from "initxml". If both
     * sources are empty, nothing is cached and the lookup runs again on the next launch.
     */
    public void initCPid(IQYDeviceAdapter iqyDeviceAdapter, Activity activity) {
        FLogUtils.getInstance().e("initCPid");
        String cpidXml = LwCommonUtils.getString("initxml", "cpid", "0");
        if ("0".equals(cpidXml)) {
            String SignCpid = iqyDeviceAdapter.getSignCpid(activity);
            if (!TextUtils.isEmpty(SignCpid)) {
                cpid = SignCpid;
                LwCommonUtils.putString("initxml", "cpid", cpid);
                FLogUtils.getInstance().e("sign读取配置文件:" + cpid);
            } else {
                String cpid1 = QySPConfigManager.getSdkCPID(activity);
                if (!TextUtils.isEmpty(cpid1)) {
                    cpid = cpid1;
                    LwCommonUtils.putString("initxml", "cpid", cpid);
                    FLogUtils.getInstance().e("assets读取配置文件:" + cpid);
                }
            }
        } else {
            cpid = cpidXml;
            FLogUtils.getInstance().e("initxml 读取配置文件：" + cpid);
        }
    }

    /**
     * For each identifier, reads the cached value and computes it only when the cache is empty. A
     * new value goes into "initxml" (the cache) and "data". The model is cached only in "data".
     * The OAID lookup is asynchronous, so getOaid can still return "" right after this returns,
     * until a callback sets the field.
     */
    public void initDevice(IQYDeviceAdapter iqyDeviceAdapter, Activity activity) {
        oaid = LwCommonUtils.getString("initxml", "oaid", "");
        if (oaid.equals("")) {
            iqyDeviceAdapter.getOAID(activity, new DeviceListener() {
                @Override
                public void onSuccess(String result) {
                    // With QuYouDeviceAdapter these same two writes have already happened inside
                    // the adapter before this callback runs.
                    oaid = result;
                    LwCommonUtils.putString("initxml", "oaid", result);
                    LwCommonUtils.putString("data", "oaid", result);
                    FLogUtils.getInstance().e("--------------设备码: " + oaid + "------------");
                }

                @Override
                public void onFailed(Exception error, String msg) {
                    error.printStackTrace();
                    // Synchronous fallback. As in the adapter, the value goes only to "data", so
                    // the next run finds no cached OAID and retries.
                    oaid = iqyDeviceAdapter.getOAID(activity);
                    if (!oaid.equals("")) {
                        LwCommonUtils.putString("data", "oaid", oaid);
                    }
                    FLogUtils.getInstance().e("--------------获取失败 ------------");
                }
            });

        }

        androidid = LwCommonUtils.getString("initxml", "androidid", "");
        if (androidid.equals("")) {
            // The value is cached even when it is "", and an empty cache is read as a miss, so an
            // empty result is looked up again on each run.
            androidid = iqyDeviceAdapter.getAndroidID(activity);
            LwCommonUtils.putString("initxml", "androidid", androidid);
            LwCommonUtils.putString("data", "androidid", androidid);
        }

        imei = LwCommonUtils.getString("initxml", "imei", "");
        if (imei.equals("") || imei.equals(null)) {
            imei = LwCommonUtils.getIMEI(activity);
            LwCommonUtils.putString("initxml", "imei", imei);
            LwCommonUtils.putString("data", "imei", imei);
        }

        model = LwCommonUtils.getString("data", "model", "");
        if (model.equals("")) {
            model = LwCommonUtils.deviceModel();
            LwCommonUtils.putString("data", "model", model);
        }

    }


    public String getImei() {
        return imei;
    }

    public String getOaid() {
        return oaid;
    }


    public String getAndroidid() {
        return androidid;
    }

    /**
     * A non-empty argument wins. An empty one falls back to the manifest meta-data "QY_GAMEID"
     * under the SDK context. The result is stored and returned.
     */
    public String check(String gameId) {
        if (!gameId.isEmpty()) {
            this.gameId = gameId;
        } else {
            this.gameId = LwCommonUtils.getMetaData(QuYouSdk.getInstance().getContext(), "QY_GAMEID");
        }
        return this.gameId;
    }

    private String UA = "";

    /**
     * When no UA was set in memory, returns the persisted "userAgent" from "initxml" on each call
     * without storing it in the field.
     */
    public String getUA() {
        if (UA.equals(""))
            return LwCommonUtils.getString("initxml", "userAgent", "");
        return UA;
    }

    public void setUA(String UA) {
        this.UA = UA;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * A non-empty switch-account URL replaces the login URL as it stands. Otherwise the query
     * string from HttpParameter is built again on each call, e.g. loginUrl "L" gives "L?" followed
     * by the current parameters.
     */
    public String getLoginUrl() {
        if (switchAccountUrl != null && !switchAccountUrl.isEmpty()) {
            return switchAccountUrl;
        }
        return loginUrl + "?" + HttpParameter.getHttpConcat();
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getSwitchAccountUrl() {
        return switchAccountUrl;
    }

    public void setSwitchAccountUrl(String switchAccountUrl) {
        this.switchAccountUrl = switchAccountUrl;
    }

    /**
     * Builds the query string when read, so it reflects the parameters at call time.
     */
    public String getMenuUrl() {
        return menuUrl + "?" + HttpParameter.getHttpConcat();
    }


    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    /**
     * Unlike the menu URL, the query string is appended when set, so getNoticeUrl returns the
     * parameters as they were at set time.
     */
    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl + "?" + HttpParameter.getHttpConcat();
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }


    public String getRoleUrl() {
        return roleUrl;
    }

    public void setRoleUrl(String roleUrl) {
        this.roleUrl = roleUrl;
    }

    /**
     * Stays "" until init has run.
     */
    public String getVersioncode() {
        return versioncode;
    }

    private String versioncode = "";

    public String getVersionname() {
        return versionname;
    }

    public String getModel() {
        return model;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    /**
     * Every assignment, including null, is also written to the "userbean" store.
     */
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
        saveUserBeanToSP(userBean);
    }

    /**
     * A null user writes "" to all five keys, so restoreUserBeanFromSP then sees an empty token
     * and returns null.
     */
    private void saveUserBeanToSP(UserBean userBean) {
        if (userBean == null) {
            LwCommonUtils.putString("userbean", "token", "");
            LwCommonUtils.putString("userbean", "userToken", "");
            LwCommonUtils.putString("userbean", "channelToken", "");
            LwCommonUtils.putString("userbean", "uID", "");
            LwCommonUtils.putString("userbean", "userName", "");
        } else {
            LwCommonUtils.putString("userbean", "token", userBean.getToken());
            LwCommonUtils.putString("userbean", "userToken", userBean.getUserToken());
            LwCommonUtils.putString("userbean", "channelToken", userBean.getChannelToken());
            LwCommonUtils.putString("userbean", "uID", userBean.getuID());
            LwCommonUtils.putString("userbean", "userName", userBean.getUserName());
        }
    }

    /**
     * The token alone decides the result: an empty token returns null even if other keys hold
     * values. Otherwise a new bean is built from all five stored strings, with missing keys read
     * as "".
     */
    public UserBean restoreUserBeanFromSP() {
        String token = LwCommonUtils.getString("userbean", "token", "");
        String user_token = LwCommonUtils.getString("userbean", "userToken", "");
        String channel_token = LwCommonUtils.getString("userbean", "channelToken", "");
        String uid = LwCommonUtils.getString("userbean", "uID", "");
        String user_name = LwCommonUtils.getString("userbean", "userName", "");
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        UserBean bean = new UserBean();
        bean.setToken(token);
        bean.setUserToken(user_token);
        bean.setChannelToken(channel_token);
        bean.setuID(uid);
        bean.setUserName(user_name);
        return bean;
    }

    private String apikey = "";

    
    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public String getMark() {
        return mark;
    }

    
    public String getUpDateStatusUrl() {
        return upDateStatusUrl;
    }

    public void setUpDateStatusUrl(String upDateStatusUrl) {
        this.upDateStatusUrl = upDateStatusUrl;
    }

    
    public String getLevitationUrl() {

        return levitationUrl;
    }

    public void setLevitationUrl(String levitationUrl) {
        this.levitationUrl = levitationUrl;
    }

    
    public int getIsNotice() {
        return isNotice;
    }

    public void setIsNotice(int isNotice) {
        this.isNotice = isNotice;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    /**
     * True only for screen 2; any other value, including the vertical value 1, counts as not
     * landscape.
     */
    public boolean isLandScape() {
        return getScreen() == 2;
    }

    
    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    
    public int getIsPrivacy() {
        return isPrivacy;
    }

    public void setIsPrivacy(int isPrivacy) {
        this.isPrivacy = isPrivacy;
    }

    
    public String getCheckUserUrl() {
        return checkUserUrl;
    }

    public void setCheckUserUrl(String checkUserUrl) {
        this.checkUserUrl = checkUserUrl;
    }

    
    public String getCreatePayUrl() {
        return createPayUrl;
    }

    public void setCreatePayUrl(String createPayUrl) {
        this.createPayUrl = createPayUrl;
    }

    
    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    
    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    private Integer adsdk = 0;

    public Integer getAdsdk() {
        return adsdk;
    }

    /**
     * Also persisted as a string under "adPlatform", e.g. 3 becomes "3".
     */
    public void setAdsdk(Integer adsdk) {
        LwCommonUtils.putString("data", "adPlatform", adsdk + "");
        this.adsdk = adsdk;
    }

    
    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    
    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    
    public boolean isPrivacysShow() {
        return isPrivacysShow;
    }

    public void setPrivacysShow(boolean privacysShow) {
        isPrivacysShow = privacysShow;
    }

    /**
     * An int field, so it reads 0 until setIsUpdate is called.
     */
    private int isUpdate;
    /**
     * Default crash report endpoint, returned by getCrashLoggerServerUrl until
     * setCrashLoggerServerUrl replaces it.
     */
    private String crashLoggerServerUrl = "https://api.gamehost.example/prod-api/game/packLogReport";


    public boolean isRoleupInterfaceCall() {
        return IsRoleupInterfaceCall;
    }

    public void setRoleupInterfaceCall(boolean roleupInterfaceCall) {
        IsRoleupInterfaceCall = roleupInterfaceCall;
    }

    public String getSubmitRoleId() {
        return submitRoleId;
    }

    public void setSubmitRoleId(String submitRoleId) {
        this.submitRoleId = submitRoleId;
    }

}
