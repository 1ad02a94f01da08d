/*
 * Drives BelroTor through the calls Unity makes, inside Robolectric, with a 64 by 48, 2000 ms MP4
 * clip read from disk or served by ClipServer. Each test gets a fresh activity and BelroTor from
 * start(). Playback moves only when a test advances the main Looper, so the times asserted are
 * exact multiples of 40 ms frames. Drawing is checked through the manager that
 * ShadowBelroTor.current() returns.
 */
package com.BelroTor;

import static com.sky.BJMediaPlayer.SkyBJMediaPlayerState.MEDIAPLAYER_STATE.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.sky.BJMediaPlayer.SkyBJMediaPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import shadows.ShadowBelroTor;

/** BelroTor as Unity calls it, with the stand-ins for its two native libraries. */
@RunWith(RobolectricTestRunner.class)
public class BelroTorTest {
	private static final int UNITY_TEXTURE = 7;
	private static final String CLIP = "file://" + ClipServer.CLIP_FILE;

	private Activity activity;
	private ShadowLooper looper;
	private BelroTor tor;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		looper = shadowOf(Looper.getMainLooper());
		tor = new BelroTor();
		tor.SetUnityActivity(activity, activity.getPackageName());
		tor.SetUnityTexture(UNITY_TEXTURE);
	}

	/**
	 * Runs only the tasks already due on the main Looper without moving its clock, so what Load
	 * queued is handled while the position is still 0.
	 */
	private void load(String name) throws Exception {
		tor.Load(name, 0);
		looper.idle();
	}

	/**
	 * Advances the main Looper's clock by ms and runs each task that falls due, so playFor(400)
	 * moves a playing clip on by ten 40 ms frames.
	 */
	private void playFor(int ms) {
		looper.idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void fileClipPlaysWithItsSizeAndDuration() throws Exception {
		load(CLIP);
		assertEquals(PLAYING.getPlayerState(), tor.GetStatus());
		assertEquals(64, tor.GetVideoWidth());
		assertEquals(48, tor.GetVideoHeight());
		assertEquals(2000, tor.GetDuration());
	}

	@Test
	public void framesAreDrawnIntoTheUnityTexture() throws Exception {
		tor.SetRockchip(false);
		load(CLIP);
		// Called once the clip is loaded and its size is known; the renderer then records 64 by 48
		// and the rockchip flag set above.
		tor.SetWindowSize();
		for (int i = 0; i < 5; i++) {
			playFor(40);
			assertTrue(tor.IsUpdateFrame());
			tor.UpdateVideoTexture();
		}
		ShadowBelroTor.Manager renderer = ShadowBelroTor.current();
		assertEquals(5, renderer.framesDrawn);
		assertEquals(UNITY_TEXTURE, renderer.drawnIntoTextureID);
		assertEquals(UNITY_TEXTURE, renderer.unityTextureID);
		assertEquals(64, renderer.width);
		assertEquals(48, renderer.height);
		assertFalse(renderer.rockchip);
	}

	@Test
	public void pauseHoldsThePositionAndPlayToTheEndThenAgainAndStop() throws Exception {
		load(CLIP);
		// Worked through: 400 ms of play is 10 frames, the 400 ms while paused adds nothing, so
		// RePlay resumes at 400 and 200 ms more reaches 600.
		playFor(400);
		tor.Pause();
		assertEquals(PAUSED.getPlayerState(), tor.GetStatus());
		playFor(400);
		tor.RePlay();
		assertEquals(400, tor.GetSeekPosition());
		playFor(200);
		assertEquals(PLAYING.getPlayerState(), tor.GetStatus());
		assertEquals(600, tor.GetSeekPosition());

		// 1400 ms more reaches 2000, the full duration, which gives COMPLETED; Play then restarts
		// from 0, so one frame later the position is 40, not 2040.
		playFor(1400);
		assertEquals(COMPLETED.getPlayerState(), tor.GetStatus());
		tor.Play();
		playFor(40);
		assertEquals(PLAYING.getPlayerState(), tor.GetStatus());
		assertEquals(40, tor.GetSeekPosition());

		tor.Stop();
		assertEquals(IDLE.getPlayerState(), tor.GetStatus());
	}

	@Test
	public void loopingPlaysPastTheEndFromTheBeginning() throws Exception {
		tor.SetLooping(true);
		load(CLIP);
		// 2080 ms is the 2000 ms clip plus two 40 ms frames, so with looping the clip is still
		// PLAYING, 80 ms into its second pass.
		playFor(2080);
		assertEquals(PLAYING.getPlayerState(), tor.GetStatus());
		assertEquals(80, tor.GetSeekPosition());
	}

	@Test
	public void seekMovesThePosition() throws Exception {
		load(CLIP);
		tor.SetSeekPosition(1500);
		assertEquals(1500, tor.GetSeekPosition());
	}

	@Test
	public void volumeSetsTheMusicStreamKeptAtItsMaximum() throws Exception {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		load(CLIP);
		// 7.9 reads back as 7, so the value is cut to a whole step, not rounded; 20 is above the
		// stream's maximum and is held at 15.
		tor.SetVolume(7.9f);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		tor.SetVolume(20f);
		assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(15f, tor.getCurrentAudioVolume(), 0f);
	}

	@Test
	public void unloadDropsThePlayerAndDestroyTheRenderer() throws Exception {
		load(CLIP);
		// After UnLoad the duration reads -1 and the width 0, with or without Stop first, as the
		// second load checks.
		tor.UnLoad();
		assertEquals(-1, tor.GetDuration());
		assertEquals(0, tor.GetVideoWidth());
		load(CLIP);
		tor.Stop();
		tor.UnLoad();
		assertEquals(-1, tor.GetDuration());
		// current() gives null only once the selected manager is removed, so this shows Destroy
		// tears down the render manager.
		tor.Destroy();
		assertNull(ShadowBelroTor.current());
	}

	@Test
	public void missingFilesLeaveIdleOrGiveAnOpenError() throws Exception {
		load("file:///no/such/clip.mp4");
		assertEquals(IDLE.getPlayerState(), tor.GetStatus());
		load("/no/such/clip.mp4");
		assertEquals(ERROR.getPlayerState(), tor.GetStatus());
		assertEquals(SkyBJMediaPlayer.FN_PLAYER_MESSAGE_OPEN_FAILED, tor.GetError());
	}

	@Test
	public void networkClipBuffersThenPlays() throws Exception {
		HttpServer server = ClipServer.start();
		try {
			tor.Load(ClipServer.url(server, "/clip.mp4"), 0);
			int status = -1;
			int percent = -1;
			// runOneTask handles one queued task at a time, so status and percent keep the values
			// seen just before PLAYING; the 50-step cap stops a clip that never plays.
			for (int i = 0; i < 50 && tor.GetStatus() != PLAYING.getPlayerState(); i++) {
				status = tor.GetStatus();
				percent = tor.GetBufferingPercent();
				looper.runOneTask();
			}
			assertEquals(BUFFERING_PROCESS.getPlayerState(), status);
			assertEquals(100, percent);
			assertEquals(PLAYING.getPlayerState(), tor.GetStatus());
			assertEquals(64, tor.GetVideoWidth());
			assertEquals(48, tor.GetVideoHeight());
			assertEquals(2000, tor.GetDuration());
			// The native player reports rebuffering while the stream plays.
			SkyBJMediaPlayer.Uim_Player_Message(SkyBJMediaPlayer.FN_PLAYER_MESSAGE_BUFFERING_PERCENT, 50, 0);
			looper.idle();
			assertEquals(PLAYING.getPlayerState(), tor.GetStatus());
			assertEquals(50, tor.GetBufferingPercent());

			// The server answers 404 for this path, and that HTTP status comes back as the error's
			// extra value.
			load(ClipServer.url(server, "/missing.mp4"));
			assertEquals(ERROR.getPlayerState(), tor.GetStatus());
			assertEquals(SkyBJMediaPlayer.FN_PLAYER_MESSAGE_OPEN_FAILED, tor.GetError());
			assertEquals(404, tor.GetErrorExtra());
		} finally {
			server.stop(0);
		}
	}
}
