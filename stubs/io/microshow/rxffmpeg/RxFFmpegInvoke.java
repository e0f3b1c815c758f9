// Stand-in for RxFFmpeg (io.microshow.rxffmpeg.RxFFmpegInvoke): runs commands with the system's ffmpeg, media info from ffprobe.
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxFFmpegInvoke {

    private static final String TAG = "RxFFmpeg";
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final int TAIL_LINES = 5;

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private volatile boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Runs the command (args[0] is the program, "ffmpeg"); emits progress, completes on exit code 0. */
    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        // The stub starts args[0] as an external process, so it needs an ffmpeg binary on the
        // device's path; RxFFmpeg itself runs its bundled ffmpeg through native code inside the
        // app.
        return Flowable.<RxFFmpegProgress>create(emitter -> run(command, emitter), BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) {
        Process process = null;
        try {
            if (debug) {
                Log.d(TAG, String.join(" ", command));
            }
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            emitter.setCancellable(process::destroy);
            process.getOutputStream().close();
            Deque<String> tail = new ArrayDeque<>();
            long durationUs = 0;
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1 || line.length() > 0) {
                if (c != -1 && c != '\n' && c != '\r') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                if (debug) {
                    Log.d(TAG, text);
                }
                Matcher duration = DURATION.matcher(text);
                if (durationUs == 0 && duration.find()) {
                    durationUs = toMicros(duration);
                }
                Matcher time = TIME.matcher(text);
                if (time.find()) {
                    long timeUs = toMicros(time);
                    int percent = durationUs > 0 ? (int) Math.min(100, timeUs * 100 / durationUs) : 0;
                    emitter.onNext(new RxFFmpegProgress(percent, timeUs));
                }
                if (tail.size() == TAIL_LINES) {
                    tail.removeFirst();
                }
                tail.addLast(text);
            }
            int exitCode = process.waitFor();
            if (exitCode == 0) {
                emitter.onComplete();
            } else {
                emitter.tryOnError(new IOException("ffmpeg exited with " + exitCode + ": " + String.join("\n", tail)));
            }
        } catch (Exception e) {
            if (process != null) {
                process.destroy();
            }
            emitter.tryOnError(e);
        }
    }

    private static long toMicros(Matcher m) {
        double seconds = Long.parseLong(m.group(1)) * 3600d + Long.parseLong(m.group(2)) * 60d + Double.parseDouble(m.group(3));
        return (long) (seconds * 1_000_000d);
    }

    /**
     * Asks ffprobe about the first video stream; answers "key=value unit;" pairs:
     * videostream_codecpar_bit_rate in kb/s (the file's bit rate when the stream has none) and
     * videostream_r_frame_rate in fps. Empty when ffprobe fails.
     */
    public String getMediaInfo(String path) {
        Map<String, String> values = new HashMap<>();
        try {
            // The stub calls an external ffprobe and reports only bit rate and frame rate, while
            // the library reads media info through its bundled native code.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=bit_rate,r_frame_rate:format=bit_rate", "-of", "flat=s=_", path)
                    .redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq > 0) {
                        values.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", ""));
                    }
                }
            }
            if (process.waitFor() != 0) {
                return "";
            }
        } catch (IOException | InterruptedException e) {
            return "";
        }
        StringBuilder info = new StringBuilder();
        Long bitRate = parseLong(values.get("streams_stream_0_bit_rate"));
        if (bitRate == null) {
            bitRate = parseLong(values.get("format_bit_rate"));
        }
        if (bitRate != null) {
            info.append("videostream_codecpar_bit_rate=").append(bitRate / 1000).append(" kb/s;");
        }
        String frameRate = values.get("streams_stream_0_r_frame_rate");
        if (frameRate != null) {
            String[] parts = frameRate.split("/");
            try {
                double fps = parts.length == 2 ? Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]) : Double.parseDouble(parts[0]);
                if (!Double.isNaN(fps) && !Double.isInfinite(fps)) {
                    info.append("videostream_r_frame_rate=").append(String.format(Locale.US, "%.2f", fps)).append(" fps;");
                }
            } catch (NumberFormatException ignored) {
                // no frame rate
            }
        }
        return info.toString();
    }

    private static Long parseLong(String value) {
        try {
            return value == null ? null : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
