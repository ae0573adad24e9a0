package com.zalviro.app;

import android.content.Context;

/**
 * Holds the context and the size that the question screen gives for its answers' images.
 */
public class ImageManager {
	private final Context context;
	private final int size;

	public ImageManager(Context context, int size) {
		this.context = context;
		this.size = size;
	}
}
