/*
 * Stand-in for the native player library sky_player, which cannot be had here: a Robolectric shadow
 * that serves SkyBJMediaPlayer's native methods. It decodes nothing: it reads a source's MP4 header for
 * its size and duration, and while playing it draws a plain frame into the Surface every 40 ms of the
 * main Looper's time. Local files and java.net.URL sources (http, https, ftp) are opened. Its messages
 * go through SkyBJMediaPlayer.Uim_Player_Message, as the library's do.
 */
package shadows;

import static com.sky.BJMediaPlayer.SkyBJMediaPlayer.*;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.sky.BJMediaPlayer.Load_Jni;
import com.sky.BJMediaPlayer.SkyBJMediaPlayer;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.tools.Path;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@Implements(SkyBJMediaPlayer.class)
public class ShadowSkyBJMediaPlayer {

	private static final int FRAME_MS = 40;

	// The classes the library binds, resolved from Load_Jni on first use, as it does when it loads.
	private static Map<String, Class<?>> boundClasses;

	private final Handler clock = new Handler(Looper.getMainLooper());
	private final Runnable frame = this::nextFrame;
	private Surface surface;
	private int width;
	private int height;
	private int duration;
	private int position;
	private int bufferPercent;
	private boolean playing;

	private static Class<?> bound(String name) throws ReflectiveOperationException {
		if (boundClasses == null) {
			Map<String, Class<?>> classes = new HashMap<>();
			for (String className : Load_Jni.get_class()) {
				classes.put(className, Class.forName(className.replace('/', '.'), true,
						ShadowSkyBJMediaPlayer.class.getClassLoader()));
			}
			boundClasses = classes;
		}
		return boundClasses.get(name);
	}

	private static void post(int msgType, int arg1, int arg2) {
		try {
			bound("com/sky/BJMediaPlayer/SkyBJMediaPlayer")
					.getMethod("Uim_Player_Message", int.class, int.class, int.class)
					.invoke(null, msgType, arg1, arg2);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected boolean sky_media_player_init(int sys_version, int width, int height) {
		return true;
	}

	@Implementation
	protected boolean sky_media_player_uninit() {
		return sky_media_player_close();
	}

	@Implementation
	protected boolean sky_media_player_set_libdir(String libdir) {
		return true;
	}

	@Implementation
	protected void sky_media_player_set_sdk_version(int version) {
	}

	@Implementation
	protected void sky_media_player_set_surface_view(Object surface_view) {
		surface = surface_view instanceof SurfaceHolder
				? ((SurfaceHolder) surface_view).getSurface() : (Surface) surface_view;
	}

	@Implementation
	protected boolean sky_media_player_open(String a_pcFilePath, int hw_dec) {
		sky_media_player_close();
		String path = a_pcFilePath.replace("file://", "");
		try {
			if (path.contains("://")) {
				byte[] data = download(path);
				if (data == null) {
					return false;
				}
				readHeader(Channels.newChannel(new ByteArrayInputStream(data)));
			} else {
				try (FileChannel file = FileChannel.open(Paths.get(path))) {
					readHeader(file);
				}
				bufferPercent = 100;
				post(FN_PLAYER_MESSAGE_OPEN_SUCCESS, 0, 0);
			}
		} catch (IOException e) {
			post(FN_PLAYER_MESSAGE_OPEN_FAILED, 0, 0);
			return false;
		}
		post(FN_PLAYER_MESSAGE_READY_TO_PLAY, 0, 0);
		return true;
	}

	/** Reads the whole body, telling its progress; null once an HTTP error status has been posted. */
	private byte[] download(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		if (connection instanceof HttpURLConnection) {
			int status = ((HttpURLConnection) connection).getResponseCode();
			if (status >= 400) {
				post(FN_PLAYER_MESSAGE_OPEN_FAILED, status, 0);
				return null;
			}
		}
		long length = connection.getContentLengthLong();
		post(FN_PLAYER_MESSAGE_OPEN_SUCCESS, 0, 0);
		post(FN_PLAYER_MESSAGE_BUFFERING_START, 0, 0);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] chunk = new byte[16 * 1024];
		long start = System.nanoTime();
		try (InputStream in = connection.getInputStream()) {
			for (int n; (n = in.read(chunk)) != -1; ) {
				body.write(chunk, 0, n);
				long read = body.size();
				long elapsedMs = Math.max(1, (System.nanoTime() - start) / 1_000_000);
				bufferPercent = (int) (read * 100 / Math.max(length, read));
				post(FN_PLAYER_MESSAGE_BUFFERING_PERCENT, bufferPercent, 0);
				post(FN_PLAYER_MESSAGE_NET_SPEED, (int) Math.min(Integer.MAX_VALUE, read * 1000 / elapsedMs), 0);
			}
		}
		return body.toByteArray();
	}

	private void readHeader(ReadableByteChannel channel) throws IOException {
		IsoFile iso = new IsoFile(channel);
		MovieHeaderBox mvhd = Path.getPath(iso, "moov/mvhd");
		if (mvhd == null) {
			throw new IOException("no MP4 movie header");
		}
		duration = (int) (mvhd.getDuration() * 1000 / mvhd.getTimescale());
		for (TrackHeaderBox tkhd : Path.<TrackHeaderBox>getPaths(iso, "moov/trak/tkhd")) {
			if (tkhd.getWidth() > 0) {
				width = (int) tkhd.getWidth();
				height = (int) tkhd.getHeight();
			}
		}
	}

	@Implementation
	protected boolean sky_media_player_close() {
		sky_media_player_stop();
		width = height = duration = bufferPercent = 0;
		return true;
	}

	@Implementation
	protected boolean sky_media_player_play() {
		if (duration <= 0) {
			return false;
		}
		if (!playing) {
			if (position >= duration) {
				position = 0;
			}
			playing = true;
			clock.postDelayed(frame, FRAME_MS);
		}
		return true;
	}

	private void nextFrame() {
		position = Math.min(position + FRAME_MS, duration);
		if (surface != null) {
			Canvas canvas = surface.lockCanvas(null);
			canvas.drawColor(Color.rgb(0, 128, 255 * position / duration));
			surface.unlockCanvasAndPost(canvas);
		}
		if (position < duration) {
			clock.postDelayed(frame, FRAME_MS);
		} else {
			playing = false;
			post(FN_PLAYER_MESSAGE_END_OF_FILE, 0, 0);
		}
	}

	@Implementation
	protected boolean sky_media_player_pause() {
		playing = false;
		clock.removeCallbacks(frame);
		return true;
	}

	@Implementation
	protected boolean sky_media_player_stop() {
		sky_media_player_pause();
		position = 0;
		return true;
	}

	@Implementation
	protected boolean sky_media_player_is_playing() {
		return playing;
	}

	@Implementation
	protected int sky_media_player_seek_to(int msec) {
		position = Math.max(0, Math.min(msec, duration));
		return 0;
	}

	@Implementation
	protected int sky_media_player_get_pos() {
		return position;
	}

	@Implementation
	protected int sky_media_player_get_duration() {
		return duration;
	}

	@Implementation
	protected int sky_media_player_get_buffer_percent() {
		return bufferPercent;
	}

	@Implementation
	protected Object sky_media_player_get_description() {
		try {
			Class<?> type = bound("com/sky/BJMediaPlayer/VideoDescription");
			Object description = type.getConstructor().newInstance();
			type.getField("m_nWidth").setInt(description, width);
			type.getField("m_nHeight").setInt(description, height);
			type.getField("m_nMediaDuration").setInt(description, duration);
			return description;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
