/*
 * Base for SDK fragments: each one gets its own HTTP helper at construction, a bitmap loader
 * created in onCreate, and a short toast helper.
 */
package com.fenletro.sdk.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

public class BaseFragment extends Fragment {
	protected HttpUtils httpUtils = new HttpUtils();
	protected BitmapUtils bitmapUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than at field init because getActivity() is only non-null once the
		// fragment is attached, so bitmapUtils is null before onCreate.
		bitmapUtils = new BitmapUtils(getActivity());
	}

	protected void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
}
