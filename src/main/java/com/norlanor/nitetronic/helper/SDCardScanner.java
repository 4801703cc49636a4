/*
 * Chooses the base directory for the app's data: the shared external storage root when external
 * media is mounted writable, otherwise the app's private files directory. getStorgePath maps the
 * state code returned by checkExternalMedia onto one of these two locations.
 */
package com.norlanor.nitetronic.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDCardScanner {

    /**
     * 获取ROOTDIR sd卡
     * @param mContext
     * @return 返回当前根目录
     */
    public static File getStorgePath(Context mContext) {
        // Read-only media (code 1) gets the private directory as well, so callers that create
        // folders under the result never receive a read-only root.
        switch (checkExternalMedia()) {
            case 0:
                return mContext.getFilesDir();
            case 1:
                return mContext.getFilesDir();
            case 2:
                return Environment.getExternalStorageDirectory();
            default:
                return mContext.getFilesDir();
        }

    }

    /**
     * 检查是否有外部SD卡
     * @return 返回当前状态 2有外部存储 1只读 0其他
     */
    public static int checkExternalMedia() {
        int mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = 2;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = 1;
        } else {
            mExternalStorageAvailable = 0;
        }
        return mExternalStorageAvailable;
    }
}
