/*
 * Wraps server calls in static methods that each gather their arguments into a parameter map or a
 * JSON body, build a fresh set of app and device headers, and pass the URL, headers, body, a
 * response parser and the caller's listener to one shared OkHttpCaller. Each nested interface
 * holds one endpoint's path and wire field names, and the request method next to it reads them.
 * Most paths are appended to base_url_haitao, which is fixed once when the class loads according
 * to is_test. The three lock endpoints use ZJ_HOST instead, which switchHost can change at run
 * time, so switchHost must run before them for its choice to take effect.
 */
package com.talmetro.ljlife.http;

import android.content.Context;
import android.text.TextUtils;

import com.app.common.http.IDownloadCallback;
import com.app.common.http.IDownloadImgCallback;
import com.app.common.http.IResponseCallback;
import com.app.common.http.OkHttpCaller;
import com.app.common.util.AppLog;
import com.app.common.util.DeviceUtil;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.bean.OpenRecordsBean;
import com.talmetro.ljlife.bean.TempPwdBean;
import com.talmetro.ljlife.bean.UpdateVersionBean;
import com.talmetro.ljlife.bean.UserDetailBean;
import com.talmetro.ljlife.parser.ActiveDetailParser;
import com.talmetro.ljlife.parser.ActiveListParser;
import com.talmetro.ljlife.parser.AliConfigParser;
import com.talmetro.ljlife.parser.AliResultParser;
import com.talmetro.ljlife.parser.AliSignParser;
import com.talmetro.ljlife.parser.BaseCommonParser;
import com.talmetro.ljlife.parser.BleDeviceParser;
import com.talmetro.ljlife.parser.CheckFunctionOwnerParser;
import com.talmetro.ljlife.parser.CityParser;
import com.talmetro.ljlife.parser.CommunityDataParser;
import com.talmetro.ljlife.parser.CommunityListParser;
import com.talmetro.ljlife.parser.CommunityParser;
import com.talmetro.ljlife.parser.FileUpLoadParser;
import com.talmetro.ljlife.parser.FindPropertyTelParser;
import com.talmetro.ljlife.parser.GoodsParser;
import com.talmetro.ljlife.parser.HouseIdListParser;
import com.talmetro.ljlife.parser.HouseListParser;
import com.talmetro.ljlife.parser.HouseOwnerParser;
import com.talmetro.ljlife.parser.OpenRecordsParser;
import com.talmetro.ljlife.parser.PengYouParser;
import com.talmetro.ljlife.parser.PropertyFunctionParser;
import com.talmetro.ljlife.parser.PropertyNoticeParser;
import com.talmetro.ljlife.parser.RSAPublicKeyParser;
import com.talmetro.ljlife.parser.ServiceConfigParser;
import com.talmetro.ljlife.parser.SignUpParser;
import com.talmetro.ljlife.parser.SimpleParser;
import com.talmetro.ljlife.parser.SmsCodeParser;
import com.talmetro.ljlife.parser.TempPwdParser;
import com.talmetro.ljlife.parser.TestParser;
import com.talmetro.ljlife.parser.TopicCommentListParser;
import com.talmetro.ljlife.parser.TopicDetailParser;
import com.talmetro.ljlife.parser.TopicListParser;
import com.talmetro.ljlife.parser.TotalParse;
import com.talmetro.ljlife.parser.TypeParser;
import com.talmetro.ljlife.parser.UpdateVersionParser;
import com.talmetro.ljlife.parser.UserInfoDetailParse;
import com.talmetro.ljlife.parser.WXPreOrderParser;
import com.talmetro.ljlife.util.AppUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApi {

	/**
	 * Read only by the static block below while the class initialises, so setting it afterwards
	 * does not change base_url_haitao or base_fileupload.
	 */
	public static boolean is_test = false;
	public static String base_fileupload_test = "https://test.example/fileupload/";
	public static String base_url_haitao_test = "https://test.example/api/";
	public static String base_fileupload_formal = "https://image.example/";
	public static String base_url_haitao_formal = "https://api.example/";
	/**
	 * Ends in "username=" so requestPengYouToken can append the encoded user name directly,
	 * followed by its own extra query fields.
	 */
	public static String base_pengyoushuo = "https://oauth.example/oauth/token?grant_type=password&username=";
	public static String sub_path = "api/v2/";
	public static String ZJ_BJZY = "https://lock-a.example/api/v1";
	public static String ZJ_HJYH = "https://lock-b.example/api/v1";
	/**
	 * Starts as ZJ_BJZY and is reassigned only by switchHost; the lock requests read it when they
	 * build each URL, so a switch applies from the next request on.
	 */
	public static String ZJ_HOST = ZJ_BJZY;
	private static int UPLOADTIMEOUT = 10 * 1000;// default 10 s
	/**
	 * These initialisers first give both fields the test values; the static block below runs after
	 * them in source order and overwrites both according to is_test, so with is_test false the
	 * formal values are the ones in use.
	 */
	public static String base_url_haitao = base_url_haitao_test;
	public static String base_fileupload = base_fileupload_test;
	/**
	 * The only community id that makes switchHost pick ZJ_BJZY; every other non-empty id picks
	 * ZJ_HJYH.
	 */
	private static final String ZY_CM_ID = "9bf278c65b114aa3bb0f7e22b4d7eb05";

	static {
		// Static initialisers and static blocks run in textual order, so this block sees the test
		// defaults assigned just above and replaces them; moving it above those fields would let
		// the initialisers overwrite its result.
		if (is_test) {
			base_url_haitao = base_url_haitao_test;
			base_fileupload = base_fileupload_test;
		} else {
			base_url_haitao = base_url_haitao_formal;
			base_fileupload = base_fileupload_formal;
		}
	}

	/**
	 * A null or empty cmId leaves ZJ_HOST as it was. An id equal to ZY_CM_ID selects ZJ_BJZY, and
	 * any other non-empty id, for example "abc", selects ZJ_HJYH. The new host is logged at error
	 * level on every switch, even when it did not change.
	 */
	public static void switchHost(String cmId) {
		if (!TextUtils.isEmpty(cmId)) {
			if (ZY_CM_ID.equals(cmId)) {
				ZJ_HOST = ZJ_BJZY;
			} else {
				ZJ_HOST = ZJ_HJYH;
			}
			AppLog.e("switchHost --- ZJ_HOST = " + ZJ_HOST);
		}
	}

	private static OkHttpCaller okHttpCaller;

	static {
		// Obtained once at class load from the application object, so LjshApplication.get() must
		// already return the running application the first time any member of HttpApi is touched.
		okHttpCaller = OkHttpCaller.getInstance(LjshApplication.get());
	}

	/**
	 * Collects header name/value pairs in a HashMap; put returns the builder for chaining, and
	 * build hands back the internal map itself rather than a copy, so a later put on the same
	 * builder would show up in a map already handed out.
	 */
	private static class HeaderBuilder {
		private Map<String, String> mHeaders = null;

		public HeaderBuilder() {
			mHeaders = new HashMap<String, String>();
		}

		/**
		 * Copies the entries into a new map, so headers added to the copy leave the source builder
		 * untouched.
		 */
		public HeaderBuilder(HeaderBuilder headerBuilder) {
			mHeaders = new HashMap<String, String>();
			mHeaders.putAll(headerBuilder.mHeaders);
		}

		public HeaderBuilder put(KVPair headerPair) {
			// The value is cast to String, so a header pair must carry a String or null; any other
			// value type throws ClassCastException here.
			mHeaders.put(headerPair.mKey, (String) headerPair.mValue);
			return this;
		}

		public Map<String, String> build() {
			return mHeaders;
		}
	}

	/**
	 * Holds the builder made by the latest setDefaultHeaders call; each getDefaultHeaders call
	 * replaces it with a new one.
	 */
	private static HeaderBuilder headerBuilder = null;

	/**
	 * Wire names for the default headers. The constant's value, not its field name, decides the
	 * header sent: appversion, for example, is sent as "appVersion".
	 */
	private interface Header {
		String datakey = "datakey";
		String apiversion = "apiversion";
		String appkey = "appkey";
		String appversion = "appVersion";
		String devid = "devid";
		String devIEMI = "devIEMI";
		String devmac = "devmac";
		String devmanufacturer = "devmanufacturer";
		String devmodel = "devmodel";
		String devoperators = "devoperators";
		String devnet = "devnet";
		String devIP = "devIP";
		String devosversion = "devosversion";
		String appId = "appId";
		String platform = "platform";
		String devsite = "devsite";
	}

	/**
	 * Builds a new builder from AppUtil, DeviceUtil and the application's stored location. datakey
	 * is the current time in milliseconds as text, so it differs per call; appId and platform are
	 * fixed. devsite joins longitude and latitude with a comma, so lon 116.4 and lat 39.9 give
	 * "116.4,39.9".
	 */
	private static void setDefaultHeaders(Context context) {
		headerBuilder = new HeaderBuilder()
				.put(new KVPair(Header.datakey, "" + System.currentTimeMillis()))
				.put(new KVPair(Header.apiversion, AppUtil.getApiVersion(context)))
				.put(new KVPair(Header.appkey, AppUtil.getAppKey(context)))
				.put(new KVPair(Header.appversion, AppUtil.getAppVersion(context)))
				.put(new KVPair(Header.devid, DeviceUtil.getDevID(context)))
				.put(new KVPair(Header.devIEMI, DeviceUtil.getDevIMEI(context)))
				.put(new KVPair(Header.devmac, DeviceUtil.getDevMac(context)))
				.put(new KVPair(Header.devmanufacturer, DeviceUtil.getDevManuFacturer()))
				.put(new KVPair(Header.devmodel, DeviceUtil.getDevModel()))
				.put(new KVPair(Header.devoperators, DeviceUtil.getOperators(context)))
				.put(new KVPair(Header.devnet, DeviceUtil.getDevNet(context)))
				.put(new KVPair(Header.devIP, DeviceUtil.getDevIp()))
				.put(new KVPair(Header.devosversion, DeviceUtil.getDevosversion()))
				.put(new KVPair(Header.appId, "appNameOwner"))
				.put(new KVPair(Header.platform, "2"))
				.put(new KVPair(Header.devsite, LjshApplication.get()
						.getLon() + "," + LjshApplication.get().getLat()));
	}

	/**
	 * Rebuilds the headers on every call instead of caching them, so each request carries the
	 * current timestamp, network state and location. The context used is always the application
	 * object.
	 */
	private static HeaderBuilder getDefaultHeaders() {
		setDefaultHeaders(LjshApplication.get());
		return headerBuilder;
	}

	/**
	 * Copies the pairs into a new HashMap in argument order; a null varargs array gives an empty
	 * map, and a later pair with the same key overwrites the earlier one. Each element must be
	 * non-null because its fields are read directly. Values stay as Objects, so ints and doubles
	 * reach OkHttpCaller boxed, not converted to text here.
	 */
	private static Map<String, Object> addParams(KVPair... params) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				paramsMap.put(params[i].mKey, params[i].mValue);
			}
		}
		return paramsMap;
	}

	/**
	 * _ID is passed to UrlFactory to obtain the full URL, unlike the other endpoints, which append
	 * a path to a base URL.
	 */
	public interface Test {
		int _ID = 1;
		String TOKEN = "token";
	}

	/**
	 * Sends a GET with no parameters; the URL comes from UrlFactory rather than base_url_haitao.
	 */
	public static void requestTest(IResponseCallback listener) {
		okHttpCaller.get(UrlFactory.get(Test._ID), getDefaultHeaders().build(),
				null, new TestParser(), listener);
	}

	public interface VerifyCode {
		String _function = "common/sms/sendSms";
		String type = "type";
		String mobile = "mobile";
	}

	/**
	 * Posts the SMS type and mobile number; the reply goes through BaseCommonParser, the shared
	 * parser also used by many of the other status-style endpoints below.
	 */
	public static void requestVerifyCode(IResponseCallback listener,
			String type, String mobile) {
		Map<String, Object> params = addParams(new KVPair(VerifyCode.type, type),
				new KVPair(VerifyCode.mobile, mobile));
		okHttpCaller.post(base_url_haitao + VerifyCode._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface SignUp {
		String _function = "user/appuser/register";
		String mobile = "mobile";
		String password = "password";
		String registrationInvitationCode = "registrationInvitationCode";
		String smsValidationCode = "smsValidationCode";
	}

	/**
	 * All four values are Strings, so order matters: code is sent as registrationInvitationCode
	 * and smsCode as smsValidationCode.
	 */
	public static void requestSignUp(IResponseCallback listener, String mobile,
			String pwd, String code, String smsCode) {
		Map<String, Object> params = addParams(
				new KVPair(SignUp.mobile, mobile), new KVPair(
						SignUp.password, pwd),
				new KVPair(SignUp.registrationInvitationCode, code),
				new KVPair(SignUp.smsValidationCode, smsCode));
		okHttpCaller.post(base_url_haitao + SignUp._function,
				getDefaultHeaders().build(), params, new SignUpParser(),
				listener);
	}

	public interface SignIn {
		String _function = "user/appuser/login";
		String mobile = "mobile";
		String password = "password";
	}

	/**
	 * Parses the login reply with SignUpParser, the same parser as registration, so both replies
	 * are read with one format.
	 */
	public static void requestSignIn(IResponseCallback listener, String mobile,
			String pwd) {
		Map<String, Object> params = addParams(
				new KVPair(SignIn.mobile, mobile), new KVPair(
						SignIn.password, pwd));
		okHttpCaller.post(base_url_haitao + SignIn._function,
				getDefaultHeaders().build(), params, new SignUpParser(),
				listener);
	}

	public interface PicCode {
		String _function = "user/appuser/imgValidationCode";
		String mobile = "mobile";
		String picCode = "validateCode";
	}

	/**
	 * The picture code argument is sent under the field name "validateCode", taken from
	 * PicCode.picCode.
	 */
	public static void requestCheckPicCode(IResponseCallback listener,
			String mobile, String picCode) {
		Map<String, Object> params = addParams(new KVPair(PicCode.mobile,
				mobile), new KVPair(PicCode.picCode, picCode));
		okHttpCaller.post(base_url_haitao + PicCode._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface SmsCode {
		String _function = "user/appuser/checkSmsValidationCode";
		String mobile = "mobile";
		String smsValidationCode = "smsValidationCode";
	}

	/**
	 * Checks an SMS code for a mobile number; the reply goes through SmsCodeParser.
	 */
	public static void requestCheckSmsCode(IResponseCallback listener,
			String mobile, String smsCode) {
		Map<String, Object> params = addParams(new KVPair(SmsCode.mobile,
				mobile), new KVPair(SmsCode.smsValidationCode, smsCode));
		okHttpCaller.post(base_url_haitao + SmsCode._function,
				getDefaultHeaders().build(), params, new SmsCodeParser(),
				listener);
	}

	public interface FindPassWord {
		String _function = "user/appuser/forgetPassword";
		String mobile = "mobile";
		String password = "password";
		String updatePasswordToken = "updatePasswordToken";
	}

	/**
	 * The token argument is sent as updatePasswordToken alongside the new password. The method
	 * name is spelled "requset" and callers must use that spelling.
	 */
	public static void requsetFindPassWord(IResponseCallback listener,
			String mobile, String pwd, String token) {
		Map<String, Object> params = addParams(
				new KVPair(FindPassWord.mobile, mobile), new KVPair(
						FindPassWord.password, pwd),
				new KVPair(FindPassWord.updatePasswordToken, token));
		okHttpCaller.post(base_url_haitao + FindPassWord._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface ModifyPwd {
		String _function = "user/st/appuser/updatePassword";
		String mobile = "mobile";
		String password = "password";
		String token = "token";
		String oldPassword = "oldPassword";
	}

	/**
	 * Argument order is mobile, new password, old password, token; pwd goes under "password" and
	 * oldPassWord under "oldPassword", so swapping the two String arguments compiles.
	 */
	public static void requsetModifyPwd(IResponseCallback listener,
			String mobile, String pwd, String oldPassWord, String token) {
		Map<String, Object> params = addParams(
				new KVPair(ModifyPwd.mobile, mobile), new KVPair(
						ModifyPwd.password, pwd), new KVPair(
						ModifyPwd.oldPassword, oldPassWord), new KVPair(
						ModifyPwd.token, token));
		okHttpCaller.post(base_url_haitao + ModifyPwd._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface ModifyNickName {
		String _function = "user/st/appuser/updateUser";
		String mobile = "mobile";
		String nickName = "nickName";
		String token = "token";
	}

	/**
	 * Sends the new nickname together with the mobile number and token.
	 */
	public static void requestModifyNickName(IResponseCallback listener,
			String mobile, String nickName, String token) {
		Map<String, Object> params = addParams(
				new KVPair(ModifyNickName.mobile, mobile), new KVPair(
						ModifyNickName.nickName, nickName), new KVPair(
						ModifyNickName.token, token));
		okHttpCaller.post(base_url_haitao + ModifyNickName._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface UploadUserIcon {
		String _function = "user/st/appuser/uploadIcon";
		String mobile = "mobile";
		String userIcon = "userIcon";
		String token = "token";
	}

	/**
	 * Token comes before mobile here, unlike most user methods. photo is sent as an ordinary form
	 * value under userIcon, not as a file part; files go through uploadFile.
	 */
	public static void requestUploadIcon(IResponseCallback listener,
			String token, String mobile, String photo) {
		Map<String, Object> params = addParams(
				new KVPair(UploadUserIcon.mobile, mobile), new KVPair(
						UploadUserIcon.token, token), new KVPair(
						UploadUserIcon.userIcon, photo));
		okHttpCaller.post(base_url_haitao + UploadUserIcon._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface UserInfoDetail {
		String _function = "user/st/appuser/getAppUserInfo";
		String mobile = "mobile";
		String token = "token";
	}

	/**
	 * The listener is typed for UserDetailBean, matching what UserInfoDetailParse is expected to
	 * produce.
	 */
	public static void requestUserInfoDetail(
			IResponseCallback<UserDetailBean> listener, String mobile,
			String token) {
		Map<String, Object> params = addParams(new KVPair(UserInfoDetail.mobile,
				mobile), new KVPair(UserInfoDetail.token, token));
		okHttpCaller.post(base_url_haitao + UserInfoDetail._function,
				getDefaultHeaders().build(), params, new UserInfoDetailParse(),
				listener);
	}

	public interface NewVersion {
		String _function = "user/appdownload/appDownload/getLastVersionAppInfo";
		String appName = "appName";
		String appType = "appType";
		String version = "version";
	}

	/**
	 * Sends app name, type and current version; the reply is parsed by UpdateVersionParser for
	 * UpdateVersionBean listeners.
	 */
	public static void requestNewVersion(
			IResponseCallback<UpdateVersionBean> listener, String appName,
			String appType, String version) {
		Map<String, Object> params = addParams(
				new KVPair(NewVersion.appName, appName), new KVPair(
						NewVersion.appType, appType), new KVPair(
						NewVersion.version, version));
		okHttpCaller.post(base_url_haitao + NewVersion._function,
				getDefaultHeaders().build(), params,
				new UpdateVersionParser(), listener);
	}

	public interface ServiceConfig {
		String _function = "user/base/businessPromotionSettings";
		String blockLocation = "blockLocation";
	}

	/**
	 * Takes the listener last, unlike the earlier user methods; blockLocation is the only
	 * parameter.
	 */
	public static void requestServiceConfig(String blockLocation,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				ServiceConfig.blockLocation, blockLocation));
		okHttpCaller.post(base_url_haitao + ServiceConfig._function,
				getDefaultHeaders().build(), params,
				new ServiceConfigParser(), listener);
	}

	public interface PropertyFunction {
		String _function = "common/appconfig/appConfig/getOwnerFunctions";
		String communityId = "communityId";
		String functionSort = "functionSort";
	}

	/**
	 * Sends only communityId, even though the interface above also declares functionSort.
	 */
	public static void requestPropertyFunctions(String communityId,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				PropertyFunction.communityId, communityId));
		okHttpCaller.post(base_url_haitao + PropertyFunction._function,
				getDefaultHeaders().build(), params,
				new PropertyFunctionParser(), listener);
	}

	public interface CheckFunctionOwner {
		String _function = "common/appconfig/appConfig/checkFunctionOwner";
		String communityId = "communityId";
		String functionSort = "functionSort";
	}

	/**
	 * The type argument is sent as functionSort together with communityId.
	 */
	public static void requestcheckFunctionOwner(String communityId,
			String type, IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				CheckFunctionOwner.communityId, communityId), new KVPair(
				CheckFunctionOwner.functionSort, type));
		okHttpCaller.post(base_url_haitao + CheckFunctionOwner._function,
				getDefaultHeaders().build(), params,
				new CheckFunctionOwnerParser(), listener);
	}

	public interface PropertyNotice {
		String _function = "user/cms/noticeObject";
		String communityId = "communityId";
	}

	public static void requestPropertyNotice(String communityId,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				PropertyNotice.communityId, communityId));
		okHttpCaller.post(base_url_haitao + PropertyNotice._function,
				getDefaultHeaders().build(), params,
				new PropertyNoticeParser(), listener);
	}

	public interface FindCommunityList {
		String _function = "user/attentionCommunityUser/findCommunityList";
		String pageSize = "pageSize";
		String pageNo = "pageNo";
		String token = "token";
	}

	/**
	 * pageSize and pageNo are ints and go into the map boxed as Integers.
	 */
	public static void requestFindCommunityList(IResponseCallback listener,
			int pageSize, int pageNo, String token) {
		Map<String, Object> params = addParams(new KVPair(
				FindCommunityList.pageSize, pageSize), new KVPair(
				FindCommunityList.pageNo, pageNo), new KVPair(
				FindCommunityList.token, token));
		okHttpCaller.post(base_url_haitao + FindCommunityList._function,
				getDefaultHeaders().build(), params,
				new CommunityListParser(), listener);
	}

	public interface FindCommunityById {
		String _function = "user/attentionCommunityUser/findCommunityByCommunityId";
		String id = "id";
	}

	/**
	 * The reply is read by FindPropertyTelParser, not by one of the community list parsers.
	 */
	public static void requestFindCommunityById(String id,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				FindCommunityById.id, id));
		okHttpCaller.post(base_url_haitao + FindCommunityById._function,
				getDefaultHeaders().build(), params,
				new FindPropertyTelParser(), listener);
	}

	public interface SearchCommunityList {
		String _function = "user/attentionCommunityUser/findCommunityByLikeCommunityName";
		String communityName = "communityName";
		String token = "token";
	}

	/**
	 * Searches by a community name fragment; the reply uses CommunityListParser like the other
	 * list calls.
	 */
	public static void requestSearchCommunityList(IResponseCallback listener,
			String communityName, String token) {
		Map<String, Object> params = addParams(new KVPair(
				SearchCommunityList.communityName, communityName), new KVPair(
				SearchCommunityList.token, token));
		okHttpCaller.post(base_url_haitao + SearchCommunityList._function,
				getDefaultHeaders().build(), params,
				new CommunityListParser(), listener);
	}

	public interface AttentionCommunity {
		String _function = "user/st/attentionCommunityUser/attentionCommunity";
		String token = "token";
		String communityId = "communityId";
	}

	public static void requestAttentionCommunity(IResponseCallback listener,
			String communityId, String token) {
		Map<String, Object> params = addParams(new KVPair(
				AttentionCommunity.communityId, communityId), new KVPair(
				AttentionCommunity.token, token));
		okHttpCaller.post(base_url_haitao + AttentionCommunity._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface AttentionCommunityByLogin {
		String _function = "user/st/attentionCommunityUser/attentionByLogin";
		String token = "token";
		String communityIds = "communityIds";
	}

	/**
	 * communityIds is one String sent as a single field; any joining of several ids is left to the
	 * caller.
	 */
	public static void requestAttentionByLogin(IResponseCallback listener,
			String communityIds, String token) {
		Map<String, Object> params = addParams(new KVPair(
				AttentionCommunityByLogin.communityIds, communityIds),
				new KVPair(AttentionCommunityByLogin.token, token));
		okHttpCaller.post(base_url_haitao + AttentionCommunityByLogin._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface UpdateCommunity {
		String _function = "user/st/attentionCommunityUser/updateAttention";
		String token = "token";
		String communityId = "communityId";
	}

	/**
	 * The id argument is sent as communityId.
	 */
	public static void requestUpdateCommunity(String id, String token,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				UpdateCommunity.communityId, id), new KVPair(
				UpdateCommunity.token, token));
		okHttpCaller.post(base_url_haitao + UpdateCommunity._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface LocationCommunity {
		String _function = "user/attentionCommunityUser/nearbyCommunity";
		String latitude = "latitude";
		String longitude = "longitude";
	}

	/**
	 * Longitude comes first in the signature and is sent as "longitude"; both doubles travel
	 * boxed.
	 */
	public static void requestLocationCommunity(IResponseCallback listener,
			double lon, double lat) {
		Map<String, Object> params = addParams(new KVPair(
				LocationCommunity.longitude, lon), new KVPair(
				LocationCommunity.latitude, lat));
		okHttpCaller.post(base_url_haitao + LocationCommunity._function,
				getDefaultHeaders().build(), params,
				new CommunityDataParser(), listener);
	}

	public interface MyCommunity {
		String _function = "user/st/attentionCommunityUser/findList";
		String token = "token";
	}

	/**
	 * Only the token is sent; the reply shares CommunityListParser with the list and search calls.
	 */
	public static void requestMyCommunity(String token, IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(MyCommunity.token,
				token));
		okHttpCaller.post(base_url_haitao + MyCommunity._function,
				getDefaultHeaders().build(), params,
				new CommunityListParser(), listener);
	}

	public interface CancleAttention {
		String _function = "user/st/attentionCommunityUser/cancelAttention";
		String token = "token";
		String communityId = "communityId";
	}

	/**
	 * Sends the community id and token to the cancel path; the reply goes through
	 * BaseCommonParser.
	 */
	public static void requestCancleAttention(String id, String token,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				CancleAttention.communityId, id), new KVPair(
				CancleAttention.token, token));
		okHttpCaller.post(base_url_haitao + CancleAttention._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	/**
	 * Several wire names differ from the field names: mobile is "activityMobile", content is
	 * "activityContent" and address is "activityAddress".
	 */
	public interface PublishActive {
		String _function = "user/st/neighborhood/publishActivity";
		String endTime = "endTime";
		String mobile = "activityMobile";
		String startTime = "startTime";
		String content = "activityContent";
		String urls = "urls";
		String typeId = "typeId";
		String address = "activityAddress";
		String token = "token";
		String activityTitle = "activityTitle";
	}

	/**
	 * Every value is a String, so argument order is the only guard: title becomes activityTitle
	 * and number is sent as activityMobile. urls is one String, not a list.
	 */
	public static void requestPublishActive(String token, String content,
			String urls, String typeId, String address, String title,
			String number, String startTime, String endTime,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				PublishActive.token, token), new KVPair(
				PublishActive.content, content), new KVPair(
				PublishActive.urls, urls), new KVPair(
				PublishActive.typeId, typeId), new KVPair(
				PublishActive.address, address), new KVPair(
				PublishActive.activityTitle, title), new KVPair(
				PublishActive.mobile, number), new KVPair(
				PublishActive.startTime, startTime), new KVPair(
				PublishActive.endTime, endTime));
		okHttpCaller.post(base_url_haitao + PublishActive._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface PublishTopic {
		String _function = "user/st/neighborhood/publishTopic";
		String content = "topicContent";
		String urls = "urls";
		String typeId = "typeId";
		String communityId = "communityId";
		String token = "token";
	}

	/**
	 * Posts a topic with its content, image urls string, type and community; token goes first in
	 * the signature.
	 */
	public static void requestPublishTopic(String token, String content,
			String urls, String typeId, String communityId,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(
				new KVPair(PublishTopic.token, token), new KVPair(
						PublishTopic.content, content), new KVPair(
						PublishTopic.urls, urls), new KVPair(
						PublishTopic.typeId, typeId), new KVPair(
						PublishTopic.communityId, communityId));
		okHttpCaller.post(base_url_haitao + PublishTopic._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	/**
	 * Path and field name are written inline rather than in an interface; type is sent as
	 * "belongModel" and the reply goes through TypeParser.
	 */
	public static void requestType(String type, IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair("belongModel", type));
		okHttpCaller.post(base_url_haitao + "user/classifytag/findAllTagList",
				getDefaultHeaders().build(), params, new TypeParser(),
				listener);
	}

	public interface TopicList {
		String _function_nologon = "user/neighborhood/allTopicList";
		String _function_Logon = "user/st/neighborhood/allTopicList";
		String latitude = "latitude";
		String longitude = "longitude";
		String communityIds = "communityIds";
		String token = "token";
		String pageSize = "pageSize";
		String pageNo = "pageNo";
	}

	/**
	 * The path depends only on the token: null or "" selects the no-login path, anything else the
	 * logged-in path. The token field is put into the parameters in both cases, so with an empty
	 * token it is still sent with that empty or null value.
	 */
	public static void requestTopicList(IResponseCallback listener,
			double longitude, double latitude, String communityIds,
			String token, int pageSize, int pageNo) {
		Map<String, Object> params = addParams(new KVPair(
				TopicList.longitude, longitude),
				new KVPair(TopicList.latitude, latitude), new KVPair(
						TopicList.communityIds, communityIds), new KVPair(
						TopicList.token, token), new KVPair(
						TopicList.pageNo, pageNo), new KVPair(
						TopicList.pageSize, pageSize));
		String sub_function = TextUtils.isEmpty(token) ? TopicList._function_nologon
				: TopicList._function_Logon;
		okHttpCaller.post(base_url_haitao + sub_function,
				getDefaultHeaders().build(), params, new TopicListParser(),
				listener);
	}

	public interface TopicDetail {
		String _function_logon = "user/st/neighborhood/topicView";
		String _function_nologon = "user/neighborhood/topicView";
		String id = "id";
		String token = "token";
	}

	/**
	 * Same path choice as requestTopicList; token is added to the parameters whether or not it is
	 * empty.
	 */
	public static void requestTopicDetail(IResponseCallback listener,
			String id, String token) {
		String sub_funtion = TextUtils.isEmpty(token) ? TopicDetail._function_nologon
				: TopicDetail._function_logon;
		Map<String, Object> params = addParams(new KVPair(TopicDetail.id, id),
				new KVPair(TopicDetail.token, token));
		okHttpCaller.post(base_url_haitao + sub_funtion,
				getDefaultHeaders().build(), params, new TopicDetailParser(),
				listener);
	}

	public interface TopicComment {
		String _function = "user/st/neighborhood/topicComment";
		String topicId = "topicId";
		String token = "token";
		String content = "content";
		String replyId = "replyId";
	}

	/**
	 * replyId is sent as given; the comment is posted to the logged-in topic path.
	 */
	public static void requestTopicComment(IResponseCallback listener,
			String topicId, String token, String content, String replyId) {
		Map<String, Object> params = addParams(new KVPair(
				TopicComment.topicId, topicId), new KVPair(
				TopicComment.token, token), new KVPair(TopicComment.content,
				content), new KVPair(TopicComment.replyId, replyId));
		okHttpCaller.post(base_url_haitao + TopicComment._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface ActComment {
		String _function = "user/st/neighborhood/activityComment";
		String activityId = "activityId";
		String token = "token";
		String content = "content";
		String replyId = "replyId";
	}

	/**
	 * Same shape as requestTopicComment, but the id is sent as activityId to the activity comment
	 * path.
	 */
	public static void requestActComment(IResponseCallback listener,
			String activityId, String token, String content, String replyId) {
		Map<String, Object> params = addParams(new KVPair(
				ActComment.activityId, activityId), new KVPair(
				ActComment.token, token), new KVPair(ActComment.content,
				content), new KVPair(ActComment.replyId, replyId));
		okHttpCaller.post(base_url_haitao + ActComment._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface TopicCommentList {
		String _function = "user/neighborhood/topicCommentList";
		String topicId = "topicId";
		String pageNo = "pageNo";
		String pageSize = "pageSize";
	}

	/**
	 * pageSize comes before pageNo in the signature, while the map is filled pageNo first; the
	 * order of map insertion does not matter.
	 */
	public static void requestTopicCommentList(IResponseCallback listener,
			String topicId, int pageSize, int pageNo) {
		Map<String, Object> params = addParams(new KVPair(
				TopicCommentList.topicId, topicId), new KVPair(
				TopicCommentList.pageNo, pageNo), new KVPair(
				TopicCommentList.pageSize, pageSize));
		okHttpCaller.post(base_url_haitao + TopicCommentList._function,
				getDefaultHeaders().build(), params,
				new TopicCommentListParser(), listener);
	}

	public interface ActCommentList {
		String _function = "user/neighborhood/activityCommentList";
		String activityId = "activityId";
		String pageNo = "pageNo";
		String pageSize = "pageSize";
	}

	/**
	 * The parameter named topicId is sent as activityId, and the reply is read by
	 * TopicCommentListParser, the parser used for topic comments.
	 */
	public static void requestActCommentList(IResponseCallback listener,
			String topicId, int pageSize, int pageNo) {
		Map<String, Object> params = addParams(new KVPair(
				ActCommentList.activityId, topicId), new KVPair(
				ActCommentList.pageNo, pageNo), new KVPair(
				ActCommentList.pageSize, pageSize));
		okHttpCaller.post(base_url_haitao + ActCommentList._function,
				getDefaultHeaders().build(), params,
				new TopicCommentListParser(), listener);
	}

	public interface TopicPraise {
		String _function = "user/st/neighborhood/topicPraise";
		String topicId = "topicId";
		String token = "token";
	}

	/**
	 * Sends the topic id and token to the praise path.
	 */
	public static void requestTopicPraise(IResponseCallback listener,
			String topicId, String token) {
		Map<String, Object> params = addParams(new KVPair(
				TopicPraise.topicId, topicId), new KVPair(TopicPraise.token,
				token));
		okHttpCaller.post(base_url_haitao + TopicPraise._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface ActiveList {
		String _function = "user/neighborhood/allActivityList";
		String longitude = "longitude";
		String latitude = "latitude";
		String pageSize = "pageSize";
		String pageNo = "pageNo";
	}

	/**
	 * Sends position and paging to a path without "/st/", and no token is sent.
	 */
	public static void requestActiveList(double longitude, double latitude,
			int pageSize, int pageNo, IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				ActiveList.longitude, longitude), new KVPair(
				ActiveList.latitude, latitude), new KVPair(
				ActiveList.pageNo, pageNo), new KVPair(ActiveList.pageSize,
				pageSize));
		okHttpCaller.post(base_url_haitao + ActiveList._function,
				getDefaultHeaders().build(), params, new ActiveListParser(),
				listener);
	}

	public interface ActiveDetail {
		String noLogin_function = "user/neighborhood/activityView";
		String login_function = "user/st/neighborhood/activityView";
		String id = "id";
		String token = "token";
	}

	/**
	 * Unlike topic detail, the token is added only when non-empty. With token "" the URL uses
	 * noLogin_function and the map holds just id; with token "t1" it uses login_function and holds
	 * id and token.
	 */
	public static void requestActiveDetail(String activeId, String token,
			IResponseCallback listener) {
		String url;
		Map<String, Object> params = addParams(new KVPair(
				ActiveDetail.id, activeId));
		if (TextUtils.isEmpty(token)) {
			url = base_url_haitao + ActiveDetail.noLogin_function;
		} else {
			url = base_url_haitao + ActiveDetail.login_function;
			params.put(ActiveDetail.token, token);
		}
		okHttpCaller.post(url, getDefaultHeaders().build(), params,
				new ActiveDetailParser(), listener);
	}

	/**
	 * Uses CartNum, declared just below; nested interfaces are visible throughout the class
	 * regardless of order.
	 */
	public static void requestCartGoodsNum(String token ,IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				CartNum.token, token));
		okHttpCaller.post(base_url_haitao + CartNum._function,
				getDefaultHeaders().build(), params, new TotalParse(),
				listener);
	}

	public interface CartNum {
		String _function = "user/st/ec/goods/bizCart/listCartNum";
		String token = "token";
	}

	public interface GoodsList {
		String _function = "user/ec/goods/bizGoods/list";
		String pageNo = "pageNo";
		String pageSize = "pageSize";
		String goodsType = "goodsType";
	}

	/**
	 * goodsType is sent as given alongside paging; the reply goes through GoodsParser.
	 */
	public static void requestGoodsList(int pageNo, int pageSize,
			String goodsType, IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				GoodsList.pageNo, pageNo), new KVPair(GoodsList.pageSize,
				pageSize), new KVPair(GoodsList.goodsType, goodsType));
		okHttpCaller.post(base_url_haitao + GoodsList._function,
				getDefaultHeaders().build(), params, new GoodsParser(),
				listener);
	}

	public interface ApplyActive {
		String login_function = "user/st/neighborhood/activityApply";
		String activityId = "activityId";
		String phone = "phone";
		String token = "token";
	}

	/**
	 * The path constant is named login_function even though no no-login variant exists; phone is
	 * sent with the activity id and token.
	 */
	public static void requestApplyActive(String activeId, String token,
			String phone, IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				ApplyActive.activityId, activeId), new KVPair(
				ApplyActive.phone, phone), new KVPair(ApplyActive.token, token));
		okHttpCaller.post(base_url_haitao + ApplyActive.login_function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface HouseList {
		String _function = "/user/st/base/house/houseList";
		String token = "token";
		String communityId = "communityId";
	}

	/**
	 * The id argument is sent as communityId.
	 */
	public static void requestHouseList(String token, String id,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(HouseList.token,
				token), new KVPair(HouseList.communityId, id));
		okHttpCaller.post(base_url_haitao + HouseList._function,
				getDefaultHeaders().build(), params, new HouseListParser(),
				listener);
	}

	public interface RelateHouse {
		String _function = "user/st/base/house/relevanceHouseByUserName";
		String token = "token";
		String houseId = "houseId";
		String userName = "userName";
	}

	/**
	 * Links the house to the given user name.
	 */
	public static void requestRelateHouse(String token, String houseId,
			String userName, IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				RelateHouse.token, token), new KVPair(RelateHouse.houseId,
				houseId), new KVPair(RelateHouse.userName, userName));
		okHttpCaller.post(base_url_haitao + RelateHouse._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface HouseOwner {
		String _function = "user/st/base/house/getUserNameTip";
		String houseId = "houseId";
		String token = "token";
	}

	/**
	 * The reply goes through HouseOwnerParser rather than the generic parser.
	 */
	public static void requestHouseOwnerName(String token, String houseId,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(HouseOwner.token,
				token), new KVPair(HouseOwner.houseId, houseId));
		okHttpCaller.post(base_url_haitao + HouseOwner._function,
				getDefaultHeaders().build(), params, new HouseOwnerParser(),
				listener);
	}

	public interface CheckUserToken {
		String _function = "/user/appuser/checkUserToken";
		String token = "token";
	}

	/**
	 * Only the token is sent; the reply goes through SimpleParser.
	 */
	public static void requestCheckUserToken(String token,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(CheckUserToken.token,
				token));
		okHttpCaller.post(base_url_haitao + CheckUserToken._function,
				getDefaultHeaders().build(), params, new SimpleParser(),
				listener);
	}

	public interface getAliConfig {
		String _function = "/user/st/aliPayment/getAliConfig";
		String token = "token";
	}

	/**
	 * Fetches payment configuration with the token; the interface name starts with a lower-case
	 * letter and is referenced as written.
	 */
	public static void requestAliConfig(String token,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(getAliConfig.token,
				token));
		okHttpCaller.post(base_url_haitao + getAliConfig._function,
				getDefaultHeaders().build(), params, new AliConfigParser(),
				listener);
	}

	public interface AliSign {
		String _function = "/user/st/aliPayment/sign";
		String content = "content";
		String token = "token";
	}

	/**
	 * Sends the content to sign; the reply goes through AliSignParser.
	 */
	public static void requestAliSign(String token, String content,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(
				new KVPair(AliSign.token, token), new KVPair(AliSign.content,
						content));
		okHttpCaller.post(base_url_haitao + AliSign._function,
				getDefaultHeaders().build(), params, new AliSignParser(),
				listener);
	}

	public interface AliPay {
		String _function = "/user/st/aliPayment/serverSign";
		String orderNumber = "orderNumber";
		String token = "token";
	}

	/**
	 * The id argument is sent as orderNumber to the serverSign path, and the reply is parsed with
	 * AliSignParser, the same parser as requestAliSign.
	 */
	public static void requestAliSignById(String token, String id,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(
				new KVPair(AliPay.token, token), new KVPair(AliPay.orderNumber,
						id));
		okHttpCaller.post(base_url_haitao + AliPay._function,
				getDefaultHeaders().build(), params, new AliSignParser(),
				listener);
	}

	public interface AliResult {
		String _function = "/user/st/aliPayment/tradeQuery";
		String outTradeNo = "outTradeNo";
		String token = "token";
	}

	/**
	 * The id argument is sent as outTradeNo to the trade query path.
	 */
	public static void requestAliPayResult(String token, String id,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				AliResult.outTradeNo, id), new KVPair(AliResult.token, token));
		okHttpCaller.post(base_url_haitao + AliResult._function,
				getDefaultHeaders().build(), params, new AliResultParser(),
				listener);
	}

	public interface AliVerify {
		String _function = "/user/st/aliPayment/verify";
		String token = "token";
		String content = "content";
		String sign = "sign";
	}

	/**
	 * Sends content and sign with the token; the reply goes through SimpleParser.
	 */
	public static void requestAliVerify(String token, String content,
			String sign, IResponseCallback listener) {
		Map<String, Object> params = addParams(
				new KVPair(AliVerify.token, token), new KVPair(
						AliVerify.content, content), new KVPair(AliVerify.sign,
						sign));
		okHttpCaller.post(base_url_haitao + AliVerify._function,
				getDefaultHeaders().build(), params, new SimpleParser(),
				listener);
	}

	public interface WXPreOrder {
		String _function = "/user/st/wxPayment/wxNewPay";
		String token = "token";
		String body = "body";
		String detail = "detail";
		String outTradeNo = "outTradeNo";
		String totalFee = "totalFee";
	}

	/**
	 * content becomes body, id becomes outTradeNo, and total is sent as totalFee; all are Strings,
	 * so the amount is sent exactly as the caller formats it.
	 */
	public static void requestWXPreOrder(String token, String content,
			String detail, String id, String total, IResponseCallback listener) {
		Map<String, Object> params = addParams(
				new KVPair(WXPreOrder.token, token), new KVPair(
						WXPreOrder.body, content), new KVPair(WXPreOrder.detail,
						detail), new KVPair(WXPreOrder.outTradeNo, id),
				new KVPair(WXPreOrder.totalFee, total));
		okHttpCaller.post(base_url_haitao + WXPreOrder._function,
				getDefaultHeaders().build(), params, new WXPreOrderParser(),
				listener);
	}

	public interface WXOrderQuery {
		String _function = "/user/st/wxPayment/orderQuery";
		String token = "token";
		String payOrderNO = "payOrderNO";
	}

	/**
	 * The id argument is sent as payOrderNO.
	 */
	public static void requestWXOrderQuery(String token, String id,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(
				new KVPair(WXOrderQuery.token, token), new KVPair(
						WXOrderQuery.payOrderNO, id));
		okHttpCaller.post(base_url_haitao + WXOrderQuery._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	public interface SearchKeys {
		String _function = "/locker_relations/search_keys";
		String mobile = "mobile";
		String house_list = "house_list";
	}

	/**
	 * Sends a JSON body to ZJ_HOST rather than form parameters. A null houseList leaves house_list
	 * out of the body, while an empty list sends an empty array. If building the JSON throws,
	 * nothing is posted and the listener is not called.
	 */
	public static void requestSearchKeys(String mobile,
			List<String> houseList, IResponseCallback listener) {
		try {
			JSONObject j = new JSONObject();
			j.put(SearchKeys.mobile, mobile);
			if (houseList != null) {
				JSONArray jA = new JSONArray();
				for (String houseNum : houseList) {
					jA.put(houseNum);
				}
				j.put(SearchKeys.house_list, jA);
			}

			okHttpCaller.postJson(ZJ_HOST + SearchKeys._function,
					getDefaultHeaders().build(), j.toString(),
					new BleDeviceParser(), listener);
		} catch (JSONException e) {
		}
	}

	public interface OpenRecords {
		String _function = "/locker_relations/open_records";
		String sn = "sn";
		String mobile = "mobile";
		String date = "date";
		String result = "result";
	}

	/**
	 * All four fields go into a JSON body posted to ZJ_HOST; a JSONException during building means
	 * no request is made and the listener gets no callback.
	 */
	public static void requestOpenRecords(String sn, String mobile,
			String date, String result,
			IResponseCallback<OpenRecordsBean> listener) {
		try {
			JSONObject j = new JSONObject();
			j.put(OpenRecords.sn, sn);
			j.put(OpenRecords.mobile, mobile);
			j.put(OpenRecords.date, date);
			j.put(OpenRecords.result, result);
			okHttpCaller.postJson(ZJ_HOST + OpenRecords._function,
					getDefaultHeaders().build(), j.toString(),
					new OpenRecordsParser(), listener);
		} catch (JSONException e) {
		}
	}

	public interface TempPwd {
		String _function = "/locker_relations/temporary_password";
		String mobile = "mobile";
		String rec_mobile = "rec_mobile";
		String sn_list = "sn_list";
	}

	/**
	 * rec_mobile and the optional sn_list array form a JSON body; a null snList omits the key and
	 * an empty one sends []. A JSONException means no request is made.
	 */
	public static void requestTempPwd(String mobile, String rec_mobile,
			List<String> snList, IResponseCallback<TempPwdBean> listener) {
		try {
			JSONObject j = new JSONObject();
			j.put(TempPwd.mobile, mobile);
			j.put(TempPwd.rec_mobile, rec_mobile);
			if (snList != null) {
				JSONArray jA = new JSONArray();
				for (String sn : snList) {
					jA.put(sn);
				}
				j.put(TempPwd.sn_list, jA);
			}
			okHttpCaller.postJson(ZJ_HOST + TempPwd._function,
					getDefaultHeaders().build(), j.toString(),
					new TempPwdParser(), listener);
		} catch (JSONException e) {
		}
	}

	// URL-encodes a value for use in a query string
	private static String encodeQueryValue(String value) {
		// String.valueOf turns null into "null" before encoding. URLEncoder uses form encoding, so
		// "a b@c" becomes "a+b%40c". UTF-8 is a charset every Java platform must support, and the
		// fallback returns the unencoded text.
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * The user name goes into the URL query, encoded so characters such as '&' cannot break the
	 * query, while the password goes in the form body through addParams.
	 */
	public static void requestPengYouToken(String username, String pwd,
			IResponseCallback listener) {
		String url = base_pengyoushuo + encodeQueryValue(username) + "&client_id=YOUR_CLIENT_ID";
		okHttpCaller.post(url, getDefaultHeaders().build(), addParams(new KVPair("password", pwd)),
				new PengYouParser(), listener);
	}

	/**
	 * Sends a GET with no parameters and no parser to a fixed public URL.
	 */
	public static void requestHttps(IResponseCallback listener) {
		okHttpCaller.get("https://api.github.com/markdown/raw",
				getDefaultHeaders().build(), null, null, listener);
	}

	/**
	 * Downloads a fixed URL with a null save path and null parameters, leaving the destination to
	 * OkHttpCaller.
	 */
	public static void download(IDownloadCallback listener) {
		String url = "http://files.example/%E9%93%B6%E8%A1%8C%E7%90%86%E8%B4%A2%E4%BA%A7%E5%93%81%E6%94%B6%E7%9B%8A%E6%9D%83%E8%BD%AC%E8%AE%A9%E5%8D%8F%E8%AE%AE-%E7%A9%BA%E7%99%BD%E5%8D%8F%E8%AE%AE.pdf";
		okHttpCaller.download(url, null, getDefaultHeaders().build(), null,
				listener);
	}

	/**
	 * Appending the current time in milliseconds makes each image URL distinct, so a cached copy
	 * of an earlier validation image is not reused.
	 */
	public static void downloadBmp(IDownloadImgCallback listener) {
		okHttpCaller.downloadimg(base_url_haitao + "user/appuser/getImgValidationCode"
				+ "?time=" + System.currentTimeMillis(), getDefaultHeaders()
				.build(), listener);
	}

	/**
	 * Posts the files to base_fileupload with "uploadApi" appended; unlike the other calls, no
	 * default headers are passed.
	 */
	public static void uploadFile(IResponseCallback listener, List<File> file) {
		okHttpCaller.uploadFile(base_fileupload + "uploadApi", file,
				new FileUpLoadParser(), listener);
	}

	/**
	 * Posts with null parameters; the path ends with "/" and the reply goes through
	 * RSAPublicKeyParser.
	 */
	public static void getRSAPublicKey(IResponseCallback listener) {
		okHttpCaller.post(base_url_haitao + "common/getRsaPublicKey/",
				getDefaultHeaders().build(), null, new RSAPublicKeyParser(),
				listener);
	}

	/**
	 * The URL is used exactly as passed, with no base prefix; filePath is the destination handed
	 * to OkHttpCaller.
	 */
	public static void downloadNewVersion(String url, String filePath,
			IDownloadCallback listener) {
		okHttpCaller.download(url, filePath, getDefaultHeaders().build(), null,
				listener);
	}

	public interface CommunityList {
		String _function = "/user/community/communityListByCity";
		String city = "city";
	}

	/**
	 * Posts with null parameters; the reply goes through CityParser.
	 */
	public static void requestCityList(IResponseCallback listener) {
		okHttpCaller.post(base_url_haitao + "/common/sys/area/areaList",
				getDefaultHeaders().build(), null, new CityParser(), listener);
	}

	public static void requestCommunityByCity(String cityId,
			IResponseCallback listener) {
		// The cityId argument is sent under the field name "city".
		Map<String, Object> params = addParams(new KVPair(
				CommunityList.city, cityId));
		okHttpCaller.post(base_url_haitao + CommunityList._function,
				getDefaultHeaders().build(), params, new CommunityParser(),
				listener);
	}

	public interface RoomList {
		String _function = "/user/base/baseHouse/getRoomNumber";
		String communityId = "communityId";
		String pageNo = "pageNo";
		String pageSize = "pageSize";
		String houseAddress = "houseAddress";
	}

	/**
	 * houseAddress is added only when address is non-empty, so null or "" sends just communityId
	 * and paging.
	 */
	public static void requestHouseListById(String communityId, int pageNo,
			int pageSize, String address, IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(
				RoomList.communityId, communityId), new KVPair(
				RoomList.pageNo, pageNo), new KVPair(RoomList.pageSize,
				pageSize));
		if (!TextUtils.isEmpty(address)) {
			params.put(RoomList.houseAddress, address);
		}
		okHttpCaller.post(base_url_haitao + RoomList._function,
				getDefaultHeaders().build(), params, new HouseIdListParser(),
				listener);
	}

	public interface SelectHouse {
		String _function = "/user/st/base/house/selectHouseByUserName";
		String token = "token";
		String houseId = "houseId";
	}

	/**
	 * Sends the token and house id to the select path; the reply goes through BaseCommonParser.
	 */
	public static void requestSelectHouseById(String token, String houseId,
			IResponseCallback listener) {
		Map<String, Object> params = addParams(new KVPair(SelectHouse.token,
				token), new KVPair(SelectHouse.houseId, houseId));
		okHttpCaller.post(base_url_haitao + SelectHouse._function,
				getDefaultHeaders().build(), params, new BaseCommonParser(),
				listener);
	}

	/**
	 * A key with an untyped value: addParams accepts any value object, while HeaderBuilder.put
	 * requires the value to be a String or null.
	 */
	private static class KVPair {
		public String mKey;
		public Object mValue;

		public KVPair(String key, Object value) {
			mKey = key;
			mValue = value;
		}
	}
}
