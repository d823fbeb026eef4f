package cn.tellevel.quyousdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import cn.tellevel.oaid.oaid.DeviceID;
import cn.tellevel.sdkserver.SdkServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The demo app's start command: launches MainActivity under Robolectric against the stand-in
 * server, performs the steps given in -Ddemo.steps (separated by " ; ") and prints what the screen
 * shows after each one. Run it as the README says; it is not part of the test suite.
 * Steps: tap:ID_NAME, press:BUTTON_TEXT|positive|negative, js:METHOD[:ARG], back, grant, deny,
 * wait:MS, png:FILE, relaunch, recreate.
 * Options: -Ddemo.gameIds=ID,ID (the game ids the server serves), -Ddemo.plugin=union,
 * -Ddemo.notice=true, -Ddemo.update=true, -Ddemo.firstRun=true (no stored privacy consent),
 * -Ddemo.oaid=OAID (the stand-in device's OAID), -Ddemo.rolePush=1|2 (the role upload's push).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoApp {

    @Test
    public void run() throws Exception {
        String ids = System.getProperty("demo.gameIds", "");
        SdkServer server = SdkServer.start(0, ids.isEmpty() ? new String[0] : ids.split(","));
        server.plugin(System.getProperty("demo.plugin"));
        server.notice(Boolean.getBoolean("demo.notice"));
        server.update(Boolean.getBoolean("demo.update"));
        server.rolePush(System.getProperty("demo.rolePush"));
        DeviceID.setProvidedOaid(System.getProperty("demo.oaid"));
        try {
            DemoDriver driver = new DemoDriver(server);
            if (!Boolean.getBoolean("demo.firstRun")) {
                DemoDriver.storeConsent();
            }
            driver.launch();
            DemoDriver.settle(700);
            show(driver, "launch");
            for (String step : System.getProperty("demo.steps", "").split(" ; ")) {
                if (!step.trim().isEmpty()) {
                    perform(driver, step.trim());
                    show(driver, step.trim());
                }
            }
        } finally {
            server.stop();
        }
    }

    private void perform(DemoDriver driver, String step) throws Exception {
        String[] parts = step.split(":", 3);
        switch (parts[0]) {
            case "tap":
                driver.tap(parts[1]);
                break;
            case "press":
                driver.press(parts[1]);
                break;
            case "js":
                Object result = parts.length > 2 ? driver.js(parts[1], parts[2].split("\\|", -1)) : driver.js(parts[1]);
                if (result != null) {
                    System.out.println("  returned: " + result);
                }
                break;
            case "relaunch":
                driver.relaunch();
                break;
            case "recreate":
                driver.controller.recreate();
                driver.activity = driver.controller.get();
                break;
            case "back":
                driver.activity.onBackPressed();
                break;
            case "wait":
                DemoDriver.settle(Long.parseLong(parts[1]));
                break;
            case "png":
                savePng(driver, parts[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        DemoDriver.settle(700);
    }

    private void show(DemoDriver driver, String step) throws Exception {
        System.out.println("== " + step);
        System.out.println("  info:   " + driver.info().replace("\n\r", " | "));
        for (String dialog : DemoDriver.dialogLines()) {
            System.out.println("  dialog: " + dialog);
        }
        System.out.println("  toast:  " + DemoDriver.toast());
        System.out.println("  ball:   " + DemoDriver.ball());
        System.out.println("  finishing: " + driver.activity.isFinishing());
    }

    /** Draws the activity's window, then each showing dialog's window over it, into a PNG. */
    private void savePng(DemoDriver driver, String file) throws Exception {
        View root = driver.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (android.app.Dialog d : DemoDriver.showingDialogs()) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
