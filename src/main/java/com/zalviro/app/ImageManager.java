/*
 * The constructor ignores both arguments, and the class has no fields.
 */
package com.zalviro.app;

import android.content.Context;

/**
 * Made by the question screen for its answers' images; only its constructor is called, and it
 * keeps nothing that is read.
 */
public class ImageManager {
	public ImageManager(Context context, int size) {
	}
}
