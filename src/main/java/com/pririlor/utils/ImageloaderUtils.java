/*
 * Loads an image URL into an ImageView with Glide, showing a placeholder drawable until it
 * arrives; both public methods take the context from the ImageView and do the same.
 */
package com.pririlor.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 网络图片加载, 加载完成前显示占位图
 */
public class ImageloaderUtils {

	public static void showImgaeWithPh(String url, ImageView iv, int placeholder) {
		load(iv.getContext(), iv, url, placeholder);
	}

	public static void showImgaeWithPh1(String url, ImageView iv, int placeholder) {
		load(iv.getContext(), iv, url, placeholder);
	}

	/**
	 * placeholder 为 0 时不显示占位图
	 */
	static void load(Context context, ImageView iv, String url, int placeholder) {
		Glide.with(context).load(url).placeholder(placeholder).into(iv);
	}
}
