/*
 * Receives the three stages of a payment, each given the order as a sorted map of its parameters
 * as text.
 */
package com.fenletro.sdk.activity;

import java.util.TreeMap;

public interface ILewanPayCallBack {
	void onSubmint(TreeMap<String, String> subInfo);

	void onPaySuccess(TreeMap<String, String> payedInfo);

	void onPayFail(TreeMap<String, String> payFailedInfo);
}
