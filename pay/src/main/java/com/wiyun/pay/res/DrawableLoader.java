/*
 * Reads '<name>.png' from the classpath beside this class and decodes it into a drawable bound to
 * the activity's resources. A missing file gives null, and an opened stream is always closed.
 * parseColor passes straight to Color.
 */
package com.wiyun.pay.res;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the SDK's images, which ship as PNG files beside this class.
 */
public class DrawableLoader {
	private final Activity activity;

	public DrawableLoader(Activity activity) {
		this.activity = activity;
	}

	public Drawable loadDrawable(String name) {
		InputStream in = DrawableLoader.class.getResourceAsStream(name + ".png");
		if (in == null) {
			return null;
		}
		try {
			return new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(in));
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public int parseColor(String color) {
		return Color.parseColor(color);
	}
}
