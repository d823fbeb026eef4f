/*
 * Parses JSON responses from the SDK's init, login and heartbeat calls and writes the results into
 * the QuYouSdkConfig singleton, LwCommonUtils storage or the UI. Each parser reads an integer code
 * first and branches on it. Init and login return true on success and report failures to the
 * matching QuYouSdk listener, while heartbeat acts only on success and swallows errors. The two
 * helpers at the end read optional fields, giving an empty string or zero when a field is absent
 * or empty.
 */
package cn.tellevel.qysdk.utils;

import android.text.TextUtils;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.bean.UserBean;

import org.json.JSONObject;

public class DealRespData {

    /**
     * Returns true when the config was filled in. Codes 200 and 202 share one path, 300 takes an
     * alternate set of keys, and any other code passes the response msg to the init listener's
     * onFailed.
     */
    public static boolean dealInitData(String response){
        try {
            JSONObject respObj = new JSONObject(response);

            int statue = respObj.getInt("code");
            if (statue != 200 && statue != 202) {
                // Code 300 reads most fields through the optional-field helpers, so a missing key
                // leaves an empty string or zero in the config instead of throwing.
                if (statue == 300) {
                    JSONObject dataJson = respObj.getJSONObject("data");
                    QuYouSdkConfig.getInstance().setCheckUserUrl(getJsonObjString(dataJson, "checkUserUrl"));
                    QuYouSdkConfig.getInstance().setCreatePayUrl(getJsonObjString(dataJson, "createPayUrl"));
                    QuYouSdkConfig.getInstance().setRoleUrl(getJsonObjString(dataJson,"roleUpload"));

                    int isNotice = dataJson.getInt("isnotice");
                    QuYouSdkConfig.getInstance().setIsNotice(isNotice);
                    if (isNotice == 1) {
                        QuYouSdkConfig.getInstance().setNoticeUrl(dataJson.getString("noticeUrl"));
                    }

                    QuYouSdkConfig.getInstance().setIsUpdate(getJsonObjInt(dataJson,"isUpdate"));
                    QuYouSdkConfig.getInstance().setUpdateUrl(getJsonObjString(dataJson,"updateUrl"));


                    QuYouSdkConfig.getInstance().setSdk(getJsonObjString(dataJson,"sdk"));
                    // If sdk was absent or empty, this reads back an empty string and the
                    // JSONObject parse below throws. The catch block then reports a parse error
                    // and returns false.
                    String sdkJsonString = QuYouSdkConfig.getInstance().getSdk();
                    // 解析sdk字符串为JSON对象
                    JSONObject adSdkSetObj = new JSONObject(sdkJsonString);

                    // 提取pluginName
                    String pluginName = getJsonObjString(adSdkSetObj,"pluginName");

                    // 保存到全局配置变量
                    if(!pluginName.isEmpty()){
                        // pluginName is overwritten only when it is non-empty, so an earlier value
                        // survives a blank one.
                        QuYouSdkConfig.getInstance().setPluginName(pluginName);
                    }
                    return true;
                } else {
                    QuYouSdk.getInstance().getInitListener().onFailed(respObj.getString("msg"));
                    return  false;
                }
            }

            // Reached only for codes 200 and 202. getString and getInt throw on any missing key,
            // so one absent required field aborts the whole init through the catch block.
            JSONObject dataJson = respObj.getJSONObject("data");
            // When getPm() is 3, this block is skipped and only the code-specific fields below are
            // read.
            if(QuYouSdkConfig.getInstance().getPm()!=3) {
                QuYouSdkConfig.getInstance().setLoginUrl(dataJson.getString("loginPasswordUrl"));
                QuYouSdkConfig.getInstance().setPayUrl(dataJson.getString("payUrl"));
                QuYouSdkConfig.getInstance().setMenuUrl(dataJson.getString("personalCenterUrl"));
                QuYouSdkConfig.getInstance().setRoleUrl(dataJson.getString("roleUpload"));
                QuYouSdkConfig.getInstance().setUpDateStatusUrl(dataJson.getString("heartbeat"));
                QuYouSdkConfig.getInstance().setPrivacyUrl(dataJson.has("privacy") ? dataJson.getString("privacy") : "");
                QuYouSdkConfig.getInstance().setLevitationUrl(dataJson.getString("levitation_ball"));
                QuYouSdkConfig.getInstance().setCrashLoggerServerUrl(dataJson.getString("packLogUrl"));
                LwCommonUtils.putString("data", "subUrl", dataJson.getString("subUrl"));

                int isNotice = dataJson.getInt("isnotice");
                QuYouSdkConfig.getInstance().setIsNotice(isNotice);
                if (isNotice == 1) {
                    QuYouSdkConfig.getInstance().setNoticeUrl(dataJson.getString("noticeUrl"));
                }

                QuYouSdkConfig.getInstance().setIsPrivacy(dataJson.getInt("isprivacy"));
                QuYouSdkConfig.getInstance().setScreen(dataJson.getInt("screen"));
            }

            if (statue == 200) {
                String cpid = dataJson.getString("cpId");
                LwCommonUtils.putString("initxml", "cpid", cpid);
                QuYouSdkConfig.getInstance().setCpid(cpid);
            }
            if (statue == 202) {
                // For code 202, sdk must be a nested object holding adSdk, adSet and payStatus. An
                // adSdk of 1 also sets the plugin name to ads.
                QuYouSdkConfig.getInstance().setAdsdk(dataJson.getJSONObject("sdk").getInt("adSdk"));
                QuYouSdkConfig.getInstance().setSdk(dataJson.getJSONObject("sdk").getString("adSet"));
                QuYouSdkConfig.getInstance().setPayStatus(dataJson.getJSONObject("sdk").getString("payStatus"));
                if (QuYouSdkConfig.getInstance().getAdsdk() == 1) {
                    QuYouSdkConfig.getInstance().setPluginName("ads");
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including a missing key or a non-JSON body, sends a fixed
            // parse-error message to the init listener.
            QuYouSdk.getInstance().getInitListener().onFailed("数据解析出错");
            return false;
        }
    }

    /**
     * Returns true and stores a new UserBean only for code 200. Other codes pass msg to the login
     * listener's onFailed.
     */
    public static boolean dealLoginData(String response) {
        try {
            JSONObject respObj = new JSONObject(response);
            int statue = respObj.getInt("code");

            if(statue == 200){
                JSONObject dataJson = respObj.getJSONObject("data");

                UserBean userBean = new UserBean();
                userBean.setToken(dataJson.getString("stoken"));
                userBean.setUserToken(dataJson.getString("stoken"));
                // sid is read as an int and turned into text, so 1024 becomes the string 1024.
                userBean.setuID(dataJson.getInt("sid")+  "");
                QuYouSdkConfig.getInstance().setUserBean(userBean);
                return true;
            }else{
                QuYouSdk.getInstance().getLoginListener().onFailed(respObj.getString("msg"));
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            QuYouSdk.getInstance().getLoginListener().onFailed("数据解析出错");
            return false;
        }
    }

    /**
     * Non-200 codes and parse failures are ignored, apart from a printed stack trace.
     */
    public static void dealHeartbeatData(String response){
        try {
            JSONObject respObj = new JSONObject(response);

            int statue = respObj.getInt("code");
            if(statue == 200){
                JSONObject dataJson = respObj.getJSONObject("data");
                String tipsText = "您有一条新消息";
                String pushLogo = "";
                // Each push field keeps its default unless present. pushUrl alone defaults to null
                // rather than an empty string.
                String pushUrl = null;
                String pushType = "";
                if (dataJson.has("pushTitle")) {
                    tipsText = dataJson.getString("pushTitle");
                }
                if (dataJson.has("pushLogo")) {
                    pushLogo = dataJson.getString("pushLogo");
                }
                if (dataJson.has("pushUrl")) {
                    pushUrl = dataJson.getString("pushUrl");
                }
                if (dataJson.has("pushType")) {
                    pushType = dataJson.getString("pushType");
                }
                //1 顶部栏图文消息
                //2 浮标上方消息
                if("1".equals(pushType)){
                    LwCommonUtils.showTipsOnTop(QuYouSdk.getInstance().getActivity(), tipsText, pushUrl);
                }else if("2".equals(pushType)){
                    // Any pushType other than 1 or 2, including the empty default, displays
                    // nothing.
                    QuYouSdkConfig.getInstance().getLwFloatMenu().callShowFloatMsg(pushLogo,tipsText,pushUrl);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field as text when it exists and is non-empty, printing the value to standard
     * output. Otherwise it returns an empty string, and a null object also gives an empty string.
     */
    public static String getJsonObjString(JSONObject dataJson, String name) throws Exception {
        if (dataJson != null && dataJson.has(name) && !TextUtils.isEmpty(dataJson.getString(name))) {
            System.out.println("接口数据有更新:" + name + "=" + dataJson.getString(name));
            return dataJson.getString(name);
        } else {
            return "";
        }
    }

    /**
     * Makes the same checks as getJsonObjString, then reads the value as an int. A non-numeric
     * string such as abc therefore throws to the caller instead of returning 0.
     */
    public static Integer getJsonObjInt(JSONObject dataJson, String name) throws Exception {
        if (dataJson != null && dataJson.has(name) && !TextUtils.isEmpty(dataJson.getString(name))) {
            System.out.println("接口数据有更新:" + name + "=" + dataJson.getInt(name));
            return dataJson.getInt(name);
        } else {
            return 0;
        }
    }
}
