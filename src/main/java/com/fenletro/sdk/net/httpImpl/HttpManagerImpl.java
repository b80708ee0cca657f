/*
 * Builds GET request URLs for the SDK's account, phone-binding, message and gift endpoints from an
 * integer action code and a key/value map. The public helper methods each fill a fresh HashMap
 * under the exact keys that getUrl reads for their action and hand it to the inherited send method
 * along with the listeners. The static channel and app identifiers are copied from the Session
 * singleton on every getInstance call, and getUrl reads them when it builds a URL. getUrl must
 * therefore run after at least one getInstance call has filled them.
 */
package com.fenletro.sdk.net.httpImpl;

import android.content.Context;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.net.HttpManager;
import com.fenletro.sdk.net.IHttpListener;
import com.fenletro.sdk.net.Response;
import com.fenletro.sdk.service.Session;
import com.fenletro.sdk.util.MD5;
import com.fenletro.sdk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one lazily created instance behind static synchronized accessors; getBody and handleData
 * return null here, so this class supplies only the URL for each request.
 */
public class HttpManagerImpl extends HttpManager {
	private static HttpManager instance;
	/**
	 * These three fields are shared by every caller and are overwritten on each getInstance call.
	 * String.valueOf turns a missing session entry into the text "null" rather than a null
	 * reference.
	 */
	private static String app_Id;
	private static String appChannelId;
	private static String channel_id;
	
	
	

	/**
	 * Returns the shared instance after refreshing app_Id, appChannelId and channel_id from the
	 * session. A value changed in the session only reaches later URLs once this method or its
	 * Context overload runs again.
	 */
	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManagerImpl();
		}
		Session session = Session.getSession();	
		
		app_Id =  String.valueOf(session.get("app_id"));
		appChannelId = String.valueOf(session.get("app_channel_id"));
		// channel_id falls back to the session's "channel_id" entry only when both checks on
		// appChannelId hold. In every other case channel_id is simply a copy of appChannelId.
		if(StringUtil.isNullOrEmpty(appChannelId)&& appChannelId.equals("null")){
			System.out.println("HttpManagerImpl channel_id is null");
			channel_id = String.valueOf(session.get("channel_id"));
		}else{
			channel_id = appChannelId;
		}
		System.out.println("appChannelId="+appChannelId+" ||channel_id="+channel_id+"app_Id="+app_Id);
		return instance;
	}

	/**
	 * Does the same refresh as the no-argument overload. Here the fallback branch casts the
	 * session value instead of using String.valueOf: a missing entry leaves channel_id as a real
	 * null, and a non-String value throws ClassCastException.
	 */
	public static synchronized HttpManager getInstance(Context context) {
		if (instance == null) {
			instance = new HttpManagerImpl();
		}
		Session session = Session.getSession();
		appChannelId = String.valueOf(session.get("app_channel_id"));
		app_Id =  String.valueOf(session.get("app_id"));
		if(StringUtil.isNullOrEmpty(appChannelId)&& appChannelId.equals("null")){
			channel_id = (String) session.get("channel_id");
		}else{
			channel_id = appChannelId;
		}
		System.out.println("appChannelId="+appChannelId+" ||channel_id="+channel_id+"app_Id="+app_Id);
		return instance;

	}

	/**
	 * Maps each action code to one endpoint and builds its query string by hand. Free-text values
	 * such as code, password and JSON are URL-encoded as UTF-8. Most ids, phone numbers, notifyUrl
	 * and token are appended as they are, so a null one shows up as the text null. If URLEncoder
	 * is given a null value it throws NullPointerException, which the UnsupportedEncodingException
	 * catches do not handle.
	 */
	@Override
	protected String getUrl(int action, Map<String, Object> sendData) {
		String url = null;
		switch (action) {
		// Only code and password are encoded. For example, code "a b" becomes "a+b", while
		// currentcodenumb is appended unchanged. notifyUrl is read here but does not appear in the
		// login URL.
		case 1: // dologin
			String code = (String) sendData.get("code");
			String password = (String) sendData.get("password");
			String codenum = (String) sendData.get("currentcodenumb");
			String notifyUrl = (String) sendData.get("notifyUrl");
			try {
				url = "http://www.gamesdk.example/mobile/user/login.html" + "?channel=" + channel_id + "&code="
						+ URLEncoder.encode(code, "UTF-8") + "&password="
						+ URLEncoder.encode(password, "UTF-8") + "&currentcodenumb=" + codenum
						+"&appChannelId=" + appChannelId ;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Sends no account credentials; it passes the device's Global.mac and Global.deviceId so
		// the server can identify the device.
		case 2: // doAutoRegister
			String gamecodenumb = (String) sendData.get("gamecodenumb");
			notifyUrl = (String) sendData.get("notifyUrl");
			url = "http://www.gamesdk.example/mobile/user/register.html" + "?channel=" + channel_id + "&gamecodenumb="
					+ gamecodenumb + "&notifyUrl=" + notifyUrl + "&appChannelId=" +
					appChannelId+"&userMac="+ Global.mac+"&userDeviceId="+Global.deviceId;
			break;
			
			
		// Unlike most cases, this one omits channel and appChannelId and sends only the encoded
		// code and password.
		case 3: // doChangePw
			code = (String) sendData.get("code");
			password = (String) sendData.get("password");
			try {
				url = "http://www.gamesdk.example/mobile/user/changePassword.html" + "?code=" + URLEncoder.encode(code, "UTF-8")
						+ "&password=" + URLEncoder.encode(password, "UTF-8") ;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Uses the same endpoint as auto-register but adds the encoded code and password. The
		// caller's gamecodenumb is sent under its own key, not as currentcodenumb.
		case 7: // doRegister
			code = (String) sendData.get("code");
			password = (String) sendData.get("password");
			notifyUrl = (String) sendData.get("notifyUrl");
			gamecodenumb = (String) sendData.get("gamecodenumb");
			try {
				url = "http://www.gamesdk.example/mobile/user/register.html" + "?channel=" + channel_id + "&code="
						+ URLEncoder.encode(code, "UTF-8") + "&password="
						+ URLEncoder.encode(password, "UTF-8") + "&gamecodenumb=" + gamecodenumb + "&notifyUrl="
						+ notifyUrl + "&appChannelId=" + appChannelId+"&userMac="+ Global.mac+"&userDeviceId="+Global.deviceId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Cases 8, 9 and 10 read the same three keys and differ only in endpoint. Case 10 also
		// leaves out appChannelId.
		case 8: // doInServer
			String serverId = (String) sendData.get("serverId");
			code = (String) sendData.get("code");
			gamecodenumb = (String) sendData.get("currentcodenumb");
			try {
				url = "http://www.gamesdk.example/mobile/user/inServer.html" + "?channel=" + channel_id + "&code="
						+ URLEncoder.encode(code, "UTF-8") + "&serverId=" + serverId
						+ "&currentcodenumb=" + gamecodenumb + "&appChannelId=" +
						appChannelId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 9: // doLogout
			serverId = (String) sendData.get("serverId");
			code = (String) sendData.get("code");
			gamecodenumb = (String) sendData.get("currentcodenumb");
			try {
				url = "http://www.gamesdk.example/mobile/user/logout.html" + "?channel=" + channel_id + "&code="
						+ URLEncoder.encode(code, "UTF-8") + "&serverId=" + serverId
						+ "&currentcodenumb=" + gamecodenumb + "&appChannelId=" +
						appChannelId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 10: // do_In_game
			serverId = (String) sendData.get("serverId");
			code = (String) sendData.get("code");
			gamecodenumb = (String) sendData.get("currentcodenumb");
			try {
				url = "http://www.gamesdk.example/mobile/user/inGame.html" + "?channel=" + channel_id + "&code="
						+ URLEncoder.encode(code, "UTF-8") + "&serverId=" + serverId
						+ "&currentcodenumb=" + gamecodenumb;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// The token is sent under the verifyToken parameter name without encoding, while code and
		// password are encoded.
		case 11: // do_verify_token
			String token = (String) sendData.get("token");
			code = (String) sendData.get("code");
			gamecodenumb = (String) sendData.get("currentcodenumb");
			password = (String) sendData.get("password");
			notifyUrl = (String) sendData.get("notifyUrl");
			try {
				url = "http://www.gamesdk.example/mobile/user/verifyToken.html" +"?channel=" + channel_id + "&code="
						+ URLEncoder.encode(code, "UTF-8") +"&verifyToken=" + token
						+ "&currentcodenumb=" + gamecodenumb +"&password="+URLEncoder.encode(password, "UTF-8")
						+"&notifyUrl="+notifyUrl+"&appChannelId="+appChannelId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 12://将用户角色信息通知给服务器
			// Packs the role data into one JSON object and sends it as a single encoded notifyData
			// parameter instead of separate query fields.
			JSONObject notifyData = new JSONObject();
			// String.valueOf is used here instead of casts, so a missing map entry becomes the
			// JSON string "null" rather than throwing. The caller's map from userRoleInfo must use
			// these exact keys: code, app_id, roleName, level, serverId and createtime.
			code = String.valueOf(sendData.get("code"));
			String appId = String.valueOf(sendData.get("app_id"));
			String roleName = String.valueOf(sendData.get("roleName"));
			String level = String.valueOf(sendData.get("level"));
			String server = String.valueOf(sendData.get("serverId"));
			String createtime = String.valueOf(sendData.get("createtime"));
			try {
				notifyData.put("code", code);
				notifyData.put("roleName", roleName);
				notifyData.put("level", level);
				notifyData.put("serverId", server);
				notifyData.put("createtime", createtime);
				notifyData.put("app_id", appId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				
				url= "http://www.gamesdk.example/GameCallBack/callback.html"+"?notifyData="+URLEncoder.encode(notifyData.toString(), "UTF-8");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			break;
		case 13: //获取绑定手机验证码
			code = (String) sendData.get("code");
			gamecodenumb = (String) sendData.get("gamecodenumb");
			String phoneNum = (String) sendData.get("phoneNum");
			
			// The map key is gamecodenumb but the query parameter is named currentcodenumb. Case
			// 19 has the same shape and sends to the continueBind endpoint instead.
			try {
				url = "http://www.gamesdk.example/mobile/user/getVerifyCode.html"+ "?code="+ URLEncoder.encode(code, "UTF-8") +"&currentcodenumb="+gamecodenumb+"&phoneNum="+
						phoneNum;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 14: //绑定手机号
			code = (String) sendData.get("code");
			gamecodenumb = (String) sendData.get("gamecodenumb");
			password = (String) sendData.get("password");
			phoneNum = (String) sendData.get("phoneNum");
			String verifyCode = (String) sendData.get("verifyCode");
			try {
				// The password goes through MD5.md5 rather than URLEncoder before it is appended.
				// This is the only case that does this.
				url = "http://www.gamesdk.example/mobile/user/bind.html"+ "?code="+ URLEncoder.encode(code, "UTF-8") +"&password="+MD5.md5(password)+"&currentcodenumb="+gamecodenumb+"&verifyCode="+
						verifyCode+"&phoneNum="+phoneNum;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 15: //是否绑定手机号
			code = (String) sendData.get("code");

			try {
				url = "http://www.gamesdk.example/mobile/user/isBindPhone.html"+ "?code="+ URLEncoder.encode(code, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 16: //解绑手机号
			code = (String) sendData.get("code");
			phoneNum = (String) sendData.get("phoneNum");
			try {
				url = "http://www.gamesdk.example/mobile/user/unBindPhone.html"+ "?code="+ URLEncoder.encode(code, "UTF-8") +"&phoneNum="+phoneNum;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 17://获取未读消息数量
			code = (String) sendData.get("code");
			gamecodenumb = (String) sendData.get("gamecodenumb");
			try {
				// Cases 17 and 18 print the finished URL to standard output; the value of
				// gamecodenumb comes from app_Id via getMsgNum and getMsgList.
				url = "http://www.gamesdk.example/homejson/Client/getMsgNum.html"+"?gamecodenumb="+gamecodenumb+"&code="+URLEncoder.encode(code, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println("获取消息数目"+url);
			break;
		case 18://获取消息列表
			code = (String) sendData.get("code");
			gamecodenumb = (String) sendData.get("gamecodenumb");
			try {
				url = "http://www.gamesdk.example/homejson/Client/getMsgList.html"+"?gamecodenumb="+gamecodenumb+"&code="+URLEncoder.encode(code, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println("获取消息列表"+url);
			break;
		case 19:// 绑定 用获取验证码
			code = (String) sendData.get("code");
			gamecodenumb = (String) sendData.get("gamecodenumb");
			phoneNum = (String) sendData.get("phoneNum");
			try {
				url = "http://www.gamesdk.example/mobile/user/continueBind.html" + "?code="
						+ URLEncoder.encode(code, "UTF-8") + "&currentcodenumb="
						+ gamecodenumb + "&phoneNum=" + phoneNum;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 20:// 获取所有礼包
			gamecodenumb = (String) sendData.get("gamecodenumb");
			url = "http://www.gamesdk.example/homejson/Client/getGiftList.html"+"?gamecodenumb="+gamecodenumb;
			break;
		case 21:// 获取礼包详情
			// The (Long) cast requires a boxed Long in the map. The helper methods autobox their
			// long arguments, but an Integer would throw ClassCastException, and a missing key
			// throws NullPointerException when it is unboxed.
			long gameId = (Long) sendData.get("gameId");
			url = "http://www.gamesdk.example/homejson/Client/getGiftDetail.html"+"?id="+gameId;
			break;
		case 22:// 获取区服列表
			gameId = (Long) sendData.get("gameId");
			long typeId = (Long) sendData.get("typeId");
			url = "http://www.gamesdk.example/homejson/Client/getServers.html"+"?id="+gameId+"&typeId="+typeId;
			break;
		case 23: //领取礼包
			gameId = (Long) sendData.get("gameId");
			typeId = (Long) sendData.get("typeId");
			// Read as a boxed Long, so a missing serverId shows up as the text null instead of
			// throwing; gameId and typeId are unboxed and would throw.
			Long server_id = (Long) sendData.get("serverId");
			code = (String) sendData.get("code");
			try {
				url = "http://www.gamesdk.example/homejson/Client/doGetGift.html"+"?id="+gameId+"&typeId="+typeId+"&serverId="+server_id+"&code="+URLEncoder.encode(code, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		}
		// Any action without a case, or a case whose try block threw before assigning, returns
		// null.
		return url;
	}

	/**
	 * No request body is built for any action; every parameter travels in the URL.
	 */
	@Override
	protected String getBody(int action, Map<String, Object> sendData) {
		return null;
	}

	@Override
	protected Object handleData(int action, Map<String, Object> sendData,
								Response response) {
		return null;
	}

	/**
	 * The only helper that forwards a second listener to send. The action number comes from the
	 * caller and must be 1 so that getUrl picks the login URL.
	 */
	public void doLogin(int action, String code, String pw, String codenum,
			String notifyUrl, IHttpListener httpListener, IHttpListener localhttpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", code);
		sendData.put("password", pw);
		sendData.put("currentcodenumb", codenum);
		sendData.put("notifyUrl", notifyUrl);
		// Both listeners are passed through unchanged to the inherited four-argument send.
		send(action, sendData, httpListener, localhttpListener);
	}

	/**
	 * The caller must pass action 2; code and password are not required here.
	 */
	public void doAutoRegister(int action, String gamecodenumb,
			String notifyUrl, IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gamecodenumb", gamecodenumb);
		sendData.put("notifyUrl", notifyUrl);
		send(action, sendData, httpListener);
	}

	/**
	 * The caller must pass action 7 to pick the register case that encodes credentials.
	 */
	public void doRegister(int action, String gamecodenumb, String code,
			String pw, String notifyUrl, IHttpListener httpListener, IHttpListener localhttpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gamecodenumb", gamecodenumb);
		sendData.put("code", code);
		sendData.put("password", pw);
		sendData.put("notifyUrl", notifyUrl);
		send(action, sendData, httpListener, localhttpListener);
	}

	public void doChange(int action, String code, String pw,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", code);
		sendData.put("password", pw);
		send(action, sendData, httpListener);
	}

	/**
	 * Wraps codeNumb under the key "codeNumb" and forwards the caller's action unchanged.
	 */
	public void doPayGameInfo(int action, String codeNumb,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("codeNumb", codeNumb);
		send(action, sendData, httpListener);
	}

	/**
	 * The appId argument is stored under "currentcodenumb", the key that case 8 reads. The action
	 * number is fixed inside this method rather than supplied by the caller.
	 */
	public void doInServer(String serverId, String code, String appId,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("serverId", serverId);
		sendData.put("code", code);
		sendData.put("currentcodenumb", appId);
		send(8, sendData, httpListener);
	}

	public void doLogout(String serverId, String code, String appId,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("serverId", serverId);
		sendData.put("code", code);
		sendData.put("currentcodenumb", appId);
		send(9, sendData, httpListener);
	}

	public void doInGame(String serverId, String code, String appId,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("serverId", serverId);
		sendData.put("code", code);
		sendData.put("currentcodenumb", appId);
		send(10, sendData, httpListener);
	}

	/**
	 * Fixed to action 11; appId is stored as currentcodenumb and token is stored as token, which
	 * getUrl renames to verifyToken.
	 */
	public void doLoginVerify(String code, String appId, String token,String password,String notifyUrl,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", code);
		sendData.put("currentcodenumb", appId);
		sendData.put("token", token);
		sendData.put("password", password);
		sendData.put("notifyUrl", notifyUrl);
		send(11, sendData, httpListener);
	}
	
	/**
	 * Passes the caller's own map straight to send without copying it, after printing it. Any keys
	 * beyond the six that case 12 reads are ignored.
	 */
	public void userRoleInfo(HashMap<String, Object> map,IHttpListener httpListener) {
		System.out.println(map.toString());
		send(12, map, httpListener);
	}

	/**
	 * Builds the same three keys as doContinueBind; the caller-supplied action, 13 or 19, decides
	 * which endpoint gets them.
	 */
	public void doGetVerify(int action, String account, String appId,String phoneNum,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("gamecodenumb", appId);
		sendData.put("phoneNum", phoneNum);
		send(action, sendData, httpListener);
	}

	public void doContinueBind(int action, String account, String appId,String phoneNum,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("gamecodenumb", appId);
		sendData.put("phoneNum", phoneNum);
		send(action, sendData, httpListener);
	}

	/**
	 * Stores the raw password; getUrl hashes it only in case 14, so the caller must pass action
	 * 14.
	 */
	public void doBandSubmit(int action, String account, String appId,String pw,String verifyCode,String phoneNum, 
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("gamecodenumb", appId);
		sendData.put("verifyCode", verifyCode);
		sendData.put("password", pw);
		sendData.put("phoneNum", phoneNum);
		send(action, sendData, httpListener);
	}

	public void isBandPhone(int action, String account,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		send(action, sendData, httpListener);
	}

	public void unbind(int action, String account,String phoneNum, IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("phoneNum", phoneNum);
		send(action, sendData, httpListener);
	}
	

	/**
	 * Unlike the other helpers, this method takes its app id from the static app_Id set by the
	 * last getInstance call instead of from an argument. getMsgList does the same.
	 */
	public void getMsgNum(int action, String account,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("gamecodenumb", app_Id);
		send(action, sendData, httpListener);
	}

	public void getMsgList(int action, String account, IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("gamecodenumb", app_Id);
		send(action, sendData, httpListener);
	}

	public void getGiftList(int action, String appId, IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gamecodenumb", appId);
		send(action, sendData, httpListener);
	}

	/**
	 * The long argument is autoboxed to Long, which satisfies the (Long) cast in case 21 of
	 * getUrl.
	 */
	public void getGiftDetail(int action, long gameId, IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gameId", gameId);
		send(action, sendData, httpListener);
	}

	public void getServers(int action, long gameId, long typeId,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gameId", gameId);
		sendData.put("typeId", typeId);
		send(action, sendData, httpListener);
	}

	/**
	 * All three numeric ids are autoboxed to Long for the casts in case 23; only code is encoded
	 * when the URL is built.
	 */
	public void doGetGift(int action, long gameId, long typeId,long serverId,String code,
			IHttpListener httpListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gameId", gameId);
		sendData.put("typeId", typeId);
		sendData.put("serverId", serverId);
		sendData.put("code", code);
		send(action, sendData, httpListener);
	}

}
