/*
 * Holds the outcome of a media-picking request identified by requestCode. isPicker becomes true
 * once addData has replaced the stored list with the picked items.
 */
package com.sp.tp.ys.entity;

import java.util.ArrayList;

/**
 * 文件选择结果
 *
 */
public class PickerMediaResutl {

	private final ArrayList<MediaModel> resultData = new ArrayList<>();
	private boolean isPicker = false;
	private final int requestCode;

	public PickerMediaResutl(int requestCode) {
		this.requestCode = requestCode;
	}

	public void addData(ArrayList<MediaModel> data){
		isPicker = true;
		this.resultData.clear();
		this.resultData.addAll(data);
	}

	public ArrayList<MediaModel> getResultData() {
		return resultData;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public boolean isPicker() {
		return isPicker;
	}
}
