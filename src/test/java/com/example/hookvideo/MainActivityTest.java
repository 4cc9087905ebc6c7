package com.example.hookvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Host.clearDevice();
        controller = Host.launch();
        main = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private String heightText() {
        return String.valueOf(((TextView) main.findViewById(R.id.main_height_tv)).getText());
    }

    private int cardColor() {
        return ((CardView) main.findViewById(R.id.height_bg_layout)).getCardBackgroundColor().getDefaultColor();
    }

    private int color(int id) {
        return main.getResources().getColor(id, null);
    }

    private void calibrate(int towerHeight, float xiShu) {
        main.getSharedPreferences("user_info", 0).edit()
                .putInt("tower_height", towerHeight).putFloat("height_xi_shu", xiShu).commit();
        controller.pause().resume();
    }

    @Test
    public void startOpensMainScreenAndSetsUpThePanel() {
        assertTrue(Host.app() instanceof MyApplication);
        List<String> broadcasts = shadowOf(Host.app()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
        assertEquals(List.of("com.xbh.action.HIDE_STATUS_BAR", "com.xbh.action.HIDE_NAV_BAR",
                "com.xbh.action.KEYCODE_HOME_EN"), broadcasts);
        assertEquals(1, shadowOf(main.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());
        assertEquals(main, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getContext());
    }

    @Test
    public void liveHeightShowsOnTheCard() throws Exception {
        Host.send(Host.heightFrame(4000));
        Host.until(() -> cardColor() == color(R.color.text_gray));
        assertEquals("0.00", heightText());

        calibrate(50, 0.005f);
        Host.send(Host.heightFrame(4000));
        Host.until(() -> "30.00".equals(heightText()));
        assertEquals(color(R.color.menu_green), cardColor());

        Host.send(new byte[] {0x00, 0x04, 0x00});
        Host.until(() -> cardColor() == color(R.color.main_red));
        assertEquals("0.00", heightText());
    }
}
