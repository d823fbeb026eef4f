/*
 * Opens the SDK's login page from MainActivity and drives its ws_android bridge through app.js.
 * Each test checks what the calls do on the device: toasts, the clipboard, window facts, URL
 * loading, notices, page stores, outgoing intents and saved pictures. openLoginPage leaves a
 * LoginDialog showing. The local js wrapper settles 50 ms after each call, so the dialogs and
 * toasts a call posts are in place before the assertions. shown() counts showing dialogs by class,
 * so tests compare counts before and after a call.
 */
package cn.tellevel.quyousdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.dialogs.InitDialog;
import cn.tellevel.qysdk.dialogs.LoginDialog;
import cn.tellevel.qysdk.http.HttpParameter;
import cn.tellevel.qysdk.listener.AdsListener;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The ws_android calls other than login, pay, privacy and switchAccount, from the login page. */
public class BridgeCallsTest extends SdkTestBase {

    /**
     * Fails early if the login button did not bring up a LoginDialog, because the later bridge
     * calls go to that page.
     */
    private void openLoginPage() {
        app.launch();
        DemoDriver.until(() -> app.info().startsWith("初始化成功"), 5000);
        app.tap("yq_btn_login");
        DemoDriver.settle(50);
        assertTrue(DemoDriver.showingDialogs().stream().anyMatch(d -> d instanceof LoginDialog));
    }

    /**
     * Optional.get throws NoSuchElementException when no LoginDialog is showing.
     */
    private static LoginDialog loginPage() {
        return (LoginDialog) DemoDriver.showingDialogs().stream().filter(d -> d instanceof LoginDialog).findFirst().get();
    }

    private Object js(String method, String... args) throws Exception {
        Object result = app.js(method, args);
        DemoDriver.settle(50);
        return result;
    }

    private static long shown(Class<?> type) {
        return DemoDriver.showingDialogs().stream().filter(type::isInstance).count();
    }

    @Test
    public void uiCalls() throws Exception {
        server.notice(true);
        openLoginPage();
        // A dynamic proxy implements AdsListener and adds 1 only for onRegisterSuccess; every
        // other method adds 0. The array lets the lambda change the count.
        int[] registered = {0};
        QuYouSdk.getInstance().setAdsListener((AdsListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AdsListener.class}, (p, m, a) -> registered[0] += m.getName().equals("onRegisterSuccess") ? 1 : 0));

        js("toast", "你好");
        assertEquals("你好", DemoDriver.toast());
        js("copy", "QY-2024");
        ClipboardManager clip = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QY-2024", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到粘贴板!", DemoDriver.toast());
        // getWindow answers with the page's size as a JSON string, here 300 by 300.
        assertEquals("{\"width\":300,\"height\":300}", js("getWindow"));
        assertEquals(true, js("isLandScape"));
        js("register", "{}");
        assertEquals(1, registered[0]);

        WebView page = DemoDriver.webView(loginPage());
        js("loadUrl", server.url("/page/gift"));
        // loadUrl appends the SDK's parameter string. It goes after "?" when the URL has no query,
        // and after "&" when the URL already has one, as /page/news?id=3 shows.
        assertEquals(server.url("/page/gift?") + HttpParameter.getHttpConcat(), shadowOf(page).getLastLoadedUrl());
        js("loadUrl", server.url("/page/news?id=3"));
        assertEquals(server.url("/page/news?id=3&") + HttpParameter.getHttpConcat(), shadowOf(page).getLastLoadedUrl());
        assertTrue(HttpParameter.getHttpConcat().startsWith("gid=1001&cid=cp1001&"));

        // the notice opens from the page once a day, and the page's own dialog closes
        long notices = shown(InitDialog.class);
        // The first openNotice replaces the login page with one more InitDialog. After login is
        // reopened, a second call adds none.
        js("openNotice");
        assertEquals(0, shown(LoginDialog.class));
        assertEquals(notices + 1, shown(InitDialog.class));
        app.tap("yq_btn_login");
        js("openNotice");
        assertEquals(notices + 1, shown(InitDialog.class));

        app.tap("yq_btn_login");
        // close dismisses the login page; exitGame finishes the whole activity.
        js("close");
        assertEquals(0, shown(LoginDialog.class));
        app.tap("yq_btn_login");
        js("exitGame");
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void storeCalls() throws Exception {
        openLoginPage();
        // A page store maps to the SharedPreferences file named "web_" plus the store name, so
        // gameStore lands in web_gameStore.
        SharedPreferences store = app.activity.getSharedPreferences("web_gameStore", Context.MODE_PRIVATE);
        assertEquals(true, js("saveData", "gameStore", "k1", "v1"));
        assertEquals(true, js("saveData", "gameStore", "k2", "v2"));
        assertEquals("v1", store.getString("k1", null));
        assertEquals("v2", js("getData", "gameStore", "k2", "none"));
        assertEquals(true, js("removeData", "gameStore", "k1"));
        // getData returns its third argument when the key is absent, as here after removeData.
        assertEquals("none", js("getData", "gameStore", "k1", "none"));
        assertEquals("v2", store.getString("k2", null));
        assertEquals(true, js("clearData", "gameStore"));
        assertTrue(store.getAll().isEmpty());
        // a page's stores are its own: the SDK's login store stays as the SDK wrote it
        SharedPreferences sdkStore = app.activity.getSharedPreferences("userbean", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is in place before the page saves and clears
        // its own store named userbean. By the "web_" prefix, that page store is a separate file
        // from this one.
        sdkStore.edit().putString("uID", "42").commit();
        js("saveData", "userbean", "uID", "999");
        js("clearData", "userbean");
        assertEquals("42", sdkStore.getString("uID", null));
    }

    /** Only a failed main page turns the dialog to its error view; a failed image does not. */
    @Test
    public void onlyAMainFrameErrorShowsTheErrorView() throws Exception {
        openLoginPage();
        WebView page = DemoDriver.webView(loginPage());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An anonymous error with code ERROR_HOST_LOOKUP is given to both requests.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no host"; }
        };
        // First a subresource request, then a main-frame one. The proxy answers isForMainFrame
        // with the loop's flag and any other method with the image URI.
        for (boolean mainFrame : new boolean[]{false, true}) {
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                    (p, m, a) -> m.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(server.url("/img/x.png")));
            client.onReceivedError(page, request, error);
            // onPageFinished runs after each error, so the check covers what the client does once
            // the load ends.
            client.onPageFinished(page, server.url("/page/login"));
            assertEquals(mainFrame ? View.GONE : View.VISIBLE, page.getVisibility());
        }
    }

    @Test
    public void intentCalls() throws Exception {
        openLoginPage();
        js("joinQQun", "123456");
        assertEquals("mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&source=qrcode&uin=123456",
                shadowOf(app.activity).getNextStartedActivity().getDataString());
        js("chatQQ", "10001");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", shadowOf(app.activity).getNextStartedActivity().getDataString());
        js("openWeiXin", "qy_gzh");
        assertEquals("weixin://", shadowOf(app.activity).getNextStartedActivity().getDataString());
        assertEquals("已复制到粘贴板，请使用！", DemoDriver.toast());

        // a device without QQ or WeChat
        shadowOf(app.activity.getApplication()).checkActivities(true);
        js("joinQQun", "123456");
        assertEquals("未安装手Q或安装的版本不支持！", DemoDriver.toast());
        js("chatQQ", "10001");
        assertEquals("未安装手Q或安装的版本不支持！", DemoDriver.toast());
        js("openWeiXin", "qy_gzh");
        assertEquals("您还没有安装微信，请安装后使用！", DemoDriver.toast());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        // Switched back off so that the update intent below is recorded.
        shadowOf(app.activity.getApplication()).checkActivities(false);

        // update opens the APK URL as an ACTION_VIEW intent and closes the login page.
        js("update", "http://127.0.0.1:1/game.apk");
        Intent update = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://127.0.0.1:1/game.apk", update.getDataString());
        assertEquals(0, shown(LoginDialog.class));
    }

    /**
     * Native graphics mode lets the data URI decode into a real bitmap that can be written as a
     * PNG file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savePic() throws Exception {
        openLoginPage();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A data URI carrying a base64 PNG must produce exactly one non-empty .png file in the
        // public Pictures directory.
        js("savePic", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");
        assertEquals("保存成功", DemoDriver.toast());
        File[] saved = pictures.listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // Tries input with no data prefix, invalid base64, a data URI with no payload and an empty
        // string. ShadowToast.reset clears the earlier success toast, so only a fresh failure
        // toast can match.
        for (String bad : new String[]{"aGVsbG8gd29ybGQ=", "==not base64==", "data:,", ""}) {
            ShadowToast.reset();
            js("savePic", bad);
            assertEquals(bad, "保存失败", DemoDriver.toast());
        }
        // No failed save leaves a second file behind.
        assertFalse(pictures.listFiles().length > 1);
    }
}
