package com.sp.tp.ys.util;

import static com.sp.tp.ys.activity.VideoToolsTest.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sp.tp.ys.activity.VideoToolsTest;

import org.junit.Test;

import java.nio.file.Files;

/** The ffmpeg commands of the video tools: each speed's filters, the crop box. */
public class FFmpegCommandsTest {

	@Test
	public void eachSpeedSpeedsPictureAndSound() throws Exception {
		String dir = Files.createTempDirectory("speed").toString();
		String in = VideoToolsTest.video(dir + "/in.mp4", "-f", "lavfi", "-i", "sine");
		for (float speed : new float[] {0.25f, 0.5f, 2f, 4f}) {
			String out = dir + "/out" + speed + ".mp4";
			run(FFmpegCommands.buildSpeedCommand(in, out, speed)); // atempo takes 0.5 to 2 only: chained beyond
			String[] streams = run("ffprobe", "-v", "error", "-show_entries", "stream=duration", "-of", "csv=p=0", out).split("\\s+");
			assertEquals(2, streams.length);
			for (String seconds : streams) {
				assertEquals(speed + "x", 2 / speed, Double.parseDouble(seconds), 0.15);
			}
		}
	}

	@Test
	public void cropBoxIsEvenSizedAndInsideTheVideo() {
		assertArrayEquals(new String[] {"ffmpeg", "-y", "-i", "in.mp4", "-vf", "crop=254:190:0:10", "out.mp4"},
				FFmpegCommands.cropVideo("in.mp4", "out.mp4", 255.9f, 191.2f, -0.4f, 10.9f));
		assertEquals("crop=2:2:3:4", FFmpegCommands.cropVideo("a", "b", 1.5f, 0f, 3f, 4f)[5]);
	}
}
