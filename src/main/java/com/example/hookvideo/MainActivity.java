/*
 * Shows a live RTSP camera stream next to a height value read from a serial port, and zooms the
 * camera over HTTP as that height changes. The network callback posts what 66 or 67 to the
 * main-thread handler, which starts or pauses the player and arms RtspRunnable to rebuild the
 * stream every restartTime. Each onResume starts a SerialRunnable thread that parses serial
 * frames, computes the height and alarm level, speaks alarm changes and posts what 0 or 1 for the
 * handler to draw. onStop clears readFlag to end that thread and cancels restarts. Returning from
 * the calibration screen reloads the camera address and replays the stream.
 */
package com.example.hookvideo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.PlayerView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements Player.Listener so that onPlayerError can cancel the scheduled stream restart.
 */
public class MainActivity extends AppCompatActivity implements Player.Listener {

    //主视频
    private PlayerView play_view;

    //高度显示
    private CardView heightBgLayout;
    /**
     * Set by the handler alone, either to the formatted height or to "0.00" while no valid height
     * is shown.
     */
    private TextView mainHeightTv;
    //改变颜色标志
    private boolean heightFlag = false;

    //主播放器
    private ExoPlayer player;


    //重启的时长
    private int restartTime = 60 * 60 * 1000;

    //监听网络
    private ConnectivityManager connectivityManager;
    /**
     * Created once in onCreate, registered there and unregistered in onDestroy.
     */
    private MyNetWorkCallBack myNetWorkCallBack;

    //网络是否可用
    private boolean isNetOk = false;
    /**
     * The string form of the last Ethernet network reported available. onLost compares against it,
     * so only the loss of that network pauses playback.
     */
    private String currentNet = "";


    /**
     * Made visible on what 66 (Ethernet available) and hidden on what 67 (that network lost).
     */
    private TextView internetTv;

    /**
     * The user_info preferences. The camera address is read from video_ip, and the height settings
     * are read in onResume.
     */
    private SharedPreferences sharedPreferences;

    //连接ip
    private String ip;

    //rtsp连接地址
    private String rtspUri = "";
    /**
     * Shared with every SerialRunnable. While it is null, onResume starts no reader.
     */
    private InputStream inputStream;
    //读取线程
    private SerialRunnable serialRunnable;

    //重启播放
    private RtspRunnable rtspRunnable;

    //高度读取标志
    private volatile boolean readFlag = false;

    //高度系数
    private float heightXiShu;

    //三脚架高度
    private int towerHeight;

    //预警
    private int heightYj;

    //报警
    private int heightBj;
    //报警等级
    private int heightAlarm;

    //变焦步长
    private int heightBianJiao;

    //动画高度系数
    private float heightAnimationXiShu;

    private float currentY;


    /**
     * Rebuilt on every start and restart, so the player always gets a fresh RTSP source that
     * forces RTP over TCP.
     */
    private MediaSource mediaSource;
    //启动activity，回调
    private ActivityResultLauncher<Intent> register;

    //放大、缩小按钮
    private Button largeBtn;
    private Button smallBtn;

    //上次点击时间
    private long lastClickTime;
    //上次变焦时的高度
    private float lastZoomHeight;

    //tts
    private TextToSpeech textToSpeech;
    //tts是否初始化完成
    private boolean ttsInitFlag = false;


    //判断activity是否可见
    private boolean isVisible = true;

    /**
     * Bound to the main looper. The serial thread and the network callback post here, so views and
     * the player are only touched on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The what codes are: 0 for a height update carrying float[], 1 for a no-height state
            // carrying an int, 66 for Ethernet available, 67 for Ethernet lost.
            switch (msg.what) {
                case 0:
                    // heightFlag is true while the card shows a state colour. The first valid
                    // reading after that sets the card back to green, so a run of readings changes
                    // the colour only once.
                    if (heightFlag) {
                        heightBgLayout.setCardBackgroundColor(getResources().getColor(R.color.menu_green, null));
                        heightFlag = false;
                    }
                    // Index 0 is the computed height. Index 1, the animation value, is not read
                    // here.
                    float[] currentHeight = (float[]) msg.obj;

                    DecimalFormat decimalHeight = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                    // Rounds to two places as well as padding, so 3.456 shows as "3.46" and 12
                    // shows as "12.00".
                    mainHeightTv.setText(decimalHeight.format(currentHeight[0]));


                    break;
                case 1:
                    // Only the first state message after a valid reading is drawn. Repeats are
                    // ignored until case 0 clears heightFlag again.
                    if (!heightFlag) {

                        // 0 comes from a 3-byte frame and paints red. 1 comes from a 15-byte frame
                        // received while heightXiShu is 0, and paints gray.
                        int flag = (int) msg.obj;
                        switch (flag) {
                            case 0:
                                heightBgLayout.setCardBackgroundColor(getResources().getColor(R.color.main_red, null));
                                break;
                            case 1:
                                heightBgLayout.setCardBackgroundColor(getResources().getColor(R.color.text_gray, null));
                                break;
                            default:
                                break;
                        }

                        mainHeightTv.setText("0.00");
                        heightFlag = true;

                    }

                    break;
                // A camera address must be saved, otherwise nothing is played. restartTime is
                // 60*60*1000 = 3,600,000 ms, so the stream is rebuilt hourly.
                case 66:
                    internetTv.setVisibility(View.VISIBLE);
                    ip = sharedPreferences.getString("video_ip", "");
                    if (!"".equals(ip)) {
                        rtspUri = "rtsp://admin:123456@" + ip + "/video2";

                        mediaSource = new RtspMediaSource.Factory().setForceUseRtpTcp(true).createMediaSource(MediaItem.fromUri(rtspUri));

                        player.setMediaSource(mediaSource);
                        player.prepare();
                        player.play();
                        // Removing before posting keeps a single pending restart even if
                        // availability is reported more than once.
                        handler.removeCallbacks(rtspRunnable);
                        handler.postDelayed(rtspRunnable, restartTime);
                    }
                    break;

                // The player is paused rather than released, so the next what 66 can set a new
                // source and prepare it again.
                case 67:
                    internetTv.setVisibility(View.INVISIBLE);
                    player.pause();

                    handler.removeCallbacks(rtspRunnable);
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sends three broadcasts: hide the status bar, hide the navigation bar, and switch off the
        // home key. The extras carry the requested state.
        Intent intent = new Intent("com.xbh.action.HIDE_STATUS_BAR");
        //true: 隐藏 false: 显示
        intent.putExtra("hide", true);
        sendBroadcast(intent);

        Intent navBarIntent = new Intent("com.xbh.action.HIDE_NAV_BAR");
        navBarIntent.putExtra("hide", true);
        sendBroadcast(navBarIntent);

        Intent homeKeyIntent = new Intent("com.xbh.action.KEYCODE_HOME_EN");
        //true: 使能 false: 禁能
        homeKeyIntent.putExtra("flag", false);
        sendBroadcast(homeKeyIntent);

        sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        // The stream of the serial port opened in MyApplication. It is null if that open threw.
        inputStream = MyApplication.getInstance().inputStream;
        // The same instance must be kept, because handler.removeCallbacks matches the posted
        // runnable by identity.
        if (rtspRunnable == null) {
            rtspRunnable = new RtspRunnable();
        }

        if (myNetWorkCallBack == null) {
            myNetWorkCallBack = new MyNetWorkCallBack();
        }

        //初始化
        initView();

        // The request is built with the builder's defaults, so callbacks may arrive for several
        // network types. onAvailable then keeps only Ethernet.
        connectivityManager = getSystemService(ConnectivityManager.class);

        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .build();

        connectivityManager.registerNetworkCallback(networkRequest, myNetWorkCallBack);

        //注册activity
        register = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Runs on return from the calibration screen whatever the result. It cancels the
                // pending restart, then replays with the possibly changed address, but only while
                // Ethernet is up.
                handler.removeCallbacks(rtspRunnable);
                ip = sharedPreferences.getString("video_ip", "");
                if (!"".equals(ip) && isNetOk) {
                    rtspUri = "rtsp://admin:123456@" + ip + "/video2";
                    mediaSource = new RtspMediaSource.Factory().setForceUseRtpTcp(true).createMediaSource(MediaItem.fromUri(rtspUri));
                    player.setMediaSource(mediaSource);
                    player.prepare();
                    player.play();
                    handler.postDelayed(rtspRunnable, restartTime);

                }
            }
        });

        // Initialisation finishes asynchronously. ttsSpeak stays silent until onInit reports
        // success.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    ttsInitFlag = true;
                } else {
                    Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        play_view = findViewById(R.id.main_play_view);

        heightBgLayout = findViewById(R.id.height_bg_layout);
        mainHeightTv = findViewById(R.id.main_height_tv);

        internetTv = findViewById(R.id.internet_tv);

        // Sets minimum and maximum buffers of 25 and 50 ms, and 25 ms before starting or resuming
        // after a rebuffer. This keeps little media queued for the live stream.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(25, 50, 25, 25)
                .build();

        player = new ExoPlayer.Builder(this).setRenderersFactory(
                new DefaultRenderersFactory(this).forceEnableMediaCodecAsynchronousQueueing().setEnableDecoderFallback(true)
        ).setLoadControl(loadControl).build();
        // Plays at 1.25 times normal speed.
        player.setPlaybackParameters(new PlaybackParameters(1.25f));

        // Registered so that onPlayerError is delivered to this activity.
        player.addListener(this);
        play_view.setPlayer(player);

        largeBtn = findViewById(R.id.hook_large_btn);
        // A tap sends autostop 1000. A long press sends autostop 0, which per zoomCtrl's doc does
        // not stop by itself.
        largeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomCtrl("in", "1000");
            }
        });

        largeBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                zoomCtrl("in", "0");
                return true;
            }
        });

        smallBtn = findViewById(R.id.hook_small_btn);
        smallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomCtrl("out", "1000");
            }
        });

        smallBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                zoomCtrl("out", "0");
                return true;
            }
        });

    }


    /**
     * ConnectivityManager calls this on its own thread, not the main one. So it only sets fields
     * and posts messages to handler.
     */
    private class MyNetWorkCallBack extends ConnectivityManager.NetworkCallback {


        @Override
        public void onAvailable(Network network) {

            // Only the Ethernet branch sets isNetOk and currentNet. It asks the handler to start
            // playback only while the activity is visible. Mobile and other types are just logged.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        Log.e("*********", "4G网可用");
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        currentNet = network.toString();
                        Log.e("*********", "以太网可用");
                        isNetOk = true;
                        if (isVisible) {
                            Message message = new Message();
                            message.what = 66;
                            handler.sendMessage(message);
                        }
                        break;
                    default:
                        Log.e("*********", "其他网可用");
                        break;
                }


            }


        }

        @Override
        public void onLost(Network network) {

            // Losses of any network other than the last Ethernet one are ignored.
            if (currentNet.equals(network.toString())) {
                isNetOk = false;
                Message message = new Message();
                message.what = 67;
                handler.sendMessage(message);
            }

        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            Log.e("onLinkPropertiesChanged", "The default network changed link properties: " + linkProperties);

        }

        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            Log.e("onLosing", network.toString());
        }


    }


    /**
     * Rebuilds the source from the current rtspUri and restarts playback. It is run by
     * RtspRunnable each time it fires.
     */
    private void playRtsp() {

        Log.e("***********", "执行重启");
        mediaSource = new RtspMediaSource.Factory().setForceUseRtpTcp(true).createMediaSource(MediaItem.fromUri(rtspUri));
        player.setMediaSource(mediaSource);
        player.prepare();
        player.play();


    }

    /**
     * Any playback error cancels the scheduled restart. Playback resumes only through a new what
     * 66 or a return from calibration.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        handler.removeCallbacks(rtspRunnable);
    }


    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Settings are re-read on each resume, so values saved in the calibration screen apply to
        // the next reading. Missing keys give 0, except the zoom step, which defaults to 5.
        heightXiShu = sharedPreferences.getFloat("height_xi_shu", 0);
        heightAnimationXiShu = sharedPreferences.getFloat("height_xi_shu_animation", 0);
        towerHeight = sharedPreferences.getInt("tower_height", 0);
        heightYj = sharedPreferences.getInt("height_yj", 0);
        heightBj = sharedPreferences.getInt("height_bj", 0);
        heightBianJiao = sharedPreferences.getInt("height_bian_jiao", 5);
        // Starts a reader on each resume. An earlier loop ends once serialRunnable is no longer it.
        serialRunnable = new SerialRunnable();
        // An older reader still looping exits on its identity check, because serialRunnable now
        // points to the new instance.
        readFlag = true;
        if (inputStream != null) {
            new Thread(serialRunnable).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
        // Leaving the screen cancels the hourly restart, and clearing readFlag ends the reader
        // loop.
        handler.removeCallbacks(rtspRunnable);
        play_view.onPause();
        readFlag = false;
    }


    /**
     * Frames are recognised only by how many bytes a single read returns, 3 or 15. Reads of any
     * other size are dropped.
     */
    private class SerialRunnable implements Runnable {
        byte[] readBuffer = new byte[50];

        @Override
        public void run() {

            // The loop ends when onStop clears readFlag or a newer reader replaces this one. A
            // read that blocks delays that check.
            while (readFlag && serialRunnable == this) {
                try {
                    int readSize = inputStream.read(readBuffer);

                    // A result of 0 or -1 goes to the 25 ms sleep, so an idle or closed stream is
                    // polled rather than read in a tight loop.
                    if (readSize > 0) {
                        int heightAd;
                        Message message;
                        switch (readSize) {
                            case 3:
                                // Only a 3-byte frame whose byte 1 is 0x04 is acted on. It
                                // requests the red state.
                                if (readBuffer[1] == 0x04) {
                                    message = new Message();
                                    message.what = 1;
                                    message.obj = 0;
                                    handler.sendMessage(message);
                                }
                                break;
                            case 15:
                                if (readBuffer[0] == 0x04) {

                                    // With a zero coefficient no height can be computed. The gray
                                    // state is requested, and break leaves the switch without
                                    // touching the alarm or zoom.
                                    if (heightXiShu == 0) {
                                        message = new Message();
                                        message.what = 1;
                                        message.obj = 1;
                                        handler.sendMessage(message);
                                        break;
                                    }

                                    // Bytes 6 to 8 form an unsigned 24-bit big-endian value. For
                                    // example, 0x00 0x01 0x2C gives 300.
                                    heightAd = ((readBuffer[6] & 0xFF) << 16)
                                            + ((readBuffer[7] & 0xFF) << 8)
                                            + (readBuffer[8] & 0xFF);
                                    // With towerHeight 30 and heightXiShu 0.05, a value of 300
                                    // gives 30 - 300*0.05 = 15.
                                    float currentHeight = towerHeight - (heightAd * heightXiShu);
                                    float heightAnimation = heightAd * heightAnimationXiShu;
                                    float[] heights = new float[2];
                                    heights[0] = currentHeight;
                                    heights[1] = heightAnimation;

                                    int lastAlarm = heightAlarm;
                                    // The level changes only when both thresholds are positive;
                                    // otherwise heightAlarm keeps its last value. With heightYj 10
                                    // and heightBj 20, a height of 15 is level 1, and 25 is level
                                    // 2.
                                    if (heightYj > 0 && heightBj > 0) {
                                        if (currentHeight < heightYj) {
                                            heightAlarm = 0;
                                        }
                                        if (currentHeight >= heightYj && currentHeight < heightBj) {
                                            heightAlarm = 1;
                                        }

                                        if (currentHeight >= heightBj) {
                                            heightAlarm = 2;
                                        }
                                    }
                                    // A change to warning or alarm is spoken once.
                                    if (heightAlarm != lastAlarm && heightAlarm > 0) {
                                        ttsSpeak(heightAlarm == 1 ? "高度预警" : "高度报警");
                                    }

                                    // Sent for every valid frame, even if the zoom step below
                                    // exits early.
                                    message = new Message();
                                    message.what = 0;
                                    message.obj = heights;
                                    handler.sendMessage(message);

                                    //当前高度不等于0，不等于杆的高度时，
                                    if (currentHeight != 0 && currentHeight != towerHeight) {

                                        //计算增高减低的高度
                                        float zoomHeight = currentHeight - lastZoomHeight;
                                        //变化小于变焦步长时不变焦
                                        if (Math.abs(zoomHeight) < heightBianJiao) {
                                            // This break keeps lastZoomHeight, so small changes
                                            // add up. With step 5 and a last height of 10, heights
                                            // of 12 and then 16 cause one zoom, at 16.
                                            break;
                                        }

                                        //将当前高度给上次高度
                                        lastZoomHeight = currentHeight;
                                        // A height drop since the last zoom zooms in, and a rise
                                        // zooms out. Each uses the timed 1000 step and is called
                                        // from this reader thread.
                                        if (zoomHeight < 0) { //放大
                                            zoomCtrl("in", "1000");
                                        } else { //缩小
                                            zoomCtrl("out", "1000");
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                    } else {
                        Thread.sleep(25);
                    }


                } catch (IOException | InterruptedException e) {
                    // The error is printed, and the loop keeps reading while its conditions hold.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Public View handlers that send the same timed zoom as a button tap.
     */
    public void inClick(View view) {
        zoomCtrl("in", "1000");
    }

    public void outClick(View view) {
        zoomCtrl("out", "1000");
    }

    /**
     * @param direction 变焦方向 in/out
     * @param autoStop  自动停止时间，0 为不自动停止
     */
    public void zoomCtrl(String direction, String autoStop) {
        // ip is only set from preferences in the what 66 branch and on return from calibration.
        // Until it is non-empty, no request is sent.
        if (ip == null || "".equals(ip)) {
            return;
        }


        // Sends an asynchronous xUtils GET to the camera's zoom endpoint, with direction, autostop
        // and login values as parameters. Results and errors are discarded.
        String url = "http://" + ip + "/HAPI/V1.0/ptz_ctrl/zoom";
        RequestParams params = new RequestParams(url);
        params.addParameter("direction", direction);
        params.addParameter("autostop", autoStop);
        params.addParameter("username", "admin");
        params.addParameter("password", "123456");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * @param presetNo 预置位
     */
    public void presetCtrl(int presetNo) {
        // Uses the same address guard as zoomCtrl.
        if (ip == null || "".equals(ip)) {
            return;
        }
        // Asks the camera to call the given preset, using the same asynchronous GET pattern with
        // results ignored.
        String url = "http://" + ip + "/HAPI/V1.0/ptz_ctrl/preset";
        RequestParams params = new RequestParams(url);
        params.addParameter("method", "call");
        params.addParameter("presetno", presetNo);
        params.addParameter("username", "admin");
        params.addParameter("password", "123456");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Launched through register, so onActivityResult reloads the camera address when the screen
     * returns.
     */
    public void calibrationClick(View view) {
        Intent intent = new Intent(MainActivity.this, HeightActivity.class);
        register.launch(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering first stops the callback from posting playback messages after the player
        // below is released.
        connectivityManager.unregisterNetworkCallback(myNetWorkCallBack);
        player.release();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }


    }


    /**
     * Called from the reader thread. QUEUE_FLUSH drops any speech still queued, so a newer alarm
     * replaces an older one.
     */
    private void ttsSpeak(String msg) {
        if (ttsInitFlag) {
            textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }


    /**
     * Reposts itself after each restart, so once posted it rebuilds the stream hourly. It stops
     * when removed by onStop, onPlayerError, what 67 or a return from calibration.
     */
    private class RtspRunnable implements Runnable {


        @Override
        public void run() {
            playRtsp();
            handler.postDelayed(this, restartTime);
        }
    }
}
