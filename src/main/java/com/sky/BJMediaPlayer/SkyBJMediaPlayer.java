/*
 * Wraps a native player library behind a MediaPlayer-like Java API. initPlayer must run first: it
 * creates the message handler and initialises the native side. After that, open or setDataSource,
 * setSurface and start drive playback through native calls. Status flows the other way: the static
 * Uim_Player_Message posts codes to a handler on the chosen looper, and EventHandler turns them
 * into listener callbacks or stored state such as network speed. The prepared, completion and
 * error listeners and the handler are static, so every instance shares them and the latest setter
 * or initPlayer call wins.
 */
package com.sky.BJMediaPlayer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

public class SkyBJMediaPlayer {

	public final static String TAG = "SkyBJMediaPlayer";
	/**
	 * Never reassigned in this class, so the static block below always loads the native library
	 * when the class is first initialised.
	 */
	private static boolean isUseJNI  = true;
	/**
	 * Self-reference set by the constructor; the event handler passes it to every listener
	 * callback as the player argument.
	 */
	public SkyBJMediaPlayer mSkyMediaPlayer = null;
	/**
	 * Raw value from the last network-speed message, read by getDownloadSpeed; reset to 0 on
	 * ready-to-play only when no prepared listener is set and an info listener is.
	 */
	private int speed = 0;
	private static final int SCREEN_WIDTH = 1080;
	private static final int SCREEN_HEIGHT = 1920;
	private Context mContext;
	private Surface surface = null;
	
	static{
        if (isUseJNI) {
            Log.i(TAG, "SkyBJMediaPlayer load library");
            // Must succeed before any native method below is called; if the library is missing,
            // loadLibrary throws UnsatisfiedLinkError and class initialisation fails.
            System.loadLibrary("sky_player");
        }
    }
	
	public SkyBJMediaPlayer() {
		mSkyMediaPlayer = this;
	}
	
	
	public void initPlayer(String LibDir) {
		Log.i(TAG, "------initPlayer---");
		// 使用事件机制，实现播放状态
		Looper looper;
		// Prefers the calling thread's looper, so callbacks run on that thread; otherwise falls
		// back to the main looper, and callbacks run on the UI thread.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		
		// Native init runs before the library directory and SDK version are set. SCREEN_HEIGHT
		// fills the width parameter, so native code receives width 1920 and height 1080.
		sky_media_player_init(getAndroidSDKVersion(), SCREEN_HEIGHT, SCREEN_WIDTH);
		Log.i(TAG, "set libdir:" + LibDir);
		sky_media_player_set_libdir(LibDir);
		sky_media_player_set_sdk_version(getAndroidSDKVersion());
	}
	
	/*开始播放资源文件*/
	public void start(){
		sky_media_player_play();
	}
	
	/*停止播放资源文件*/
	public void stop(){
		sky_media_player_stop();
	}
	
	/*暂停播放资源文件*/
	public void pause(){
		sky_media_player_pause();
	}
	
	/*reset播放资源文件*/
	public void reset(){
		sky_media_player_stop(); // 必须关闭
		sky_media_player_close();// 必须关闭
	}
	
	/*设置播放流-兼容*/
	public void setAudioStreamType(int streamtype){
	}
	
	/*判断播放状态*/
	public boolean isPlaying(){
		return sky_media_player_is_playing();
	}
	
	public void open(String url, int is_hwdecoder) { // url is resource
		sky_media_player_open(url, is_hwdecoder);
	}
	
	public void setSurfaceView(Surface mSurface) {
		sky_media_player_set_surface_view(mSurface);
	}

	public void close() {
		sky_media_player_close();
	}

	public void uninit() {
		sky_media_player_uninit();
	}

	/* 获取播放进度 */
	public int getCurrentPosition() {
		int nCurrentPosition = sky_media_player_get_pos();

		// A -1 reading is retried once; if the retry also gives -1, that value is returned
		// unchanged, so callers must handle -1.
		if (nCurrentPosition == -1) {
			nCurrentPosition = sky_media_player_get_pos();
		}

		return nCurrentPosition;
	}
	
	/* 设置当前播放位置 */
	public int seekTo(int Pos){
		return sky_media_player_seek_to(Pos);
	}
	
	/* 设置音量 */
	public void setAudioVolume(float a_nVolume){
		// The float is truncated toward zero, so 0.9f becomes 0 and 15.7f becomes 15.
		sky_media_player_set_audio_volume((int)a_nVolume);
	}

	/* 设置网络文件源 */
	public void setDataSource(String url) {
		// Always passes hardware-decoder flag 1; open() lets the caller pass a different flag.
		sky_media_player_open(url, 1);
	}

	/* 设置播放窗口 */
	public void setSurface(Surface mSurface) {
		// Kept only for getSurface; setSurfaceView and setDisplay skip this field, so afterwards
		// getSurface still returns the older surface.
		surface = mSurface;
		sky_media_player_set_surface_view(mSurface);
	}
	public Surface getSurface(){
		return surface;
	}
	
	/* 设置播放显示位置 */
	public void setDisplay(SurfaceHolder holder) {
		// The holder itself, not its Surface, is handed over; the native setter accepts any
		// Object.
		sky_media_player_set_surface_view(holder);
	}
	
	/* 设置音量 */
	public void setVolume(int mVolume) {
		sky_media_player_set_audio_volume(mVolume);
	}

	public void setVolume(float leftVolume, float rightVolume) {
		// Only the left value is used, truncated to int; rightVolume is ignored.
		sky_media_player_set_audio_volume((int)leftVolume);
	}
	/* 获得文件的宽度 */
	public int getVideoWidth() {
		// Each call fetches a new description from native code and casts it; a null result throws
		// NullPointerException on the field read.
		VideoDescription mVideoInfo = (VideoDescription)sky_media_player_get_description();
		return mVideoInfo.m_nWidth;
	}

	/* 获得文件的高度 */
	public int getVideoHeight() {
		VideoDescription mVideoInfo = (VideoDescription)sky_media_player_get_description();
		return mVideoInfo.m_nHeight;
	}

	/* 获得当前的缓冲百分比 */
	public int getCurrentSeekPercent() {
		return sky_media_player_get_buffer_percent();
	}

	/* 获得文件总时长 */
	public int getDuration() {
		return sky_media_player_get_duration();
	}

	public int getDownloadSpeed() {
		// Integer division by 128: a speed of 1000 gives 7, and any value below 128 gives 0.
		if (speed != 0) {
			return speed / 128;
		}
		return 0;
	}

	/* 获取Android的SDK版本号 */
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Build.VERSION.SDK holds the API level as a string; a non-numeric value leaves
			// version at 0 instead of throwing.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		Log.i(TAG, "getAndroidSDKVersion version=" + version);
		return version;
	}

	private static OnCompletionListener mOnCompletionListener;
	/**
	 * Static, so the last initPlayer call on any instance decides which looper receives every
	 * native message.
	 */
	private static EventHandler mEventHandler;

	public Boolean release() {
		// Clears only the prepared, completion, seek-complete and error listeners; the info and
		// buffering-update listeners stay set. Three of these fields are static, so this also
		// detaches them from other instances.
		mOnPreparedListener = null;
		mOnCompletionListener = null;
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;

		// Stops only while playing, then closes; the close result is autoboxed into the returned
		// Boolean.
		if (sky_media_player_is_playing()) {
			sky_media_player_stop();
		}

		return sky_media_player_close();
	}

	/**
	 * Queues a status code and two ints on the shared handler, so listeners run on its looper, not
	 * on the caller's thread; no handled case reads arg2. Throws NullPointerException if no
	 * instance has called initPlayer yet.
	 */
	public static void Uim_Player_Message(int msg_type, int arg1, int arg2) {
		Message m = mEventHandler.obtainMessage();
		m.what = msg_type;
		m.arg1 = arg1;
		m.arg2 = arg2;
		mEventHandler.sendMessage(m);
	}

	/**
	 * Inner class, so the per-instance info and buffering listeners it reads belong to the player
	 * whose initPlayer created it; static listeners are shared across instances.
	 */
	@SuppressWarnings("unused")
	private class EventHandler extends Handler {
		private SkyBJMediaPlayer mMediaPlayer;

		public EventHandler(SkyBJMediaPlayer mp, Looper looper) {
			super(looper);
			mMediaPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg) {

			Log.i(TAG, "SkyBJMediaPlayer handleMessage : " + msg.what);
			// Buffering start and ready-to-play are mapped to MEDIA_INFO_BUFFERING_START/END,
			// while other forwarded codes keep their native value; codes with no case are dropped.
			switch (msg.what) {
			case FN_PLAYER_INIT_SUCCESS: {
				Log.i(TAG, "FN_PLAYER_INIT_SUCCESS");
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mSkyMediaPlayer,
							FN_PLAYER_INIT_SUCCESS, msg.arg1);
				}
			}
				break;
			case FN_PLAYER_MESSAGE_OPEN_SUCCESS: {
				Log.i(TAG, "FN_PLAYER_MESSAGE_OPEN_SUCCESS");
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mSkyMediaPlayer,
							FN_PLAYER_MESSAGE_OPEN_SUCCESS, msg.arg1);
				}
			}
				break;
			case FN_PLAYER_MESSAGE_OPEN_FAILED: {
				if (mOnErrorListener != null) {
					// onError receives what=2 and the native detail as extra; its boolean result
					// is ignored.
					mOnErrorListener.onError(mSkyMediaPlayer, msg.what, msg.arg1);
				}

			}
				break;
			case FN_PLAYER_MESSAGE_BUFFERING_START: {
				Log.i(TAG,
						"FN_PLAYER_MESSAGE_BUFFERING_START");
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mSkyMediaPlayer,
							MEDIA_INFO_BUFFERING_START, msg.arg1);
				}

				Log.i(TAG,
						"FN_PLAYER_MESSAGE_BUFFERING_START");
			}
				break;
			case FN_PLAYER_MESSAGE_BUFFERING_PERCENT: {
				Log.i(TAG,
						"FN_PLAYER_MESSAGE_BUFFERING_PERCENT percent = "
								+ msg.arg1);
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(
							mSkyMediaPlayer, msg.arg1);
				}

				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mSkyMediaPlayer,
							FN_PLAYER_MESSAGE_BUFFERING_PERCENT, msg.arg1);
				}

			}
				break;
			case FN_PLAYER_MESSAGE_READY_TO_PLAY: {
				Log.i(TAG, "FN_PLAYER_MESSAGE_READY_TO_PLAY");
				// A prepared listener takes precedence; the info listener gets BUFFERING_END only
				// when none is set, and only that branch resets speed.
				if (mOnPreparedListener != null) {
					Log.i(TAG, "onPrepared");
					mOnPreparedListener.onPrepared(mSkyMediaPlayer);
				} else if (mOnInfoListener != null) {
					speed = 0; // 每次初始化都先清零
					mOnInfoListener.onInfo(mSkyMediaPlayer,
							MEDIA_INFO_BUFFERING_END, msg.arg1);
				}
			}
				break;
			case FN_PLAYER_MESSAGE_END_OF_FILE: {
				Log.i(TAG, "FN_PLAYER_MESSAGE_END_OF_FILE");
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mSkyMediaPlayer);
				}
			}
				break;
			case FN_PLAYER_MESSAGE_MEDIA_CURRENT_POS: {
				// Position updates are only logged; getCurrentPosition asks native code directly
				// instead.
				Log.i(TAG,
						"FN_PLAYER_MESSAGE_MEDIA_CURRENT_POS pos = "
								+ msg.arg1);
			}
				break;
			case FN_PLAYER_MESSAGE_NET_SPEED: {
				Log.i(TAG, "FN_PLAYER_MESSAGE_NET_SPEED"
						+ ":speed = " + msg.arg1);
				// Stored unscaled; getDownloadSpeed does the division.
				speed = msg.arg1;
			}
				break;
			default:
				break;
			}
		}
	}

	public interface OnPreparedListener {
		void onPrepared(SkyBJMediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(SkyBJMediaPlayer mp, int percent);
	}

	private static OnPreparedListener mOnPreparedListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;

	public interface OnSeekCompleteListener {
		void onSeekComplete(SkyBJMediaPlayer mp);
	}

	private OnSeekCompleteListener mOnSeekCompleteListener;

	/**
	 * Lies outside the 0 to 32 range of the native codes below and is forwarded to onInfo as -1.
	 */
	public static final int FN_PLAYER_INIT_SUCCESS = -1;	
	
	public static final int FN_PLAYER_MESSAGE_NONE = 0x0000;	
	public static final int FN_PLAYER_MESSAGE_OPEN_SUCCESS = 0x0001;	// open 成功
	public static final int FN_PLAYER_MESSAGE_OPEN_FAILED = 0x0002;	// open 失败
	public static final int FN_PLAYER_MESSAGE_PAUSE_RESULT = 0x0003;
	public static final int FN_PLAYER_MESSAGE_BUFFERING_START = 0x0004;
	public static final int FN_PLAYER_MESSAGE_BUFFERING_PERCENT = 0x0005;
	public static final int FN_PLAYER_MESSAGE_READY_TO_PLAY = 0x0006;
	public static final int FN_PLAYER_MESSAGE_SEEK_THUMBNAIL = 0x0007;
	public static final int FN_PLAYER_MESSAGE_END_OF_FILE = 0x0008;	// 文件结束
	public static final int FN_PLAYER_MESSAGE_MEDIA_CURRENT_POS = 0x0009;
	public static final int FN_PLAYER_MESSAGE_MEDIA_CACHED_POS = 0x000a;
	public static final int FN_PLAYER_MESSAGE_NOTIFICATION = 0x000b;
	public static final int FN_PLAYER_MESSAGE_DISPLAY_FRAME = 0x000c;
	public static final int FN_PLAYER_CONVERTER_PERCENT = 0x000d;  // 	转换文件进度
	public static final int FN_PLAYER_CONVERTER_RETRUE = 0x000e;
	public static final int FN_PLAYER_MESSAGE_HW_START_ERR = 0x000f;  // 	硬件解码错误
	public static final int FN_PLAYER_MESSAGE_CLOSE_SUCCESS = 0x0010;  // 	记录close file成功
	public static final int FN_PLAYER_MESSAGE_AUTHORIZED = 0x0011;	// 鉴权成功
	public static final int FN_PLAYER_MESSAGE_HW_PREVIEW_READY = 18;
	public static final int FN_PLAYER_MESSAGE_HW_PREVIEW_RELEASE = 19;
	public static final int FN_PLAYER_MESSAGE_NET_SPEED= 20;
	public static final int FN_PLAYER_MESSAGE_VIDEO_DISPLAY_READY = 21;
	public static final int FN_PLAYER_MESSAGE_MEDIA_BUFFERING_POS = 22;
	public static final int FN_PLAYER_MESSAGE_NETWORK_ERROR = 23;  // 网络错误
	public static final int FN_PLAYER_MESSAGE_NETWORK_JAM= 24;  // 网络错误次
	public static final int FN_PLAYER_MESSAGE_APP_RESTART = 25;  // 重启app
	public static final int FN_PLAYER_MESSAGE_HW_ERROR = 26;  // 硬解码失败
	public static final int FN_PLAYER_MESSAGE_SOURCE_ERROR = 27;  // 回源错误
	public static final int FN_PLAYER_MESSAGE_TRY_ITEM = 28;  // 重试url数据出错
	public static final int FN_PLAYER_MESSAGE_MEDIA_STARTED = 29;  // media 播放
	public static final int FN_PLAYER_MESSAGE_VIDEO_SIZE = 30;  // media 视频尺寸初始化成功
	public static final int FN_PLAYER_MESSAGE_PLAY_NEXT_FILE = 31;  // 播放下一个资源文件
	public static final int FN_PLAYER_MESSAGE_END = 32;

	/**
	 * Unspecified media player info.
	 */
	public static final int MEDIA_INFO_UNKNOWN = 1;

	/**
	 * The video is too complex for the decoder: it can't decode frames fast
	 * enough. Possibly only the audio plays fine at this stage.
	 */
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

	/**
	 * MediaPlayer is temporarily pausing playback internally in order to buffer
	 * more data.
	 */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	/**
	 * Sent to onInfo on ready-to-play when no prepared listener is set, paired with 701 on
	 * buffering start.
	 */
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	/**
	 * Per instance, unlike the static listeners; the handler reads it for most forwarded events.
	 */
	private OnInfoListener mOnInfoListener;

	
	public interface OnCompletionListener {
		void onCompletion(SkyBJMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(SkyBJMediaPlayer mp, int what, int extra);

	}

	private static OnErrorListener mOnErrorListener;

	public interface OnInfoListener {
		boolean onInfo(SkyBJMediaPlayer mp, int what, int extra);
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	/**
	 * Writes a static field, so this replaces the completion listener for every instance; the
	 * error and prepared setters behave the same way.
	 */
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	/**
	 * Native methods bound from the sky_player library; the wrappers above reach only some of
	 * them, and the rest are public for direct calls.
	 */
	public native int sky_media_player_set_audio_volume(int a_nVolume);

	public native int sky_media_player_get_audio_volume();

	/**
	 * The parameters are named width then height; initPlayer passes 1920 then 1080.
	 */
	public native boolean sky_media_player_init(int sys_version, int width, int height);

	public native boolean sky_media_player_uninit();

	public native boolean sky_media_player_set_play_rate(int a_nRate);

	public native boolean sky_media_player_open(String a_pcFilePath, int hw_dec);

	public native boolean sky_media_player_close();

	public native boolean sky_media_player_start();

	public native boolean sky_media_player_stop();

	public native boolean sky_media_player_pause();

	public native boolean sky_media_player_play();

	public native int sky_media_player_seek_to(int msec);

	public native int sky_media_player_get_pos();

	public native int sky_media_player_get_duration();

	public native boolean sky_media_player_is_playing();

	public native void sky_media_player_set_seek_position(long Pos);

	public native int sky_media_player_get_buffer_percent();

	public native int sky_media_player_get_net_speed();

	/**
	 * Returns Object; getVideoWidth and getVideoHeight cast it to VideoDescription.
	 */
	public native Object sky_media_player_get_description();

	public native void sky_media_player_seek_preview_init(int width, int height);

	public native void sky_media_player_seek_preview_uninit();

	public native Object sky_media_player_seek_preview();
	
	public native void sky_media_thumbnail_init(int width, int height);

	public native void sky_media_thumbnail_uninit();
	
	public native void sky_media_player_thumbnail_stop();
	
	public native Object sky_media_player_get_thumbnail_from_video(String url,  int width, int height, int position, int timeout);
	
	public native Object sky_media_player_get_audio_info(String url);
	
	public native void sky_media_player_set_sdk_version(int version);
	
	/**
	 * Takes Object, so setSurface and setSurfaceView can pass a Surface and setDisplay a
	 * SurfaceHolder.
	 */
	public native void sky_media_player_set_surface_view(Object surface_view);
	
	public native boolean sky_media_player_set_user_agent(String a_pcUserAgent, int a_nLen);
	
	public native boolean sky_media_player_set_http_cookie(String a_pcHttpCookie, int a_nCookieLen);
	
	public native boolean sky_media_player_set_next_url(String a_pcUrl);
	
	public native boolean sky_media_player_play_next_url(String a_pcUrl);
	
	public native void sky_media_player_set_tail_length(int a_nlength);
	
	public native void sky_media_player_set_header_length(int a_nlength);

	public native boolean sky_media_player_set_libdir(String libdir);
}
