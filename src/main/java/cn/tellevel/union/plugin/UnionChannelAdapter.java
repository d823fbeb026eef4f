/*
 * Connects the QuYou SDK's channel adapter calls to the Bst union SDK and to the QuYou server.
 * initSuccess may show notice and update dialogs, then starts the Bst SDK with a callback that
 * passes init results on, stores the Bst user id in uid on login and starts the server check, and
 * clears uid on logout or account change. Login and pay both post to server URLs taken from
 * QuYouSdkConfig: the check-user reply becomes the shared UserBean, and the create-order reply
 * either opens the Bst recharge window with a signed order or opens a PayDialog. initSuccess must
 * run first, since it sets mActivity, which the login-failure toast uses, and registers the Bst
 * callback that fills uid.
 */
package cn.tellevel.union.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.adapter.IQYChannelAdapter;
import cn.tellevel.qysdk.bean.GameRoleBean;
import cn.tellevel.qysdk.bean.OrderBean;
import cn.tellevel.qysdk.bean.UserBean;
import cn.tellevel.qysdk.dialogs.InitDialog;
import cn.tellevel.qysdk.dialogs.PayDialog;
import cn.tellevel.qysdk.dialogs.UpdateDialog;
import cn.tellevel.qysdk.http.HttpParameter;
import cn.tellevel.qysdk.http.HttpRespListener;
import cn.tellevel.qysdk.http.HttpUtils;
import cn.tellevel.qysdk.listener.AdsListener;
import cn.tellevel.qysdk.utils.FLogUtils;
import cn.tellevel.qysdk.utils.LwCommonUtils;

import com.bstsdk.usrcck.BstSDKManager;
import com.bstsdk.usrcck.model.GameRoleData;
import com.bstsdk.usrcck.model.OrderInfo;
import com.bstsdk.usrcck.units.BaseTools;
import com.bstsdk.usrcck.units.BstConfig;
import com.bstsdk.usrcck.units.GCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * The Bst GCallback and the HTTP listeners share this state, so the uid that login() and pay()
 * read is whatever the last Bst login, logout or account change left.
 */
public class UnionChannelAdapter implements IQYChannelAdapter {
    private Activity mActivity;
    private OrderBean orderBean;
    /**
     * Picks which QuYou listener, switch-account or login, gets the result of mLogin2Server; every
     * result path resets it to false.
     */
    private boolean isPlatformSwitch = false;
    /**
     * Bst user id; empty means there is no Bst login, which makes login() open the Bst login
     * window.
     */
    private String uid = "";
    private boolean isLogin = false;

    @Override
    public void initSuccess(final Activity mActivity) {
        this.mActivity = mActivity;
        FLogUtils.getInstance().d("ddzs----start---initSuccess");

        // The notice dialog appears only when the config flag equals 1.
        if(QuYouSdkConfig.getInstance().getIsNotice()==1){
            InitDialog dialog = new InitDialog(mActivity);
            dialog.show();
        }

        // A non-empty update URL shows the update dialog; the code then goes on to Bst init
        // without waiting for either dialog.
        if (!TextUtils.isEmpty(QuYouSdkConfig.getInstance().getUpdateUrl())) {
            UpdateDialog dialog = new UpdateDialog(mActivity);
            dialog.show();
        }

        // The pay page's calls (PayDialog on code 300) also report to the ads listener, which only
        // the default adapter sets; this channel has no ads SDK, so every callback is a no-op.
        QuYouSdk.getInstance().setAdsListener(new AdsListener() {
            @Override
            public void onPaySuccess(String ordername) {
            }

            @Override
            public void onPayFailed(boolean isCancel, String info) {
            }

            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onRegisterSuccess() {
            }

            @Override
            public void onCreateGameRole(GameRoleBean role) {
            }

            @Override
            public void onInit() {
            }
        });

        // The Bst manager gets onCreate with the same activity before init is called.
        BstSDKManager.getInstance().onCreate(mActivity);
        BstSDKManager.getInstance().init(mActivity, new GCallback() {
            @Override
            public void sdk_init_success() {
                // Passes the Bst init result to the game's QuYou init listener; pay() also reports
                // its errors to this listener.
                QuYouSdk.getInstance().getInitListener().onSuccess();
                Log.i("GCallback", "初始化成功");
            }

            @Override
            public void sdk_init_fail() {
                QuYouSdk.getInstance().getInitListener().onFailed("联运SDK初始化失败！");
                Log.i("GCallback", "初始化失败");
            }

            @Override
            public void sdk_login_success(String userId) {
                // The Bst id is kept before the server check, so a later login() can retry
                // mLogin2Server with it if no UserBean was stored.
                uid = userId;

                mLogin2Server(userId);
                isLogin = true;
            }

            @Override
            public void sdk_login_fail(int code, String msg) {
                // Uses the activity stored by initSuccess, reached through
                // UnionChannelAdapter.this.
                Toast.makeText(UnionChannelAdapter.this.mActivity, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void sdk_recharge_success(String s) {

            }

            @Override
            public void sdk_recharge_fail(int i, String s) {

            }

            @Override
            public void sdk_logout() {
                // Clearing uid makes the next login() open the Bst login window; the UserBean in
                // QuYouSdkConfig is left as it is.
                uid = "";
                QuYouSdk.getInstance().getLogoutListener().onSuccess();
            }

            @Override
            public void js_create_order_success_callback(String s) {

            }

            @Override
            public void close_sdk_rechargewindow() {

            }

            @Override
            public void relogin() {
                // Starts the Bst account change, then reports a logout to the game and clears uid,
                // so the game's next login() shows the Bst login again.
                BstSDKManager.getInstance().SdkChangeAccount();

                //登出
                QuYouSdk.getInstance().getLogoutListener().onSuccess();
                FLogUtils.getInstance().e("切换账号: " + QuYouSdkConfig.getInstance().getUserBean());
                uid = "";
            }

            // Ends the process as soon as the Bst SDK asks the app to exit; no QuYou listener is
            // called first.
            @Override
            public void exit_app() {
                //退出游戏
                System.exit(0);
            }

            @Override
            public void hide_sdk_loginwindow() {

            }

            @Override
            public void show_sdk_webview() {

            }

            @Override
            public void show_sdk_webview_width(int i) {

            }

            @Override
            public void show_float_view(String s) {

            }
        });

    }

    /**
     * There are three cases. With no uid, it opens the Bst login window. With a uid and a stored
     * UserBean whose uID is non-empty, it reports that bean at once. With a uid but no such bean,
     * it reruns the server check. For example, after a failed check-user request uid is set but no
     * bean was stored, so login() retries mLogin2Server(uid).
     */
    @Override
    public void login(Activity activity) {
        if (!TextUtils.isEmpty(uid)) {
            if(QuYouSdkConfig.getInstance().getUserBean()!=null && QuYouSdkConfig.getInstance().getUserBean().getuID()!=null &&!QuYouSdkConfig.getInstance().getUserBean().getuID().isEmpty()){
                //已登录
                FLogUtils.getInstance().e("已登录: login()");
                QuYouSdk.getInstance().getLoginListener().onSuccess(QuYouSdkConfig.getInstance().getUserBean());
            }else {
                mLogin2Server(uid);
            }
        } else {
            FLogUtils.getInstance().e("拉起登录: SdkShowLogin()");
            BstSDKManager.getInstance().SdkShowLogin();
        }
    }

    /**
     * Trades the Bst user id for a QuYou session at the check-user URL. On code 200, the sid and
     * stoken in the data object become the UserBean's uID and tokens. Any other code, a JSON error
     * or a transport failure goes to onFailed instead.
     */
    private void mLogin2Server(String uid) {
        // Starts from the shared base parameters and adds only uid.
        Map map = HttpParameter.baseParameter();
        map.put("uid", uid);
        FLogUtils.getInstance().e("mLogin2Server参数: " + map.toString());
        String checkUserUrl = QuYouSdkConfig.getInstance().getCheckUserUrl();
        HttpUtils.getInstance().post(checkUserUrl, map, new HttpRespListener() {
            @Override
            public boolean onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // The data value is read as a string and parsed a second time; a missing
                        // sid, stoken or isreg throws and ends in the catch.
                        String data1 = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data1);
                        String sid = jsonObject1.getString("sid");
                        String stoken = jsonObject1.getString("stoken");
                        boolean isreg = jsonObject1.getBoolean("isreg");
                        // Only when isreg is true are u and p saved as account and password in the
                        // data store; otherwise nothing is saved.
                        if (isreg) {
                            //是否要保存账号信息
                            String account = jsonObject1.getString("u");
                            String password = jsonObject1.getString("p");
                            LwCommonUtils.putString("data", "account", account);
                            LwCommonUtils.putString("data", "password", password);
                        }

                        UserBean userBean = new UserBean();
                        userBean.setuID(sid);
                        userBean.setToken(stoken);
                        // stoken fills both the token and the userToken.
                        userBean.setUserToken(stoken);
                        // The bean is stored before the listener is called, so later login() calls
                        // take the early-success path.
                        QuYouSdkConfig.getInstance().setUserBean(userBean);
                        isLogin = true;
                        if (isPlatformSwitch) {
                            isPlatformSwitch = false;
                            QuYouSdk.getInstance().getSwitchAccountListener().onSuccess(userBean);
                        } else {
                            QuYouSdk.getInstance().getLoginListener().onSuccess(userBean);
                        }
                    } else {
                        if (isPlatformSwitch) {
                            isPlatformSwitch = false;
                            QuYouSdk.getInstance().getSwitchAccountListener().onFailed("请求失败,state=" + code + "提示:" + msg);
                        } else {
                            QuYouSdk.getInstance().getLoginListener().onFailed("请求失败,state=" + code + "提示:" + msg);
                        }
                    }

                } catch (Exception e) {
                    // Parse failures use the same listener choice as server errors, each with its
                    // own message.
                    e.printStackTrace();
                    if (isPlatformSwitch) {
                        isPlatformSwitch = false;
                        QuYouSdk.getInstance().getSwitchAccountListener().onFailed("YQSDK解析数据失败");
                    } else {
                        QuYouSdk.getInstance().getLoginListener().onFailed("YQSDK解析数据失败");
                    }
                }
                return false;
            }

            @Override
            public void onFail(String msg) {
                // Transport failures use a different message prefix from server errors but the
                // same listener choice.
                if (isPlatformSwitch) {
                    isPlatformSwitch = false;
                    QuYouSdk.getInstance().getSwitchAccountListener().onFailed("切换账号失败：" + msg);
                } else {
                    QuYouSdk.getInstance().getLoginListener().onFailed("登录失败：" + msg);
                }
            }
        });
    }

    /**
     * Clears only uid; the UserBean in QuYouSdkConfig stays, and no Bst call is made.
     */
    @Override
    public void loginOut(Activity activity) {
        //退出登录时触发，请做好数据清除工作
        uid = "";
        FLogUtils.getInstance().e("UnionChannelAdapter: loginOut");
    }

    /**
     * Like loginOut, it only clears uid, so the next login() shows the Bst login window.
     */
    @Override
    public void setSwitchUser(Activity activity) {
        uid = "";
        FLogUtils.getInstance().e("UnionChannelAdapter: setSwitchUser");
    }

    /**
     * Only logs; process exit happens in the Bst exit_app callback.
     */
    @Override
    public void exit(Activity activity) {
        FLogUtils.getInstance().e("UnionChannelAdapter: exit");
    }

    /**
     * Copies each role field one to one into Bst GameRoleData and uploads it, with a fixed empty
     * friend list and event name 0; pay() builds the same data but with event name 4.
     */
    @Override
    public void updateGameRole(Activity activity, GameRoleBean gameRoleBean) {
        GameRoleData data = new GameRoleData();
        data.setServerId(gameRoleBean.getServerID());
        data.setServerName(gameRoleBean.getServerName());
        data.setRoleId(gameRoleBean.getGameRoleID());
        data.setRoleName(gameRoleBean.getGameRoleName());
        data.setRoleLevel(gameRoleBean.getLevel());
        data.setRoleBalance(gameRoleBean.getGameBalance());
        data.setPartyRoleId(gameRoleBean.getPartyRoleId());
        data.setRolePower(gameRoleBean.getGameRolePower());
        data.setVipLevel(gameRoleBean.getVipLevel());
        data.setRoleGender(gameRoleBean.getGameRoleGender());
        data.setPartyName(gameRoleBean.getPartyName());
        data.setProfessionId(gameRoleBean.getProfessionId());
        data.setProfession(gameRoleBean.getProfession());
        data.setFriendList("[]");
        data.setEventName("0");
        BstSDKManager.getInstance().SdkUploadGameRoleInfo(data);
    }

    /**
     * Creates the order on the server first, and the reply code picks the route. Code 200 opens
     * the Bst recharge window with a signed order. Code 300 stores the returned pay URL and opens
     * PayDialog. Other codes are only logged. Errors here go to the QuYou init listener.
     */
    @Override
    public void pay(final Activity activity,final OrderBean orderBean,final GameRoleBean gameRoleBean) {
        this.orderBean=orderBean;
        Map map = HttpParameter.baseParameter();
        map.put("amount", orderBean.getAmount());
        map.put("gameOrderId", orderBean.getGameOrderId());
        map.put("gameRoleID", gameRoleBean.getGameRoleID());
        map.put("goodsID", orderBean.getGoodsID());
        map.put("goodsName", orderBean.getGoodsName());
        // The goods count is sent as a string.
        map.put("goodsCount", "" + orderBean.getGoodsCount());
        map.put("goodsDesc", orderBean.getGoodsDesc());
        map.put("extrasParams", orderBean.getExtrasParams());
        map.put("isWeiGame", orderBean.getIsWeiGame());
        // tm is Unix time in seconds, while the recharge signature below uses a millisecond
        // timestamp.
        map.put("tm", "" + System.currentTimeMillis() / 1000);
        String createPayUrl = QuYouSdkConfig.getInstance().getCreatePayUrl();
        HttpUtils.getInstance().post(createPayUrl, map, new HttpRespListener() {
            @Override
            public boolean onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // optString gives an empty string for a missing data key, and parsing that
                        // throws, which lands in the catch.
                        String data1 = jsonObject.optString("data");
                        JSONObject jsonObject1=new JSONObject(data1);
                        String orderID=jsonObject1.optString("orderid");
                        // The Bst order charges the amount from the server reply, not the one in
                        // orderBean.
                        String money=jsonObject1.optString("amount");

                        GameRoleData roleData = new GameRoleData();
                        roleData.setServerId(gameRoleBean.getServerID());
                        roleData.setServerName(gameRoleBean.getServerName());
                        roleData.setRoleId(gameRoleBean.getGameRoleID());
                        roleData.setRoleName(gameRoleBean.getGameRoleName());
                        roleData.setRoleLevel(gameRoleBean.getLevel());
                        roleData.setRoleBalance(gameRoleBean.getGameBalance());
                        roleData.setPartyRoleId(gameRoleBean.getPartyRoleId());
                        roleData.setRolePower(gameRoleBean.getGameRolePower());
                        roleData.setVipLevel(gameRoleBean.getVipLevel());
                        roleData.setRoleGender(gameRoleBean.getGameRoleGender());
                        roleData.setPartyName(gameRoleBean.getPartyName());
                        roleData.setProfessionId(gameRoleBean.getProfessionId());
                        roleData.setProfession(gameRoleBean.getProfession());
                        roleData.setFriendList("[]");
                        roleData.setEventName("4");

                        OrderInfo orderInfo = new OrderInfo();
                        orderInfo.setCpOrderID(orderBean.getGameOrderId());
                        // Double.valueOf throws on an empty or non-numeric amount, so the recharge
                        // window is not opened.
                        orderInfo.setAmount(Double.valueOf(money));////单位为元  不是为分数1代表1元
                        orderInfo.setCount(orderBean.getGoodsCount());
                        orderInfo.setGoodsID(orderBean.getGoodsID());
                        orderInfo.setGoodsName(orderBean.getGoodsName());
                        orderInfo.setGoodsDesc(orderBean.getGoodsDesc());
                        // Extras go to Bst as a fixed empty list; the game's extrasParams reach
                        // only the server request.
                        orderInfo.setExtrasParams("[]");
                        // The same millisecond string is both signed and passed to
                        // SdkShowRecharge.
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        // The placeholders are replaced below; the meta-data value read under
                        // YQ_YMKEY comes directly after the uid placeholder, with no separator.
                        String s1 = "amount={amount}&app_id={app_id}&cporder={cporder}&timestamp={timestamp}&uid={uid}" + LwCommonUtils.getMetaData(QuYouSdk.getInstance().getContext(), "YQ_YMKEY");
                        // The amount is signed in hundredths and cut to an int: a reply amount of
                        // 6 gives 6.0, then 600, so amount=600; an amount of 6.5 gives 650.
                        s1 = s1.replace("{amount}", "" + (int) (orderInfo.getAmount() * 100));
                        s1 = s1.replace("{app_id}", BstConfig.APP_ID);
                        s1 = s1.replace("{cporder}", orderInfo.getCpOrderID());
                        // uid is whatever the last Bst login set; an empty uid leaves nothing
                        // after uid= in the signed string.
                        s1 = s1.replace("{uid}", uid);
                        s1 = s1.replace("{timestamp}", timestamp);
                        // The MD5 of the filled string is the signature passed to Bst together
                        // with roleData, orderInfo and the same timestamp.
                        String md5 = BaseTools.md5(s1);
                        FLogUtils.getInstance().e("签名： " + md5);
                        BstSDKManager.getInstance().SdkShowRecharge(roleData, orderInfo, timestamp, md5);
                    } else if (code == 300) {
                        String data3 = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data3);
                        String payUrl = jsonObject1.optString("payUrl");
                        QuYouSdkConfig.getInstance().setPayUrl(payUrl);

                        PayDialog dialog = new PayDialog(activity);
                        dialog.setData(orderBean,gameRoleBean);
                        dialog.show();
                    } else {
                        // Any other code is only logged, and no listener is told.
                        FLogUtils.getInstance().e("请求失败,state=" + code + "\n错误提示:" + jsonObject.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors in pay go to the init listener, like the transport failure
                    // below.
                    QuYouSdk.getInstance().getInitListener().onFailed("解析数据失败");
                }
                return false;
            }

            @Override
            public void onFail(String msg) {
                // Transport failures are logged and also passed to the init listener with the raw
                // message.
                FLogUtils.getInstance().e("联运支付配置出错!" + msg);
                QuYouSdk.getInstance().getInitListener().onFailed(msg);
            }
        });
    }
}
