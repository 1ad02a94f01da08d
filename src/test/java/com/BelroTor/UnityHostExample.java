/*
 * Calls BelroTor in Unity's order: activity, texture and Load once, then each frame a 40 ms Looper
 * step and UpdateVideoTexture, with SetWindowSize once the size is known. It prints a status line
 * every second of Looper time and one when playback ends.
 */
package com.BelroTor;

import static com.sky.BJMediaPlayer.SkyBJMediaPlayerState.MEDIAPLAYER_STATE.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import shadows.ShadowBelroTor;

/**
 * Stand-in for Unity, the host that loads the plugin: it does Unity's part and no more, playing
 * -Dvideo=... into a Unity texture one 40 ms frame at a time.
 * mvn -q test -Dtest=UnityHostExample -Dvideo=file://$PWD/src/test/resources/clip.mp4
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	private static final int FRAME_MS = 40;
	private static final int CAP_MS = 10 * 60 * 1000;

	@Test
	public void play() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		BelroTor tor = new BelroTor();
		tor.SetUnityActivity(activity, activity.getPackageName());
		tor.SetUnityTexture(1);
		tor.Load(System.getProperty("video"), 0);
		boolean sized = false;
		// The loop stops on COMPLETED or ERROR, or at CAP_MS, 600000 ms, which is 15001 frames
		// since ms starts at 0 and includes CAP_MS.
		for (int ms = 0; ms <= CAP_MS; ms += FRAME_MS) {
			looper.idleFor(Duration.ofMillis(FRAME_MS));
			tor.UpdateVideoTexture();
			// The width stays 0 until the clip's header is read, so the window is sized once, on
			// the first frame that reports a size.
			if (!sized && tor.GetVideoWidth() > 0) {
				tor.SetWindowSize();
				sized = true;
			}
			int status = tor.GetStatus();
			int position = tor.GetSeekPosition();
			boolean ended = status == COMPLETED.getPlayerState() || status == ERROR.getPlayerState();
			// 1000 ms is 25 frames of 40 ms, so this prints once per second, and always on the
			// last frame.
			if (ms % 1000 == 0 || ended) {
				System.out.println("status " + status + "  position " + position + " ms  duration "
						+ tor.GetDuration() + " ms  size " + tor.GetVideoWidth() + "x" + tor.GetVideoHeight()
						+ "  frames rendered " + ShadowBelroTor.current().framesDrawn
						+ (status == ERROR.getPlayerState() ? "  error " + tor.GetError() + " extra " + tor.GetErrorExtra() : ""));
			}
			if (ended) {
				break;
			}
		}
		tor.UnLoad();
		tor.Destroy();
	}
}
