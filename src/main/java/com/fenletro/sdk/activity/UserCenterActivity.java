/*
 * Shows the user center screen: its layout and views are looked up by resource name, a
 * GiftFragment fills the content area, and the one button opens KefuActivity.
 */
package com.fenletro.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenletro.sdk.fragment.GiftFragment;
import com.fenletro.sdk.util.FileUtil;

/** 用户中心: 礼包列表和联系客服 */
public class UserCenterActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(FileUtil.getResIdFromFileName(this, "layout", "lewan_user_center"));
		findViewById(FileUtil.getResIdFromFileName(this, "id", "lewan_kefu_btn")).setOnClickListener(this);
		// Adds the fragment only on a fresh start; after recreation the fragment manager restores
		// the earlier GiftFragment, so adding another would stack two.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(FileUtil.getResIdFromFileName(this, "id", "lewan_center_content"), new GiftFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// The only view registered with this listener is the lewan_kefu_btn button, so any click
		// opens KefuActivity.
		startActivity(new Intent(this, KefuActivity.class));
	}
}
