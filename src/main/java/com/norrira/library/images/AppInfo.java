/*
 * Holds the app, publisher and key ids given through the setters, and reads the package metadata
 * of the given context from PackageManager on every call.
 */
package com.norrira.library.images;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {

    private String appId;
    private String publisherId;
    private String appKey;
    private Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getBundleId(){
        return context.getPackageName();
    }

    /**
     * Looks up the context's own package with flags 0; if the lookup fails, the stack trace is
     * printed and an empty string is returned.
     */
    public String getVersionName(){
        String version = "";
        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;

        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Does the same lookup as getVersionName and falls back to 0.
     */
    public int getVersionCode(){
        int code = 0;

        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = packageInfo.versionCode;

        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return code;
    }

    /**
     * Falls back to an empty name when the package lookup fails.
     */
    public String getAppName(){
        String appName = "";
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return appName;
        }
        // the label as the launcher shows it, whether a resource or a literal string (labelRes 0)
        appName = pm.getApplicationLabel(ai).toString();

        return appName;
    }
}
