/*
 * Contract each platform implementation fills in: most calls are abstract, while the lifecycle
 * hooks default to doing nothing, so an implementation overrides only those it needs.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;

/** 游戏原生部分调用的平台接口, 每个渠道实现一个 */
public abstract class IQdSDKAbstract {
	public abstract void _Qdinit(Activity context);

	public abstract void _Qdexit();

	public void _QdonResume() {
	}

	public void _QdonPause() {
	}

	public void _QddoSdkQuit(Runnable run) {
		// By default the quit action runs at once on the calling thread; an override decides when,
		// or whether, to run it.
		run.run();
	}

	public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public abstract void _QdopenLogin();

	public abstract void _Qdlogin(String strUserName, String strEncodePass, String strSessionID,
			Object platformGuestData);

	public abstract int _QdgetLoginState(String strKey);

	public abstract void _Qdlogout(String strKey);

	public abstract String _QdgetError(String strKey);

	public abstract String _QdgetChannelId();

	public abstract String _QdgetPlatformAppId();

	public abstract void _QdSendStatistic(int level, String response);

	public abstract void _QdopenUserPanel();

	public abstract void _QdopenPay(int chargeId, int amount, int price, int pid, int sid, int rid,
			String platformUserId, String platformUserName, String serverName, String moneyName, float exchange,
			String roleName, String extra, String ext1, String ext2, String ext3);

	public abstract void _QdplayAnimation();

	public abstract void _QdsetUserInfo(int pid, int sid, int rid, String platformUserId, String platformUserName,
			String serverName, String roleName, int roleLevel, String extraInfo);
}
