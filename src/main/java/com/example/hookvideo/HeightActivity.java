/*
 * Shows live readings from a hook height sensor and lets the user calibrate it and store tower
 * settings in the "user_info" preferences. A background SerialRunnable reads frames from the
 * app-wide serial input stream, pulls out a 24-bit AD value and posts it to the main-thread
 * handler. The handler turns it into a height using the tower height and the stored coefficient
 * heightXiShu. The calibration popup writes tower height and ratio, sends a fixed frame for the
 * minimum, and derives the coefficient from the current AD value for the maximum before sending a
 * camera zoom request. onCreate starts the reader and onDestroy sets the volatile flag that ends
 * its loop.
 */
package com.example.hookvideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hookvideo.utils.AddPopWindowForHeight;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HeightActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleTv, currentAdTv, currentHeightTv, towerHeightTv, towerBeilvTv;
    private EditText heightShangXianEt, heightXiaXianEt, heightYjEt, heightBjEt, ipEt;
    private SharedPreferences sharedPreferences;
    private Spinner spinner;
    private float heightXiShu;
    /**
     * Volatile because the main thread writes it and the reader thread polls it; it starts true so
     * the loop cannot run until onCreate clears it.
     */
    private volatile boolean isStop = true;//停止标志
    private InputStream inputStream;
    private SerialRunnable serialRunnable;
    private AddPopWindowForHeight addPopWindow;
    private String ipStr;

    /**
     * Runs on the main looper, so the UI updates here are safe even though messages come from the
     * reader thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The reader thread always puts a boxed Integer in obj, so this unboxing cast holds
            // for every message it sends.
            int heightAd = (int) msg.obj;
            currentAdTv.setText(String.valueOf(heightAd));
            DecimalFormat df = new DecimalFormat("0.00");
            // Height is tower height minus AD times coefficient: with tower height 40 and
            // coefficient 0.005, an AD of 2000 shows 40 - 10 = "30.00". The tower height is
            // re-parsed from the label on each message, so a newly saved height applies at once.
            currentHeightTv.setText(df.format(Float.parseFloat(String.valueOf(towerHeightTv.getText())) - (heightAd * heightXiShu)));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height);
        sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Defaults to 0 when no maximum has been calibrated yet, which makes the shown height
        // equal the tower height.
        heightXiShu = sharedPreferences.getFloat("height_xi_shu", 0);
        // Reuses the stream held by the application object; if it is null, no reader thread is
        // started below.
        inputStream = MyApplication.getInstance().inputStream;
        initView();

        ipStr = sharedPreferences.getString("video_ip", "");

        if (serialRunnable == null) {
            serialRunnable = new SerialRunnable();
        }
        if (addPopWindow == null) {
            addPopWindow = new AddPopWindowForHeight(this);
        }
        addPopWindow.setPopupWindowClickListener(new AddPopWindowForHeight.PopupWindowClickListener() {
            @Override
            public void saveClick(String heightStr) {//塔机高度
                towerHeightTv.setText(heightStr);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Integer.parseInt throws on text that is not a whole number, so the popup must
                // supply digits.
                edit.putInt("tower_height", Integer.parseInt(heightStr));
                edit.apply();
                ShowToast("塔机高度已保存");
            }

            @Override
            public void beiLvSaveClick(String beiLvStr) {//塔机倍率
                towerBeilvTv.setText(beiLvStr);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("tower_bei_lv", Integer.parseInt(beiLvStr));
                edit.apply();
                ShowToast("塔机倍率已保存");
            }

            @Override
            public void minClick() {//最小值就是当前的ad值
                String minStr = String.valueOf(currentAdTv.getText());
                // An empty label means no sensor frame has arrived yet, so there is nothing to
                // calibrate against.
                if ("".equals(minStr)) {
                    ShowToast("当前AD值为空");
                    return;
                }
                try {
                    // Writes a fixed 8-byte frame to the shared serial output. A failed write is
                    // only logged, with no toast.
                    MyApplication.getInstance().outputStream.write(new byte[]{0x04, 0x06, 0x01, 0x02, 0x03, 0x04, 0x28, (byte) 0x90});
                    ShowToast("最小值已经标定");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void maxClick() {//最大值就是当前的ad值
                String maxStr = String.valueOf(currentAdTv.getText());
                if ("".equals(maxStr)) {
                    ShowToast("当前AD值为空");
                    return;
                }
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // The maximum is whatever AD value is on screen now, so the hook must be at its
                // top position when this is pressed.
                int maxAdValue = Integer.parseInt(maxStr);
                edit.putInt("max_height_ad", maxAdValue);
                edit.apply();

                //吊钩高度与AD值的系数
                int towerHeight = sharedPreferences.getInt("tower_height", 0);
                // Float division: a tower height of 40 and a max AD of 8000 give 0.005. A max AD
                // of 0 gives Infinity or NaN under float rules.
                float xiShu = (float)towerHeight / maxAdValue;
                //吊钩动画平移的系数 动画宽度（230） 除以 最大AD值
                float xiShuAnimation = 230f / maxAdValue;
                // Updating the field as well as the preference lets the handler use the new
                // coefficient without a restart.
                heightXiShu = xiShu;
                edit.putFloat("height_xi_shu", xiShu);
                edit.putFloat("height_xi_shu_animation", xiShuAnimation);
                edit.apply();

                // Calibration ends by asking the camera to zoom in; the request is asynchronous
                // and its reply is only logged.
                initVideo();

                addPopWindow.dismiss();
            }
        });

        // Cleared before the thread starts so the first loop check in run() passes.
        isStop = false;
        if (inputStream != null) {
            new Thread(serialRunnable).start();
        }
    }

    private void initView() {
        titleTv = this.findViewById(R.id.title_tv);
        titleTv.setText("高度传感器");
        TextView rightBtn = this.findViewById(R.id.right_btn);
        rightBtn.setText("标定");
        rightBtn.setOnClickListener(this);

        ImageView backBtn = this.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        currentAdTv = this.findViewById(R.id.currentAdTv);
        currentHeightTv = this.findViewById(R.id.current_height_tv);
        towerHeightTv = this.findViewById(R.id.tower_height);

        // The label text is later parsed as a float in the handler, so it must stay numeric.
        towerHeightTv.setText(String.valueOf(sharedPreferences.getInt("tower_height", 0)));

        towerBeilvTv = this.findViewById(R.id.tower_beilv);
        towerBeilvTv.setText(String.valueOf(sharedPreferences.getInt("tower_bei_lv", 0)));

        heightShangXianEt = this.findViewById(R.id.height_shang_xian_et);
        heightXiaXianEt = this.findViewById(R.id.height_xia_xian_et);
        heightYjEt = this.findViewById(R.id.height_yj_et);
        heightBjEt = this.findViewById(R.id.height_bj_et);

        ipEt = this.findViewById(R.id.ip_et);

        // Stored limits are shown as hints, not text, so an untouched field stays empty and
        // saveClick keeps the old value.
        heightShangXianEt.setHint(String.valueOf(sharedPreferences.getInt("height_shang_xian", 0)));
        heightXiaXianEt.setHint(String.valueOf(sharedPreferences.getInt("height_xia_xian", 0)));
        heightYjEt.setHint(String.valueOf(sharedPreferences.getInt("height_yj", 0)));
        heightBjEt.setHint(String.valueOf(sharedPreferences.getInt("height_bj", 0)));

        ipStr = sharedPreferences.getString("video_ip", "");
        ipEt.setText(ipStr);

        spinner = this.findViewById(R.id.height_bian_jiao_sp);
        int heightBianJiao = sharedPreferences.getInt("height_bian_jiao", 5);
        // Only 5, 10 and 15 map to a spinner position; any other stored value leaves the spinner's
        // default selection.
        switch (heightBianJiao) {
            case 5:
                spinner.setSelection(0);
                break;
            case 10:
                spinner.setSelection(1);
                break;
            case 15:
                spinner.setSelection(2);
                break;
            default:
                break;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Reverses the mapping above: positions 0, 1 and 2 store 5, 10 and 15.
                switch (position) {
                    case 0:
                        edit.putInt("height_bian_jiao", 5);
                        edit.apply();
                        break;
                    case 1:
                        edit.putInt("height_bian_jiao", 10);
                        edit.apply();
                        break;
                    case 2:
                        edit.putInt("height_bian_jiao", 15);
                        edit.apply();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.right_btn) {
            addPopWindow.showPopupWindow(titleTv);
        }
    }

    public void saveClick(View view) {
        SharedPreferences.Editor edit = sharedPreferences.edit();

        String shangXianStr = String.valueOf(heightShangXianEt.getText());
        // Each field is saved only when non-empty; non-numeric text makes Integer.parseInt throw
        // before apply() runs, so nothing is saved.
        if (!"".equals(shangXianStr)) {
            edit.putInt("height_shang_xian", Integer.parseInt(shangXianStr));
        }
        String xiaXianStr = String.valueOf(heightXiaXianEt.getText());
        if (!"".equals(xiaXianStr)) {
            edit.putInt("height_xia_xian", Integer.parseInt(xiaXianStr));
        }
        String yjStr = String.valueOf(heightYjEt.getText());
        if (!"".equals(yjStr)) {
            edit.putInt("height_yj", Integer.parseInt(yjStr));
        }
        String bjStr = String.valueOf(heightBjEt.getText());
        if (!"".equals(bjStr)) {
            edit.putInt("height_bj", Integer.parseInt(bjStr));
        }
        String ip = String.valueOf(ipEt.getText());
        if (!"".equals(ip)) {
            edit.putString("video_ip", ip);
            // Keeps the field in step with the preference so the next initVideo call uses the new
            // address.
            ipStr = ip;
        }

        edit.apply();
        Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show();
    }

    private void initVideo() {
        // ipStr comes from preferences or the last save; if it is empty, the URL has no host.
        String url = "http://" + ipStr + "/HAPI/V1.0/ptz_ctrl/zoom";
        RequestParams params = new RequestParams(url);
        params.addParameter("direction", "in");
        params.addParameter("username", "admin");
        params.addParameter("password", "123456");
        // xUtils performs the GET off the main thread and calls back with the response body or the
        // error.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("********onSuccess", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("********onError", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //弹出吐司的方法
    public void ShowToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop sees this only after the current read returns, so a blocked read keeps the
        // thread alive until data arrives or the stream fails.
        isStop = true;
    }


    private class SerialRunnable implements Runnable {
        /**
         * A 50-byte buffer is reused for every read; only the first numRead bytes are fresh.
         */
        byte[] readBuffer = new byte[50];

        @Override
        public void run() {
            while (!isStop) {
                try {
                    // Read errors are printed and the loop tries again, so a broken stream keeps
                    // cycling until isStop is set.
                    int numRead = inputStream.read(readBuffer);
                    try {
                        if (numRead <= 0) {
                            // Sleeps 25 ms when nothing was read, to avoid a tight spin.
                            Thread.sleep(25);
                        } else {
                            //得到一组数据
                            if (numRead == 15) {
                                if (readBuffer[0] == 0x04) {
                                    // Bytes 6 to 8 form an unsigned big-endian 24-bit value: 0x00,
                                    // 0x1F, 0x40 give 31 * 256 + 64 = 8000.
                                    int heightAd = ((readBuffer[6] & 0xFF) << 16) + ((readBuffer[7] & 0xFF) << 8) + (readBuffer[8] & 0xFF);

                                    //高度传感器
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = heightAd;
                                    // Hands the value to the main-thread handler, since views must
                                    // not be touched from this thread.
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
