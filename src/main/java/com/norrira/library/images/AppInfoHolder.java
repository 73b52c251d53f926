/*
 * Keeps one process-wide AppInfo and turns it into the DamApp message used in bid requests.
 */
package com.norrira.library.images;

import android.content.Context;

import com.norrira.library.models.rest.NorriraModels.DamApp;

public class AppInfoHolder {

    private AppInfo appInfo;
    private Context context;
    private static AppInfoHolder instance;

    private AppInfoHolder(Context context){
        this.context = context;
        this.appInfo = new AppInfo(this.context);
    }

    /**
     * init must have run first; until then instance is null and these static accessors throw
     * NullPointerException.
     */
    public static AppInfo getAppInfo(){
        return instance.appInfo;
    }

    public static void init(Context context){
        instance = new AppInfoHolder(context);
    }

    public static void setAppInfo(AppInfo appInfo){
        instance.appInfo = appInfo;
    }

    public static DamApp buildDamApp(Context context) {
        AppInfo appInfo = AppInfoHolder.getAppInfo();

        // Each call reads the package metadata afresh, and the build number is the version code as
        // text, so 12 becomes "12".
        return DamApp.newBuilder().setAppid(appInfo.getAppId())
                .setPublisherid(appInfo.getPublisherId())
                .setAppname(appInfo.getAppName())
                .setBundleid(appInfo.getBundleId())
                .setSdkversion("1.0")
                .setVersionnubmer(appInfo.getVersionName())
                .setBuildnubmer(appInfo.getVersionCode() + "").build();
    }
}
