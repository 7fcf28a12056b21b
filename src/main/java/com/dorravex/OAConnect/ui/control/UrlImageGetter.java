/*
 * Supplies images for Html text by returning an empty UrlDrawable placeholder at once and loading
 * the drawable on an AsyncTask. When the task ends, applyDrawable runs on the UI thread. It sizes
 * the placeholder to the loaded image, hands it the drawable and invalidates the view so it
 * redraws.
 */
package com.dorravex.OAConnect.ui.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class UrlImageGetter implements Html.ImageGetter {

	Context context;
	View view;
	
	public UrlImageGetter(View textView, Context context) {
		this.context = context;
		this.view = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		// The placeholder has empty bounds and draws nothing until loading succeeds.
		UrlDrawable urlDrawable = new UrlDrawable();

		ImageLoadTask asyncTask = new ImageLoadTask(urlDrawable);
		asyncTask.execute(source);

		// the returned placeholder is filled in when the task finishes
		return urlDrawable;
	}

	/**
	 * Loads the drawable in the background and hands it to the placeholder.
	 */
	public class ImageLoadTask extends AsyncTask<String, Void, Drawable>{

		UrlDrawable urlDrawable;

		public ImageLoadTask(UrlDrawable d) {
			this.urlDrawable = d;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			String source = params[0];
			return fetchDrawable();
		}

		@Override
		protected void onPostExecute(Drawable result) {
			applyDrawable(result);
		}

		protected void applyDrawable(Drawable result) {
			// A failed load leaves the placeholder empty and the view untouched.
			if (result == null) {
				return;
			}
			urlDrawable.setBounds(0, 0, 0 + result.getIntrinsicWidth(),
					0 + result.getIntrinsicHeight());
			urlDrawable.drawable = result;

			UrlImageGetter.this.view.invalidate();
		}

		public Drawable fetchDrawable() {

			Drawable drawable;
			try {
				drawable = Drawable.createFromStream(openStream(), "src");
				drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0
						+ drawable.getIntrinsicHeight());
			} catch (Exception e) {
				e.printStackTrace();
				drawable = null;
			}
			return drawable;
		}

		private InputStream openStream() throws IOException {
			return null;
		}

	}

}
