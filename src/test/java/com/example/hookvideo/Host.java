package com.example.hookvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The host's part under Robolectric: what Android, the height sensor and the camera do around the app. */
final class Host {

    /** The serial device, pointed at a file by the serialPathName setting. */
    static final File DEVICE = new File(System.getProperty("serialPathName"));

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's settings, as MainActivity and HeightActivity store them. */
    static SharedPreferences settings() {
        return app().getSharedPreferences("user_info", 0);
    }

    /** The first view under root that shows the text, or null. */
    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Starts the activity that the manifest's launcher intent names, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Announces an ethernet network to the registered callbacks, as Android does when the cable is up. */
    static Network ethernetUp(int netId) {
        Network network = ShadowNetwork.newInstance(netId);
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        return network;
    }

    static void networkLost(Network network) {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
    }

    /** Reports the speech engine ready, as Android's engine does on the device. */
    static void speechReady() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    static void clearDevice() throws IOException {
        new FileOutputStream(DEVICE).close();
    }

    /** The sensor sends a frame. */
    static void send(byte... frame) throws IOException {
        try (FileOutputStream out = new FileOutputStream(DEVICE, true)) {
            out.write(frame);
        }
    }

    /** A 15-byte height frame: 0x04 first, the AD value big-endian in bytes 6..8. */
    static byte[] heightFrame(int ad) {
        byte[] frame = new byte[15];
        frame[0] = 0x04;
        frame[6] = (byte) (ad >> 16);
        frame[7] = (byte) (ad >> 8);
        frame[8] = (byte) ad;
        return frame;
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** The camera's HTTP side on a loopback port: it records each request it gets. */
    static final class Camera implements AutoCloseable {
        private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        private final HttpServer server;

        Camera() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().toString());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
        }

        String ip() {
            return "127.0.0.1:" + server.getAddress().getPort();
        }

        /** The next request, or null when none comes within the given time. */
        String next(long millis) throws InterruptedException {
            return requests.poll(millis, TimeUnit.MILLISECONDS);
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
