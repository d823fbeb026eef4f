/*
 * Runs a test screen that drives the SDK. The lifecycle callbacks this activity overrides, the
 * back key, activity results and new intents are all forwarded to the SDK singleton. Buttons
 * trigger login, logout, payment, role upload, polling and floating messages. onCreate registers
 * one listener per SDK event and binds the views before calling init, so the listeners find infoTv
 * ready. Those listeners write status text to infoTv or chain further calls: a login uploads the
 * role, an account switch logs in again, and an exit clears the stored user and finishes the
 * activity.
 */
package cn.tellevel.quyousdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.bean.GameRoleBean;
import cn.tellevel.qysdk.bean.OrderBean;
import cn.tellevel.qysdk.bean.UserBean;
import cn.tellevel.qysdk.listener.ExitListener;
import cn.tellevel.qysdk.listener.GameRoleListener;
import cn.tellevel.qysdk.listener.InitListener;
import cn.tellevel.qysdk.listener.LoginListener;
import cn.tellevel.qysdk.listener.LogoutListener;
import cn.tellevel.qysdk.listener.PayListener;
import cn.tellevel.qysdk.listener.SwitchAccountListener;
import cn.tellevel.qysdk.utils.LwCommonUtils;

import java.math.BigDecimal;
import java.util.UUID;

public class MainActivity extends Activity implements View.OnClickListener {

    private Button btnLogin, btnPay, btnLogout, btnFinish, btnUloadUserInfo,btnPush1,btnPush2;
    private Button btnStartPlooing, btnStopPolling;
    private TextView infoTv;
    /**
     * Holds the application context rather than the activity; it is read only by getResId, for the
     * resources and the package name.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before the getResId call on the next line, which reads mContext.
        mContext = getApplicationContext();
        setContentView(getResId("yq_activity_main", "layout"));

        QuYouSdk.getInstance().onCreate(this, false);
        initQkNotifiers();
        initView();
        // init runs after initQkNotifiers and initView, so its callbacks find a registered
        // listener and a bound infoTv. It can run again from onRequestPermissionsResult.
        QuYouSdk.getInstance().init(MainActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers no results. Both branches call init, so init runs
        // whether or not the permission was granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            QuYouSdk.getInstance().init(MainActivity.this);
        } else {
            QuYouSdk.getInstance().init(MainActivity.this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        QuYouSdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QuYouSdk.getInstance().onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QuYouSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QuYouSdk.getInstance().onPause(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        QuYouSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is notified before super.onDestroy, the reverse of the order in the other
        // forwarding hooks.
        QuYouSdk.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QuYouSdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QuYouSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly. The activity
        // finishes only when the SDK reports ExitListener.onSuccess.
        QuYouSdk.getInstance().onBackPressed(this);
    }

    @Override
    public void onClick(View view) {
        // Every comparison uses an id looked up by name at runtime. The ifs are independent rather
        // than chained, so every lookup runs on each click.
        int id = view.getId();
        if (id == getResId("yq_btn_login", "id")) {
            QuYouSdk.getInstance().login(this);
        }
        if (id == getResId("yq_btn_uploadUserInfo", "id")) {
            setUserInfo();
        }
        if (id == getResId("yq_btn_logout", "id")) {
            QuYouSdk.getInstance().logout(this);
        }
        if (id == getResId("yq_btn_pay", "id")) {
            pay();
        }

        if (id == getResId("yq_btn_finish", "id")) {
            exit();
        }

        if (id == getResId("yq_btn_start_polling", "id")) {
            QuYouSdk.getInstance().startPolling();
        }
        if (id == getResId("yq_btn_stop_polling", "id")) {
            QuYouSdk.getInstance().stopPolling();
        }
        
        if(id == getResId("yq_btn_push_msg1", "id")) {
        	System.out.println("推送悬浮球的消息");
            // Shows a message on the SDK's floating menu, made of an icon image, a line of text
            // and a link to a notice page.
            QuYouSdkConfig.getInstance().getLwFloatMenu().callShowFloatMsg("https://cdn.demo-game.example/gameshaires_floatbutton_logo.png", "充值奖励已达标，请查收", "https://notice.demo-game.example/gameNoticeDetails?token=YOUR_TOKEN&gid=YOUR_GAME_ID&pushId=38");
        }
        if(id == getResId("yq_btn_push_msg2", "id")) {
        	// Shows the same text and link as a tip at the top of this activity instead of on the
        	// floating menu.
        	LwCommonUtils.showTipsOnTop(this, "充值奖励已达标，请查收", "https://notice.demo-game.example/gameNoticeDetails?token=YOUR_TOKEN&gid=YOUR_GAME_ID&pushId=38");
        }
    }

    /**
     * Builds a fixed role and order and passes both to the SDK. The outcome arrives at the
     * PayListener, which echoes the cp order id set below.
     */
    private void pay() {
        GameRoleBean gameRoleBean = new GameRoleBean();
        gameRoleBean.setServerID("1");
        gameRoleBean.setServerName("火星服务器");
        gameRoleBean.setGameRoleName("裁决之剑");
        gameRoleBean.setGameRoleID("1121121");
        gameRoleBean.setLevel("12");
        gameRoleBean.setVipLevel("1");
        gameRoleBean.setGameBalance("");
        gameRoleBean.setPartyName("");
        gameRoleBean.setRoleCreateTime("");

        OrderBean orderBean = new OrderBean();
        orderBean.setGoodsDesc("新手礼包");
        // Each click gets a fresh order id: the 36-character UUID string minus its 4 hyphens
        // leaves 32 hex characters.
        orderBean.setGameOrderId(UUID.randomUUID().toString().replace("-", ""));
        orderBean.setGoodsName("元宝");
        orderBean.setGoodsCount(1);
        orderBean.setAmount(BigDecimal.valueOf(1L));//金额 单位元
        orderBean.setGoodsID("101");
        orderBean.setExtrasParams("透传参数");
        QuYouSdk.getInstance().pay(this, orderBean, gameRoleBean);
    }

    private void exit() {
        // This takes the same path as the back key, so exit is confirmed through ExitListener
        // rather than by finishing here.
        QuYouSdk.getInstance().onBackPressed(this);
    }

    /**
     * Reports a fixed role to the SDK. It is called by the upload button and after each login that
     * delivers a user, and the GameRoleListener prints the result.
     */
    public void setUserInfo() {
        GameRoleBean gameRoleBean = new GameRoleBean();
        gameRoleBean.setServerID("1");
        gameRoleBean.setServerName("火星服务器");
        gameRoleBean.setGameRoleName("裁决之剑");
        gameRoleBean.setGameRoleID("1121121");
        gameRoleBean.setLevel("12");
        gameRoleBean.setVipLevel("9");
        gameRoleBean.setGameBalance("5000");
        gameRoleBean.setPartyName("无敌联盟");
        gameRoleBean.setRoleCreateTime("1473141432");
        gameRoleBean.setPartyId("1100");
        gameRoleBean.setGameRoleGender("男");
        gameRoleBean.setGameRolePower("38");
        gameRoleBean.setPartyRoleId("11");
        gameRoleBean.setPartyRoleName("帮主");
        gameRoleBean.setProfessionId("38");
        gameRoleBean.setProfession("法师");
        gameRoleBean.setFriendlist("无");
        QuYouSdk.getInstance().setGameRole(this, gameRoleBean);

    }

    private void initView() {
        btnLogin = findViewById(getResId("yq_btn_login", "id"));
        btnLogin.setOnClickListener(this);
        btnPay = findViewById(getResId("yq_btn_pay", "id"));
        btnPay.setOnClickListener(this);
        btnLogout = findViewById(getResId("yq_btn_logout", "id"));
        btnLogout.setOnClickListener(this);
        btnFinish = findViewById(getResId("yq_btn_finish", "id"));
        btnFinish.setOnClickListener(this);
        btnUloadUserInfo = findViewById(getResId("yq_btn_uploadUserInfo", "id"));
        btnUloadUserInfo.setOnClickListener(this);
        btnStartPlooing = findViewById(getResId("yq_btn_start_polling", "id"));
        btnStartPlooing.setOnClickListener(this);
        btnStopPolling = findViewById(getResId("yq_btn_stop_polling", "id"));
        btnStopPolling.setOnClickListener(this);
        
        //--推送悬浮球的消息
        btnPush1 = findViewById(getResId("yq_btn_push_msg1", "id"));
        btnPush1.setOnClickListener(this);
        btnPush2 = findViewById(getResId("yq_btn_push_msg2", "id"));
        btnPush2.setOnClickListener(this);

        infoTv = findViewById(getResId("yq_tv_userInfo", "id"));
    }

    /**
     * Resolves a resource by name and type within this app's package, so no generated constants
     * are needed. getIdentifier returns 0 when nothing matches. For example,
     * getResId("yq_btn_pay", "id") yields the pay button's id.
     */
    public int getResId(String idString, String defType) {
        Resources resources = mContext.getResources();
        return resources.getIdentifier(idString, defType, mContext.getPackageName());
    }

    private void initQkNotifiers() {
        // Each setter returns an object that accepts the next setter, so all seven listeners are
        // registered in one chain before init.
        QuYouSdk.getInstance().setInitListener(new InitListener() {
            @Override
            public void onSuccess() {
                infoTv.setText("初始化成功" + QuYouSdkConfig.getInstance().getCpid() + "_" + QuYouSdkConfig.getInstance().getOaid());
            }

            @Override
            public void onFailed(String message) {
                infoTv.setText("初始化失败:" + message);
            }
        }).setLoginListener(new LoginListener() {
            @Override
            public void onSuccess(UserBean userBean) {
            	// A success callback with a null user leaves the screen unchanged and uploads no
            	// role.
            	if(userBean!=null) {
            		infoTv.setText("登陆成功\n\rUserID:  " + userBean.getuID() + "\n\rToken:  " + userBean.getToken());
                 	// Uploads the role right after each login that carries a user.
                 	setUserInfo();
            	}
            }

            @Override
            public void onCancel() {
                infoTv.setText("取消登陆");
            }

            @Override
            public void onFailed(String message) {
                infoTv.setText("登陆失败:" + message);
            }
        }).setLogoutListener(new LogoutListener() {
            @Override
            public void onSuccess() {
                infoTv.setText("注销成功");
            }

            @Override
            public void onFailed(String message) {
                infoTv.setText("注销失败:" + message);
            }
        }).setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onSuccess(UserBean userBean) {
            	if(userBean!=null) {
            		// A switch that yields a user starts a fresh login. That login's LoginListener
            		// then shows the user and uploads the role.
            		QuYouSdk.getInstance().login(MainActivity.this);
            	}
            }

            @Override
            public void onCancel() {
                infoTv.setText("取消切换账号");
            }

            @Override
            public void onFailed(String message) {
                infoTv.setText("切换账号失败:" + message);
            }
        }).setPayListener(new PayListener() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                infoTv.setText("支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
            }

            @Override
            public void onCancel(String cpOrderID) {
                infoTv.setText("支付取消，cpOrderID:" + cpOrderID);
            }

            @Override
            public void onFailed(String cpOrderID, String message) {
                infoTv.setText("支付失败:" + "pay failed,cpOrderID:" + cpOrderID + ",message:" + message);
            }
        }).setExitListener(new ExitListener() {
            @Override
            public void onSuccess() {
                // Clears the user held by the SDK config, then closes the activity. This is the
                // only call to finish in this class.
                QuYouSdkConfig.getInstance().setUserBean(null);
                finish();
            }

            @Override
            public void onFailed(String message) {
                infoTv.setText("退出失败：" + message);
            }
        }).setGameRoleListener(new GameRoleListener() {
            @Override
            public void onSuccess() {
                // Role upload results go to standard output rather than to infoTv.
                System.out.println("角色上传成功!");
            }

            @Override
            public void onFailed(String message) {
                System.out.println("角色上传失败! 原因:" + message);
            }
        });
    }
}
