/* Stand-in for xUtils' BitmapUtils: display loads the picture at a URL into an ImageView. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

public class BitmapUtils {
	/**
	 * The context is ignored and nothing is cached, unlike xUtils' memory and disk caches: each
	 * display call fetches the URL again.
	 */
	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = HttpUtils.fetch(HttpRequest.HttpMethod.GET, url, null, 15 * 1000);
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (HttpException e) {
					Log.w("BitmapUtils", url + ": " + e.getMessage());
				}
			}
		}).start();
	}
}
