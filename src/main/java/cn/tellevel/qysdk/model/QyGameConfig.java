/*
 * Reads the game's qy_game.ini settings through LwCommonUtils.readPropertites and copies them into
 * the qy_pref store through QySPConfigManager, so later code reads them with the manager's
 * getters. Each value is normalised before it is stored: a missing id becomes an empty string, a
 * non-numeric ad switch becomes 0, debug is on only for exactly "1", and the three privacy and
 * permission flags are off only for exactly "0". Nothing is written when the properties come back
 * null.
 */
package cn.tellevel.qysdk.model;

import android.content.Context;
import android.text.TextUtils;

import cn.tellevel.qysdk.utils.FLogUtils;
import cn.tellevel.qysdk.utils.LwCommonUtils;

import java.util.Properties;

/**
 * 游戏配置配置参数。
 */
public class QyGameConfig {

    public static String CONFIG_FILE_NAME = "qy_game.ini";

    public static void initConfig(Context context) {

        Properties properties = LwCommonUtils.readPropertites(context,CONFIG_FILE_NAME);
        if(properties!=null){
            String sdk_ver = properties.getProperty(QySPConfigConstant.SDK_VER);
            String sdk_debug = properties.getProperty(QySPConfigConstant.SDK_DEBUG);
            String sdk_cpid = properties.getProperty(QySPConfigConstant.SDK_CPID);
            String sdk_gameid = properties.getProperty(QySPConfigConstant.SDK_GAMEID);
            String sdk_adsdk = properties.getProperty(QySPConfigConstant.SDK_ADSDK);


            String game_privacy_show = properties.getProperty(QySPConfigConstant.GAME_IS_PRIVACY_SHOW);
            String game_request_permission = properties.getProperty(QySPConfigConstant.GAME_IS_REQUEST_PERMISSION);
            String game_permission_instructions = properties.getProperty(QySPConfigConstant.GAME_IS_PERMISSION_INSTRUCTIONS);


            //广点通参数
            if(LwCommonUtils.isNumeric(sdk_adsdk)){
                QySPConfigManager.setAdsdk(context,Integer.parseInt(sdk_adsdk));
            }else{
                // Reached when LwCommonUtils.isNumeric rejects the value, so the ad switch falls
                // back to 0.
                QySPConfigManager.setAdsdk(context,0);
            }

            //sdk版本号
            QySPConfigManager.setSdkVersion(context,sdk_ver);
            // A second copy of the version, written through LwCommonUtils with the names "data"
            // and "sdkVersion" rather than through QySPConfigManager.
            LwCommonUtils.putString("data","sdkVersion",sdk_ver);

            //广告商id
            if(!TextUtils.isEmpty(sdk_cpid)){
                QySPConfigManager.setSdkCPID(context,sdk_cpid);
            }else{
                // Null and empty cpid are both stored as "", the same value getSdkCPID returns by
                // default.
                QySPConfigManager.setSdkCPID(context,"");
            }

            //游戏id

            if(!TextUtils.isEmpty(sdk_gameid)){
                QySPConfigManager.setGameId(context,sdk_gameid);
            }else{
                QySPConfigManager.setGameId(context,"");
            }

            //判断SDK是否是测试模式
            if(!TextUtils.isEmpty(sdk_debug)&&"1".equals(sdk_debug)){
                // Only the exact string "1" enables debug, so "true" or "01" store false.
                // FLogUtils debug logging is switched on here but never switched off in this
                // method.
                QySPConfigManager.setSdkDebug(context,true);
                FLogUtils.getInstance().debug(true);
            }else{
                QySPConfigManager.setSdkDebug(context,false);
            }

            // These three flags default to true: "0" stores false, while a missing key, "" or "no"
            // stores true. This stored true differs from the false default that
            // getGameIsPrivacyShow and getGamePermissionInstructions return when nothing has been
            // stored.
            if(!TextUtils.isEmpty(game_privacy_show)&&"0".equals(game_privacy_show)){
                QySPConfigManager.setGameIsPrivacyShow(context,false);
            }else{
                QySPConfigManager.setGameIsPrivacyShow(context,true);
            }

            if(!TextUtils.isEmpty(game_request_permission)&&"0".equals(game_request_permission)){
                QySPConfigManager.setGameRequestPermission(context,false);
            }else{
                QySPConfigManager.setGameRequestPermission(context,true);
            }

            if(!TextUtils.isEmpty(game_permission_instructions)&&"0".equals(game_permission_instructions)){
                QySPConfigManager.setGamePermissionInstructions(context,false);
            }else{
                QySPConfigManager.setGamePermissionInstructions(context,true);
            }
            // Logs the raw strings, so a missing key prints as "null" rather than as the
            // normalised stored value.
            FLogUtils.getInstance().e("sdkver="+sdk_ver);
            FLogUtils.getInstance().e("debug="+sdk_debug);
            FLogUtils.getInstance().e("cpid="+sdk_cpid);
            FLogUtils.getInstance().e("game_is_privacy_show="+game_privacy_show);
            FLogUtils.getInstance().e("game_is_request_permission="+game_request_permission);
            FLogUtils.getInstance().e("game_is_permission_instructions="+game_permission_instructions);
        }



    }



}
