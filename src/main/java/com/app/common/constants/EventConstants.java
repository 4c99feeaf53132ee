/*
 * Defines string identifiers for user events, grouped into banner-comment sections by app area.
 * Each value is its constant's name in lowercase, except EVENT_MODIFY_USER_NICKNAME. Every value
 * is therefore distinct. As interface fields they are implicitly public static final constant
 * expressions, so they can serve as switch case labels. A class that implements this interface
 * sees all of them unqualified.
 */
package com.app.common.constants;

public interface EventConstants {
	/***************************************** 首页 start ***********************************************************/
	String EVENT_CLICK_COMMUNITY_TAB = "event_click_community_tab";
	/** 社区-发广播 */
	String EVENT_CLICK_COMMUNITY_NOTICE = "event_click_community_notice";
	/** 社区-论坛 */
	String EVENT_CLICK_COMMUNITY_ACTIVE = "event_click_community_active";
	/** 刷新社区数据 */
	String EVENT_REFRESH_COMMUNITY_LIST = "event_refresh_community_list";
	/** 搜索我的社区 */
	String EVENT_SEARCH_COMMUNITY = "event_search_community";
	/** 单击社区列表项 */
	String EVENT_CHECK_COMMUNITY_ITEM = "event_check_community_item";
	/** 发布活动 */
	String EVENT_PUBLISH_ACTIVE = "event_publish_active";
	/** 单击周边标签 */
	String EVENT_CLICK_AROUND_TAB = "event_click_around_tab";
	/** 发布跳蚤市场帖子 */
	String EVENT_PUBLISH_MARKET_POST = "event_publish_market_post";
	/** 单击活动列表项 */
	String EVENT_CLICK_ACTIVE_LIST_ITEM = "event_click_active_list_item";
	/** 单击参加活动 */
	String EVENT_CLICK_APPLY_ACTIVE = "event_click_apply_active";
	/** 发表回复->活动详情 */
	String EVENT_SEND_REPLY_FROM_ACTIVE_DETAIL = "event_send_reply_from_active_detail";
	/** 刷新活动列表 */
	String EVENT_REFRESH_ACTIVE_LIST = "event_refresh_active_list";
	/** 社区->用户头像 */
	String EVENT_CLICK_USER = "event_click_user";
	/** 添加我的社区 */
	String EVENT_ADD_COMMUNITY = "event_add_community";
	/** 单击添加社区 */
	String EVENT_CLICK_ADD_COMMUNITY = "event_click_add_community";
	/** 搜索加入更多 */
	String EVENT_ADD_COMMUNITY_FROM_SEARCH = "event_add_community_from_search";
	/** 取消关注某个社区 */
	String EVENT_CANCEL_A_COMMUNITY = "event_cancel_a_community";
	/***************************************** 首页 end ***********************************************************/

	/***************************************** 推广 start ***********************************************************/
	String EVENT_CLICK_MY_QR_CODE = "event_click_my_qr_code";
	/** 扫一扫 */
	String EVENT_CLICK_SCAN_QR = "event_click_scan_qr";
	/***************************************** 推广 end ***********************************************************/

	/***************************************** 商城 start ***********************************************************/
	String EVENT_CLICK_SHOPPING_TAB = "event_click_shopping_tab";
	/***************************************** 商城 end ***********************************************************/

	/***************************************** 我的 start ***********************************************************/
	String EVENT_CLICK_MY_TAB = "event_click_my_tab";
	/**
	 * Separate from EVENT_LOGIN in the login section, so a login started from this tab has its own
	 * identifier rather than the generic one.
	 */
	String EVENT_LOGIN_FROM_MY_TAB = "event_login_from_my_tab";
	/**
	 * Name and value both read avart; a rename should change the two together to keep the
	 * lowercase-name pattern intact.
	 */
	String EVENT_MODIFY_USER_AVART = "event_modify_user_avart";
	/**
	 * The only value here that is not the plain lowercase of its name: it keeps a capital N, so an
	 * exact comparison with "event_modify_user_nickname" does not match.
	 */
	String EVENT_MODIFY_USER_NICKNAME = "event_modify_user_nickName";
	/**
	 * A different string from EVENT_SUBMIT_NEW_PASSPORT in the login section, so the two
	 * password-related events stay apart.
	 */
	String EVENT_MODIFY_PASSWORD = "event_modify_password";

	String EVENT_CLICK_VERIFY = "event_click_verify";
	/**
	 * Differs from EVENT_CLICK_MY_REPAIR only by the my_ segment; the two values must stay
	 * distinct strings.
	 */
	String EVENT_CLICK_REPAIR = "event_click_repair";
	String EVENT_CLICK_USER_SETTING = "event_click_user_setting";
	/**
	 * Its counterpart EVENT_LOGIN sits in the login section rather than next to it here.
	 */
	String EVENT_LOGOUT = "event_logout";

	/**
	 * The my_ segment keeps these five values apart from the home-section constants, e.g.
	 * event_click_my_community_active versus event_click_community_active.
	 */
	String EVENT_CLICK_MY_COMMUNITY = "event_click_my_community";
	String EVENT_CLICK_MY_HOUSE = "event_click_my_house";
	String EVENT_CLICK_MY_REPAIR = "event_click_my_repair";
	String EVENT_CLICK_MY_COMMUNITY_ACTIVE = "event_click_my_community_active";
	String EVENT_CLICK_MY_COMMUNITY_NOTICE = "event_click_my_community_notice";
	/*****************************************
	 * 我的 end ***********************************************************
	 */

	/***************************************** 商城 start *****************************************/
	String EVENT_CLICK_SHOPPING_CART = "event_click_shopping_cart";
	/**
	 * With the four waiting_for_ constants below, this forms a set of five order-list identifiers,
	 * each a separate string.
	 */
	String EVENT_CLICK_ALL_ORDER = "event_click_all_order";
	String EVENT_CLICK_WAITING_FOR_PAYMENT = "event_click_waiting_for_payment";
	String EVENT_CLICK_WAITING_FOR_SEND = "event_click_waiting_for_send";
	String EVENT_CLICK_WAITING_FOR_RECEIVE = "event_click_waiting_for_receive";
	String EVENT_CLICK_WAITING_FOR_JUDGE = "event_click_waiting_for_judge";
	/**
	 * These three sit in the second shop section, which repeats the shop banner instead of
	 * extending the first one.
	 */
	String EVENT_CLICK_MY_ADDRESS = "event_click_my_address";
	String EVENT_CLICK_MY_ADVICE = "event_click_my_advice";
	String EVENT_CLICK_ABOUT_APP = "event_click_about_app";
	/** 单击一个商品分类 */
	String EVENT_CLICK_TEMPLET1 = "event_click_templet1";
	/**
	 * Continues the numbered templet series. Only EVENT_CLICK_TEMPLET1 carries a Javadoc, and the
	 * digit suffix is the only difference among the three values.
	 */
	String EVENT_CLICK_TEMPLET2 = "event_click_templet2";
	String EVENT_CLICK_TEMPLET3 = "event_click_templet3";
	/**
	 * Shares the shop section with the templet series but has its own goods_list_item value.
	 */
	String EVENT_CLICK_GOODS_LIST_ITEM = "event_click_goods_list_item";
	/***************************************** 商城 end *****************************************/

	/***************************************** 报修 start *****************************************/
	String EVENT_CLICK_TYPE_ITEM = "event_click_type_item";
	/***************************************** 报修 end *****************************************/

	/***************************************** 跳蚤市场 start *****************************************/
	/** 单击跳蚤市场 */
	String EVENT_CLICK_FLEA_MARKET = "event_click_flea_market";
	/** 单击我的跳蚤市场 */
	String EVENT_CLICK_MY_FLEA_MARKET = "event_click_my_flea_market";
	/** 单击发布跳蚤市场 */
	String EVENT_CLICK_CREATE_MARKET_POST = "event_click_create_market_post";
	/** 单击跳蚤市场列表项 */
	String EVENT_CLICK_MARKET_LIST_ITEM = "event_click_market_list_item";
	/** 刷新跳蚤市场列表 */
	String EVENT_REFRESH_MARKET_LIST = "event_refresh_market_list";
	/** 单击跳蚤市场图片 */
	String EVENT_CLICK_PICTURE_FROM_MARKET = "event_click_picture_from_market";
	/** 单击跳蚤市场评论详情图片 */
	String EVENT_CLICK_PICTURE_FROM_MARKET_DETAIL = "event_click_picture_from_market_detail";
	/** 单击跳蚤市场回复 */
	String EVENT_CLICK_REPLY_FROM_MARKET = "event_click_reply_from_market";
	/** 单击跳蚤市场点赞 */
	String EVENT_CLICK_LIKE_FROM_MARKET = "event_click_like_from_market";
	/** 单击跳蚤市场评论点赞 */
	String EVENT_CLICK_LIKE_FROM_MARKET_DETAIL = "event_click_like_from_market_detail";
	/** 跳蚤市场-->选择类型 */
	String EVENT_CHOOSE_TYPE_FROM_MARKET_POST = "event_choose_type_from_market_post";
	/** 跳蚤市场-->发送回复 */
	String EVENT_SEND_REPLY_FROM_MARKET_DETAIL = "event_send_reply_from_market_detail";
	/** 跳蚤市场-->选择拍照 */
	String EVENT_CHOOSE_TAKE_PHOTO_TO_MARKET_POST = "event_choose_take_photo_to_market_post";
	/** 跳蚤市场-->选择相册 */
	String EVENT_CHOOSE_ALBUM_TO_MARKET_POST = "event_choose_album_to_market_post";
	/** 跳蚤市场-->已选择 */
	String EVENT_ADD_PICTURES_TO_MARKET_POST = "event_add_pictures_to_market_post";
	/** 从跳蚤市场选择社区 */
	String EVENT_CHOOSE_COMMUNITY_FROM_MARKET_POST = "event_choose_community_from_market_post";
	/** 分享跳蚤列表到微信 */
	String EVENT_SHARE_TO_WEIXIN = "event_share_to_weixin";
	/** 分享跳蚤列表到朋友圈 */
	String EVENT_SHARE_TO_MOMENTS = "event_share_to_moments";
	/** 单击返回顶部 */
	String EVENT_SCROLL_TOP_FROM_MARKET_DETAIL = "event_scroll_top_from_market_detail";
	/***************************************** 跳蚤市场 end *****************************************/

	/***************************************** 广播 start *****************************************/
	String EVENT_CLICK_FUNCTION1_ITEM = "event_click_function1_item";
	/***************************************** 广播 end *****************************************/

	/***************************************** 活动 start *****************************************/
	/** 我的社区->发帖 */
	String EVENT_CLICK_CREATE_ACTIVE_POST = "event_click_create_active_post";
	/** 发起活动->选择类型 */
	String EVENT_CHOOSE_ACTIVE_TYPE_FROM_ACTIVE = "event_choose_active_type_from_active";
	/** 发起活动->选择开始时间 */
	String EVENT_CHOOSE_ACTIVE_START_TIME = "event_choose_active_start_time";
	/** 发起活动->选择结束时间 */
	String EVENT_CHOOSE_ACTIVE_END_TIME = "event_choose_active_end_time";
	/** 发起活动->选择拍照 */
	String EVENT_CHOOSE_TAKE_PHOTO_FROM_ACTIVE = "event_choose_take_photo_from_active";
	/** 发起活动->选择相册 */
	String EVENT_CHOOSE_ALBUM_FROM_ACTIVE = "event_choose_album_from_active";
	/** 发起活动->已选择图片 */
	String EVENT_ADD_PICTURES_FROM_ACTIVE = "event_add_pictures_from_active";
	/** 发起活动->已取消选择图片 */
	String EVENT_CANCEL_CHOOSE_PICTURES_FROM_ACTIVE = "event_cancel_choose_pictures_from_active";
	/** 分享活动 */
	String EVENT_SHARE_ACTIVE = "event_share_active";
	/** 单击活动电话 */
	String EVENT_CALL_ACTIVE_PHONE = "event_call_active_phone";
	/** 已取消选择图片 */
	String EVENT_CANCEL_CHOOSE_PICTURE_FROM_MARKET_POST = "event_cancel_choose_picture_from_market_post";
	/** 滚动到顶部 */
	String EVENT_CLICK_SCROLL_TOP_FROM_ACTIVE_DETAIL = "event_click_scroll_top_from_active_detail";
	/** 切换社区 */
	String EVENT_CHANGE_COMMUNITY = "event_change_community";
	/***************************************** 活动 end *****************************************/

	/***************************************** 小区号 start *****************************************/
	String EVENT_CLICK_DOOR_SYSTEM = "event_click_door_system";
	/**
	 * Pairs by name with EVENT_CLICK_FUNCTION1_ITEM, which lives in the broadcast section instead
	 * of this one.
	 */
	String EVENT_CLICK_FUNCTION2_ITEM = "event_click_function2_item";
	/***************************************** 小区号 end *****************************************/

	/***************************************** 用户信息 start *****************************************/
	String EVENT_CLICK_USER_INFO = "event_click_user_info";
	String EVENT_CLICK_USER_MSG = "event_click_user_msg";
	/**
	 * Separate from EVENT_CLICK_MY_QR_CODE in the promotion section; the from_personinfo suffix
	 * tells the two sources apart.
	 */
	String EVENT_CLICK_QR_CODE_FROM_PERSONINFO = "event_click_qr_code_from_personinfo";
	/***************************************** 用户信息 end ****************************************/

	/***************************************** 版本更新 start *****************************************/
	String EVENT_UPDATE_APP = "event_update_app";
	/**
	 * Together with EVENT_UPDATE_APP and EVENT_CHECK_UPDATE, this makes three version-update
	 * identifiers with no shared suffix.
	 */
	String EVENT_DO_NOT_UPDATE_APP = "event_do_not_update_app";
	String EVENT_CHECK_UPDATE = "event_check_update";
	/***************************************** 版本更新 end ***************************************/

	/***************************************** 登录 start *****************************************/
	String EVENT_LOGIN = "event_login";

	/**
	 * Starts the register group. The SMS constant after it writes verificationcode as one word in
	 * both its name and its value.
	 */
	String EVENT_CLICK_REGISTER = "event_click_register";
	/** 单击获取手机验证码(注册页面) */
	String EVENT_GET_SMS_VERIFICATIONCODE_FROM_REGISTER = "event_get_sms_verificationcode_from_register";
	/**
	 * Spelled verification_code with an underscore, unlike the register SMS constant; both
	 * spellings are literal, so any lookup must match each one exactly.
	 */
	String EVENT_REFRESH_IMG_VERIFICATION_CODE = "event_refresh_img_verification_code";
	String EVENT_REGISTER = "event_register";

	/**
	 * Starts the forgot-password group. EVENT_GET_SMS_VERIFICATION_CODE_FROM_FIND below is a
	 * different string from the register-page SMS event.
	 */
	String EVENT_CLICK_FORGET_PASSWORD = "event_click_forget_password";
	String EVENT_GET_SMS_VERIFICATION_CODE_FROM_FIND = "event_get_sms_verification_code_from_find";
	/**
	 * Differs from EVENT_MODIFY_USER_NICKNAME in wording and in case: this value spells nickname
	 * all in lowercase.
	 */
	String EVENT_SUBMIT_NEW_NICKNAME = "event_submit_new_nickname";
	/**
	 * Name and value both say passport, not password; it is a different string from
	 * EVENT_MODIFY_PASSWORD.
	 */
	String EVENT_SUBMIT_NEW_PASSPORT = "event_submit_new_passport";
	String EVENT_CLICK_EMS = "event_click_ems";
	/**
	 * Adds from_search to the value of EVENT_CHECK_COMMUNITY_ITEM, so a tap in a search list stays
	 * separate from a tap in the home list.
	 */
	String EVENT_CHECK_COMMUNITY_ITEM_FROM_SEARCH = "event_check_community_item_from_search";
	/**
	 * Separate from EVENT_REFRESH_COMMUNITY_LIST in the home section; the two refresh identifiers
	 * are not interchangeable.
	 */
	String EVENT_REFRESH_MY_COMMUNITYS = "event_refresh_my_communitys";
	/***************************************** 登录 end *****************************************/
}
