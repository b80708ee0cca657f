/*
 * Bridges the game engine's platform interface to the LwService SDK. The constructor initializes
 * the SDK, and _QdopenLogin shows the SDK login. LoginCall then stores the returned user code and
 * registration time and passes the credentials to the engine on its GL thread. Later calls to set
 * user info, pay and log out all reuse that stored code, together with the last server id. The
 * enterGame flag makes server entry happen once per session: logout and statistic level 2 clear
 * it.
 */
package com.obvifen.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.fenletro.sdk.activity.ILewanPayCallBack;
import com.fenletro.sdk.service.LwService;
import com.fenletro.sdk.util.RoundView;
import com.fenletro.sdk.util.TimeHelper;
import com.fenletro.sdk.view.LoginView;
import com.obvifen.game.ShushanMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.cocos2dx.lib.IQdSDKAbstract;
import org.cocos2dx.lib.PlatformHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSdk extends IQdSDKAbstract 
{

	private static final String TAG = PlatformSdk.class.getName();
	public static boolean isSdkExit = false;
	private Activity  mContext =null;
	private int     mLoginState=0;     //登录状态
	/**
	 * Set only after a login response parses fully; cleared by init and logout. While true,
	 * _QdopenLogin does nothing.
	 */
	private boolean mLogin = false;
	/**
	 * User code from the login response; empty until a login succeeds, then sent with every later
	 * SDK request.
	 */
	private String code="";
	private String password="";
	/**
	 * Registration time from the login response, forwarded as gameUserCreateTime when paying.
	 */
	private String registTime="";
	/**
	 * Server id from the most recent _QdsetUserInfo, as a string; logout sends it, so it stays
	 * empty if no role info was set.
	 */
	private String serverid="";
	/**
	 * True once goInServer has been called for this session, so repeated role updates do not
	 * re-enter the server.
	 */
	private boolean enterGame=false;
	
	public PlatformSdk(Activity c){
		// Initializing in the constructor guarantees mContext is set before any other method uses
		// it.
		_Qdinit(c);
	}

	@Override
	public void _Qdinit( Activity context )
	{
	    mContext = context;
		mLogin=false;
		HashMap<String, Object> initParam = new HashMap<String, Object>();
		initParam.put("app_id", PlatformConfig.AppID);
	    LwService.getInstance().init(mContext, initParam);

	}

	@Override
	public void _Qdexit() 
	{
	
	}

	@Override
	public void _QdonResume() 
	{
		super._QdonResume();
		// The SDK's floating round view is shown while the activity is resumed and dismissed on
		// pause and logout.
		RoundView.getInstance(mContext).showRoundView();
	}

	@Override
	public void _QdonPause() 
	{
		super._QdonPause();
		RoundView.getInstance(mContext).dismissRoundView();
	}
	
	@Override
	public void _QddoSdkQuit(Runnable run) {
		super._QddoSdkQuit(run);
	}

	@Override
	public void _QdonActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super._QdonActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void _QdopenLogin()
	{
		// When already logged in, the login UI is not reopened and the engine gets no new login
		// result.
		if(mLogin == true)
		{
			
		}
		else
		{
			Log.e("mylog","qd log begin");
			// The SDK login view is a UI component, so the call is posted to the activity's UI
			// thread; the outcome arrives later through LoginCall.
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					LwService.getInstance().goToLogin(new LoginCall());// 调用登录方法
				}
			});
		}
	}

	@Override
	public void _Qdlogin(String strUserName, String strEncodePass,
			String strSessionID, Object platformGuestData) 
	{
		
	}

	@Override
	public int _QdgetLoginState(String strKey) 
	{
		// Always reports 0, whatever the key.
		return 0;
	}

	@Override
	public void _Qdlogout(String strKey) 
	{
		// Clearing both flags means the next login goes through the SDK again and the next role
		// update calls goInServer again.
		mLogin=false;
		enterGame=false;
		HashMap<String, Object> hmlogoutinfo = new HashMap<String, Object>();
		hmlogoutinfo.put("code",code);
		hmlogoutinfo.put("app_id",PlatformConfig.AppID);
		hmlogoutinfo.put("serverId",serverid);
		RoundView.getInstance(mContext).dismissRoundView();
		LwService.getInstance().goLogout(hmlogoutinfo);
	}

	@Override
	public String _QdgetError(String strKey) 
	{
			return null;
	}

	@Override
	public String _QdgetChannelId() {
        return "";
	}
	
	@Override
	public String _QdgetPlatformAppId(){
		return "";
	}
	
	/**
	 * Only level 2 has an effect: it clears enterGame, so the next _QdsetUserInfo calls goInServer
	 * again.
	 */
	@Override
	public void _QdSendStatistic( int level, String response )
	{	
		Log.e("mylog","qd send type="+level);
		if(level == 2)
		{
		   enterGame=false;
		}
		
	}
	
	@Override
	public void _QdopenUserPanel()
	{
		
	}
	@Override
	public void _QdopenPay(int chargeId,  
			int amount,
			int price,      //购买金额
			int pid,
			int sid,
		    int rid,
		    String platformUserId,
		    String platformUserName,
		    String serverName,
		    String moneyName,
		    float exchange,
		    String roleName,
		    String extra,
		    String ext1,
		    String ext2,
		    String ext3
		)
	        {
			
			Log.e("mylog","qd open pay");
			// ext1 carries the callback URL passed to the SDK as gameBackUrl.
			String backurl=ext1;
			final HashMap<String, Object> payparam = new HashMap<String, Object>();
			payparam.put("app_id",PlatformConfig.AppID);
			payparam.put("code",code);
			payparam.put("rolename", roleName);
			payparam.put("serverId", sid);
			// The charge id travels as expandMsg, price as gamePayMoney and extra as the order id,
			// so the engine must fill extra with its order number.
			payparam.put("expandMsg", chargeId);
			payparam.put("gamePrivateKey", PlatformConfig.gamePrivateKey);  
			payparam.put("lewanPublicKey", PlatformConfig.lewanPublicKey); 
			payparam.put("gameUserCreateTime", registTime);
			payparam.put("gameProductName", PlatformConfig.gameProductName);
			payparam.put("gameBackUrl", backurl);
			payparam.put("testOrOk", "ok");
			payparam.put("gamePayMod", "1");
			payparam.put("gamePayMoney", price);
			payparam.put("gameOrderId",extra);  //订单号
			
			// The payment UI is started on the UI thread, like login.
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					//提交充值请求

					LwService.getInstance().goToYBALPay(payparam, new ILewanPayCallBack() {
						
						// Each of the three callbacks only logs and shows a toast; no result is
						// passed back to the engine here.
						@Override
						public void onSubmint(TreeMap<String, String> subInfo) {
							Log.e("mylog","pay submit");
							 Toast.makeText(mContext, "提交订单", Toast.LENGTH_SHORT).show();
							
						}
						
						@Override
						public void onPaySuccess(TreeMap<String, String> Payedinfo) {
							Log.e("mylog","pay succ");
							Toast.makeText(mContext, "支付成功",
									Toast.LENGTH_SHORT).show();
							
						}
						
						@Override
						public void onPayFail(TreeMap<String, String> PayFaildinfo) {
							Log.e("mylog","pay fail");
							Toast.makeText(mContext, "支付失败", 
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			
       }
	

	@Override
	public void _QdplayAnimation() {
		
	}

	@Override
	public void _QdsetUserInfo(int pid,
			int sid,
			int rid,
			String platformUserId,
			String platformUserName, 
			String serverName, 
			String roleName, 
			int roleLevel,
			String extraInfo) 
	    {
			Log.e("mylog","qd set user info");
			// Updated on every call, so a later logout reports the most recent server.
			serverid = String.valueOf(sid);
			// Example: after login, setUserInfo(sid=3) calls goInServer and then userRoleInfo; a
			// later call for a level-up skips goInServer and only calls userRoleInfo.
			if (!enterGame) {
				Log.e("mylog","qd enter game");
				HashMap<String, Object> serverInfo = new HashMap<String, Object>();
				serverInfo.put("code", code);
				serverInfo.put("app_id", PlatformConfig.AppID);
				serverInfo
						.put("serverId", String.valueOf(sid));
				LwService.getInstance().goInServer(serverInfo);

				enterGame = true;
			}
			
				HashMap<String, Object> mapinfo = new HashMap<String, Object>();
				mapinfo.put("code",code);
				mapinfo.put("app_id", PlatformConfig.AppID);
				mapinfo.put("serverId", String.valueOf(sid));	
				mapinfo.put("roleName",roleName); //角色名
				mapinfo.put("level",roleLevel);  //角色等级
				// The role record is stamped with the device time at the moment of this call.
				mapinfo.put("createtime",TimeHelper.getTime("yyyy-MM-dd HH:mm:ss")); //更新时间
				
				//记录角色信息
				
				LwService.getInstance().userRoleInfo(mapinfo);
			
	    }
	
	/**
	 * Receives the SDK login outcome; only success changes state.
	 */
	public class LoginCall implements LoginView.LoginStateInfo {

		@Override
		/**
		 * 登录成功的回调
		 */
		public void onLoginSuccess(String resultInfoString) {
			System.out.println("登录成功回调");
			String token = "";
        
			// JSon解析
			try {
				// getString throws if any of the five keys is missing. Fields read before the
				// missing key keep their new values, mLogin stays false, and the engine receives
				// no result, because the exception is swallowed.
				JSONObject dataJson = new JSONObject(resultInfoString);
			
				code = dataJson.getString("code");
				password=dataJson.getString("password");
				token = dataJson.getString("token");
				String channelId = dataJson.getString("channelId");
			    registTime=dataJson.getString("registTime");
				// A flat alternating key/value list (token, code, password, channelId) that the
				// engine reads in pairs.
				ArrayList<String> keyValues = new ArrayList<String>();	
				keyValues.add("token");
				keyValues.add(token);
				keyValues.add("code");
				keyValues.add(code);
				keyValues.add("password");
				keyValues.add(password);
				keyValues.add("channelId");
				keyValues.add(channelId);
				Log.e("mylog", "channelId="+channelId);
				
				final String[] _keyValues = keyValues.toArray(new String[keyValues.size()]);
				
				// The flag is set before the result is posted; the cast below requires mContext to
				// be a ShushanMainActivity, and the result is delivered on the engine's GL thread.
				mLogin = true;
							
							((ShushanMainActivity) mContext).runOnGLThread(new Runnable() {
								public void run() {
									Log.e("mylog", "runOnGLThread run");
	           						// 1 marks a successful login; the two empty strings are passed
	           						// unchanged, and the credentials go in the key/value array.
	           						PlatformHelper.loginResult(1,"",
			           						"","",_keyValues);
								}
								
							});
							
			} catch (JSONException e) {
						}

		}

		@Override
		/**
		 * 登录失败
		 */
		public void onLoginFailed(String errorMSG) {
			// Failure and cancel only show a toast; mLogin stays false, so _QdopenLogin can be
			// called again.
			Toast.makeText(mContext, "登录失败了,信息 : " + errorMSG, Toast.LENGTH_SHORT)
					.show();
			
		}

		@Override
		/**
		 * 取消登录
		 * 
		 */
		public void onLoginCancel() {
			Toast.makeText(mContext, "用户取消登录", Toast.LENGTH_SHORT).show();
			
		}
	}

}
