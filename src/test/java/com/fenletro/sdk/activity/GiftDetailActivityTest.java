/*
 * Drives GiftDetailActivity for gift 1001 with a fresh stub-server account set as Global.userName.
 * The types spinner fills from the server, and a claim is refused by toast until both a type and a
 * server are chosen. A successful claim shows a dialog whose positive button copies the code. A
 * second claim of the same gift is refused. pick fires the spinner's listener directly, and await
 * runs the main looper until the server's replies have reached an adapter.
 */
package com.fenletro.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.fenletro.sdk.common.Global;
import com.obvifen.game.Harness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GiftDetailActivityTest extends Harness {

	private static void pick(Spinner spinner, int position) {
		// Invokes the listener itself, so the choice takes effect at once without any layout pass;
		// the view is null and the id just repeats the position.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	private static CharSequence dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle();
	}

	@Test
	public void typesServersClaimCopyAndSecondClaim() {
		Global.userName = newAccount("pw");
		Intent intent = new Intent().putExtra("id", "1001").putExtra("gameName", "诸神黄昏");
		GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, intent).setup().get();
		Spinner types = detail.findViewById(id(detail, "lewan_giftdetail_type_spinner"));
		Spinner servers = detail.findViewById(id(detail, "lewan_giftdetail_server_spinner"));
		await(() -> types.getAdapter().getCount() == 3);
		assertEquals("新手礼包", types.getAdapter().getItem(1));

		detail.findViewById(id(detail, "lewan_giftdetail_btn")).performClick();
		assertEquals("请选择礼包类型", ShadowToast.getTextOfLatestToast());

		pick(types, 1);
		await(() -> servers.getAdapter().getCount() == 2);
		assertEquals("全服通用", servers.getAdapter().getItem(1));
		pick(servers, 1);
		detail.findViewById(id(detail, "lewan_giftdetail_btn")).performClick();
		// The claim reply comes back on the main looper, so the dialog can only be read after
		// await has run it.
		await(() -> dialogTitle() != null);
		String title = dialogTitle().toString();
		assertTrue(title, title.startsWith("领取成功"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The title is expected as text, a colon, then the code, as in the ":G2-" reply checked in
		// HttpManagerImplTest. split(":")[1] keeps only what lies between the first and a second
		// colon.
		assertEquals(title.split(":")[1], clipboard.getText().toString());

		// Clearing the shadow's latest dialog makes dialogTitle null until a new one shows, so the
		// await below can't pass on the old success dialog.
		ShadowAlertDialog.reset();
		detail.findViewById(id(detail, "lewan_giftdetail_btn")).performClick();
		await(() -> "您已经领取过这个礼包了".equals(String.valueOf(dialogTitle())));

		// Type 2 offers three servers. With no server picked after the type change, the claim is
		// expected to be refused with 请选择区服.
		pick(types, 2);
		await(() -> servers.getAdapter().getCount() == 3);
		detail.findViewById(id(detail, "lewan_giftdetail_btn")).performClick();
		assertEquals("请选择区服", ShadowToast.getTextOfLatestToast());

		detail.findViewById(id(detail, "goback")).performClick();
		assertTrue(detail.isFinishing());
	}
}
