/*
 * Describes one crop preset: an icon resource, a label, and whether the crop box is locked to
 * aspectRatioX:aspectRatioY. The static getModels builds a fresh list of five presets on every
 * call through a Companion singleton, so each caller gets its own list.
 */
package com.sp.tp.ys.entity;

import com.sp.tp.ys.R;

import java.util.ArrayList;

public final class CropModel {

	private final int icon;
	private final String title;
	/**
	 * When false, as for the custom preset, both ratio values are 0.
	 */
	private final boolean fixAspectRatio;
	private final int aspectRatioX;
	private final int aspectRatioY;


	public CropModel(int icon, String title, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
		this.icon = icon;
		this.title = title;
		this.fixAspectRatio = fixAspectRatio;
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
	}

	public int getAspectRatioX() {
		return aspectRatioX;
	}

	public int getAspectRatioY() {
		return aspectRatioY;
	}

	public boolean getFixAspectRatio() {
		return fixAspectRatio;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public static final class Companion {
		private Companion() {
		}

		public final ArrayList<CropModel> getModels() {
			ArrayList<CropModel> models = new ArrayList<>();
			models.add(new CropModel(R.mipmap.ic_pic_crop_custom, "自定义", false, 0, 0));
			models.add(new CropModel(R.mipmap.ic_pic_crop_portrait, "9:16", true, 9, 16));
			models.add(new CropModel(R.mipmap.ic_pic_crop_landscape,"16:9", true, 16, 9));
			// The square preset is given as 10:10, which reduces to the same 1:1 ratio as its
			// label.
			models.add(new CropModel(R.mipmap.ic_pic_crop_square, "1:1", true, 10, 10));
			models.add(new CropModel(R.mipmap.ic_pic_crop_43,"4:3", true, 4, 3));
			return models;
		}
	}

	public static final Companion Companion = new Companion();

	public static ArrayList<CropModel> getModels() {
		return Companion.getModels();
	}
}
