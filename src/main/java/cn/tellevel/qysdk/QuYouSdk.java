/*
 * Acts as the single entry point a game calls to start the SDK, log in and out, report roles, pay
 * and exit, and passes Android lifecycle callbacks on to QuYouSdkManager. init first checks the
 * game id. On a first run (the "initfrist" flag in "initxml" is 0) it either shows a privacy
 * dialog or goes straight to initRequest; on later runs it decides whether to rerun initRequest or
 * only restart polling. initRequest posts the init parameters and, when DealRespData.dealInitData
 * accepts the reply, picks the channel adapter by plugin name; login, logout, pay, exit and
 * setGameRole all need that adapter and report a null one through the init listener. pay depends
 * on setGameRole having stored a matching role id in QuYouSdkConfig, and initApplication resets
 * the first-run flag so the next init starts from scratch.
 */
package cn.tellevel.qysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.tellevel.qysdk.adapter.IQYChannelAdapter;
import cn.tellevel.qysdk.adapter.IQYDeviceAdapter;
import cn.tellevel.qysdk.bean.GameRoleBean;
import cn.tellevel.qysdk.bean.OrderBean;
import cn.tellevel.qysdk.dialogs.PrivacyDialog;
import cn.tellevel.qysdk.exception.ExceptionHandler;
import cn.tellevel.qysdk.http.HttpParameter;
import cn.tellevel.qysdk.http.HttpRespListener;
import cn.tellevel.qysdk.http.HttpUtils;
import cn.tellevel.qysdk.listener.AdsListener;
import cn.tellevel.qysdk.listener.ExitListener;
import cn.tellevel.qysdk.listener.GameRoleListener;
import cn.tellevel.qysdk.listener.InitListener;
import cn.tellevel.qysdk.listener.LoginListener;
import cn.tellevel.qysdk.listener.LogoutListener;
import cn.tellevel.qysdk.listener.PayListener;
import cn.tellevel.qysdk.listener.SwitchAccountListener;
import cn.tellevel.qysdk.model.QyGameConfig;
import cn.tellevel.qysdk.model.QySPConfigManager;
import cn.tellevel.qysdk.permissions.permission.PermissionLists;
import cn.tellevel.qysdk.permissions.permission.base.IPermission;
import cn.tellevel.qysdk.screen.NotchScreenManager;
import cn.tellevel.qysdk.utils.CrashLogger;
import cn.tellevel.qysdk.utils.DealRespData;
import cn.tellevel.qysdk.utils.FLogUtils;
import cn.tellevel.qysdk.utils.LwCommonUtils;
import cn.tellevel.qysdk.utils.PermissionUtils;
import cn.tellevel.qysdk.utils.PollingThread;

import java.util.List;

import org.json.JSONObject;

/**
 * Lazily created singleton whose instance fields hold every piece of SDK state; most listener
 * setters return the shared instance so calls can be chained.
 */
public class QuYouSdk {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile QuYouSdk quYouSdk;
    /**
     * Replaced on every init call and read by dialogs, permission requests, device setup and
     * getCrashLogger, so all of those need init to have run first.
     */
    private Activity activity;                              //activity上下文
    private Context context;
    private Application application;
    private ExitListener exitListener;
    private InitListener initListener;
    private AdsListener adsListener;
    private LoginListener loginListener;
    private LogoutListener logoutListener;
    private PayListener payListener;
    private SwitchAccountListener switchAccountListener;
    private GameRoleListener gameRoleListener;
    private IQYDeviceAdapter iqyDeviceAdapter;
    private IQYChannelAdapter iqyChannelAdapter;
    /**
     * Created anew by each init call; startPolling and stopPolling do nothing while it is still
     * null.
     */
    private PollingThread thread;
    /**
     * Reads the field once without locking for the common path and again under the class lock, so
     * two threads racing on first use still create only one instance.
     */
    public static QuYouSdk getInstance(){
        if (quYouSdk==null){
            synchronized (QuYouSdk.class){
                if (quYouSdk==null){
                    quYouSdk=new QuYouSdk();
                }
            }
        }
        return quYouSdk;
    }
    /**
     * Polling starts only when init has created the thread and a user is logged in; any exception
     * is logged instead of thrown, so the caller carries on.
     */
    public void startPolling() {
        try {
            if (thread != null) {
                if (QuYouSdkConfig.getInstance().getUserBean() != null) {
                    thread.startPolling();
                }
            }
        } catch (Exception e) {
            FLogUtils.getInstance().e("startPolling error: " + e.getMessage());
        }
    }
    /**
     * Calls stopPolling only when the thread reports it is polling, so a repeated stop does
     * nothing; errors are logged and swallowed.
     */
    public void stopPolling() {
        try {
            if (thread != null) {
                if (thread.getPlollingState()) {
                    thread.stopPolling();
                }
            }
        } catch (Exception e) {
            FLogUtils.getInstance().e("stopPolling error: " + e.getMessage());
        }
    }
    /**
     * Must follow setInitListener, because a rejected gameId is reported through that listener.
     * The device adapter and polling thread are rebuilt on every call, even when the call later
     * fails the gameId check.
     */
    public void init(final Activity mActivity,final String gameId){
        NotchScreenManager.getInstance().setDisplayInNotch(mActivity);
        thread=new PollingThread();
        // The device adapter is loaded by reflection inside ExceptionHandler.safeExecute, which
        // tags a failure with ERROR_SYSTEM; the adapter is later handed to initCPid and
        // initDevice.
        iqyDeviceAdapter = ExceptionHandler.getInstance().safeExecute(() ->
                (IQYDeviceAdapter) Class.forName("cn.tellevel.qysdk.QuYouDeviceAdapter").newInstance(), ExceptionHandler.ERROR_SYSTEM, "初始化设备适配器");
        // The flag is set to 1 only after the gameId check below passes, so an init that fails
        // that check leaves the next call on the first-run path.
        int initFirstFlag = LwCommonUtils.getInt("initxml", "initfrist", 0);
        boolean isFirst = (initFirstFlag == 0);
        FLogUtils.getInstance().e("YQSDK", "游恰SDK执行初始化..");
        Activity lastActivity = activity;
        activity=mActivity;
        // An empty result from check counts as a rejected id; the method returns before the
        // first-run flag is written or any config is set up.
        String gameCheck=QuYouSdkConfig.getInstance().check(gameId);
        if (gameCheck.isEmpty()){
            getInstance().getInitListener().onFailed("gameId配置出错");
            FLogUtils.getInstance().e("初始化 gameId配置出错!");
            return;
        }
        // The flag is written before the rest of the first-run setup, so a later init takes the
        // repeat path even if this run stops at the privacy dialog.
        if (isFirst) {
            LwCommonUtils.putInt("initxml", "initfrist", 1);
        }
        QuYouSdkConfig.getInstance().init(mActivity);
        QuYouSdkManager.getInstance().init(mActivity);
        // First run only: loads the game config, sets up CPid through the device adapter and
        // clears the role-report flag and id, so pay refuses until setGameRole runs.
        if (isFirst) {
            QyGameConfig.initConfig(mActivity);
            QuYouSdkConfig.getInstance().initCPid(iqyDeviceAdapter, mActivity);
            QuYouSdkConfig.getInstance().setRoleupInterfaceCall(false);
            QuYouSdkConfig.getInstance().setSubmitRoleId("");
            // When the game shows a privacy notice and the user has not yet accepted it,
            // initRequest is not called here and the dialog takes over.
            if (QySPConfigManager.getGameIsPrivacyShow(mActivity) &&
                    !QySPConfigManager.getUserIsAllowPrivacy(mActivity)) {
                PrivacyDialog dialog = new PrivacyDialog(mActivity);
                dialog.show();
            } else {
                initRequest();
            }
        } else {
            // Repeat run: any one of the checks below forces the full initRequest again; only when
            // all of them pass is the earlier state kept and polling resumed.
            boolean needReinit = false;
            if (this.iqyChannelAdapter == null) {
                FLogUtils.getInstance().e("渠道适配器为空，需要重新初始化");
                needReinit = true;
            }
            if (QuYouSdkConfig.getInstance().getUserBean() == null) {
                FLogUtils.getInstance().e("用户未登录，需要重新初始化");
                needReinit = true;
            }
            // lastActivity is the Activity of the previous init call, taken before it was replaced.
            if (mActivity != null && lastActivity != null && lastActivity != mActivity) {
                FLogUtils.getInstance().e("Activity被重新创建，需要重新初始化");
                needReinit = true;
            }
            // This check runs only when the earlier checks passed and a user exists; a missing
            // menu or status URL counts as lost network config.
            if (!needReinit && QuYouSdkConfig.getInstance().getUserBean() != null) {
                String menuUrl = QuYouSdkConfig.getInstance().getMenuUrl();
                String statusUrl = QuYouSdkConfig.getInstance().getUpDateStatusUrl();
                if (TextUtils.isEmpty(menuUrl) || TextUtils.isEmpty(statusUrl)) {
                    FLogUtils.getInstance().e("网络配置丢失，需要重新初始化");
                    needReinit = true;
                }
            }
            if (mActivity != null && lastActivity != null && lastActivity != mActivity) {
                FLogUtils.getInstance().e("检测到Activity实例变化，强制重新初始化");
                needReinit = true;
            }
            // Clearing the role flag and id makes pay fail until the game reports its role again
            // after this new init.
            if (needReinit) {
                FLogUtils.getInstance().e("重新执行初始化流程");
                QuYouSdkConfig.getInstance().setRoleupInterfaceCall(false);
                QuYouSdkConfig.getInstance().setSubmitRoleId("");
                initRequest();
            } else {
                FLogUtils.getInstance().e("SDK已初始化，恢复状态");
                getInstance().startPolling();
            }
        }
    }
    /**
     * Passes an empty gameId to the main init, so whether it succeeds depends entirely on what
     * QuYouSdkConfig.check returns for "".
     */
    public void init(final Activity mActivity) {
        init(mActivity,"");
    }
    /**
     * Uses the activity stored by init, so it cannot run before init.
     */
    private void initDevice() {
        QuYouSdkConfig.getInstance().initDevice(iqyDeviceAdapter, activity);

    }
    /**
     * Builds the logger from the activity's application context; before init sets activity, this
     * call throws a NullPointerException.
     */
    public CrashLogger getCrashLogger(){
        return CrashLogger.getInstance(activity.getApplicationContext());
    }
    /**
     * Sets up the device, then skips every prompt if any answer was stored before. The permission
     * callbacks store "true" or "false", and either one is non-empty, so a user who once denied is
     * not asked again.
     */
    public void initPermission(){
        initDevice();
        String permissionUserRecrod = QySPConfigManager.getPermissionUserRecrod(activity);
        if (!permissionUserRecrod.isEmpty()) {
            initRequest();
        }else {
            requestPermissionSdkNeed();
        }
    }
    /**
     * Chains two requests, phone state first and storage second, and every branch ends in
     * initRequest. When the game turns on permission instructions, each request first shows an
     * explanation dialog, and declining or cancelling that dialog skips the system request.
     */
    private void requestPermissionSdkNeed() {
        IPermission[] SDK_STORAGE_PERMISSION = new IPermission[]{
                PermissionLists.getReadExternalStoragePermission(),
                PermissionLists.getWriteExternalStoragePermission(),
        };
        boolean gamePermissionInstructions = QySPConfigManager.getGamePermissionInstructions(activity);
        AlertDialog.Builder phoneState = new AlertDialog.Builder(activity);
        AlertDialog.Builder otherPermission = new AlertDialog.Builder(activity);
        // Ends the chain. It records the answer, sets canReadWriteSDcard from the storage
        // permissions in the list, and continues to initRequest whether they were granted or
        // denied.
        PermissionUtils.OpenPermissionCallback otherPermissionCallback = new PermissionUtils.OpenPermissionCallback() {
            @Override
            public void onSuccess(List<IPermission> permissionList) {
                System.out.println("获取权限【成功】"+permissionList.toString());
                QySPConfigManager.setPermissionUserRecrod(activity, "true");
                for (IPermission permission : permissionList) {
                    String permissionName = permission.getPermissionName();
                    // Matches on a substring of the permission name, so either storage permission
                    // in the list is enough to set the flag.
                    if (permissionName.contains("android.permission.READ_EXTERNAL_STORAGE")||
                            permissionName.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        QuYouSdkConfig.getInstance().canReadWriteSDcard = true;
                    }
                }
                initRequest();
            }
            @Override
            public void onFail(List<IPermission> permissionList) {
                System.out.println("获取权限【失败】" + permissionList.toString());
                QySPConfigManager.setPermissionUserRecrod(activity, "false");
                for (IPermission permission : permissionList) {
                    String permissionName = permission.getPermissionName();
                    if (permissionName.contains("android.permission.READ_EXTERNAL_STORAGE")||
                            permissionName.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        QuYouSdkConfig.getInstance().canReadWriteSDcard = false;
                    }
                }
                initRequest();
            }
        };
        // Records the phone-state answer and then moves on to storage, through its explanation
        // dialog or straight to the system request, on success and on failure alike.
        PermissionUtils.OpenPermissionCallback phone_permissionCallback = new PermissionUtils.OpenPermissionCallback() {
            @Override
            public void onSuccess(List<IPermission> permissionList) {
                System.out.println("获取权限【成功】"+permissionList.toString());
                // The storage callback writes this record again later, so its value is the one
                // kept whenever the storage request runs.
                QySPConfigManager.setPermissionUserRecrod(activity, "true");
                for (IPermission permission : permissionList) {
                    String permissionName = permission.getPermissionName();
                    if (permissionName.contains("android.permission.READ_PHONE_STATE")) {
                        QuYouSdkConfig.getInstance().canReadPhoneState = true;
                    }
                }
                if (gamePermissionInstructions){
                    otherPermission.show();
                }else {
                    PermissionUtils.requestPermission(activity,otherPermissionCallback,SDK_STORAGE_PERMISSION);
                }
            }
            @Override
            public void onFail(List<IPermission> permissionList) {
                FLogUtils.getInstance().e("获取权限【失败】" + permissionList.toString());
                QySPConfigManager.setPermissionUserRecrod(activity, "false");
                for (IPermission permission : permissionList) {
                    String permissionName = permission.getPermissionName();
                    if (permissionName.contains("android.permission.READ_PHONE_STATE")) {
                        QuYouSdkConfig.getInstance().canReadPhoneState = false;
                    }
                }
                if (gamePermissionInstructions){
                    otherPermission.show();
                }else {
                    PermissionUtils.requestPermission(activity,otherPermissionCallback,SDK_STORAGE_PERMISSION);
                }
            }
        };
        if (gamePermissionInstructions){
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            phoneState.setTitle("设备信息收集说明");
            phoneState.setMessage("为方便您找回丢失的账号密码，实现查询历史账号功能，及读取设备唯一标识用于保障账号安全，我们将会收集您的设备信息");
            phoneState.setCancelable(true);
            // Declining skips the system request for phone state, marks it unreadable, and goes on
            // to the storage dialog.
            phoneState.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    QuYouSdkConfig.getInstance().canReadPhoneState = false;
                    otherPermission.show();
                }
            });
            // Dismissing it with back moves on as declining does.
            phoneState.setOnCancelListener(dialog -> otherPermission.show());
            phoneState.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils.requestPermission(activity,phone_permissionCallback, PermissionLists.getReadPhoneStatePermission());
                }
            });
            otherPermission.setTitle("存储权限说明");
            otherPermission.setMessage("用于访问您的存储空间，向您提供保存注册时的账号密码到相册以及游戏资源缓存、更新、下载游戏资源包的服务");
            otherPermission.setCancelable(true);
            // Declining storage goes straight to initRequest without asking the system or writing
            // the permission record.
            otherPermission.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    QuYouSdkConfig.getInstance().canReadWriteSDcard = false;
                    initRequest();
                }
            });
            // Cancelling with back also goes to initRequest but leaves canReadWriteSDcard at
            // whatever value it had before.
            otherPermission.setOnCancelListener(dialog -> initRequest());
            otherPermission.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils.requestPermission(activity,otherPermissionCallback,SDK_STORAGE_PERMISSION
                   );
                }
            });
            phoneState.show();
        }else {
            // Without explanation dialogs, phone state is asked first; its callback then asks for
            // the storage set.
            PermissionUtils.requestPermission(activity,phone_permissionCallback, PermissionLists.getReadPhoneStatePermission());
        }
    }
    /**
     * Sets up the device, then posts the init parameters to the base URL. The channel adapter is
     * set only when DealRespData.dealInitData accepts the body; if it rejects the body, nothing
     * here calls the init listener. Its initSuccess runs with the activity stored by init.
     */
    public void initRequest(){
        initDevice();
        HttpUtils.getInstance().post(QuYouSdkConfig.getInstance().getBaseUrl(), HttpParameter.initParameter(), new HttpRespListener() {
            @Override
            public boolean onSuccess(String body) {
                if (DealRespData.dealInitData(body)){
                String pluginName = QuYouSdkConfig.getInstance().getPluginName();
                // Replaces any earlier adapter, so every later login, pay or exit goes to the
                // adapter for the current plugin name.
                iqyChannelAdapter = QuYouSdkManager.getInstance().getChannelAdapter(pluginName);
                iqyChannelAdapter.initSuccess(activity);
                }
                return false;
            }
            @Override
            public void onFail(String error) {
                FLogUtils.getInstance().e("初始化配置出错!"+error);
                QuYouSdk.getInstance().getInitListener().onFailed(error);
            }
        });
    }
    /**
     * Like the other entry points below, it checks the adapter first, because the adapter is set
     * only after a successful initRequest; a null adapter is reported to the init listener rather
     * than thrown.
     */
    public void login(Activity mActivity){
        System.out.println("调用Login()!");
        if (iqyChannelAdapter==null){
            getInstance().getInitListener().onFailed("初始化失败，IQYChannelAdapter为空");
            return;
        }
        iqyChannelAdapter.login(mActivity);
    }
    public void logout(Activity mActivity){
        FLogUtils.getInstance().e("调用logout()!");
        if (iqyChannelAdapter==null){
            getInstance().getInitListener().onFailed("初始化失败，IQYChannelAdapter为空");
            return;
        }
        iqyChannelAdapter.loginOut(mActivity);
    }
    /**
     * Checks in this order: adapter, order, role object, role-report flag, role id, then a match
     * with the reported id. Each failure notifies a listener and returns. For example, if
     * setGameRole reported role 1001 and pay is called with role 1002, the flag check passes but
     * the match check fails with 角色ID不匹配.
     */
    public void pay(Activity activity, OrderBean orderBean, GameRoleBean gameRoleBean) {
        // 上游传入信息检查
        FLogUtils.getInstance().e("上游传入支付订单信息:" + orderBean);
        FLogUtils.getInstance().e("上游传入支付角色信息:" + gameRoleBean);
        // 检查适配器是否初始化
        if (iqyChannelAdapter == null) {
            getInstance().getInitListener().onFailed("初始化失败，IQYChannelAdapter为空");
            showSdkAlertTips("请等待初始化成功后，再调用支付接口");
            return;
        }
        // 检查订单对象是否为空
        if (orderBean == null) {
            getInstance().getPayListener().onFailed("404", "订单对象为空");
            showSdkAlertTips("pay:订单对象为空");
            return;
        }
        String orderId = orderBean.getGameOrderId();
        // 检查角色对象是否为空
        if (gameRoleBean == null) {
            getInstance().getPayListener().onFailed(orderId, "角色对象为空");
            showSdkAlertTips("pay:角色对象为空");
            return;
        }
        FLogUtils.getInstance().d("订单角色：" + gameRoleBean.toString());
        // 检查是否调用了角色上报接口
        if (!QuYouSdkConfig.getInstance().isRoleupInterfaceCall()) {
            // Instead of only failing, it reports the role now and sets the flag, so a later pay
            // can pass once that report has stored the role id.
            getInstance().getPayListener().onFailed(orderId, "未调用角色上报接口");
            setGameRole(activity, gameRoleBean);
            QuYouSdkConfig.getInstance().setRoleupInterfaceCall(true);
            return;
        }
        // 检查角色ID是否为空
        String roleId = gameRoleBean.getGameRoleID();
        // An empty id is refused before the match test, so "" never reaches the channel.
        if (roleId.isEmpty()) {
            getInstance().getPayListener().onFailed(orderId, "角色ID为空");
            showSdkAlertTips("pay:角色ID为空");
            return;
        }
        // 检查角色ID是否匹配
        String submitRoleId = QuYouSdkConfig.getInstance().getSubmitRoleId();
        // An empty stored id means no role was reported since init cleared it. The match uses
        // String.equals, so it is exact and case-sensitive.
        if (submitRoleId.isEmpty() || !roleId.equals(submitRoleId)) {
            getInstance().getPayListener().onFailed(orderId, "角色ID不匹配");
            showSdkAlertTips("支付接口的角色ID与角色上报的不匹配，请检查");
            return;
        }
        //默认补齐参数，防止游戏调用时不传参
        gameRoleBean.getServerID();
        gameRoleBean.getServerName();
        gameRoleBean.getGameRoleName();
        gameRoleBean.getGameRoleID();
        gameRoleBean.getLevel();
        String _vipLevel = gameRoleBean.getVipLevel();
        String _balance = gameRoleBean.getGameBalance();
        String _partyName = gameRoleBean.getPartyName();
        String _roleCreateTime = gameRoleBean.getRoleCreateTime();
        String _partyId = gameRoleBean.getPartyId();
        String _gender = gameRoleBean.getGameRoleGender();
        String _power = gameRoleBean.getGameRolePower();
        String _partyRoleId = gameRoleBean.getPartyRoleId();
        String _partyRoleName = gameRoleBean.getPartyRoleName();
        String _professionId = gameRoleBean.getProfessionId();
        String _profession = gameRoleBean.getProfession();
        String _friendlist = gameRoleBean.getFriendlist();
//防止为空影响渠道接口取参
        gameRoleBean.setVipLevel(TextUtils.isEmpty(_vipLevel) ? "-1" : _vipLevel);
        gameRoleBean.setGameBalance(TextUtils.isEmpty(_balance) ? "-1" : _balance);
        gameRoleBean.setPartyName(TextUtils.isEmpty(_partyName) ? "default" : _partyName);
        gameRoleBean.setRoleCreateTime(TextUtils.isEmpty(_roleCreateTime) ? "-1" : _roleCreateTime);
        gameRoleBean.setPartyId(TextUtils.isEmpty(_partyId) ? "-1" : _partyId);
        gameRoleBean.setGameRoleGender(TextUtils.isEmpty(_gender) ? "default" : _gender);
        gameRoleBean.setGameRolePower(TextUtils.isEmpty(_power) ? "-1" : _power);
        gameRoleBean.setPartyRoleId(TextUtils.isEmpty(_partyRoleId) ? "-1" : _partyRoleId);
        gameRoleBean.setPartyRoleName(TextUtils.isEmpty(_partyRoleName) ? "default" : _partyRoleName);
        gameRoleBean.setProfessionId(TextUtils.isEmpty(_professionId) ? "-1" : _professionId);
        gameRoleBean.setProfession(TextUtils.isEmpty(_profession) ? "default" : _profession);
        gameRoleBean.setFriendlist(TextUtils.isEmpty(_friendlist) ? "default" : _friendlist);
        // 执行支付
        iqyChannelAdapter.pay(activity, orderBean, gameRoleBean);
    }
    /**
     * Shows a two-button notice on the stored activity; both buttons only dismiss it, and it needs
     * init to have set activity.
     */
    void showSdkAlertTips(String dec) {
        new AlertDialog.Builder(activity)
                .setTitle("SDK 对接提示")
                .setMessage(dec)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
    }
    /**
     * Hands the exit flow to the channel adapter, which decides how the exit listener is notified.
     */
    public void exit(Activity activity){
        if (iqyChannelAdapter==null){
            getInstance().getInitListener().onFailed("初始化失败，IQYChannelAdapter为空");
            return;
        }
        iqyChannelAdapter.exit(activity);
    }
    /**
     * Sends the back key to the channel exit flow, the same call that exit makes.
     */
    public void onBackPressed(Activity activity){
        if (iqyChannelAdapter==null){
            getInstance().getInitListener().onFailed("初始化失败，IQYChannelAdapter为空");
            return;
        }
        iqyChannelAdapter.exit(activity);
    }
    /**
     * The role-report flag is set before any check, so pay's flag check passes after this call
     * even if the report fails. The channel adapter receives the role on both success and failure
     * of the server report.
     */
    public void setGameRole(final Activity activity, final GameRoleBean gameRoleBean) {
        QuYouSdkConfig.getInstance().setRoleupInterfaceCall(true);
        if (iqyChannelAdapter == null) {
            getInstance().getInitListener().onFailed("初始化失败，IQYChannelAdapter为空");
            return;
        }
        updateGameRole(activity, gameRoleBean, new HttpRespListener() {
            @Override
            public boolean onSuccess(String body) {
                // updateGameRole passes createRole as the string "true" or "false", and only
                // "true" sets the bean flag here.
                if (!TextUtils.isEmpty(body)) {
                    if ("true".equals(body)) {
                        gameRoleBean.setCreateRole(true);
                    }
                }
                iqyChannelAdapter.updateGameRole(activity, gameRoleBean);
                QuYouSdk.getInstance().getGameRoleListener().onSuccess();
                return false;
            }
            @Override
            public void onFail(String error) {
                iqyChannelAdapter.updateGameRole(activity, gameRoleBean);
                QuYouSdk.getInstance().getGameRoleListener().onFailed(error);
            }
        });
    }
    /**
     * Needs a logged-in user and a non-empty role id. The id is stored in config and in the "data"
     * store before the request, so pay's match check uses it even if the request then fails.
     */
    public void updateGameRole(final Activity activity, final GameRoleBean gameRoleBean, final HttpRespListener listener) {
        if (QuYouSdkConfig.getInstance().getUserBean() == null) {
            getInstance().getGameRoleListener().onFailed("请登录");
            return;
        }
        if (gameRoleBean == null) {
            getInstance().getGameRoleListener().onFailed("角色对象为空，请检查");
            showSdkAlertTips("setGameRole:角色对象为空，请检查");
            return;
        }
        FLogUtils.getInstance().d("角色上报," + gameRoleBean);
        String roleId = gameRoleBean.getGameRoleID();
        if (roleId.isEmpty()) {
            getInstance().getGameRoleListener().onFailed("角色ID为空，请检查");
            showSdkAlertTips("setGameRole:角色ID为空，请检查");
            return;
        }
        // 记录上报的角色ID，供支付时校验
        QuYouSdkConfig.getInstance().setSubmitRoleId(roleId);
        LwCommonUtils.putString("data", "roleId", roleId);
        HttpUtils.getInstance().post(QuYouSdkConfig.getInstance().getRoleUrl(), HttpParameter.upGameRoleParameter(gameRoleBean), new HttpRespListener() {
            @Override
            public boolean onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // Only code 200 counts as success. createRole must be present in data; if it
                    // is missing, the code jumps to the catch below and reports a parse error.
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        boolean createRole = data.getBoolean("createRole");
                        listener.onSuccess(String.valueOf(createRole));
                        // Push fields are optional: the title falls back to a fixed text, logo and
                        // type to empty, and the URL to null.
                        String title="您有一条新消息";
                        if (data.has("pushTitle")) {
                            title = data.getString("pushTitle");
                        }
                        String pushLogo="";
                        if (data.has("pushLogo")) {
                            pushLogo = data.getString("pushLogo");
                        }
                        String pushUrl=null;
                        if (data.has("pushUrl")) {
                            pushUrl = data.getString("pushUrl");
                        }
                        String pushType="";
                        if (data.has("pushType")) {
                            pushType = data.getString("pushType");
                        }
                        // Type "1" shows a tip on top of the current activity, "2" shows a message
                        // on the floating menu, and any other value shows nothing.
                        if ("1".equals(pushType)) {
                            LwCommonUtils.showTipsOnTop(QuYouSdk.getInstance().getActivity(), title, pushUrl);
                        }else if ("2".equals(pushType)){
                            QuYouSdkConfig.getInstance().getLwFloatMenu().callShowFloatMsg(pushLogo, title, pushUrl);
                        }
                    } else {
                        listener.onFail("角色上报失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFail("角色上报结果解析出错");
                }
                return false;
            }
            @Override
            public void onFail(String error) {
                listener.onFail(error);
            }
        });
    }
    /**
     * Called at Application startup; setting the flag back to 0 sends the next init down the
     * first-run path.
     */
    public void initApplication(Application application) {
        LwCommonUtils.putInt("initxml", "initfrist", 0);
        QuYouSdkManager.getInstance().onInitApplication(application);
        setApplication(application);
    }
    /**
     * Keeps the base context for getContext and passes it on to the manager.
     */
    public void attachBaseContext(Context context) {
        this.context = context;
        QuYouSdkManager.getInstance().attachBaseContext(context);
    }
    /**
     * Each lifecycle hook from here down passes its arguments on unchanged to the matching
     * QuYouSdkManager method.
     */
    public void onCreate(Activity activity, boolean onLaunchNewCrash) {
        QuYouSdkManager.getInstance().onCreate(activity, onLaunchNewCrash);
    }
    public void onPause(Activity activity) {
        QuYouSdkManager.getInstance().onPause(activity);
    }
    public void onResume(final Activity activity) {
        QuYouSdkManager.getInstance().onResume(activity);
    }
    public void onStop(Activity activity) {
        QuYouSdkManager.getInstance().onStop(activity);
    }
    public void onRestart(Activity activity) {
        QuYouSdkManager.getInstance().onRestart(activity);
    }
    public void onStart(Activity activity) {
        QuYouSdkManager.getInstance().onStart(activity);
    }
    public void onDestroy(Activity activity) {
        QuYouSdkManager.getInstance().onDestroy(activity);
    }
    public void onNewIntent(Intent intent) {
        QuYouSdkManager.getInstance().onNewIntent(intent);
    }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        QuYouSdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
    public Activity getActivity() {
        return activity;
    }
    public Context getContext() {
        return context;
    }
    public ExitListener getExitListener() {
        return exitListener;
    }
    /**
     * Returns the shared static instance rather than this; they are the same object when the SDK
     * is reached through getInstance.
     */
    public QuYouSdk setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
        return quYouSdk;
    }
    public InitListener getInitListener() {
        return initListener;
    }
    public QuYouSdk setInitListener(InitListener initListener) {
        this.initListener = initListener;
        return quYouSdk;
    }
    public AdsListener getAdsListener() {
        return adsListener;
    }
    /**
     * Unlike most setters here, this one and setGameRoleListener return nothing, so they cannot be
     * chained.
     */
    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }
    public LoginListener getLoginListener() {
        return loginListener;
    }
    public QuYouSdk setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
        return quYouSdk;
    }
    public LogoutListener getLogoutListener() {
        return logoutListener;
    }
    public QuYouSdk setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
        return quYouSdk;
    }
    public PayListener getPayListener() {
        return payListener;
    }
    public QuYouSdk setPayListener(PayListener payListener) {
        this.payListener = payListener;
        return quYouSdk;
    }
    public SwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }
    public QuYouSdk setSwitchAccountListener(SwitchAccountListener switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
        return quYouSdk;
    }
    public GameRoleListener getGameRoleListener() {
        return gameRoleListener;
    }
    public void setGameRoleListener(GameRoleListener gameRoleListener) {
        this.gameRoleListener = gameRoleListener;
    }
    public Application getApplication() {
        return application;
    }
    public void setApplication(Application application) {
        this.application = application;
    }
}
