/*
 * Makes sure three directories (gnfData, sifData and firmware) exist under the ntsleepData folder
 * of the storage path, then uses a daemon timer to post message 1 to a handler every 30 minutes.
 * The handler turns each message into a file-list-info command, which sendBLECommand broadcasts as
 * a byte array. The timer runs from onCreate until onDestroy cancels it.
 */
package com.norlanor.nitetronic.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.norlanor.nitetronic.helper.SDCardScanner;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class NTAutoCheckFileService extends Service {
    /**
     * All three paths share the ntsleepData root under the directory returned for this service,
     * and each ends with a slash.
     */
    private File SDDir = SDCardScanner.getStorgePath(this);
    private String gnfPath = SDDir.getPath() + "/ntsleepData/gnfData/";
    private String sifPath = SDDir.getPath() + "/ntsleepData/sifData/";
    private String firmwarePath = SDDir.getPath() + "/ntsleepData/firmware/";

    private Handler handler;
    private Timer timer;

    public NTAutoCheckFileService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        File gFile = new File(gnfPath);
        File sFile = new File(sifPath);
        File firmwareFile = new File(firmwarePath);
        // A plain file at the path is deleted so that mkdirs can create the directory there, and
        // an existing directory is left as it is. The same check repeats for sifData and firmware.
        if (gFile.exists()) {
            if (!gFile.isDirectory()) {
                gFile.delete();
                gFile.mkdirs();
            }
        } else {
            gFile.mkdirs();
        }

        if (sFile.exists()) {
            if (!sFile.isDirectory()) {
                sFile.delete();
                sFile.mkdirs();
            }
        } else {
            sFile.mkdirs();
        }

        if (firmwareFile.exists()) {
            if (!firmwareFile.isDirectory()) {
                firmwareFile.delete();
                firmwareFile.mkdirs();
            }
        } else {
            firmwareFile.mkdirs();
        }

        // The handler is built in onCreate, which runs on the main thread, so the messages that
        // the timer's background thread posts are handled on the main thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
//                        获取文件信息
                        sendBLECommand(new BLECommand().getFileListInfoCommand());
                        break;
                }
            }
        };

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // 需要做的事:发送消息
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        // Passing true makes the timer thread a daemon. Both the delay and the period are 1000 *
        // 60 * 30 = 1,800,000 ms.
        timer = new Timer(true);
// 定时器设置
        timer.schedule(task, 1000 * 60 * 30, 1000 * 60 * 30);
// 表示30分钟之后，每隔30分钟执行一次
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * The raw command bytes go out under the extra key "command" on the ble.broadcast.command
     * action. No reply is read here.
     */
    private void sendBLECommand(byte[] strCmd) {
        //通知广播
        final Intent intentBLECmd = new Intent("ble.broadcast.command");
        intentBLECmd.putExtra("command", strCmd);
        sendBroadcast(intentBLECmd);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
