/*
 * Holds shared constant values in nested static classes: a database file name with stored-value
 * keys, fragment tags, result codes and short platform type strings. No code runs here. Every
 * field is a static final String or int set from a literal, so Java inlines the value into each
 * class that reads it, and a changed value only takes effect in those classes once they are
 * recompiled.
 */
package com.talnora.krui.util;

public class Constant {

    /**
     * Meta-data值
     */
    public static class MetaData {
    }

    /**
     * The stored text is the string value, not the field name, and several differ: NOT_FIRSTMAC
     * holds "IS_FIRST_ML" and IS_LOGINGOUT holds "IS_LOGINOUT".
     */
    public static class DatabaseValue {
		// 数据库名字
		public static final String EFUN_FILE = "Efun.db";

		// 代理信息是否已经读取过
		public static final String PROXY_HASREADED = "PROXY_READ";

		//第三方平台的信息
		public static final String THIRD_PLATFORM_EVATAR_NAME = "THIRD_PLATFORM_EVATAR_NAME";

		public static final String THIRD_PLATFORM_EVATAR_PASSWORD = "THIRD_PLATFORM_EVATAR_PASSWORD";

		//登录信息
		public static final String LOGIN_TYPE = "LOGIN_TYPE";
		public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
		public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
		public static final String EDITTEXT_USERNAME = "edittext_userName";
		public static final String EDITTEXT_PASSWORD = "edittext_password";
		//当前是否登录
		public static final String IS_FACEBOOK_LOGIN = "IS_FACEBOOK_LOGIN";
		public static final String IS_LOGINGOUT = "IS_LOGINOUT";
		public static final String ADS_ADVERTISERS_NAME = "ADS_ADVERTISERS_NAME";
		public static final String ADS_PARTNER_NAME = "ADS_PARTNER_NAME";

		public static final String ALLOW_FACEBOOK_SHARE = "ALLOW_FACEBOOK_SHARE";
        //是否是第一次开启mac登录
        public static final String NOT_FIRSTMAC = "IS_FIRST_ML";

		//facebook登录的账号id
		public static final String EFUNKR_FB_ID = "e_F_i";
		//google登录的账号id
		public static final String EFUNKR_GG_ID = "e_G_i";
	}

	public static final String PLAT_FORM = "android";

    //fragment TAG
	public static class FragmentTags {
		/**
		 * Each tag string equals its field name.
		 */
		public static final String LOGIN = "LOGIN";
		public static final String REGISTER = "REGISTER";
        public static final String BIND = "BIND";
        public static final String FORGET_PASSWORD = "FORGET_PASSWORD";
        public static final String PROTOCOL = "PROTOCOL";
        public static final String RESET_PASSWORD = "RESET_PASSWORD";
        public static final String STACK = "STACK";
        public static final String USER_CENTER = "USER_CENTER";
	}

    public static class ActivityResult {
        /**
         * Codes run from 1000 to 1004 with no repeats, so a switch over them can tell each one
         * apart.
         */
        public static final int PROTOCOL_FALSE = 1000;
        public static final int PROTOCOL_TRUE = 1001;
        public static final int COMMON_FACEBOOK_LOGIN = 1002;
        public static final int BIND_FACEBOOK_LOGIN = 1003;
        public static final int COMMON_NAVER_LOGIN = 1004;
    }

    //第三方平台type
    public static class Platform {
        /**
         * Lower-case type strings; GOOGLE_PLUS holds just "google".
         */
        public static final String FACEBOOK = "fb";
        public static final String MAC = "mac";
        public static final String GOOGLE_PLUS = "google";
        public static final String KAKAO = "kakao";
        public static final String BAND = "band";
        public static final String NAVER = "naver";
    }

}
