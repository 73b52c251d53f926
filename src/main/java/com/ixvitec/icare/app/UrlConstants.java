/*
 * Collects the server endpoints and the request parameter names the app sends to them, as
 * compile-time constants grouped by feature. Each nested class pairs one or more URLs with the
 * keys a request to those URLs uses. Most URLs are built by prefixing a path with SERVER_HOST, so
 * changing SERVER moves them all together. Key spellings differ between groups (for example
 * "UserID" against "userid", "UserToken" against "token"), so a request builder must take its keys
 * from the group that matches its URL rather than from another group.
 */
package com.ixvitec.icare.app;

public final class UrlConstants {
    public static final String SERVER = "api.healthapp.example";
    /**
     * Concatenating two constant strings is still a compile-time constant, so every URL built from
     * it below is inlined into callers at compile time, and callers must be recompiled to pick up
     * a new host.
     */
    public static final String SERVER_HOST = "https://" + SERVER;

    public static final class Login {
        /**
         * The user name and password are sent under the two keys below.
         */
        public static final String URL = SERVER_HOST + "/usr/login";
        public static final String KEY_USERNAME = "UserName";
        public static final String KEY_PASSWORD = "UserPass";
    }

    public static final class Register {
        /**
         * A registration request carries the phone, password, real name and referral code under
         * the keys below.
         */
        public static final String URL = SERVER_HOST + "/usr/reg";
        public static final String KEY_PHONE = "Telphone";
        public static final String KEY_PASSWORD = "PassWord";
        public static final String KEY_TRUE_NAME = "TrueName";
        public static final String KEY_REFERRAL_CODE = "ReferralCode";
    }

    public static final class ChangePassword {
        /**
         * This group has two URLs, one for resetting a password and one for changing it, and the
         * keys below serve both.
         */
        public static final String URL_RESET_PWD = SERVER_HOST + "/usr/repwd";
        public static final String URL = SERVER_HOST + "/usr/changepwd";
        public static final String KEY_USER_ID = "UserID";
        public static final String KEY_USER_TOKEN = "UserToken";
        public static final String KEY_OLD_PWD = "oldPwd";
        public static final String KEY_NEW_PWD = "newPwd";
        public static final String KEY_TEL = "tel";
        /**
         * This key and KEY_NEW_PWD differ only in letter case, so they name two distinct
         * parameters and one can't be used in place of the other.
         */
        public static final String KEY_NEW_PWD1 = "newpwd";
    }

    public static final class User {
        public static final String URL_UPDATE_INFO = SERVER_HOST + "/my/mod_Info";
        /**
         * The two avatar URLs point at different paths, so a caller must pick the one its upload
         * format is meant for.
         */
        public static final String URL_UPDATE_AVATAR2 = SERVER_HOST + "/my/Face_image";
        public static final String URL_UPDATE_AVATAR = SERVER_HOST + "/my/face";
        public static final String KEY_USER_ID = "UserID";
        public static final String KEY_TOKEN = "UserToken";
        public static final String KEY_USERNAME = "UserName";
        public static final String KEY_SEX = "M_Sex";
        public static final String KEY_AVATAR = "m_face";
    }

    public static final class Team {
        /**
         * Unlike the other groups, this user id key is all lowercase.
         */
        public static final String KEY_USER_ID = "userid";
        public static final String KEY_TOKEN = "UserToken";
        public static final String URL_GET_USER_LIST = SERVER_HOST + "/group/friends";
        public static final String URL_GET_FRIENDS = SERVER_HOST + "/tream/userlist";
    }

    public static final class News {
        public static final String KEY_USER_ID = "UserID";
        public static final String KEY_TOKEN = "UserToken";
        public static final String KEY_CID = "cid";
        public static final String KEY_ID = "id";
        public static final String KEY_PAGE = "page";

        /**
         * Category ids are kept as strings so they can go straight into request parameters under
         * KEY_CID.
         */
        public static final String CID_DIET = "1";
        public static final String CID_VIDEO = "2";
        public static final String CID_INFO = "3";
        public static final String CID_COMMUNITY = "4";
        public static final String CID_DISCOVERY = "5";
        public static final String CID_MAIN = "6";

        /**
         * The list path is used exactly as spelled here, and the server path has to match it
         * character for character.
         */
        public static final String URL_NEWS_LIST = SERVER_HOST + "/health/lsit";
        public static final String URL_NEWS_DETAILS = SERVER_HOST + "/health/news";
    }

    public static final class Comment {
        public static final String KEY_USER_ID = "UserID";
        public static final String KEY_TOKEN = "UserToken";
        public static final String KEY_COMMENT = "comment";
        public static final String KEY_ID = "id";
        public static final String KEY_PAGE = "page";

        public static final String URL_COMMENT_LIST = SERVER_HOST + "/health/comment";
        public static final String URL_COMMENT_ADD = SERVER_HOST + "/health/AddComment";
    }

    public static final class Report {
        public static final String KEY_USER_ID = "UserID";
        public static final String KEY_TOKEN = "UserToken";
        /**
         * The report id goes under "reportid", not the plain "id" used by News and Comment.
         */
        public static final String KEY_ID = "reportid";
        public static final String KEY_PAGE = "page";

        /**
         * The keys from here down name the individual measurements a report submission carries,
         * one parameter per value.
         */
        public static final String KEY_HEIGHT = "height";
        public static final String KEY_WEIGHT = "weight";
        public static final String KEY_H_PRESSURE = "H_bloodpresure";
        public static final String KEY_L_PRESSURE = "L_bloodpresure";
        public static final String KEY_STEPS = "step";
        public static final String KEY_BMI = "BMI";
        public static final String KEY_TEMPERATURE = "temperature";
        public static final String KEY_BLOOD_VISCOSITY = "Bloodviscosity";
        public static final String KEY_HEART_RATE = "heartRate";
        public static final String KEY_BLOOD_OXY = "BloodOx";
        public static final String KEY_RESPIRATORYFREQUENCY = "Respiratoryfrequency";
        public static final String KEY_LUNGCAPACIT = "lungcapacit";
        public static final String KEY_VISION = "vision";

        /**
         * Submission and the three report lookups live under different path prefixes, so they
         * don't all share one base path.
         */
        public static final String URL_SUBMIT_REPORT = SERVER_HOST + "/examination/all";
        public static final String URL_REPORT_DETAILS = SERVER_HOST + "/report/report";
        public static final String URL_PENDING_REPORT = SERVER_HOST + "/report/prelist";
        public static final String URL_COMPLETED_REPORT = SERVER_HOST + "/report/reportlist";

    }

    public static final class Update {
        public static final String KEY_TOKEN = "UserToken";
        public static final String KEY_VERSION = "versionCode";
        public static final String URL = SERVER_HOST + "/update/version";
    }

    public static final class PersonalCenter {
        public static final String KEY_USER_ID = "UserID";
        public static final String KEY_TOKEN = "UserToken";
        public static final String URL = SERVER_HOST + "/my/info";
    }

    public static final class Share {
        /**
         * This URL is a full literal and not built from SERVER_HOST, so changing SERVER does not
         * move it; it ends in "?id=" so a caller appends the id value directly.
         */
        public static final String URL_SPREAD_SHARE = "http://api.healthapp.example/wx/index.html" + "?id=";
        /**
         * This ends with a slash, so a caller appends a path segment directly.
         */
        public static final String URL_SPREAD_QRCODE = SERVER_HOST + "/wx/img/";
        public static final String URL_SPREAD_ICON = "http://user.healthapp.example/Content/assets/images/logo.png";

        public static final String URL_SHARE_ARTICLE = "http://user.healthapp.example/Article/ShowArticle";
        public static final String URL_GET_SHARE_INFO = SERVER_HOST + "/Share/GetAppSharePara";

        /**
         * Share requests send the token as "token", not the "UserToken" key used elsewhere.
         */
        public static final String KEY_TOKEN = "token";
        public static final String KEY_SHARE_ID = "shareid";
        public static final String KEY_TYPE_ID = "typeid";

        public static final String KEY_ARTICLE_ID = "ID";
        public static final String KEY_ARTICLE_SID = "SID";
    }
}
