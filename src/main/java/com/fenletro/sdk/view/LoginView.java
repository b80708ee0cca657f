/*
 * Login screen shown in the SDK container. It pre-fills a saved account, and its buttons log in,
 * quick-register, or open FindPwdView through MiddleManager. Both requests show a progress dialog,
 * and each reply is parsed as JSON with a success flag. A successful login records the account in
 * Global, saves the credentials, closes the login dialog and passes the raw reply to the game. Any
 * failure passes on the server's msg, or the raw text when the reply is not JSON.
 */
package com.fenletro.sdk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.domain.Regist;
import com.fenletro.sdk.manager.MiddleManager;
import com.fenletro.sdk.net.IHttpListener;
import com.fenletro.sdk.net.Response;
import com.fenletro.sdk.net.httpImpl.HttpManagerImpl;
import com.fenletro.sdk.service.LwService;
import com.fenletro.sdk.service.Session;
import com.fenletro.sdk.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends BaseView {

	public interface LoginStateInfo {
		void onLoginSuccess(String json);

		void onLoginFailed(String msg);

		void onLoginCancel();
	}

	private final LoginStateInfo loginStateInfo;
	private EditText account;
	private EditText password;
	private Button login;
	private Button quickRegister;
	private Button forgetPwd;

	public LoginView(Context context, LoginStateInfo loginStateInfo) {
		super(context);
		this.loginStateInfo = loginStateInfo;
	}

	@Override
	protected void init() {
		showInMiddle = (ViewGroup) View.inflate(context,
				FileUtil.getResIdFromFileName(context, "layout", "lewan_login"), null);
		account = (EditText) findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_login_account"));
		password = (EditText) findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_login_password"));
		login = (Button) findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_login_btn"));
		quickRegister = (Button) findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_quick_register"));
		forgetPwd = (Button) findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_forget_pwd"));
		// Pre-fills both fields from the saved user; nothing is filled when getCurrentUser returns
		// null.
		Regist current = getCurrentUser();
		if (current != null) {
			account.setText(current.code);
			password.setText(current.password);
		}
	}

	@Override
	protected void setListener() {
		login.setOnClickListener(this);
		quickRegister.setOnClickListener(this);
		forgetPwd.setOnClickListener(this);
	}

	@Override
	public int getID() {
		return 1;
	}

	@Override
	public void onClick(View v) {
		HttpManagerImpl httpManager = (HttpManagerImpl) HttpManagerImpl.getInstance();
		// String.valueOf turns a missing app_id into the text "null" rather than failing.
		String appId = String.valueOf(Session.getSession().get("app_id"));
		if (v == login) {
			// The account is trimmed, but the password is sent exactly as typed.
			final String code = account.getText().toString().trim();
			final String pw = password.getText().toString();
			showDialog();
			httpManager.doLogin(1, code, pw, appId, "", new IHttpListener() {
				@Override
				public void onResult(int action, Response response) {
					closeDialog();
					JSONObject json = toJson(response);
					if (json != null && json.optBoolean("success")) {
						// Uses the values captured at click time, not the fields, which the user
						// may have edited while the request ran.
						Global.userName = code;
						putCurrentUser(code, pw);
						LwService.getInstance().dismissLogin();
						// dismissLogin runs before the callback, and because it only dismisses the
						// dialog, onLoginCancel is not called.
						loginStateInfo.onLoginSuccess(response.result);
					} else {
						loginStateInfo.onLoginFailed(json == null ? response.result : json.optString("msg"));
					}
				}
			}, null);
		} else if (v == quickRegister) {
			showDialog();
			httpManager.doAutoRegister(2, appId, "", new IHttpListener() {
				@Override
				public void onResult(int action, Response response) {
					closeDialog();
					JSONObject json = toJson(response);
					if (json != null && json.optBoolean("success")) {
						// Fills the new credentials into the fields; the user still has to press
						// login.
						account.setText(json.optString("code"));
						password.setText(json.optString("password"));
					} else {
						showToast("注册失败: " + (json == null ? response.result : json.optString("msg")));
					}
				}
			});
		} else if (v == forgetPwd) {
			MiddleManager.getInstance().changeView(new FindPwdView(context));
		}
	}

	/** 服务器回复的 JSON, 请求失败或回复不是 JSON 时为 null */
	private static JSONObject toJson(Response response) {
		try {
			// A failed request gives null without parsing; a reply that is not a JSON object
			// throws and also gives null.
			return response.error == null ? new JSONObject(response.result) : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
