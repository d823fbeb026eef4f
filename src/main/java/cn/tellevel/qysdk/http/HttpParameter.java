package cn.tellevel.qysdk.http;

import android.net.Uri;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.bean.GameRoleBean;
import cn.tellevel.qysdk.bean.OrderBean;
import cn.tellevel.qysdk.bean.UserBean;
import cn.tellevel.qysdk.utils.LwCommonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: built from what the SDK stores in QuYouSdkConfig. The query-string names follow the
 * SDK's own page URLs (gid, cid) and the order fields the channel plugin posts.
 */
public class HttpParameter {

    /**
     * 公共参数: game, device and (when logged in) user; uid and token are "" before login.
     */
    public static Map<String, String> baseParameter() {
        QuYouSdkConfig config = QuYouSdkConfig.getInstance();
        UserBean user = config.getUserBean();
        // LinkedHashMap keeps insertion order, so the query lists base fields first, then order
        // and role fields.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("gid", config.getGameId());
        map.put("cid", config.getCpid());
        map.put("oaid", config.getOaid());
        map.put("androidid", config.getAndroidid());
        map.put("imei", config.getImei());
        map.put("model", config.getModel());
        map.put("sdkVersion", config.getSdkVersion());
        map.put("versionCode", config.getVersioncode());
        map.put("versionName", config.getVersionname());
        // Before login user is null. uid and token are then sent as empty values rather than left
        // out.
        map.put("uid", user == null ? "" : user.getuID());
        map.put("token", user == null ? "" : user.getToken());
        return map;
    }

    /**
     * 公共参数的查询串 k=v&k=v, appended to page URLs.
     */
    public static String getHttpConcat() {
        return toQuery(baseParameter());
    }

    /**
     * 初始化参数
     */
    public static Map<String, String> initParameter() {
        return baseParameter();
    }

    /**
     * 角色上报参数
     */
    public static Map<String, String> upGameRoleParameter(GameRoleBean role) {
        // putRole needs a non-null role. Role keys do not overlap the base keys, so nothing is
        // overwritten.
        Map<String, String> map = baseParameter();
        putRole(map, role);
        return map;
    }

    /**
     * 心跳参数: the last reported role id rides along.
     */
    public static Map<String, String> upDateStatus() {
        Map<String, String> map = baseParameter();
        // Takes the last roleId kept in the "data" store. When none was stored it is sent as "".
        map.put("gameRoleID", LwCommonUtils.getString("data", "roleId", ""));
        return map;
    }

    /**
     * 支付页参数的查询串: base, order and role fields.
     */
    public static String payParameter(OrderBean order, GameRoleBean role) {
        Map<String, String> map = baseParameter();
        map.put("amount", order.getAmount());
        map.put("gameOrderId", order.getGameOrderId());
        map.put("goodsID", order.getGoodsID());
        map.put("goodsName", order.getGoodsName());
        // Concatenating with "" turns any type into its text, e.g. a count of 3 becomes "3".
        map.put("goodsCount", "" + order.getGoodsCount());
        map.put("goodsDesc", order.getGoodsDesc());
        map.put("extrasParams", order.getExtrasParams());
        map.put("isWeiGame", "" + order.getIsWeiGame());
        putRole(map, role);
        // Returns the encoded query string, not the map. The caller appends it to a page URL.
        return toQuery(map);
    }

    /**
     * Keys match GameRoleBean's field names one for one.
     */
    private static void putRole(Map<String, String> map, GameRoleBean role) {
        map.put("serverID", role.getServerID());
        map.put("serverName", role.getServerName());
        map.put("gameRoleName", role.getGameRoleName());
        map.put("gameRoleID", role.getGameRoleID());
        map.put("level", role.getLevel());
        map.put("vipLevel", role.getVipLevel());
        map.put("gameBalance", role.getGameBalance());
        map.put("partyName", role.getPartyName());
        map.put("roleCreateTime", role.getRoleCreateTime());
        map.put("partyId", role.getPartyId());
        map.put("gameRoleGender", role.getGameRoleGender());
        map.put("gameRolePower", role.getGameRolePower());
        map.put("partyRoleId", role.getPartyRoleId());
        map.put("partyRoleName", role.getPartyRoleName());
        map.put("professionId", role.getProfessionId());
        map.put("profession", role.getProfession());
        map.put("friendlist", role.getFriendlist());
    }

    /**
     * k=v&k=v with keys and values URL-encoded as UTF-8; a null value is sent empty. Also the
     * form body of HttpUtils.post.
     */
    static String toQuery(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // '&' goes before every pair but the first, so an empty map gives "".
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = entry.getValue();
            // Key and value are encoded separately, so '&' or '=' inside a value cannot split a
            // pair. For example, "a b&c" becomes "a%20b%26c".
            sb.append(Uri.encode(entry.getKey())).append('=').append(value == null ? "" : Uri.encode(value.toString()));
        }
        return sb.toString();
    }
}
