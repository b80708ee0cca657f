/*
 * Opens a customer-service chat page in a WebView with JavaScript on, asking for Chinese content
 * through an Accept-Language header. While each page loads, the WebView is hidden and a progress
 * view is shown in its place. The back key never leaves directly; it opens a confirm dialog whose
 * confirm button finishes the activity and whose cancel button only closes the dialog.
 */
package com.fenletro.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenletro.sdk.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class KefuActivity extends Activity {
	/**
	 * Kept in a field so repeated back presses while it is showing do not stack new dialogs.
	 */
	Dialog dialog;
	private WebView mWebView;
	private View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(FileUtil.getResIdFromFileName(this, "layout",
				"lewan_kefu_layout2"));
		mWebView = (WebView) findViewById(FileUtil.getResIdFromFileName(this, "id",
				"web_kefu"));
		progressBar = findViewById(FileUtil.getResIdFromFileName(this, "id",
				"progressBar1"));
		mWebView.requestFocus();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Hidden at every page start and shown again in onPageFinished, so only one of the
				// WebView and progressBar is visible at a time.
				mWebView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("shouldOverrideUrlLoading $" + url);
				// Logs the URL and returns the base result, which is false, so the WebView itself
				// loads the link.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// These headers go only with this first loadUrl request, not with later navigation inside
		// the page.
		Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
		additionalHttpHeaders.put("Accept-Language", "zh-CN");
		mWebView.loadUrl(
				"http://tb.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID&style=1",
				additionalHttpHeaders);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; other keys get the default handling.
		boolean isConsumed=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			showExitRound();
		}else{
			isConsumed=super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}
	public void showExitRound() {
		// A new dialog and view are built each time none is showing.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(this,FileUtil.getResIdFromFileName(this,
					"style", "translucent_dialog"));
			View dialogView = View.inflate(this, FileUtil.getResIdFromFileName(
					this, "layout", "lewan_dialog2"), null);
			this.initDialogView(dialogView);
			dialog.setContentView(dialogView);
			dialog.show();
		}
	}
	/**
	 * 初始化提示框
	 *
	 * @param dialogView
	 */
	private void initDialogView(View dialogView) {
		dialogView.findViewById(FileUtil.getResIdFromFileName(this, "id", "v_get"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before finish so it is not left attached to a
						// closing activity.
						dialog.dismiss();
						KefuActivity.this.finish();
					}
				});
		dialogView.findViewById(FileUtil.getResIdFromFileName(this, "id", "concer"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		((TextView) dialogView.findViewById(FileUtil.getResIdFromFileName(this, "id",
				"message"))).setText("关闭当前聊天,结束对话?");
	}
}
