/*
 * Tests SkyBJMediaPlayer on its own: one test opens a clip from ClipServer and plays it, the other
 * feeds messages straight into Uim_Player_Message and checks which listener each reaches.
 * Listeners fire only when the main Looper is idled, so each check idles first.
 */
package com.sky.BJMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.BelroTor.ClipServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** SkyBJMediaPlayer for its own callers, and the rules by which its listeners are fed. */
@RunWith(RobolectricTestRunner.class)
public class SkyBJMediaPlayerTest {
	private final List<Integer> infos = new ArrayList<>();
	private final List<Integer> errors = new ArrayList<>();
	private SkyBJMediaPlayer player;
	private int prepared;

	@Before
	public void start() {
		player = new SkyBJMediaPlayer();
		player.initPlayer("/data/data/test/lib/");
		player.setOnInfoListener((mp, what, extra) -> infos.add(what));
		// ArrayList.add always returns true, so both what and extra are recorded and the listener
		// returns true.
		player.setOnErrorListener((mp, what, extra) -> errors.add(what) && errors.add(extra));
		player.setOnPreparedListener(mp -> prepared++);
	}

	@Test
	public void networkSourceOpensWithItsSpeedAndPlays() throws Exception {
		HttpServer server = ClipServer.start();
		try {
			// ShadowSkyBJMediaPlayer reads the whole body inside open, so the server can stop
			// before the queued messages are handled.
			player.open(ClipServer.url(server, "/clip.mp4"), 1);
		} finally {
			server.stop(0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// One ready-to-play message reaches the prepared listener, and the download messages leave
		// a speed above 0 and the percent at 100.
		assertEquals(1, prepared);
		assertTrue(infos.contains(SkyBJMediaPlayer.MEDIA_INFO_BUFFERING_START));
		assertTrue(player.getDownloadSpeed() > 0);
		assertEquals(100, player.getCurrentSeekPercent());
		assertEquals(2000, player.getDuration());
		player.start();
		assertTrue(player.isPlaying());
		player.close();
		assertFalse(player.isPlaying());
	}

	@Test
	public void messagesReachTheirListeners() {
		SkyBJMediaPlayer.Uim_Player_Message(SkyBJMediaPlayer.FN_PLAYER_MESSAGE_NET_SPEED, 2560, 0);
		SkyBJMediaPlayer.Uim_Player_Message(SkyBJMediaPlayer.FN_PLAYER_MESSAGE_OPEN_FAILED, 404, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The speed is scaled, 2560 reading back as 20; the open failure reaches the error
		// listener with its own message code as what and 404 as extra.
		assertEquals(20, player.getDownloadSpeed());
		assertEquals(List.of(SkyBJMediaPlayer.FN_PLAYER_MESSAGE_OPEN_FAILED, 404), errors);

		// Without a prepared listener, ready-to-play reaches the info listener as 702 and clears the speed.
		player.setOnPreparedListener(null);
		SkyBJMediaPlayer.Uim_Player_Message(SkyBJMediaPlayer.FN_PLAYER_MESSAGE_READY_TO_PLAY, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(SkyBJMediaPlayer.MEDIA_INFO_BUFFERING_END), infos);
		assertEquals(0, player.getDownloadSpeed());
	}
}
