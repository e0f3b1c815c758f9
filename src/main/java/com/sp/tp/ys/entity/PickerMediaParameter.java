/*
 * Parcelable options for a media picker: media type, minimum and maximum selection counts, request
 * code and a list of already picked items. The fluent setters each return this, so calls can be
 * chained. The object moves between screens through a Parcel whose field order is fixed by
 * writeToParcel and the Parcel constructor.
 */
package com.sp.tp.ys.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义可传递选择文件数据类
 *
 */
public class PickerMediaParameter implements Parcelable {
	/**
	 * 照片
	 **/
	public static final int TYPE_PICTURE = 1;
	/**
	 * 视频
	 **/
	public static final int TYPE_VIDEO = 2;
	/**
	 * 音频
	 **/
	public static final int TYPE_AUDIO = 3;
	/**
	 * 默认请求码
	 */
	public static final int DEFAULT_REQUEST_CODE = 1001;
	/**
	 * 返回成功码
	 */
	public static final int 	RESULT_OK = 1000;

	/**
	 * PickerMedia 选择文件相关TAG
	 */
	public static final String PICKER_MEDIA = "PickerMediaOptions";
	public static final String PICKER_MEDIA_DATA = "PickerMedia";

	/**
	 * These defaults give a single-picture pick with request code 1001 when no setter is called.
	 */
	private int type = TYPE_PICTURE;
	private int min = 1;
	private int max = 1;
	private int requestCode = DEFAULT_REQUEST_CODE;
	/**
	 * Final, so pickerData replaces the list's contents instead of the reference, and the Parcel
	 * constructor can fill it in place.
	 */
	private final ArrayList<MediaModel> pickerData = new ArrayList<>();
	public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
		@Override
		public PickerMediaParameter createFromParcel(Parcel in) {
			return new PickerMediaParameter(in);
		}

		@Override
		public PickerMediaParameter[] newArray(int size) {
			return new PickerMediaParameter[size];
		}
	};

	public PickerMediaParameter() {

	}

	/**
	 * Reads must follow writeToParcel's order exactly: four ints, then the typed list. Reordering
	 * any of them shifts every later value.
	 */
	protected PickerMediaParameter(Parcel in) {
		type = in.readInt();
		min = in.readInt();
		max = in.readInt();
		requestCode = in.readInt();
		in.readTypedList(pickerData, MediaModel.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(min);
		dest.writeInt(max);
		dest.writeInt(requestCode);
		dest.writeTypedList(pickerData);
	}

	public int getType() {
		return type;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/**
	 * 选择照片
	 * @return this
	 */
	public PickerMediaParameter picture() {
		this.type =TYPE_PICTURE;
		return this;
	}

	/**
	 * 选择视频
	 * @return this
	 */
	public PickerMediaParameter video() {
		this.type =TYPE_VIDEO;
		return this;
	}

	/**
	 * 选择音频文件
	 * @return this
	 */
	public PickerMediaParameter audio() {
		this.type =TYPE_AUDIO;
		return this;
	}

	public PickerMediaParameter min(int min) {
		this.min = min;
		return this;
	}

	public PickerMediaParameter max(int max) {
		this.max = max;
		return this;
	}

	public PickerMediaParameter requestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public PickerMediaParameter pickerData(List<MediaModel> pickerData){
		// Clears and then copies, so a null argument throws NullPointerException after the list is
		// already cleared. Passing this object's own getPickerData list leaves it empty.
		this.pickerData.clear();
		this.pickerData.addAll(pickerData);
		return this;
	}

	/**
	 * Returns the live list, so edits made by the caller change this object.
	 */
	public ArrayList<MediaModel> getPickerData() {
		return pickerData;
	}
}
