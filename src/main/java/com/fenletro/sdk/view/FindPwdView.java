/*
 * Screen with two buttons, one going back through MiddleManager and one placing a phone call. It
 * finds its layout and button ids by resource name at run time.
 */
package com.fenletro.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenletro.sdk.manager.MiddleManager;
import com.fenletro.sdk.util.FileUtil;

public class FindPwdView extends BaseView {

	private Button back;
	private Button callKefu;
	
	public FindPwdView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// The layout is looked up by resource name through FileUtil, and it must contain views
		// named "back" and "lewan_call_kefu", or the button fields stay null and setListener
		// fails.
		showInMiddle = (ViewGroup) View.inflate(context,
				FileUtil.getResIdFromFileName(context,"layout","lewan_find_pwd_port"), null);
		back = (Button) findViewById(FileUtil.getResIdFromFileName(context,"id","back"));
		callKefu = (Button) findViewById(FileUtil.getResIdFromFileName(context,"id","lewan_call_kefu"));
		
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		callKefu.setOnClickListener(this);
	}

	@Override
	public int getID() {
		return 0;
	}
	@Override
	public void onClick(View v) {
		// Both buttons share this listener, and each is told apart by comparing object identity
		// with the stored fields.
		if(v == back){
			MiddleManager.getInstance().goBack();
		}else if(v == callKefu){
			//直接拨打号码  要加上拨打的权限  Manifest.permission.CALL_PHONE
			Uri uri = Uri.parse("tel:01000000000");
			// ACTION_CALL dials at once, without first opening the dialer for the user to confirm.
			Intent call = new Intent(Intent.ACTION_CALL, uri);
			context.startActivity(call);
		}
	}

}
