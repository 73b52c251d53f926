/*
 * Builds the ad backend's endpoint URLs from the shared static env switch. Each getter compares
 * env with "TEST", "STAG" and "PROD", picks that base, and appends a fixed path. Any other value
 * gives an empty string, so env must hold one of the three names before a URL is requested. Only
 * the PROD branch reads its host at call time through prodHost, so a change to the system property
 * takes effect on the next call.
 */
package com.norrira.library.http;

import com.norrira.library.util.StringUtils;

public class ApiUrls {

    /**
     * Public and mutable, and every getter reads it afresh, so a change affects all later calls;
     * the comparisons are exact, so "prod" in lower case falls through to the empty-string branch.
     */
    public static String env = "PROD";

    // the PROD ad server; the system property norrira.host (e.g. http://localhost:8080) puts another in its place
    private static String prodHost() {
        return System.getProperty("norrira.host", "http://ads.example");
    }

    public static String getDeviceInfoUrl() {

        String hostUrl;

        if (StringUtils.isEqual(env, "TEST")) {
            hostUrl = "http://203.0.113.10:8030/adrtb/androiddeviceinfo.do";
        } else if (StringUtils.isEqual(env, "STAG")) {
            hostUrl = "http://ads.example/adrtb/androiddeviceinfo.do";
        } else if (StringUtils.isEqual(env, "PROD")) {
            hostUrl = prodHost() + "/adrtb/androiddeviceinfo.do";
        } else {
            // An unknown env yields "" rather than null, so callers get a string they can test
            // with isEmpty instead of a null they must guard against.
            hostUrl = "";
        }

        return hostUrl;
    }

    public static String getSupplyUrl() {

        String hostUrl;

        if (StringUtils.isEqual(env, "TEST")) {
            hostUrl = "http://203.0.113.10:8030/adrtb/suplyReq.do";
        } else if (StringUtils.isEqual(env, "STAG")) {
            hostUrl = "http://ads.example/adrtb/suplyReq.do";
        } else if (StringUtils.isEqual(env, "PROD")) {
            hostUrl = prodHost() + "/adrtb/suplyReq.do";
        } else {
            hostUrl = "";
        }

        return hostUrl;
    }

    public static String getAppListUrl() {

        String hostUrl;

        if (StringUtils.isEqual(env, "TEST")) {
            hostUrl = "http://203.0.113.10:8030/adrtb/applist.do";
        } else if (StringUtils.isEqual(env, "STAG")) {
            hostUrl = "http://ads.example/adrtb/applist.do";
        } else if (StringUtils.isEqual(env, "PROD")) {
            hostUrl = prodHost() + "/adrtb/applist.do";
        } else {
            hostUrl = "";
        }

        return hostUrl;
    }

    public static String getUserActionUrl() {

        String hostUrl;

        if (StringUtils.isEqual(env, "TEST")) {
            hostUrl = "http://203.0.113.10:8030/adrtb/useraction.do";
        } else if (StringUtils.isEqual(env, "STAG")) {
            hostUrl = "http://ads.example/adrtb/useraction.do";
        } else if (StringUtils.isEqual(env, "PROD")) {
            hostUrl = prodHost() + "/adrtb/useraction.do";
        } else {
            hostUrl = "";
        }

        return hostUrl;
    }
}
