package com.example.hookvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String ZOOM = "/HAPI/V1.0/ptz_ctrl/zoom";
    private static final String STREAM_IP = "127.0.0.1:8554";

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void clearDevice() throws Exception {
        Host.clearDevice();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void launch() throws Exception {
        controller = Host.launch();
        main = controller.get();
    }

    /** Launches with the camera IP stored and ethernet up, which loads the IP. */
    private void launchOnline(String ip) throws Exception {
        Host.settings().edit().putString("video_ip", ip).commit();
        launch();
        Host.ethernetUp(100);
        Host.until(() -> main.findViewById(R.id.internet_tv).getVisibility() == View.VISIBLE);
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

    /** Sends a height frame and waits until the card shows it. */
    private void height(int ad, String shown) throws Exception {
        Host.send(Host.heightFrame(ad));
        Host.until(() -> shown.equals(heightText()));
    }

    private Player player() {
        return ((PlayerView) main.findViewById(R.id.main_play_view)).getPlayer();
    }

    private static long restarts() {
        return ShadowLog.getLogs().stream().filter(log -> "执行重启".equals(log.msg)).count();
    }

    /** Live threads running MainActivity's serial read loop. */
    private static long readers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().endsWith("MainActivity$SerialRunnable"))).count();
    }

    private static void hoursPass(int hours) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(hours));
    }

    @Test
    public void startOpensMainScreenAndSetsUpThePanel() throws Exception {
        launch();
        assertTrue(Host.app() instanceof MyApplication);
        List<String> broadcasts = shadowOf(Host.app()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
        assertEquals(List.of("com.xbh.action.HIDE_STATUS_BAR", "com.xbh.action.HIDE_NAV_BAR",
                "com.xbh.action.KEYCODE_HOME_EN"), broadcasts);
        assertEquals(1, shadowOf(main.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());
        assertEquals(main, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getContext());
    }

    @Test
    public void mainScreenOpensWhenTheSerialPortFailedToOpen() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        app.mSerialPort = null;
        app.inputStream = null;
        launch();
        assertEquals("0.00", heightText());
    }

    @Test
    public void liveHeightShowsOnTheCard() throws Exception {
        launch();
        Host.send(Host.heightFrame(4000));
        Host.until(() -> cardColor() == color(R.color.text_gray));
        assertEquals("0.00", heightText());

        Host.settings().edit().putInt("tower_height", 50).putFloat("height_xi_shu", 0.005f).commit();
        controller.pause().stop().restart().start().resume();
        Host.until(() -> readers() == 1);
        height(4000, "30.00");
        assertEquals(color(R.color.menu_green), cardColor());

        Host.send(new byte[] {0x00, 0x04, 0x00});
        Host.until(() -> cardColor() == color(R.color.main_red));
        assertEquals("0.00", heightText());
    }

    @Test
    public void warningAndAlarmAreSpokenOnceEach() throws Exception {
        Host.settings().edit().putInt("tower_height", 50).putFloat("height_xi_shu", 0.005f)
                .putInt("height_yj", 20).putInt("height_bj", 40).commit();
        launch();
        Host.speechReady();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        height(8000, "10.00");
        height(4000, "30.00");
        height(3000, "35.00");
        height(1000, "45.00");
        height(800, "46.00");
        assertEquals(List.of("高度预警", "高度报警"), speech.getSpokenTextList());
        assertEquals(TextToSpeech.QUEUE_FLUSH, speech.getQueueMode());
    }

    @Test
    public void heightChangePastTheStoredStepZoomsTheCamera() throws Exception {
        try (Host.Camera camera = new Host.Camera()) {
            Host.settings().edit().putInt("tower_height", 50).putFloat("height_xi_shu", 0.005f)
                    .putInt("height_bian_jiao", 10).commit();
            launchOnline(camera.ip());
            height(4000, "30.00");
            assertEquals(ZOOM + "?direction=out&autostop=1000&username=admin&password=123456", camera.next(5000));
            height(3000, "35.00");
            height(6000, "20.00");
            assertEquals(ZOOM + "?direction=in&autostop=1000&username=admin&password=123456", camera.next(5000));
        }
    }

    @Test
    public void zoomButtonsZoomTheCameraOnceItsIpIsLoaded() throws Exception {
        try (Host.Camera camera = new Host.Camera()) {
            Host.settings().edit().putString("video_ip", camera.ip()).commit();
            launch();
            main.findViewById(R.id.hook_large_btn).performClick();
            assertNull(camera.next(300));

            Host.ethernetUp(100);
            Host.until(() -> main.findViewById(R.id.internet_tv).getVisibility() == View.VISIBLE);
            main.findViewById(R.id.hook_large_btn).performClick();
            assertEquals(ZOOM + "?direction=in&autostop=1000&username=admin&password=123456", camera.next(5000));
            main.findViewById(R.id.hook_small_btn).performLongClick();
            assertEquals(ZOOM + "?direction=out&autostop=0&username=admin&password=123456", camera.next(5000));
        }
    }

    @Test
    public void presetCallReachesTheCamera() throws Exception {
        try (Host.Camera camera = new Host.Camera()) {
            launchOnline(camera.ip());
            main.presetCtrl(3);
            assertEquals("/HAPI/V1.0/ptz_ctrl/preset?method=call&presetno=3&username=admin&password=123456",
                    camera.next(5000));
        }
    }

    @Test
    public void videoPlaysWhileEthernetIsUpAndRestartsHourly() throws Exception {
        Host.settings().edit().putString("video_ip", STREAM_IP).commit();
        launch();
        View indicator = main.findViewById(R.id.internet_tv);
        Network ethernet = Host.ethernetUp(100);
        Host.until(() -> player().isPlaying());
        assertEquals("rtsp://admin:123456@" + STREAM_IP + "/video2",
                player().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());

        Host.networkLost(ShadowNetwork.newInstance(101));
        hoursPass(1);
        Host.until(() -> player().isPlaying());
        assertEquals(1, restarts());
        assertEquals("rtsp://admin:123456@" + STREAM_IP + "/video2",
                player().getCurrentMediaItem().localConfiguration.uri.toString());

        Host.networkLost(ethernet);
        Host.until(() -> !player().getPlayWhenReady());
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        hoursPass(1);
        assertEquals(1, restarts());
    }

    @Test
    public void restartStaysSingleAndAPlayerErrorCancelsIt() throws Exception {
        Host.settings().edit().putString("video_ip", STREAM_IP).commit();
        launch();
        Host.ethernetUp(100);
        Host.ethernetUp(100);
        Host.until(() -> player().isPlaying());
        hoursPass(1);
        assertEquals(1, restarts());

        main.onPlayerError(new PlaybackException("camera gone", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED));
        hoursPass(1);
        assertEquals(1, restarts());
    }
}
