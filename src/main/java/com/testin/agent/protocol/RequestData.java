/*
 * Pairs an action name with any data and serializes both as a JSON object with "action" and "data"
 * keys.
 */
package com.testin.agent.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/** 上报的一项: 动作和数据 */
public class RequestData {
	private String action;
	private Object data;

	public void setAction(String action) {
		this.action = action;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public JSONObject toJson() {
		try {
			return new JSONObject().put("action", action).put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
