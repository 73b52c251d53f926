/*
 * Prepares shared services once at process start, before any screen opens, and then serves as a
 * process-wide access point to them. onCreate stores the instance in a static field first, so
 * getApplication and getContext return it to any later code. It then sets up crash reporting, the
 * local database, two image option sets and the image loader, and finally the IM SDK. The HTTP
 * client is the shared OkGo singleton, whose cookie store removeAllCookie empties.
 */
package com.ixvitec.icare.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.ixvitec.icare.app.crash.CrashReport;
import com.ixvitec.icare.app.taobao.openimui.sample.LoginSampleHelper;
import com.ixvitec.icare.app.util.DbUtils;
import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's start: installs the crash report, opens the local store, sets up the image loader and
 * the IM SDK, and gives the screens the HTTP client and the image options they share.
 */
public class XTechApplication extends Application {

    private static XTechApplication application;

    private DisplayImageOptions displayImageOptions;
    private DisplayImageOptions personDisplayImageOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the steps below, so anything they call can already reach the instance through
        // the static getters.
        application = this;
        // The receiver is read from a JVM system property; getProperty returns null when it is not
        // set.
        new CrashReport(this).setReceiver(System.getProperty("crash.mail.receiver"));
        DbUtils.createDb(this);

        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // cloneFrom copies the memory, disk and RGB_565 settings, so avatars differ only by
        // showing the default person drawable while loading, for an empty URI and on failure.
        personDisplayImageOptions = new DisplayImageOptions.Builder()
                .cloneFrom(displayImageOptions)
                .showImageOnLoading(R.drawable.ic_person_default)
                .showImageForEmptyUri(R.drawable.ic_person_default)
                .showImageOnFail(R.drawable.ic_person_default)
                .build();
        // The plain options become the loader's defaults for any displayImage call that passes
        // none, and init runs here, before any screen can display an image.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayImageOptions)
                .build());

        LoginSampleHelper.getInstance().initSDK(this);
    }

    public static XTechApplication getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    /** The HTTP client; its cookie jar keeps the backend's session. */
    public OkGo getHttp() {
        return OkGo.getInstance();
    }

    public void removeAllCookie() {
        // Drops every stored cookie and with them the session; LoginActivity calls this after each
        // failed attempt, so no partial session is kept.
        OkGo.getInstance().getCookieStore().removeAll();
    }

    /** For pictures: kept in memory and on disk. */
    public DisplayImageOptions getDisplayImageOptions() {
        return displayImageOptions;
    }

    /** For people's avatars: as pictures, with a placeholder while loading or when there is none. */
    public DisplayImageOptions getPersonDisplayImageOptions() {
        return personDisplayImageOptions;
    }
}
