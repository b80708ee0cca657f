/*
 * Singleton entry point the game calls. init stores the given parameters in the Session and reads
 * device identifiers into Global, and it must run first because the other calls use the stored
 * activity. Login shows a dialog whose content MiddleManager drives. Server entry, role info and
 * logout go through HttpManagerImpl with their replies only logged. Payment hands the order to
 * PayChannel and reports the outcome before returning.
 */
package com.fenletro.sdk.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;

import com.fenletro.sdk.activity.ILewanPayCallBack;
import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.manager.MiddleManager;
import com.fenletro.sdk.net.IHttpListener;
import com.fenletro.sdk.net.Response;
import com.fenletro.sdk.net.httpImpl.HttpManagerImpl;
import com.fenletro.sdk.view.LoginView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import stub.billing.PayChannel;

public class LwService {
	private static LwService instance;
	private Activity activity;
	private Dialog loginDialog;
	// 进服、角色、注销的请求只记下服务器的回复
	private final IHttpListener logListener = new IHttpListener() {
		@Override
		public void onResult(int action, Response response) {
			Log.i("LwService", "action " + action + (response.error == null ? ": " : " failed: ") + response.result);
		}
	};

	public static synchronized LwService getInstance() {
		if (instance == null) {
			instance = new LwService();
		}
		return instance;
	}

	public void init(Activity activity, HashMap<String, Object> params) {
		this.activity = activity;
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Session.getSession().put(entry.getKey(), entry.getValue());
		}
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Global.mac = wifi.getConnectionInfo().getMacAddress();
		Global.deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 在游戏界面上弹出登录框, 关闭登录框即取消登录 */
	public void goToLogin(final LoginView.LoginStateInfo loginStateInfo) {
		// Each call makes a fresh container and dialog; setMiddle resets the view history, so back
		// navigation starts at this LoginView.
		FrameLayout middle = new FrameLayout(activity);
		loginDialog = new Dialog(activity);
		loginDialog.setTitle("登录");
		loginDialog.setContentView(middle);
		// Fires on a back press or an outside touch, not on dismissLogin, because dismiss() does
		// not call the cancel listener, so a successful login never reports a cancel.
		loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loginStateInfo.onLoginCancel();
			}
		});
		MiddleManager.getInstance().setMiddle(middle);
		MiddleManager.getInstance().changeView(new LoginView(activity, loginStateInfo));
		loginDialog.show();
	}

	public void dismissLogin() {
		// Only valid after goToLogin has created the dialog.
		loginDialog.dismiss();
	}

	public void goInServer(HashMap<String, Object> map) {
		httpManager().doInServer((String) map.get("serverId"), (String) map.get("code"), (String) map.get("app_id"),
				logListener);
	}

	public void userRoleInfo(HashMap<String, Object> map) {
		httpManager().userRoleInfo(map, logListener);
	}

	public void goLogout(HashMap<String, Object> map) {
		httpManager().doLogout((String) map.get("serverId"), (String) map.get("code"), (String) map.get("app_id"),
				logListener);
		// The account is cleared as soon as the request starts, without waiting for the reply.
		Global.userName = null;
	}

	/** 把订单交给支付渠道, 按渠道的回答回调支付成功或失败 */
	public void goToYBALPay(HashMap<String, Object> payparam, ILewanPayCallBack callBack) {
		TreeMap<String, String> order = new TreeMap<String, String>();
		for (Map.Entry<String, Object> entry : payparam.entrySet()) {
			// Every value becomes text through String.valueOf, so a null value is stored as
			// "null"; the TreeMap keeps the keys sorted.
			order.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		// onSubmint always comes first, then exactly one of success or fail, all on the calling
		// thread once PayChannel.pay returns.
		callBack.onSubmint(order);
		if (PayChannel.pay(order)) {
			callBack.onPaySuccess(order);
		} else {
			callBack.onPayFail(order);
		}
	}

	private static HttpManagerImpl httpManager() {
		return (HttpManagerImpl) HttpManagerImpl.getInstance();
	}
}
