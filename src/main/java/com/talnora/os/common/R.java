package com.talnora.os.common;

public final class R {

	public static final class drawable {
		public static final int com_talnora_invite_activity_icon=2130837827;
		
		public static final int coc_dialogbg=2130837772;
		public static final int coc_dialogtitle=2130837773;
		public static final int coc_editicon_close_down=2130837774;
		public static final int coc_editicon_close_up=2130837775;
		public static final int coc_editicon_email=2130837776;
		public static final int coc_editicon_passward=2130837777;
		public static final int coc_editicon_username=2130837778;
		public static final int coc_kr_base_webview_buttom_back_down=2130837779;
		public static final int coc_kr_base_webview_buttom_back_down_canback=2130837780;
		public static final int coc_kr_base_webview_buttom_back_up=2130837781;
		public static final int coc_kr_base_webview_buttom_forword_down=2130837782;
		public static final int coc_kr_base_webview_buttom_forword_down_cangoforward=2130837783;
		public static final int coc_kr_base_webview_buttom_forword_up=2130837784;
		public static final int coc_kr_base_webview_buttom_reload=2130837785;
		public static final int coc_kr_base_webview_buttom_reload_down=2130837786;
		public static final int coc_kr_base_webview_title_close=2130837787;
		public static final int coc_ui_back_down=2130837789;
		public static final int coc_ui_back_up=2130837790;
		public static final int coc_ui_bg=2130837791;
		public static final int coc_ui_cb_checked=2130837792;
		public static final int coc_ui_cb_uncheck=2130837793;
		public static final int coc_ui_changepwdtitle=2130837794;
		public static final int coc_ui_close_down=2130837795;
		public static final int coc_ui_close_up=2130837796;
		public static final int coc_ui_forgetpwdtitle=2130837797;
		public static final int coc_ui_l_changepwd_txt=2130837798;
		public static final int coc_ui_l_compant=2130837799;
		public static final int coc_ui_l_login_btn_down=2130837800;
		public static final int coc_ui_l_login_btn_up=2130837801;
		public static final int coc_ui_l_register_txt=2130837802;
		public static final int coc_ui_l_resetpwd_txt=2130837803;
		public static final int coc_ui_line_h=2130837804;
		public static final int coc_ui_line_v=2130837805;
		public static final int coc_ui_login_btn=2130837806;
		public static final int coc_ui_proxy_game=2130837807;
		public static final int coc_ui_proxy_next=2130837808;
		public static final int coc_ui_proxy_submit=2130837809;
		public static final int coc_ui_proxy_title=2130837810;
		public static final int coc_ui_proxy_user=2130837811;
		public static final int coc_ui_registertitle=2130837812;
		public static final int coc_ui_selector_coc=2130837813;
		public static final int coc_ui_selector_fb=2130837814;
		public static final int coc_ui_selector_gg=2130837815;
		public static final int coc_ui_selector_guest=2130837816;
		public static final int coc_ui_selector_notice=2130837817;
		public static final int coc_ui_setting_bind=2130837818;
		public static final int coc_ui_setting_bind_unclick=2130837819;
		public static final int coc_ui_setting_email=2130837820;
		public static final int coc_ui_setting_id=2130837821;
		public static final int coc_ui_setting_logintype=2130837822;
		public static final int coc_ui_setting_logout=2130837823;
		public static final int coc_ui_setting_mail=2130837824;
		public static final int coc_ui_setting_service=2130837825;
		public static final int coc_ui_setting_title=2130837826;
		
		public static final int coc_permission_dialog_confirm=2130837788;
		public static final int efun_permission_dialog_confirm=2130837892;
		public static final int coc_dialog_bind_down=2130837768;
		public static final int coc_dialog_bind_up=2130837769;
		public static final int coc_dialog_submit_down=2130837770;
		public static final int coc_dialog_submit_up=2130837771;
		
		public static final int efun_adswall_circle_bg=2130837865;
		public static final int efun_pushnotification = 2130837893;
		public static final int efun_kr_bg=2130837885;
		public static final int efun_kr_bc_top=2130837884;
		public static final int efun_kr_bc_buttom=2130837883;
		public static final int efun_kr_word=2130837891;
		public static final int efun_kr_checkbox_no=2130837886;
		public static final int efun_kr_checkbox_yes=2130837887;
		public static final int efun_kr_close_top_up=2130837889;
		public static final int efun_kr_close_top_down=2130837888;
		public static final int efun_kr_title_top=2130837890;
		
		public static final int efun_kr_basetitlebg=2130837882;
		public static final int efun_kr_base_webview_background=2130837868;
		public static final int efun_kr_base_webview_buttom_back_down=2130837869;
		public static final int efun_kr_base_webview_buttom_back_down_canback=2130837870;
		public static final int efun_kr_base_webview_buttom_back_up=2130837871;
		public static final int efun_kr_base_webview_buttom_forword_down=2130837872;
		public static final int efun_kr_base_webview_buttom_forword_down_cangoforward=2130837873;
		public static final int efun_kr_base_webview_buttom_forword_up=2130837874;
		public static final int efun_kr_base_webview_buttom_reload=2130837875;
		public static final int efun_kr_base_webview_buttom_reload_down=2130837876;
		public static final int efun_kr_base_webview_title_close=2130837877;
		public static final int efun_kr_base_webview_title_menu=2130837878;
		public static final int efun_kr_base_webview_title_menu_down=2130837879;
		public static final int efun_kr_base_webview_title_pop_background=2130837880;
		public static final int efun_kr_base_webview_title_pop_line=2130837881;
		
		public static final int efun_kr_back_web_down=2130837866;
		public static final int efun_kr_back_web_up=2130837867;
		
		public static final int ic_launcher=2130837947;
		
		public static final int efun_web_check_error=2130837894;
		public static final int efun_web_close=2130837895;
		public static final int efun_web_close_down=2130837896;
		public static final int efun_web_close_up=2130837897;
		public static final int efun_web_navigation_check=2130837898;
		
		public static final int sdk_bottom_bg=2130838044;
		public static final int sdk_btn_back=2130838045;
		public static final int sdk_btn_back_d=2130838046;
		public static final int sdk_btn_input_del=2130838047;
		public static final int sdk_checkbox=2130838048;
		public static final int sdk_checkbox_2=2130838049;
	}
	
	public static final class layout {
		public static final int efun_fragment=2130968611; 
	}

	public static final class id {
		public static final int imageBg=2131558538;	
		public static final int blurFathor = 2131558537;
		public static final int fragmentid = 2131558539;
	}
	
	public static final class dimen {
		public static final int com_kakao_padding=2131296357;
		public static final int com_kakao_profile_property_margin=2131296358;
		public static final int com_kakao_profile_property_text=2131296359;
		
		public static final int activity_horizontal_margin=2131296276;
		public static final int activity_vertical_margin=2131296337;
	}

	public static final class string {
		public static final int efunLanguage = 2131231188;
		public static final int efunGameCode = 2131231179;

		// 对话框信息
		public static final int efunCommonClass = 2131231171;
		public static final int titleName = 2131231277;
		public static final int progress_msg = 2131231274;

		public static final int efun_protocol_connect_error = 2131231229;
		public static final int notify_not_allow_proxy = 2131231269;
		public static final int app_misconfigured=2131231160;
		public static final int license_failed=2131231263;
		public static final int sign_in_failed=2131231276;
		public static final int unknown_error=2131231278;
		// 无网络wifi警告
		public static final int wifi_error = 2131231279;

		public static final int efunTnkKey = 2131231199;
		public static final int efunAppsflyerPurchase = 2131231170;
		public static final int efunFbEvent = 2131231175;

		// 游戏信息
		public static final int efunGamePreferredDomainUrl = 2131231180;
		public static final int efunGameSpareDomainUrl = 2131231182;
		public static final int efunAppKey = 2131231167;
		public static final int efunPrefixName = 2131231194;

		public static final int efunAppPlatform = 2131231168;
		public static final int efunSystemPlatform = 2131231198;

		public static final int efunGameShortName = 2131231181;

		// Push 推送
		public static final int efunPushPreferredUrl = 2131231195;// 推送正域名地址
		public static final int efunPushSpareUrl = 2131231196;// 推送备用域名地址

		// 支付
		public static final int efunPayPreferredUrl = 2131231191;
		public static final int efunPaySpareUrl = 2131231192;

		// 动态域名
		public static final int efunDynamicPreUrl = 2131231172;// 动态域名正地址
		public static final int efunDynamicSpaUrl = 2131231173;// 动态域名副地址
		
		// 广告域名
		public static final int efunAdsPreferredUrl = 2131231165;
		public static final int efunAdsSpareUrl = 2131231166;

		// GameHelper
		public static final int gamehelper_app_misconfigured = 2131231240;
		public static final int gamehelper_license_failed = 2131231241;
		public static final int gamehelper_sign_in_failed = 2131231242;
		public static final int gamehelper_unknown_error = 2131231243;

		// 登录
		public static final int efunLoginSpareUrl = 2131231190;
		public static final int efunLoginPreferredUrl = 2131231189;
		public static final int isFastLogin = 2131231259;
		public static final int efun_password_hint = 2131231227;
		
		public static final int efun_kr_thirdbindmac_message = 2131231214;
		public static final int efun_kr_thirdbindmac_textview = 2131231215;
		// 登出相关
		public static final int efun_loginout_message = 2131231217;
		public static final int efun_loginout_againmessage = 2131231216;

		public static final int efun_loginout_text = 2131231218;
		// 不需要切换账号对话框信息
		public static final int efun_maclogin_dialog = 2131231219;

		public static final int efun_show_google_login = 2131231231;
		public static final int efun_nokakao_message = 2131231221;
		public static final int efun_nokakao_no = 2131231222;
		public static final int efun_nokakao_title = 2131231223;
		public static final int efun_nokakao_yes = 2131231224;

		public static final int Region = 2131231146;

		public static final int efun_register_username_wrongful = 2131231230;
		public static final int efun_official_partner = 2131231225;
		public static final int efun_user_protocol = 2131231232; // 用户协议

		public static final int efun_persion_protocol = 2131231228; // 个人协议

		public static final int coc_protocol_connect_error = 2131231162;
		public static final int coc_proxy_notice = 2131231163;// 代理协议
		public static final int efun_username_hint = 2131231233;
		public static final int efun_email_hint = 2131231207;
		public static final int notify_passwrod_different = 2131231271;
		public static final int notify_email = 2131231266;
		public static final int efun_oldpassword_hint = 2131231226;
		public static final int notify_account = 2131231264;
		public static final int notify_password = 2131231270;
		public static final int efun_changepwd_text = 2131231206;
		public static final int efun_allow_openGrade = 2131231201;
		public static final int efun_forgetpwd_text = 2131231208;
		public static final int efun_newpassword_hint = 2131231220;
		public static final int efun_againpassword_hint = 2131231200;
		public static final int efun_chagelogin_dialogmessage = 2131231205;
		public static final int notify_new_password = 2131231268;
		public static final int notify_confirm_new_password = 2131231265;
		public static final int efun_invite_cmd_invite_activitycode = 2131231209;
		public static final int efun_invite_cmd_rank_activitycode = 2131231210;
		public static final int efun_jifen_error_toast = 2131231211;
		public static final int efun_jifen_hasget_toast = 2131231212;
		public static final int efun_jifen_success_toast = 2131231213;
		
		// google  request code error
		public static final int efunGoogleBuyFailError=2131231184;
		public static final int efunGoogleServerError=2131231185;
		public static final int efunGoogleStoreError=2131231186;
		
		// Cafe Authz key
		public static final int efun_cafe_clientId=2131231202; 
		public static final int efun_cafe_clientSecret=2131231203;
		public static final int efun_cafe_id=2131231204;

		public static final int efunFBApplicationId = 2131231174;
		public static final int efunAppsflyerDevKey = 2131231169;
		public static final int efunGAListenerName = 2131231178;
		public static final int efunS2SListenerName = 2131231197;
		public static final int efunGoogleAnalyticsTrackingId = 2131231183;
		
		// FaceBook 分享URL地址
		public static final int ADS_FACEBOOK = 2131231145;
		public static final int efunFbPreferredUrl =2131231176;
		public static final int efunFbSpareUrl =2131231177;
		
		
		public static final int notify_internet_time_out=2131231267;
		
		public static final int kakao_scheme=2131231261;
		public static final int kakaolink_host=2131231262;
		
		
		public static final int default_web_client_id=2131231164;
		public static final int facebook_app_name=2131231235;
		public static final int facebook_authorities=2131231236;
		public static final int firebase_database_url=2131231238;
		public static final int gcm_defaultSenderId=2131231244;
		public static final int google_api_key=2131231245;
		public static final int google_app_id=2131231246;
		public static final int google_crash_reporting_api_key=2131231247;
		public static final int google_storage_bucket=2131231248;
		public static final int project_id=2131231275;

		public static final int igaworks_app_key=2131231257;
		public static final int igaworks_hash_key=2131231258;
		public static final int kakao_app_key=2131231260;
		public static final int efunJifenURL=2131231187;
		public static final int efunPlatformPartner=2131231193;
	}
	
	public static final class style
    {
        public static final int AppTheme=2131361952;
        
        public static final int Efun_Theme_DeviceDefault = 2131361818;
        public static final int Efun_Theme_DeviceDefault_Fullscreen = 2131361819;
        public static final int Efun_Theme_DeviceDefault_Fullscreen_NoTranslucent = 2131361820;
        public static final int MyDialogStyle=2131362020;
    }
}
