/*
 * Reads a video's bit rate and frame rate from the semicolon-separated key=value text that
 * RxFFmpeg's media info call returns for a source path. Either value stays 0 when its key is
 * absent.
 */
package com.sp.tp.ys.entity;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class RxFFmpegMediaInfo {

	private static final String BIT_RATE_TITLE = "videostream_codecpar_bit_rate";
	private static final String FRAME_RATE_TITLE = "videostream_r_frame_rate";

	private float bitRate;
	private float frameRate;

	public float getBitRate() {
		return bitRate;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public RxFFmpegMediaInfo(String source) {
		String mediaInfo = RxFFmpegInvoke.getInstance().getMediaInfo(source);
		System.out.println(mediaInfo);
		String[] infos = mediaInfo.split(";");
		for (String info : infos) {
			String[] valueArray = info.split("=");
			// Entries without an equals sign are skipped.
			if (valueArray.length > 1) {
				if (valueArray[0].equals(BIT_RATE_TITLE)) {
					// Keeps only the text before the last space, so "25 fps" parses as 25.
					String bitRateStr = valueArray[1].substring(0, valueArray[1].lastIndexOf(" "));
					bitRate = Float.parseFloat(bitRateStr);
				}
				if (valueArray[0].equals(FRAME_RATE_TITLE)) {
					String frameRateStr = valueArray[1].substring(0, valueArray[1].lastIndexOf(" "));
					frameRate = Float.parseFloat(frameRateStr);
				}
			}
		}
	}



	public void print() {
		System.out.println("RxFFmpegMediaInfo{" +
				"bitRate=" + bitRate +
				", frameRate=" + frameRate +
				"}");
	}
}
