/*
 * Dialog holding only a spinning progress bar, styled by the translucent_dialog style resource
 * found by name.
 */
package com.fenletro.sdk.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.fenletro.sdk.util.FileUtil;

public class MyProgersssDialog extends Dialog {
	public MyProgersssDialog(Context context) {
		super(context, FileUtil.getResIdFromFileName(context, "style", "translucent_dialog"));
		setContentView(new ProgressBar(context));
	}
}
