/*
 * Builds argument arrays for ffmpeg, and each array passes "-y" so existing output files are
 * overwritten without a prompt.
 */
package com.sp.tp.ys.util;

import java.util.ArrayList;
import java.util.List;

/**
 * ffmpeg 命令（args[0] 为 "ffmpeg"，供 RxFFmpegInvoke.runCommandRxJava 使用）
 */
public class FFmpegCommands {

    /**
     * 尺寸裁剪，宽高取偶数（yuv420p 编码要求）
     */
    public static String[] cropVideo(String in, String out, float width, float height, float x, float y) {
        // Sizes round down to even and never fall below 2, so width 101.7 becomes 100 and 1.5
        // becomes 2. Negative offsets are clamped to 0.
        int w = Math.max(2, ((int) width) / 2 * 2);
        int h = Math.max(2, ((int) height) / 2 * 2);
        String crop = "crop=" + w + ":" + h + ":" + Math.max(0, (int) x) + ":" + Math.max(0, (int) y);
        return new String[]{"ffmpeg", "-y", "-i", in, "-vf", crop, out};
    }

    /**
     * 时长裁剪，start 与 duration 为秒；重新编码以保证切点准确
     */
    public static String[] buildCutCommand(String in, String out, String start, String duration) {
        return new String[]{"ffmpeg", "-y", "-i", in, "-ss", start, "-t", duration, out};
    }

    /**
     * 变速：画面 setpts，声音 atempo（单个 atempo 只接受 0.5~2，超出时串联）；
     * 没有音频流时 ffmpeg 忽略 -filter:a
     */
    public static String[] buildSpeedCommand(String in, String out, float speed) {
        List<String> tempo = new ArrayList<>();
        float rest = speed;
        // Splits speed into factors inside atempo's range, so speed 5 gives
        // atempo=2.0,atempo=2.0,atempo=1.25 and speed 0.25 gives atempo=0.5,atempo=0.5. The speed
        // must be positive, because with 0 the second loop never exits.
        while (rest > 2f) {
            tempo.add("atempo=2.0");
            rest /= 2f;
        }
        while (rest < 0.5f) {
            tempo.add("atempo=0.5");
            rest /= 0.5f;
        }
        tempo.add("atempo=" + rest);
        // Dividing PTS by speed shortens the video for speeds above 1, so speed 2 halves its
        // duration.
        return new String[]{"ffmpeg", "-y", "-i", in, "-filter:v", "setpts=PTS/" + speed,
                "-filter:a", String.join(",", tempo), out};
    }
}
