package cn.tellevel.quyousdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Process;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.model.QySPConfigManager;
import cn.tellevel.qysdk.utils.PermissionUnionUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The first run: privacy page, consent, explanation dialogs, system requests, then one init. */
public class PrivacyPermissionTest extends SdkTestBase {

    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A first run: no consent and no permission record stored. */
    @Before
    public void firstRun() {
        // commit writes synchronously, so consent and the permission record are gone before
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("qy_pref", 0).edit().clear().commit();
    }

    private long initRequests() {
        // Only init requests are counted, matched by path prefix.
        return server.requests().stream().filter(r -> r.startsWith("/prod-api/game/ws_init")).count();
    }

    private void step(Runnable action) {
        action.run();
        // Settling after each action lets the dialogs and system requests it posts appear first.
        DemoDriver.settle(100);
    }

    private void agree() throws Exception {
        app.launch();
        assertTrue(DemoDriver.dialogLines().get(0).startsWith("PrivacyDialog " + server.url("/page/privacy?gid=1001&cid=")));
        // No init is sent while consent is still pending.
        assertEquals(0, initRequests());
        app.js("privacyAgree");
        DemoDriver.settle(100);
        assertTrue(QySPConfigManager.getUserIsAllowPrivacy(app.activity));
    }

    private void initDoneOnce(String record) {
        DemoDriver.until(() -> app.info().startsWith("初始化成功"), 5000);
        // Settling on past the first success gives a second init time to show up in the count.
        DemoDriver.settle(300);
        assertEquals(1, initRequests());
        assertEquals(record, QySPConfigManager.getPermissionUserRecrod(app.activity));
    }

    @Test
    public void consentThenPermissionsThenInit() throws Exception {
        agree();
        assertEquals(List.of("AlertDialog 设备信息收集说明: 为方便您找回丢失的账号密码，实现查询历史账号功能，及读取设备唯一标识用于保障账号安全，我们将会收集您的设备信息"),
                DemoDriver.dialogLines());
        step(() -> app.press("下一步"));
        assertArrayEquals(PHONE, app.pendingPermissions());
        step(() -> app.answerPermissions(true));
        assertTrue(QuYouSdkConfig.getInstance().canReadPhoneState);
        assertTrue(DemoDriver.dialogLines().get(0).startsWith("AlertDialog 存储权限说明"));
        step(() -> app.press("下一步"));
        assertArrayEquals(STORAGE, app.pendingPermissions());
        step(() -> app.answerPermissions(true));
        initDoneOnce("true");
        assertTrue(QuYouSdkConfig.getInstance().canReadWriteSDcard);
    }

    @Test
    public void refusedDialogAndDeniedRequestStillInit() throws Exception {
        agree();
        // Refusing the phone explanation skips its system request; the storage explanation
        // follows.
        step(() -> app.press("拒绝"));
        assertNull(app.pendingPermissions());
        step(() -> app.press("下一步"));
        // Only the storage request is answered, and a denial stores the record "false".
        step(() -> app.answerPermissions(false));
        initDoneOnce("false");
        assertFalse(QuYouSdkConfig.getInstance().canReadPhoneState);
        assertFalse(QuYouSdkConfig.getInstance().canReadWriteSDcard);
    }

    @Test
    public void backOnTheDialogsStillInits() throws Exception {
        agree();
        step(app::back);
        assertTrue(DemoDriver.dialogLines().get(0).startsWith("AlertDialog 存储权限说明"));
        step(app::back);
        // Backing out of both dialogs sends no request and leaves the record empty.
        initDoneOnce("");
    }

    /** Without explanation dialogs the requests are phone state, then storage, then init. */
    @Test
    public void noExplanationDialogs() throws Exception {
        app.launch();
        // Turned off after launch but before consent, so consent goes straight to the system
        // requests.
        QySPConfigManager.setGamePermissionInstructions(app.activity, false);
        app.js("privacyAgree");
        DemoDriver.settle(100);
        assertEquals(List.of(), DemoDriver.dialogLines());
        assertArrayEquals(PHONE, app.pendingPermissions());
        step(() -> app.answerPermissions(true));
        assertTrue(QuYouSdkConfig.getInstance().canReadPhoneState);
        assertArrayEquals(STORAGE, app.pendingPermissions());
        step(() -> app.answerPermissions(false));
        initDoneOnce("false");
    }

    @Test
    public void privacyRefuseEndsTheProcess() throws Exception {
        app.launch();
        app.js("privacyRefuse");
        DemoDriver.settle(300);
        // Robolectric only records the kill; the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(QySPConfigManager.getUserIsAllowPrivacy(app.activity));
        assertEquals(0, initRequests());
    }

    /** The public helper reaches its callback, whichever way its dialogs are answered. */
    @Test
    public void unionPermissionReachesItsCallback() throws Exception {
        app.launch();
        List<String> results = new ArrayList<>();
        PermissionUnionUtils.UnionPermissionCallback callback = new PermissionUnionUtils.UnionPermissionCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFail() {
                results.add("fail");
            }
        };
        new PermissionUnionUtils(app.activity, callback).startPermission();
        step(() -> app.press("下一步"));
        step(() -> app.answerPermissions(true));
        step(() -> app.press("下一步"));
        step(() -> app.answerPermissions(true));
        // With the record already stored, this call reaches onSuccess with no dialogs to answer.
        new PermissionUnionUtils(app.activity, callback).startPermission();
        assertEquals(List.of("success", "success"), results);
        // Clearing the record makes the explanation dialogs show again.
        QySPConfigManager.setPermissionUserRecrod(app.activity, "");
        new PermissionUnionUtils(app.activity, callback).startPermission();
        step(() -> app.press("拒绝"));
        // Refusing both explanation dialogs ends in onFail.
        step(() -> app.press("拒绝"));
        assertEquals(List.of("success", "success", "fail"), results);
        new PermissionUnionUtils(app.activity, callback).startPermission();
        step(app::back);
        step(app::back);
        assertEquals(List.of("success", "success", "fail", "fail"), results);
    }
}
