package com.dorravex.OAConnect.ui.control;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder that draws nothing until drawable is set. Once set, it draws that drawable rather
 * than any bitmap of its own.
 */
public class UrlDrawable extends BitmapDrawable {

	protected Drawable drawable;

	@Override
	public void draw(Canvas canvas) {
		// draws the loaded drawable once it has been set
		if(drawable != null) {
			drawable.draw(canvas);
		}
	}
}
