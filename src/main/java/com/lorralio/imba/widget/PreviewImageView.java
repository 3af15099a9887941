/*
 * Downloads and decodes an image for an ImageView in a background task, clearing the old picture
 * first. Each call records its URL, and a result is shown only if no later call has replaced that
 * URL.
 */
package com.lorralio.imba.widget;

import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that loads its picture from a URL off the UI thread; only the last URL set is shown.
 */
public class PreviewImageView extends ImageView {
	private String mUrl;

	public PreviewImageView(Context context) {
		super(context);
	}

	public PreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		mUrl = url;
		setImageDrawable(null);
		if (url == null || url.length() == 0)
			return;
		// The task runs on the thread pool rather than the default serial executor, so a slow
		// earlier download cannot hold back a newer one.
		new AsyncTask<Void, Void, Bitmap>() {
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// Any failure to open or decode the image leaves the view empty.
					return null;
				}
			}

			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && url.equals(mUrl))
					setImageBitmap(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
