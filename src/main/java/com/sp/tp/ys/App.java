/*
 * Application class that keeps itself in a static field, loads MultiDex before onCreate, and sets
 * up the app's libraries in onCreate. Those are permissions, swipe-back, app helpers, LitePal,
 * FFmpeg logging and analytics pre-init. It also builds folders named after the app under the
 * public Pictures and Movies directories.
 */
package com.sp.tp.ys;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.sp.tp.ys.util.AppInitializer;
import com.sp.tp.ys.util.FileUtils;
import com.umeng.commonsdk.UMConfigure;

import com.hjq.permissions.XXPermissions;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import org.litepal.LitePal;

import androidx.multidex.MultiDex;

public class App extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the secondary dex files are loaded before onCreate touches
        // any class in them.
        MultiDex.install(this);
    }


    /**
     * 获取公共图片目录下以app名称命名的子目录路径
     */
    public String getPicturesDir() {
        // The path is the public Pictures directory plus "/" and the app name. The createDir
        // result is only printed, so the path is returned whether or not the folder exists.
        String picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);

        System.out.println(FileUtils.createDir(picturesDir));
        return picturesDir;
    }
    /**
     * 返回app Movies子文件全路径
     */
    public String getMoviesDir() {
        String picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + getText(R.string.app_name);

        System.out.println(FileUtils.createDir(picturesDir));
        return picturesDir;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        XXPermissions.setScopedStorage(true);
        QMUISwipeBackActivityManager.init(this);

        AppInitializer.init(this);
        LitePal.initialize(this);

        RxFFmpegInvoke.getInstance().setDebug(false);

        //友盟预初始化
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", getString(R.string.channel));

    }
}
