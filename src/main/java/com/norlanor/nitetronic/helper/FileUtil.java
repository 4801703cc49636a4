/*
 * Helpers for the app's local files: deleting named entries under a folder with a toast for the
 * result, choosing a storage root, and listing the .sif files whose LEGACY flag is 1. The
 * constructor stores the Context in a static field that the static delete method needs for its
 * toasts, so a FileUtil must be built before deleteAllFiles runs, and each new FileUtil replaces
 * that Context for all callers.
 */
package com.norlanor.nitetronic.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.norlanor.nitetronic.login.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtil {

    /**
     * Static, so shared by every instance and by the static methods.
     */
    private static Context context;
    private List<String> sifFileAboultPaths;
    public static String old_firmware_7x_name="fm_NT03_v1_4_t072418.cyacd";

    public FileUtil(Context applicationContext) {
        context = applicationContext;
    }

    public static void deleteAllFiles(String filePath, String[] fileName) {
        File f = new File(filePath);
        if (f.exists()) { //判断路径是否存在
            for (int i = 0; i < fileName.length; i++) {
                // Each name is joined to the folder with "/"; a name that does not exist is passed
                // over by clear without notice.
                File file = new File(filePath + "/" + fileName[i]);
                clear(file);
            }
            // Shown whenever the folder exists, even if none of the named entries existed or could
            // be deleted.
            Toast.makeText(context, context.getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    //清空所有文件
    private static void clear(File file) {
        // Deletes files only; a directory is walked recursively and its files removed, but the
        // directories themselves remain, empty.
        if (file.exists()) {//判断是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
                Log.i("fileName", file.getName());
            } else if (file.isDirectory()) {//判断是否是目录
                File files[] = file.listFiles();//声明目录下所有文件 files[];
                for (File f : files) {//遍历目录下所有的文件
                    clear(f);//把每个文件用这个方法进行迭代
                    Log.d("fileName", f.getName());
                }
            }
        }
    }

    /*检查外置存储设备是否可用  */
    public static int checkExternalMedia() {
        // Codes: 2 for a writable external volume, 1 for read-only, 0 otherwise; getStorgePath
        // relies on these values.
        int mExternalStorageAvailable = 0;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // 可以读写媒体
            mExternalStorageAvailable = 2;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // 只能读媒体
            mExternalStorageAvailable = 1;
        } else {
            //没有外置存储设备
            mExternalStorageAvailable = 0;
        }
        return mExternalStorageAvailable;


    }

    /*先确定手机是否有外置存储设备啊，有的话，存外置，没的话，存内置。  */
    public File getStorgePath() {
        File root;
        // Only a writable external volume is used; a read-only one falls back to the app's
        // internal files folder, the same as having none.
        switch (checkExternalMedia()) {
            case 2:
                root = Environment.getExternalStorageDirectory();
                break;
            case 1:
            case 0:
            default:
                root = context.getFilesDir();;
                break;
        }
        return root;
    }

    /**
     * 选择LEGACY标记为1的sif文件
     */
    public List filterSif() {
        // Rebuilt on each call, so results never carry over between calls.
        sifFileAboultPaths = new ArrayList<>();
        File SDDir = getStorgePath();
        String filePath = SDDir.getPath() + "/ntsleepData/sifData/";
        File root = new File(filePath);
        // listFiles gives null when the folder does not exist or is not a directory, which the
        // check below treats like an empty folder.
        File[] files = root.listFiles();
        if (files == null || files.length == 0) {
            System.out.println("No files in local");
        } else {
            // Sorting by path makes the order of the walk independent of the file system.
            Arrays.sort(files);
            for (File file : files) {
                String absolutePath = file.getAbsolutePath();
                // The offset 11 skips "_LEGACY" plus four more characters, so the flag is the text
                // between there and ".sif"; a name without "_LEGACY" makes indexOf return -1 and
                // the substring starts at index 10. A name with no ".sif" after that, such as a
                // stray file or folder, is passed over.
                if (absolutePath.indexOf(".sif") < absolutePath.indexOf("_LEGACY") + 11) {
                    continue;
                }
                String fileNameFromPath = absolutePath.substring(absolutePath.indexOf("_LEGACY") + 11, absolutePath.indexOf(".sif"));
                if (fileNameFromPath.equals("1")) {
                    // Guards against adding the same path twice.
                    if (!sifFileAboultPaths.contains(absolutePath))
                        sifFileAboultPaths.add(absolutePath);
                }
            }
            // Sorted again so the returned list is ordered by absolute path.
            Collections.sort(sifFileAboultPaths);
        }
        return sifFileAboultPaths;
    }
}
