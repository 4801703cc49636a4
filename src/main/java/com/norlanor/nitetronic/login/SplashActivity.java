/*
 * Shows the launch screen and, once write permission to external storage is held, routes the user
 * after a 1.2 second delay. When the version name stored in the "appsetting" preferences differs
 * from the installed one, a background thread makes sure the data folders exist and posts a
 * message to mHandler. mHandler then saves the current version and opens FirstTSimplePageActivity;
 * when the versions match, StartWithActivity opens directly. Each of these paths finishes the
 * splash after starting the next screen.
 */
package com.norlanor.nitetronic.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norlanor.nitetronic.R;
import com.norlanor.nitetronic.activities.FirstTSimplePageActivity;
import com.norlanor.nitetronic.activities.StartWithActivity;
import com.norlanor.nitetronic.helper.FileUtil;
import com.norlanor.nitetronic.helper.SDCardScanner;
import com.norlanor.nitetronic.helper.StatusBarUtil;

import java.io.File;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before firstcode's routing runs.
     */
    private static final int SHOW_TIME_MIN = 1200;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private ProgressDialog dialog;

    private Handler mHandler;

    /**
     * 是否具有SDcard权限
     *
     * @param paramContext 上下文
     * @return true 有 false 无
     */
    private static boolean hasExternalStoragePermission(Context paramContext) {
        int perm = paramContext.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        if (perm == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 0 matches the request made in onCreate; only the first entry is checked,
        // and any refusal closes the splash without routing.
        if (requestCode == 0) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                firstcode();
            } else {
                finish();
            }
        }
    }

    public String getVersion() {
        // The empty default is returned only when the package lookup throws.
        String versionName = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Deletes an old firmware file under the same storage root that checkfile uses, whenever
        // it is present at launch.
        File SDDir = SDCardScanner.getStorgePath(SplashActivity.this);
        String rootDir = SDDir.getPath() + "/ntsleepData/firmware/";

        String fm_7x = rootDir + FileUtil.old_firmware_7x_name;

        File f7x = new File(fm_7x);
        if (f7x.exists()) {
            f7x.delete();
        }
        sharedPreferences = getSharedPreferences("appsetting", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        dialog = new ProgressDialog(this);
        dialog.setProgress(0);
        dialog.setMessage(getResources().getString(R.string.covertgnf));

        // Created on the main thread without a Looper argument, so it is bound to the main looper;
        // handleMessage therefore runs on the UI thread even though checkfile sends from a worker
        // thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:

                        // Saving the version before leaving means the next launch of the same
                        // build skips folder setup and goes to StartWithActivity.
                        editor.putString("appversion", getVersion());
                        editor.commit();

                        Intent intent = new Intent(SplashActivity.this, FirstTSimplePageActivity.class);
                        startActivity(intent);
                        finish();

                        break;
                    // Code 3 means the root folder already existed; it is handled the same way as
                    // code 1.
                    case 3:

                        editor.putString("appversion", getVersion());
                        editor.commit();

                        Intent intent3 = new Intent(SplashActivity.this, FirstTSimplePageActivity.class);
                        startActivity(intent3);
                        finish();

                        break;

                    default:
                        break;
                }
            }
        };

        // Routing starts only once the permission is held, either now or from
        // onRequestPermissionsResult after the system dialog.
        if (!hasExternalStoragePermission(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        0);
            }
        } else {
            firstcode();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed by back during its delay opens nothing.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void firstcode() {

        //全透明状态栏

        StatusBarUtil.setTranslucent(this, 0);

        Log.i("splash1", "1200");

        sharedPreferences = getSharedPreferences("appsetting", Context.MODE_PRIVATE);

        // Posted on mHandler so onDestroy can cancel it if the splash closes during the delay.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // A missing key reads as empty, so a first install with a non-empty version name
                // also takes the setup branch.
                if (!sharedPreferences.getString("appversion", "").equals(getVersion())) {
                    // Folder creation runs off the UI thread; its result comes back through
                    // mHandler.
                    Thread th1 = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            checkfile();
                        }
                    });
                    th1.start();

                } else {
                    Intent intent = new Intent(SplashActivity.this, StartWithActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

        }, SHOW_TIME_MIN);
    }

    public void checkfile() {
        File SDDir = SDCardScanner.getStorgePath(SplashActivity.this);
        String rootDir = SDDir.getPath() + "/ntsleepData/";
        File file = new File(rootDir);

        // If the root folder is missing, it is created with both data subfolders, since the version
        // saved next keeps later runs from coming here.
        if (!file.exists()) {
            // mkdirs also creates any missing parents; its boolean result is only printed, and the
            // flow continues either way.
            boolean bool = file.mkdirs();
            System.out.println(bool);
            new File(rootDir + "sifData/").mkdirs();
            new File(rootDir + "gnfData/").mkdirs();

            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        } else {
            // When the root exists, each subfolder is created only if it is missing, so existing
            // data is left in place.
            String siffileDir = SDDir.getPath() + "/ntsleepData/sifData/";
            System.out.println("root dir:" + siffileDir);
            File file2 = new File(siffileDir);
            if (!file2.exists()) {

                try {
                    boolean rtn = file2.mkdirs();
                    System.out.println("创建sif根目录" + rtn);
                } catch (Exception e) {

                }

            }

            String filePath = SDDir.getPath() + "/ntsleepData/gnfData/";
            File file1 = new File(filePath);
            if (!file1.exists()) {
                try {
                    boolean touch = file1.mkdirs();
                    System.out.println("创建gnf根目录" + touch);
                } catch (Exception e) {

                }

            }

            // Sent whether or not the mkdirs calls succeeded.
            Message message = new Message();
            message.what = 3;
            mHandler.sendMessage(message);

        }

    }
}
