package com.example.hookvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HeightActivityTest {

    private ActivityController<HeightActivity> controller;
    private HeightActivity height;

    @Before
    public void clearDevice() throws Exception {
        Host.clearDevice();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return String.valueOf(((TextView) height.findViewById(id)).getText());
    }

    /** Shows the calibration wizard, as the title bar's 标定 button does. */
    private View wizard() {
        height.findViewById(R.id.right_btn).performClick();
        return shadowOf(Host.app()).getLatestPopupWindow().getContentView();
    }

    private static void click(View wizard, int button, String input, int field) {
        ((EditText) wizard.findViewById(field)).setText(input);
        wizard.findViewById(button).performClick();
    }

    @Test
    public void settingsScreenShowsAndStoresTheSettings() throws Exception {
        Host.settings().edit().putInt("tower_height", 50).putInt("tower_bei_lv", 2).putInt("height_yj", 20)
                .putInt("height_bj", 40).putFloat("height_xi_shu", 0.005f).putInt("height_bian_jiao", 10)
                .putString("video_ip", "127.0.0.1:8554").commit();
        ActivityController<MainActivity> mainController = Host.launch();
        MainActivity main = mainController.get();
        Host.ethernetUp(100);
        Host.withText(main.getWindow().getDecorView(), "设置").performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        mainController.pause().stop();
        controller = Robolectric.buildActivity(HeightActivity.class, started).setup();
        height = controller.get();

        assertEquals("50", text(R.id.tower_height));
        assertEquals("2", text(R.id.tower_beilv));
        assertEquals("20", String.valueOf(((EditText) height.findViewById(R.id.height_yj_et)).getHint()));
        assertEquals("40", String.valueOf(((EditText) height.findViewById(R.id.height_bj_et)).getHint()));
        assertEquals("127.0.0.1:8554", text(R.id.ip_et));
        Spinner spinner = height.findViewById(R.id.height_bian_jiao_sp);
        assertEquals(1, spinner.getSelectedItemPosition());

        Host.send(Host.heightFrame(4000));
        Host.until(() -> "30.00".equals(text(R.id.current_height_tv)));
        assertEquals("4000", text(R.id.currentAdTv));

        ((EditText) height.findViewById(R.id.height_yj_et)).setText("25");
        ((EditText) height.findViewById(R.id.ip_et)).setText("127.0.0.1:9554");
        Host.withText(height.getWindow().getDecorView(), "保存").performClick();
        assertEquals(25, Host.settings().getInt("height_yj", 0));
        assertEquals(40, Host.settings().getInt("height_bj", 0));
        assertEquals("127.0.0.1:9554", Host.settings().getString("video_ip", ""));

        spinner.setSelection(2);
        Host.until(() -> Host.settings().getInt("height_bian_jiao", 0) == 15);

        height.findViewById(R.id.back_btn).performClick();
        assertTrue(height.isFinishing());
        mainController.restart().start().resume();
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        PlayerView playerView = main.findViewById(R.id.main_play_view);
        Host.until(() -> playerView.getPlayer().isPlaying());
        assertEquals("rtsp://admin:123456@127.0.0.1:9554/video2",
                playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        mainController.pause().stop().destroy();
    }

    @Test
    public void calibrationWizardStoresTheTowerAndItsLimits() throws Exception {
        try (Host.Camera camera = new Host.Camera()) {
            controller = Robolectric.buildActivity(HeightActivity.class).setup();
            height = controller.get();
            ((EditText) height.findViewById(R.id.ip_et)).setText(camera.ip());
            Host.withText(height.getWindow().getDecorView(), "保存").performClick();
            Host.send(Host.heightFrame(10000));
            Host.until(() -> "10000".equals(text(R.id.currentAdTv)));

            View wizard = wizard();
            click(wizard, R.id.save_btn, "", R.id.bichang_et);
            assertEquals("塔机高度不能为空", ShadowToast.getTextOfLatestToast());
            click(wizard, R.id.save_btn, "1000", R.id.bichang_et);
            assertEquals("塔机高度超过限制", ShadowToast.getTextOfLatestToast());
            click(wizard, R.id.save_btn, "50", R.id.bichang_et);
            assertEquals(50, Host.settings().getInt("tower_height", 0));
            assertEquals("50", text(R.id.tower_height));

            click(wizard, R.id.save_beilv_btn, "", R.id.bei_lv_et);
            assertEquals("倍率不能为空", ShadowToast.getTextOfLatestToast());
            click(wizard, R.id.save_beilv_btn, "2", R.id.bei_lv_et);
            assertEquals(2, Host.settings().getInt("tower_bei_lv", 0));

            wizard.findViewById(R.id.biao_ding_btn).performClick();
            byte[] device = Files.readAllBytes(Host.DEVICE.toPath());
            assertArrayEquals(new byte[] {0x04, 0x06, 0x01, 0x02, 0x03, 0x04, 0x28, (byte) 0x90},
                    Arrays.copyOfRange(device, device.length - 8, device.length));

            wizard.findViewById(R.id.wang_cheng_btn).performClick();
            assertEquals(10000, Host.settings().getInt("max_height_ad", 0));
            assertEquals(0.005f, Host.settings().getFloat("height_xi_shu", 0), 1e-6);
            assertEquals(0.023f, Host.settings().getFloat("height_xi_shu_animation", 0), 1e-6);
            assertEquals("/HAPI/V1.0/ptz_ctrl/zoom?direction=in&username=admin&password=123456", camera.next(5000));
            assertFalse(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
        }
    }

    @Test
    public void limitStepsNeedACurrentAd() throws Exception {
        controller = Robolectric.buildActivity(HeightActivity.class).setup();
        height = controller.get();
        View wizard = wizard();
        click(wizard, R.id.save_btn, "50", R.id.bichang_et);
        click(wizard, R.id.save_beilv_btn, "2", R.id.bei_lv_et);

        wizard.findViewById(R.id.biao_ding_btn).performClick();
        assertEquals("当前AD值为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Host.DEVICE.length());
        wizard.findViewById(R.id.wang_cheng_btn).performClick();
        assertEquals("当前AD值为空", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.settings().contains("max_height_ad"));
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
    }
}
