/*
 * Looks up a resource id by type and name in the app's own package; getIdentifier returns 0 when
 * nothing matches.
 */
package com.fenletro.sdk.util;

import android.content.Context;

public class FileUtil {
	/** 按资源名取资源id, type 如 "layout", "id", "style" */
	public static int getResIdFromFileName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
