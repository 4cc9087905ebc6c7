package com.example.hookvideo;

import android.app.Application;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xutils.BuildConfig;
import org.xutils.x;

public class MyApplication extends Application {



    private static MyApplication instance;

    public SerialPort mSerialPort;
    public String serialPathName = System.getProperty("serialPathName", "/dev/ttyS2"); //串口路径名，可由同名系统属性设置
    public InputStream inputStream;
    public OutputStream outputStream;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the activities can reach the serial streams through getInstance().
        instance = this;
        //xUtils初始化
        x.Ext.init(this);
        x.Ext.setDebug(BuildConfig.DEBUG); // 是否输出debug日志



        // On IOException the port and streams stay null and are only logged, and the activities
        // then start no reader.
        if (mSerialPort == null) {
            try {
                mSerialPort = new SerialPort(new File(serialPathName), 115200, 0, 8, 1);
                inputStream = mSerialPort.getInputStream();
                outputStream = mSerialPort.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    public static MyApplication getInstance() {
        return instance;
    }
}
