/*
 * Base class for screens built from a root ViewGroup and handed to a middle container through
 * getChild. The constructor sets up HTTP and bitmap helpers and the "config" preferences, then
 * calls the subclass hooks init, which must assign showInMiddle, and setListener. Helpers store
 * plain strings in "config" and the saved login name and password in a separate preferences file,
 * and show a toast or a shared progress dialog.
 */
package com.fenletro.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenletro.sdk.domain.Regist;
import com.fenletro.sdk.wedgit.MyProgersssDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

public abstract class BaseView implements View.OnClickListener{
	
	private SharedPreferences spUser;
	
	protected Context context;
	protected SharedPreferences sp;
	protected MyProgersssDialog myProgressDialog;
	protected Bundle bundle;
	protected HttpUtils httpUtils;
	protected BitmapUtils bitmapUtils;
	private int connTimeout = 60 * 1000; // 默认1分钟
	
	
	public BaseView(Context context) {
		super();
		this.context = context;
		httpUtils = new HttpUtils(connTimeout);
		bitmapUtils = new BitmapUtils(context);
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// init must run first, since setListener wires views that init creates. Both run before
		// the subclass constructor body and its field initializers, so a subclass field given an
		// initializer would overwrite what init set.
		init();
		setListener();
	}

	public void setBundle(Bundle currentBundle) {
		this.bundle = currentBundle;
	}

	public abstract int getID();
	public void initData(){
		
	}
	
	protected ViewGroup showInMiddle;

	public View getChild() {
		// Fill-parent RelativeLayout params are applied only when the root has none, so params a
		// subclass sets stay as they are.
		if(showInMiddle.getLayoutParams()==null){
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			showInMiddle.setLayoutParams(layoutParams);
		}
		return showInMiddle;
	}
	
	protected abstract void init();
	
	protected abstract void setListener();
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Searches only inside showInMiddle, so this works only after init has assigned it.
	 */
	public View findViewById(int id){
		return showInMiddle.findViewById(id);
	}
	
	public void onResume(){
		
	}
	public void onPause(){
		
	}
	protected void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	protected String getString(String key) {
		return sp.getString(key, "");
	}
	protected void putCurrentUser(String name,String password){
		// The login preferences are opened on first use and then reused by both the put and get
		// methods.
		if(spUser==null){
			spUser = context.getSharedPreferences("currentlogin_file", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = spUser.edit();
		edit.putString("current_name", name);
		edit.putString("current_password", password);
		edit.commit();
	}
	protected void showToast(String showText){
		Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
	}
	protected Regist getCurrentUser(){
		if(spUser==null){
			spUser = context.getSharedPreferences("currentlogin_file", Context.MODE_PRIVATE);
		}
		Regist regist = new Regist();
		regist.code =  spUser.getString("current_name", "");
		regist.password = spUser.getString("current_password", "");
		// If either value is missing, the empty-string default makes this true, so null means no
		// complete saved login.
		if(TextUtils.isEmpty(regist.code) || TextUtils.isEmpty(regist.password)){
			regist = null;
		}
		return regist;
	}
	public void setVisibility(int visibility){
		showInMiddle.setVisibility(visibility);
	}
	
	protected void showDialog(){
		// One dialog is created and reused, and closeDialog does nothing if showDialog was never
		// called.
		if(myProgressDialog==null){
			myProgressDialog = new MyProgersssDialog(context);
		}
		myProgressDialog.show();
	}
	protected void closeDialog(){
		if(myProgressDialog!=null){
			myProgressDialog.dismiss();
		}
	}
}
