/*
 * Carries one media file's path, display name, formatted size text, pixel size, kind flag and
 * duration text between Android components through Parcelable. Identity rests on the path alone,
 * because equals and hashCode ignore every other field. Two models for the same file therefore
 * match in lists and sets even if their other fields differ.
 */
package com.sp.tp.ys.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地媒体文件（图片、音频、视频）
 */
public class MediaModel implements Parcelable {

	public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
		@Override
		public MediaModel createFromParcel(Parcel in) {
			// The private no-arg constructor exists for this path, and readFromParcel then fills
			// every field in the order writeToParcel wrote them.
			MediaModel model = new MediaModel();
			model.readFromParcel(in);
			return model;
		}

		@Override
		public MediaModel[] newArray(int size) {
			return new MediaModel[size];
		}
	};

	private String path;
	private String name;
	private String size;
	private int width;
	private int height;
	/**
	 * 0 图片，1 音频，2 视频
	 */
	private int flag;
	private String duration;

	private MediaModel() {
	}

	public MediaModel(String path, String name, String size, int width, int height, int flag, String duration) {
		this.path = path;
		this.name = name;
		this.size = size;
		this.width = width;
		this.height = height;
		this.flag = flag;
		this.duration = duration;
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match readFromParcel exactly, since a Parcel has no field names, and
		// swapping two writes would shift every later value.
		dest.writeString(path);
		dest.writeString(name);
		dest.writeString(size);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(flag);
		dest.writeString(duration);
	}

	public void readFromParcel(Parcel in) {
		path = in.readString();
		name = in.readString();
		size = in.readString();
		width = in.readInt();
		height = in.readInt();
		flag = in.readInt();
		duration = in.readString();
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFlag() {
		return flag;
	}

	public String getDuration() {
		return duration;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MediaModel)) return false;
		String other = ((MediaModel) o).path;
		// A null path equals only another null path.
		return path == null ? other == null : path.equals(other);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
