/*
 * Hosts a web page in a dialog and turns calls from that page into native SDK actions. The
 * constructor sizes the window through the subclass's setDialog, onCreate builds the WebView and
 * error view, and each subclass then calls its own loadUrl. The WebViewClient hands payment-app
 * and phone schemes to other apps, and after a main-frame load error it swaps the page for a
 * tap-to-retry error view. The page's script reaches the SDK through the ws_android bridge. Most
 * bridge methods forward a name and a data string to runOnUiThread, where one chain of branches
 * runs login, pay, account and utility actions on the host Activity's UI thread.
 */
package cn.tellevel.qysdk.dialogs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.bean.UserBean;
import cn.tellevel.qysdk.http.HttpParameter;
import cn.tellevel.qysdk.model.QySPConfigManager;
import cn.tellevel.qysdk.utils.DealRespData;
import cn.tellevel.qysdk.utils.ErrorView;
import cn.tellevel.qysdk.utils.FLogUtils;
import cn.tellevel.qysdk.utils.LwCommonUtils;
import cn.tellevel.qysdk.utils.LwResUtils;
import cn.tellevel.qysdk.utils.LwToastUtils;
import cn.tellevel.qysdk.utils.SavePicUtils;
import cn.tellevel.qysdk.widgets.CircleWebview;
import cn.tellevel.qysdk.widgets.FLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDialog extends Dialog {
    /**
     * Created in onCreate, so it is null until the dialog is first shown; subclasses call loadUrl
     * only after super.onCreate for this reason.
     */
    protected CircleWebview webView;
    protected View errView;
    /**
     * Set false only by a main-frame load error, and set back to true when the user taps the error
     * view; onPageFinished reads it to choose which of the two views to show.
     */
    protected boolean loadingSuccess = true;
    /**
     * Window size in pixels, as a subclass's setDialog stores it during construction. The page
     * reads both values through getWindow, and they stay 0 for a subclass that never assigns them.
     */
    protected int width = 0;
    protected int height = 0;
    /**
     * Loads this dialog's page; it is also called again when the user taps the error view to
     * retry.
     */
    protected abstract void loadUrl();
    /**
     * Called from the BaseDialog constructor before the subclass's own field initializers have
     * run, so implementations must not depend on subclass fields.
     */
    protected abstract void setDialog(Window window);
    protected Context context;
    /** The pages' own stores live under this prefix, apart from the SDK's and the game's. */
    private static final String WEB_STORE_PREFIX = "web_";
    /**
     * Builds a dialog that neither Back nor an outside tap can close, so it ends only through
     * dismiss calls driven by the page.
     */
    public BaseDialog(Context context) {
        super(context, LwResUtils.getStyleRes("lw_dialog_style"));
        this.context = context;
        setParameters();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
    private void setParameters() {
        // Clearing these flags lets the window take focus and show the soft keyboard for inputs on
        // the page. Pan mode shifts the dialog instead of resizing it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setDialog(getWindow());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createView());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private View createView() {
        // The error view sits after the WebView in the same vertical layout and is hidden until a
        // load fails; onPageFinished shows exactly one of the two.
        errView = new ErrorView(getContext()).creatErrView();
        FLinearLayout layout = new FLinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        webView = new CircleWebview(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setBackgroundColor(Color.WHITE);
        layout.addView(webView);
        layout.addView(errView);
        errView.setVisibility(View.GONE);
        webViewSetting();
        // The user agent is computed once and cached in the initxml store. On first run, the
        // WebView's default agent is URL-encoded as UTF-8 and saved, and later runs reuse the
        // saved value. Either way, it is handed to the SDK config and copied to the data store
        // each time a dialog is created.
        String ua = LwCommonUtils.getString("initxml","userAgent", "");
        if(ua.equals("")){
            ua = webView.getSettings().getUserAgentString();
            try {
                ua = URLEncoder.encode(ua,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LwCommonUtils.putString("initxml","userAgent", ua);
        }
        QuYouSdkConfig.getInstance().setUA(ua);
        LwCommonUtils.putString("data","ua", ua);
        return layout;
    }
    private void webViewSetting(){
        // Tapping the error view resets the failure flag before reloading, so the next
        // onPageFinished shows the page again unless another main-frame error arrives.
        errView.setOnClickListener(v -> {
            loadingSuccess = true;
            loadUrl();
        });
        // Page scripts call the methods of AndroidJavascript as ws_android.name(...).
        webView.addJavascriptInterface(new AndroidJavascript(), "ws_android");
        webView.setWebViewClient(new WebViewClient(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://")) {
                    try {
                        Intent mIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        context.startActivity(mIntent);
                    } catch (Exception e) {
                        LwToastUtils.init().show("您还没有安装微信，请安装后使用！");
                    }
                    return true;
                } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                    try {
                        Intent mIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        context.startActivity(mIntent);
                    } catch (Exception e) {
                        LwToastUtils.init().show("您还没有安装支付宝，请安装后使用！");
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    Uri number = Uri.parse(url);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(number);
                    getContext().startActivity(callIntent);
                    return true;
                }else if(url.startsWith("http") || url.startsWith("https")) {
                    // Pages on wx.tenpay.com are loaded again through view.loadUrl with a fixed
                    // Referer header added, which the default load would not carry.
                    if (url.contains("wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<>(1);
                        extraHeaders.put("Referer", "https://game.portal.example");
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } else {
                        return false;
                    }
                }else{
                    return true;
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                super.onPageStarted(view, url, facIcon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This also runs after a failed load, so this is where the flag set by
                // onReceivedError takes effect.
                if (loadingSuccess) {
                    webView.setVisibility(View.VISIBLE);
                    errView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                    errView.setVisibility(View.VISIBLE);
                }
            }
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only main-frame failures count, so a broken image or script inside a loaded page
                // leaves the page shown. HTTP status errors arrive at onReceivedHttpError instead
                // and do not change the flag.
                if (webResourceRequest.isForMainFrame()) {
                    loadingSuccess = false;
                }
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }
        });
    }
    /**
     * Bridge methods run on a WebView background thread, not the UI thread. Methods that touch
     * views or SDK listeners therefore forward a name string to runOnUiThread, while the storage
     * and query methods answer directly on the bridge thread.
     */
    public class AndroidJavascript{
        @JavascriptInterface
        public void close() {
            runOnUiThread("","close");
        }
        @JavascriptInterface
        public void privacyAgree() {
            runOnUiThread("","privacyAgree");
        }
        @JavascriptInterface
        public void privacyRefuse() {
            runOnUiThread("","privacyRefuse");
        }
        @JavascriptInterface
        public void login() {
            runOnUiThread("","login");
        }
        @JavascriptInterface
        public void loginSuccess(String info) {
            runOnUiThread(info,"loginSuccess");
        }
        @JavascriptInterface
        public void logout() {
            runOnUiThread("","logout");
        }
        @JavascriptInterface
        public void loginFail(String info) {
            runOnUiThread(info,"loginFail");
        }
        @JavascriptInterface
        public void loginCancel() {
            runOnUiThread("","loginCancel");
        }
        @JavascriptInterface
        public void openNotice() {
            runOnUiThread("","openNotice");
        }
        @JavascriptInterface
        public boolean saveData(String spname, String key, String value) {
            return LwCommonUtils.putString(WEB_STORE_PREFIX + spname, key, value);
        }
        @JavascriptInterface
        public String getData(String spname, String key, String defaultvalue) {
            return LwCommonUtils.getString(WEB_STORE_PREFIX + spname,key,defaultvalue);
        }
        @JavascriptInterface
        public boolean removeData(String spname, String key) {
            return LwCommonUtils.removeSp(WEB_STORE_PREFIX + spname,key);
        }
        @JavascriptInterface
        public boolean clearData(String spname) {
            return LwCommonUtils.clearSp(WEB_STORE_PREFIX + spname);
        }
        @JavascriptInterface
        public void paySuccess(String sdkOrderId) {
            runOnUiThread(sdkOrderId,"paySuccess");
        }
        @JavascriptInterface
        public void payCancel(String info) {
            runOnUiThread(info,"payCancel");
        }
        @JavascriptInterface
        public void payFail(String info) {
            runOnUiThread(info,"payFail");
        }
        @JavascriptInterface
        public void toast(String info) {
            runOnUiThread(info,"toast");
        }
        @JavascriptInterface
        public void loadUrl(String url) {
            runOnUiThread(url,"loadUrl");
        }
        @JavascriptInterface
        public void copy(String content) {
            runOnUiThread(content,"copy");
        }
        @JavascriptInterface
        public void update(String url) {
            runOnUiThread(url,"update");
        }
        @JavascriptInterface
        public String getWindow() {
            try {
                JSONObject ob = new JSONObject();
                ob.put("width", width);
                ob.put("height", height);
                return ob.toString();
            }catch(Exception e){
                return "";
            }
        }
        @JavascriptInterface
        public boolean isLandScape() {
            return QuYouSdkConfig.getInstance().isLandScape();
        }
        @JavascriptInterface
        public void joinQQun(String num) {
            runOnUiThread(num,"joinQQun");
        }
        @JavascriptInterface
        public void chatQQ(String num) {
            runOnUiThread(num,"chatQQ");
        }
        @JavascriptInterface
        public void exitGame() {
            // The page calls exitGame, but the dispatcher's branch is named exit.
            runOnUiThread("","exit");
        }
        @JavascriptInterface
        public void openWeiXin(String content) {
            runOnUiThread(content,"openWeiXin");
        }
        @JavascriptInterface
        public void switchAccount(String url) {
            runOnUiThread(url,"switchAccount");
        }
        @JavascriptInterface
        public void savePic(String base64) {
            // Runs directly on the bridge thread rather than through the UI-thread dispatcher.
            SavePicUtils.dealBase64(context,base64);
        }
        @JavascriptInterface
        public void register(String registerInfo) {
            runOnUiThread(registerInfo,"register");
        }
    }
    /**
     * Dispatches on the exact method string, and a name with no branch does nothing. The Activity
     * is found from the constructor's context. data is whatever the page passed, or an empty
     * string for calls that take no argument.
     */
    private void runOnUiThread(final String data, final String method){
        scanForActivity(context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(method.equals("close")){
                    dismiss();
                }else if(method.equals("privacyAgree")){
                    dismiss();
                    // Consent is stored before permissions are requested.
                    QySPConfigManager.setUserIsAllowPrivacy(context,true);
                    QuYouSdk.getInstance().initPermission();
                }else if(method.equals("privacyRefuse")){
                    // Refusing the privacy terms ends the whole app process at once, with no
                    // dismiss or callback.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }else if(method.equals("login")){
                    dismiss();
                    QuYouSdk.getInstance().login(scanForActivity(context));
                } else if(method.equals("loginSuccess")){
                    // The dialog stays open if dealLoginData rejects the data. On success, the
                    // float menu is shown, then the game's login listener gets the stored user,
                    // then polling starts, and last the ads listener is told.
                    if(DealRespData.dealLoginData(data)){
                        dismiss();
                        QuYouSdkConfig.getInstance().getLwFloatMenu().callShowFloat();
                        QuYouSdk.getInstance().getLoginListener().onSuccess(QuYouSdkConfig.getInstance().getUserBean());
                        QuYouSdk.getInstance().startPolling();
                        QuYouSdk.getInstance().getAdsListener().onLoginSuccess();
                    }
                }else if(method.equals("logout")){
                    dismiss();
                    QuYouSdk.getInstance().logout(scanForActivity(context));
                } else if(method.equals("loginFail")){
                    dismiss();
                    QuYouSdk.getInstance().getLoginListener().onFailed("登录失败!");
                }else if(method.equals("loginCancel")){
                    dismiss();
                    QuYouSdk.getInstance().getLoginListener().onCancel();
                }else if(method.equals("payCancel")){
                    dismiss();
                    // The game's cancel callback fires before the JSON is parsed, so malformed
                    // data still reports the cancel and only skips the ads callback, which needs
                    // pullState and gameOrderId.
                    QuYouSdk.getInstance().getPayListener().onCancel("取消支付!");
                    try {
                        JSONObject obj = new JSONObject(data);
                        QuYouSdk.getInstance().getAdsListener().onPayFailed(obj.getBoolean("pullState"),obj.getString("gameOrderId"));
                    }catch(JSONException e){e.printStackTrace();}
                }else if(method.equals("paySuccess")) {
                    dismiss();
                    FLogUtils.getInstance().d("支付成功");
                    try {
                        // Both listeners depend on parsing: if data has no gameOrderId, neither is
                        // called, although the dialog is already dismissed.
                        JSONObject obj = new JSONObject(data);
                        QuYouSdk.getInstance().getPayListener().onSuccess("", obj.getString("gameOrderId"), "");
                        QuYouSdk.getInstance().getAdsListener().onPaySuccess(obj.getString("gameOrderId"));
                    }catch(JSONException e){e.printStackTrace();
                    }
                }else if(method.equals("payFail")){
                    dismiss();
                    // onFailed receives the raw data string before any parsing, so it fires even
                    // when the JSON is malformed.
                    QuYouSdk.getInstance().getPayListener().onFailed(data, "");
                    try {
                        JSONObject obj = new JSONObject(data);
                        QuYouSdk.getInstance().getAdsListener().onPayFailed(obj.getBoolean("pullState"),obj.getString("gameOrderId"));
                        FLogUtils.getInstance().d("支付失败: "+obj);
                    }catch(JSONException e){e.printStackTrace();}
                }else if(method.equals("toast")){
                    LwToastUtils.init().show(data);
                }else if(method.equals("copy")){
                    if(LwCommonUtils.copy(data,getContext())){
                        LwToastUtils.init().show("已复制到粘贴板!");
                    }
                }else if(method.equals("update")){
                    // Opens the given address in whichever app handles ACTION_VIEW, then closes
                    // the dialog.
                    Uri uri = Uri.parse(data);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    dismiss();
                }else if(method.equals("joinQQun")){
                    if(!LwCommonUtils.joinQQGroup(data,context)){
                        LwToastUtils.init().show("未安装手Q或安装的版本不支持！");
                    }
                }else if(method.equals("chatQQ")){
                    if(!LwCommonUtils.chatQQ(data,context)){
                        LwToastUtils.init().show("未安装手Q或安装的版本不支持！");
                    }
                }else if(method.equals("openWeiXin")){
                    if(LwCommonUtils.openWeiXin(data,context)){
                        LwToastUtils.init().show("已复制到粘贴板，请使用！");
                    }else{
                        LwToastUtils.init().show("您还没有安装微信，请安装后使用！");
                    }
                }else if(method.equals("switchAccount")){
                    try {
                        // The current user is captured before it is cleared, so the switch
                        // listener receives the account being left. An exception partway through
                        // leaves the later steps undone and is only logged.
                        UserBean userBean = QuYouSdkConfig.getInstance().getUserBean();
                        QuYouSdkConfig.getInstance().setSwitchAccountUrl(data);
                        QuYouSdkConfig.getInstance().setUserBean(null);
                        QuYouSdkConfig.getInstance().getLwFloatMenu().callHideFloat();
                        dismiss();
                        QuYouSdk.getInstance().getSwitchAccountListener().onSuccess(userBean);
                    } catch (Exception e) {
                        FLogUtils.getInstance().e("切换账号出错:"+e.getMessage());
                    }
                }else if(method.equals("loadUrl")){
                    try {
                        // Appends the SDK's common parameters with the matching separator: a.html
                        // becomes a.html?params, and a.html?x=1 becomes a.html?x=1&params.
                        webView.loadUrl(data + (data.contains("?") ? "&" : "?") + HttpParameter.getHttpConcat());
                    } catch (Exception e) {
                        FLogUtils.getInstance().e("加载出错:"+e.getMessage());
                    }
                }else if(method.equals("exit")){
                    // Only notifies the game; the dialog stays open.
                    QuYouSdk.getInstance().getExitListener().onSuccess();
                }else if(method.equals("openNotice")){
                    dismiss();
                    // The notice dialog opens only when getIsNotice returns 1 and
                    // isShowNoticeToday allows it, but the current dialog closes either way.
                    if (QuYouSdkConfig.getInstance().getIsNotice() == 1 && LwCommonUtils.isShowNoticeToday()) {
                        new InitDialog(getContext()).show();
                    }
                }else if(method.equals("register")){
                    FLogUtils.getInstance().e("web触发register");
                    // Only tells the ads listener; the dialog stays open.
                    QuYouSdk.getInstance().getAdsListener().onRegisterSuccess();
                }
            }
        });
    }
    /**
     * Walks down the ContextWrapper chain until it reaches an Activity, so a themed wrapper around
     * an Activity still yields that Activity. It returns null for a null context or for a chain
     * that ends without an Activity.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        return null;
    }
}
