/*
 * Feeds hand-built init answers straight into DealRespData.dealInitData. It checks the boolean
 * result, the values stored in the QuYouSdkConfig singleton, and the messages passed to the
 * InitListener's onFailed. Before each test, listen() registers a listener that collects those
 * messages in failures, so each test compares the exact list at its end. common() and answer()
 * build the JSON with its code, msg and data fields.
 */
package cn.tellevel.quyousdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.tellevel.qysdk.QuYouSdk;
import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.listener.InitListener;
import cn.tellevel.qysdk.utils.DealRespData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The branches of DealRespData.dealInitData on the init answer's code and keys. */
public class DealRespDataTest extends SdkTestBase {

    private final List<String> failures = new ArrayList<>();
    private final QuYouSdkConfig config = QuYouSdkConfig.getInstance();

    @Before
    public void listen() {
        QuYouSdk.getInstance().setInitListener(new InitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String message) {
                failures.add(message);
            }
        });
    }

    /** The keys the 200 and 202 answers must carry, each URL named after its key. */
    private static JSONObject common() throws Exception {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"loginPasswordUrl", "payUrl", "personalCenterUrl", "roleUpload", "heartbeat",
                "levitation_ball", "packLogUrl", "subUrl"}) {
            data.put(key, "http://h/" + key);
        }
        return data.put("isnotice", 1).put("noticeUrl", "http://h/notice").put("isprivacy", 1).put("screen", 1);
    }

    private static String answer(int code, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("msg", "m" + code).put("data", data).toString();
    }

    @Test
    public void codes200And202And300StoreTheirConfig() throws Exception {
        // A 200 answer stores its URLs. The notice URL gains a gid query, and cpId sets the
        // config's cpid.
        assertTrue(DealRespData.dealInitData(answer(200, common().put("cpId", "cp7"))));
        assertEquals("http://h/payUrl", config.getPayUrl());
        assertEquals("http://h/heartbeat", config.getUpDateStatusUrl());
        assertTrue(config.getNoticeUrl().startsWith("http://h/notice?gid="));
        assertEquals(1, config.getScreen());
        assertEquals("cp7", config.getCpid());

        JSONObject sdk = new JSONObject().put("adSdk", 1).put("adSet", "set").put("payStatus", "1");
        // A 202 reads the nested sdk object, where adSdk 1 gives the plugin name "ads". The cpid
        // from the 200 answer stays, because this answer carries no cpId.
        assertTrue(DealRespData.dealInitData(answer(202, common().put("roleUpload", "http://h/r202").put("sdk", sdk))));
        assertEquals("http://h/r202", config.getRoleUrl());
        assertEquals("ads", config.getPluginName());
        assertEquals("cp7", config.getCpid());

        // 300 tolerates absent keys (no createPayUrl) and reads sdk as a JSON string.
        JSONObject plugin = new JSONObject().put("checkUserUrl", "http://h/check").put("isnotice", 0)
                .put("updateUrl", "http://h/update").put("sdk", "{\"pluginName\":\"union\"}");
        assertTrue(DealRespData.dealInitData(answer(300, plugin)));
        assertEquals("http://h/check", config.getCheckUserUrl());
        // The absent createPayUrl is stored as an empty string.
        assertEquals("", config.getCreatePayUrl());
        assertEquals("http://h/update", config.getUpdateUrl());
        assertEquals("union", config.getPluginName());
        // None of the three answers reaches onFailed.
        assertEquals(List.of(), failures);
    }

    @Test
    public void otherCodesAndMissingKeysFail() throws Exception {
        // A 403 fails with its own msg. A 200 without payUrl and a 300 holding only isnotice both
        // fail with the same parse-error text.
        assertFalse(DealRespData.dealInitData(answer(403, null)));
        JSONObject noPayUrl = common().put("cpId", "cp7");
        noPayUrl.remove("payUrl");
        assertFalse(DealRespData.dealInitData(answer(200, noPayUrl)));
        assertFalse(DealRespData.dealInitData(answer(300, new JSONObject().put("isnotice", 0))));
        assertEquals(List.of("m403", "数据解析出错", "数据解析出错"), failures);
        // cpid still reads "1" even though the failed 200 answer carried cp7.
        assertEquals("1", config.getCpid());
    }
}
