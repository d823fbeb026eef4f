/*
 * Gathers static helpers the SDK shares: named SharedPreferences stores, a once-a-day notice
 * check, resource and screen queries, version, device and manifest lookups, asset reading, and
 * intents that open QQ or WeChat. Every store helper goes through sp(), so QuYouSdk must already
 * hold a context before the first call. Asset reading chains getAssetsToString into readText,
 * which HttpUtils also uses for response bodies, and readPropertites builds on both. Where a
 * lookup can fail with a checked exception, it returns 0, "", null or false instead, except
 * readText, which throws.
 */
package cn.tellevel.qysdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.dialogs.MenuDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * 通用工具: stores, resources, screen, device and app info, assets, and the links to QQ/WeChat.
 * The store helpers work on the application context QuYouSdk keeps.
 */
public class LwCommonUtils {

    //////////////////////////////////////SharedPreferences/////////////////////////////////////////////
    private static SharedPreferences sp(String spName) {
        // Each call fetches the preferences by name from the SDK context, and MODE_PRIVATE keeps
        // the file to this app.
        return QuYouSdk.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static boolean putString(String spName, String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, so the caller waits
        // on disk; putInt uses apply instead, which returns at once and writes in the background.
        return sp(spName).edit().putString(key, value).commit();
    }

    public static String getString(String spName, String key, String defValue) {
        return sp(spName).getString(key, defValue);
    }

    public static void putInt(String spName, String key, int value) {
        sp(spName).edit().putInt(key, value).apply();
    }

    public static int getInt(String spName, String key, int defValue) {
        return sp(spName).getInt(key, defValue);
    }

    public static boolean removeSp(String spName, String key) {
        return sp(spName).edit().remove(key).commit();
    }

    public static boolean clearSp(String spName) {
        return sp(spName).edit().clear().commit();
    }

    /**
     * 公告每天只自动弹一次: true on the first call of a calendar day.
     */
    public static boolean isShowNoticeToday() {
        // Uses the default locale and time zone, so the stored day changes when the device's local
        // calendar day changes, and a session running past midnight shows the notice again.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        if (today.equals(getString("data", "noticeDay", ""))) {
            return false;
        }
        // The day is stored before returning true, so a second call on the same day returns false
        // even if the caller never showed the notice.
        putString("data", "noticeDay", today);
        return true;
    }

    //////////////////////////////////////资源与屏幕/////////////////////////////////////////////
    public static int getResourcesID(String name, String type, Context context) {
        // getIdentifier returns 0 when the app's package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return {width, height} in pixels
     */
    public static int[] getScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The values follow the current orientation, so width and height swap after a rotation.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static boolean isFullScreen(Activity activity) {
        // Only the FLAG_FULLSCREEN window flag is checked; full screen set up through other means
        // is not detected here.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    //////////////////////////////////////应用与设备/////////////////////////////////////////////
    public static int getVerCode(Context context) {
        try {
            // Reads the int versionCode field, and a failed package lookup gives 0, just as
            // getVerName gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "" without READ_PHONE_STATE, and on Android 10+ where ordinary apps may not read it at all.
     */
    public static String getIMEI(Context context) {
        // Checking the permission first keeps the common ungranted case out of the exception path;
        // the catch covers systems that throw even when the permission is granted.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String deviceModel() {
        return Build.MODEL;
    }

    /**
     * Manifest &lt;meta-data&gt; value as text ("" when absent); numeric values come back as digits.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none. Bundle.get returns typed objects,
            // so toString turns a boolean value into "true" or "false".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    //////////////////////////////////////assets/////////////////////////////////////////////
    /**
     * @return the files in the asset folder, as paths that getAssetsToString opens
     */
    public static List<String> getAssets(Context context, String assetDir) {
        List<String> files = new ArrayList<>();
        try {
            // list returns bare names, so the folder is prefixed: "a.json" in "qy_plugin" becomes
            // "qy_plugin/a.json". If listing fails, the failure is logged and an empty list is
            // returned.
            for (String name : context.getAssets().list(assetDir)) {
                files.add(assetDir + "/" + name);
            }
        } catch (IOException e) {
            FLogUtils.getInstance().e("读取assets目录失败:" + assetDir);
        }
        return files;
    }

    /**
     * @return the asset's text (UTF-8), null when it cannot be read
     */
    public static String getAssetsToString(Context context, String fileName) {
        // A missing file makes open throw, which yields null, and try-with-resources closes the
        // stream in every case.
        try (InputStream is = context.getAssets().open(fileName)) {
            return readText(is);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the stream's text (UTF-8), read to its end
     */
    public static String readText(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Bytes are collected in 4096-byte chunks and decoded only at the end, so a UTF-8
        // character split across two chunks still decodes correctly; the whole text is held in
        // memory.
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * @return the asset file parsed as properties, null when it is missing
     */
    public static Properties readPropertites(Context context, String fileName) {
        String text = getAssetsToString(context, fileName);
        if (text == null) {
            return null;
        }
        Properties properties = new Properties();
        try {
            // Loading from a Reader keeps the UTF-8 decoding done above, so non-ASCII values
            // survive; load from an InputStream would read ISO-8859-1.
            properties.load(new StringReader(text));
        } catch (IOException e) {
            return null;
        }
        return properties;
    }

    //////////////////////////////////////文本/////////////////////////////////////////////
    public static boolean isNumeric(String s) {
        // At least one ASCII digit is required, so "" gives false, and so do "-1" and "1.5".
        return s != null && s.matches("\\d+");
    }

    public static String removeHtmlTags(String s) {
        // Removes everything from a "<" up to the next ">". A lone "<" without a closing ">"
        // stays, and a null argument throws NullPointerException.
        return s.replaceAll("<[^>]*>", "");
    }

    //////////////////////////////////////消息与外部应用/////////////////////////////////////////////
    /**
     * 顶部通知: tapping it opens the url (if any) in the SDK's menu page.
     */
    public static void showTipsOnTop(final Activity activity, String title, final String url) {
        MsgNotification notification = new MsgNotification(activity);
        notification.setMessageText(title);
        notification.setOnClickListener(() -> {
            // With a null or empty url, a tap opens nothing here.
            if (!TextUtils.isEmpty(url)) {
                MenuDialog menuDialog = new MenuDialog(activity);
                menuDialog.setObjUrl(url);
                menuDialog.show();
            }
        });
        notification.show();
    }

    public static boolean copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the clipboard service is unavailable, nothing is copied and false is returned.
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /**
     * 打开QQ群资料页(群号)
     */
    public static boolean joinQQGroup(String groupNum, Context context) {
        // groupNum is appended as given, and the result is false when no installed app handles the
        // mqqapi scheme.
        return openUri("mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&source=qrcode&uin=" + groupNum, context);
    }

    /**
     * 打开与该QQ号的会话
     */
    public static boolean chatQQ(String qq, Context context) {
        return openUri("mqqwpa://im/chat?chat_type=wpa&uin=" + qq, context);
    }

    /**
     * 复制内容(如公众号)后打开微信
     */
    public static boolean openWeiXin(String content, Context context) {
        // The copy result is ignored; the return value only tells whether WeChat was opened.
        copy(content, context);
        return openUri("weixin://", context);
    }

    /**
     * false when no installed app handles the uri
     */
    private static boolean openUri(String uri, Context context) {
        try {
            // No FLAG_ACTIVITY_NEW_TASK is set, so callers pass an Activity context; only
            // ActivityNotFoundException is turned into false.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
