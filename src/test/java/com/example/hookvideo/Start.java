package com.example.hookvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric, its host here, for -Dseconds (60 by default) with its
 * serial device at -DserialPathName. It does the host's part and no more: it launches the
 * manifest's launcher activity, announces ethernet, reports the speech engine ready, opens the
 * activities that the app starts and returns to the one below when one finishes, and prints each
 * change of what the main screen shows. Lines appended to the -Dcommands file act as the user:
 * "click VIEW", "longclick VIEW", "text VIEW VALUE", "select VIEW POSITION", "preset N", where VIEW
 * is a view's id name or its text.
 * Not a test: the plain test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> main = Host.launch();
        screens.push(main);
        Host.ethernetUp(100);
        Host.speechReady();
        String commandsPath = System.getProperty("commands", "");
        File commands = new File(commandsPath);
        int commandsDone = 0;
        String shown = "";
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 60);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            if (!commandsPath.isEmpty() && commands.exists()) {
                List<String> lines = Files.readAllLines(commands.toPath(), StandardCharsets.UTF_8);
                // One command a tick, so that what it opens is shown before the next one.
                if (commandsDone < lines.size()) {
                    act(lines.get(commandsDone++).trim().split("\\s+", 3));
                }
            }
            follow();
            String now = screen(main.get());
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
        }
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
    }

    /** Opens what the top activity started; closes it when it finishes and hands its result back. */
    private void follow() throws Exception {
        Activity top = screens.peek().get();
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        if (started != null) {
            screens.peek().pause().stop();
            Class<? extends Activity> activity =
                    Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(Robolectric.buildActivity(activity, started.intent).setup());
            intents.push(started.intent);
        } else if (top.isFinishing() && screens.size() > 1) {
            screens.pop().pause().stop().destroy();
            screens.peek().restart().start().resume();
            shadowOf(screens.peek().get()).receiveResult(intents.pop(), Activity.RESULT_CANCELED, null);
        }
    }

    private void act(String[] command) {
        Activity top = screens.peek().get();
        System.out.println("> " + String.join(" ", command));
        if ("preset".equals(command[0])) {
            ((MainActivity) top).presetCtrl(Integer.parseInt(command[1]));
            return;
        }
        View view;
        try {
            view = find(top, command[1]);
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
            return;
        }
        switch (command[0]) {
            case "click":
                view.performClick();
                break;
            case "longclick":
                view.performLongClick();
                break;
            case "text":
                ((EditText) view).setText(command.length > 2 ? command[2] : "");
                break;
            case "select":
                ((Spinner) view).setSelection(Integer.parseInt(command[2]));
                break;
            default:
                System.out.println("unknown command");
        }
    }

    /** A view by its id name, or else by its text: in the shown popup first, then in the top activity. */
    private static View find(Activity top, String name) {
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        List<View> roots = new ArrayList<>();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        roots.add(top.getWindow().getDecorView());
        for (View root : roots) {
            View view;
            try {
                view = root.findViewById(R.id.class.getField(name).getInt(null));
            } catch (ReflectiveOperationException e) {
                view = Host.withText(root, name);
            }
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private static String screen(MainActivity main) {
        Player player = ((PlayerView) main.findViewById(R.id.main_play_view)).getPlayer();
        String item = player.getCurrentMediaItem() == null ? "none"
                : String.valueOf(player.getCurrentMediaItem().localConfiguration.uri);
        String[] states = {"", "idle", "buffering", "ready", "ended"};
        return "height " + ((TextView) main.findViewById(R.id.main_height_tv)).getText()
                + " | card #" + Integer.toHexString(((CardView) main.findViewById(R.id.height_bg_layout))
                        .getCardBackgroundColor().getDefaultColor())
                + " | network " + (main.findViewById(R.id.internet_tv).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + " | video " + item + " " + states[player.getPlaybackState()] + (player.isPlaying() ? " playing" : "")
                + " | spoken " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()
                + " | toast " + ShadowToast.getTextOfLatestToast();
    }
}
