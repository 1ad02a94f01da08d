/*
 * Plays a media file or stream through SkyBJMediaPlayer and copies its video frames into a Unity
 * texture by way of the native BlueDoveMediaRender library. SetUnityActivity must come first: it
 * creates the native manager and sets the library directory that Load passes to the player. Load
 * builds the player and routes its decoded frames through a Surface and SurfaceTexture bound to an
 * external texture. Player callbacks and the Play, Pause and Stop calls move m_iCurrentState,
 * which every control method checks. Each frame, UpdateVideoTexture renders the newest frame into
 * the Unity texture, selecting this instance's manager with SetManagerID before each native call.
 */
package com.BelroTor;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.sky.BJMediaPlayer.SkyBJMediaPlayer;
import com.sky.BJMediaPlayer.SkyBJMediaPlayer.OnBufferingUpdateListener;
import com.sky.BJMediaPlayer.SkyBJMediaPlayer.OnCompletionListener;
import com.sky.BJMediaPlayer.SkyBJMediaPlayer.OnErrorListener;
import com.sky.BJMediaPlayer.SkyBJMediaPlayer.OnInfoListener;
import com.sky.BJMediaPlayer.SkyBJMediaPlayer.OnPreparedListener;
import com.sky.BJMediaPlayer.SkyBJMediaPlayer.OnSeekCompleteListener;
import com.sky.BJMediaPlayer.SkyBJMediaPlayerState.MEDIAPLAYER_STATE;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BelroTor implements OnPreparedListener, OnBufferingUpdateListener,
		OnCompletionListener, OnErrorListener, OnInfoListener, OnSeekCompleteListener, 
		SurfaceTexture.OnFrameAvailableListener {
	private String TAG = "BelroTor";
	private Activity m_UnityActivity = null;
 	private SkyBJMediaPlayer m_MediaPlayer = null;
    /**
     * Unity's target texture id, with -1 meaning none has been given; it is passed to RenderScene
     * and SetWindowSize.
     */
    private int m_iUnityTextureID = -1;   
    /**
     * External texture created by InitExtTexture that backs m_SurfaceTexture; -1 means none
     * exists, and both Destroy and UnLoad delete it and reset it to -1.
     */
    private int m_iSurfaceTextureID = -1;
    
    private SurfaceTexture m_SurfaceTexture = null;    
    private Surface m_Surface = null;
    
    /**
     * Last buffering percent from onBufferingUpdate, set back to 0 by onPrepared and
     * onSeekComplete; GetCurrentSeekPercent and GetBufferingPercent both return it.
     */
    private int m_iCurrentSeekPercent = 0;
    /**
     * Cached playback position that GetSeekPosition returns when the player cannot be queried; it
     * starts at 0.
     */
    private int m_iCurrentSeekPosition = 0;
    
    /**
     * Id returned by InitApplication; methods pass it to SetManagerID before native calls so the
     * native side works on this instance's manager.
     */
    private int m_iNativeMgrID;    
    private String m_strFileName;    
    private int m_iErrorCode;
    private int m_iErrorCodeExtra;    
    
    private boolean m_bRockchip = true;
    private boolean m_bLooping = false;
    private boolean m_bSplitOBB = false;
    private String  m_strOBBName;
    /**
     * Set by onFrameAvailable once a decoded frame arrives and cleared only by Load, so it stays
     * true after the first frame of a file.
     */
    public boolean m_bUpdate = false;
    public String libDir = null;
    
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    /**
     * This wrapper's own record of the player state, changed by the control methods and callbacks
     * and read by GetStatus and the guards.
     */
    MEDIAPLAYER_STATE m_iCurrentState = MEDIAPLAYER_STATE.IDLE;
    
    static
    {
    	// Runs once, when the class is initialized, so the native methods below resolve before any
    	// instance can call them.
    	System.loadLibrary("BlueDoveMediaRender");
    }
    /**
     * Returns the manager id stored in m_iNativeMgrID; the other natives act on whichever manager
     * SetManagerID last selected.
     */
    public native int InitApplication(AssetManager mrg);
    public native void QuitApplication();
    public native void InitView();
    public native void ReleaseView();
    public native void SetWindowSize(int nWidth, int nHeight, int iUnityTextureID,boolean bRockchip);
    public native void RenderScene(float[] fMat, int iTextureID, int iUnityTextureID);
    public native void SetManagerID(int iValue);
    public native int GetManagerID();
    public native int InitExtTexture();
    public native void SetUnityTextureID(int texturePtr);    
    
    /**
     * Deletes the external texture and shuts down this instance's native manager; GLES calls need
     * a current GL context on the calling thread.
     */
    public void Destroy()
    {
    	if(m_iSurfaceTextureID != -1)
        {
            int[] textures = new int[1];
            textures[0] = m_iSurfaceTextureID;    
        	GLES20.glDeleteTextures(1,textures,0);        	
        	m_iSurfaceTextureID = -1;
        }
    	
    	SetManagerID(m_iNativeMgrID);
    	QuitApplication();    	
    }
    /**
     * Stops and releases the player, then its Surface, SurfaceTexture and texture; it does nothing
     * when no player exists.
     */
    public void UnLoad()
    {
    	Log.i(TAG,"func unload");
    	if(m_MediaPlayer != null)
    	{
    		Log.i(TAG,"func unload m_iCurrentState=" + m_iCurrentState);
		    	try 
				{		    		
					// The player is stopped and released before its Surface and SurfaceTexture, so
					// the decoder stops writing into them before they go away. It is released even
					// when stop threw.
					try
					{
						m_MediaPlayer.stop();
						Log.i(TAG,"func unload--stop");
					}
					finally
					{
						m_MediaPlayer.release();
						Log.i(TAG,"func unload--release");
					}
				} 
				catch (SecurityException e) {
					e.printStackTrace();
				} 
				catch (IllegalStateException e) {
	                  e.printStackTrace();
	                  Log.i(TAG, "IllegalStateException:" + e.toString());
	                }
				// Cleared even when stop or release threw, so later calls see no player.
				m_MediaPlayer = null;
				Log.i(TAG,"func unload--m_Surface=" + m_Surface);
				if(m_Surface != null)
				{
					m_Surface.release();
					m_Surface = null;
				}		
				Log.i(TAG,"func unload--m_SurfaceTexture=" + m_SurfaceTexture);
				if(m_SurfaceTexture != null)
				{
					m_SurfaceTexture.release();
					m_SurfaceTexture = null;
				}			
				Log.i(TAG,"func unload--m_iSurfaceTextureID=" + m_iSurfaceTextureID);
				// Deleting the texture here makes the next Load create a fresh one through
				// InitExtTexture.
				if(m_iSurfaceTextureID != -1)
			    {
					int[] textures = new int[1];
	                textures[0] = m_iSurfaceTextureID;    
	        	    GLES20.glDeleteTextures(1,textures,0);
	        	    Log.i(TAG,"func unload--+++++++=");
	        	    m_iSurfaceTextureID = -1;
			    }
    	}	
    } 		
    
    
    public boolean Load(String strFileName, int iSeekPosition)
    	    throws SecurityException, IllegalStateException, IOException
    {   	
    	    Log.i(TAG, "func Load--strFileName:" + strFileName);
    	    // Releases any earlier player and its surfaces before the new player replaces the
    	    // references to them.
    	    UnLoad();
    	    m_iCurrentState = MEDIAPLAYER_STATE.IDLE;	
		   	m_MediaPlayer = new SkyBJMediaPlayer();		   		
		   	m_MediaPlayer.initPlayer(libDir);
		   	m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);		   	
		   	m_strFileName = strFileName;
		   	m_bUpdate = false;
		   	if(strFileName.contains("file://"))
		   	{
		   		File tmp = new File(strFileName.replace("file://", ""));
			    if(tmp.exists())
			    {
			    	String filePath = tmp.getAbsolutePath();
			    	Log.i(TAG,"filePath:" + filePath);
	    			m_MediaPlayer.setDataSource(filePath);		    			
			    }
			    else
			    {
			    	return false;
			    }
		   	}
		   	else if(strFileName.contains("://"))
		   	{
		   		Log.i(TAG, "func Load play contains //");
		   		Map<String, String> headers = new HashMap<String,String>(); 
		   		headers.put("rtsp_transport", "tcp");
		   		headers.put("max_analyze_duration", "500");
		   		m_MediaPlayer.setDataSource(strFileName);
		   	}
		   	else
		   	{
		   		m_MediaPlayer.setDataSource(strFileName);
		   	}
		   	// A texture is created only when none exists; after an UnLoad that found a player, the
		   	// id is -1, so a new one is made.
		   	if(m_iSurfaceTextureID == -1)
		   	{
		   		m_iSurfaceTextureID = InitExtTexture();
		   	}
		   	
		   	Log.i(TAG, "func Load--m_iSurfaceTextureID:" + m_iSurfaceTextureID);
			// The SurfaceTexture receives the decoder's frames on the external texture and signals
			// each one through onFrameAvailable.
			m_SurfaceTexture = new SurfaceTexture(m_iSurfaceTextureID); 	
			m_SurfaceTexture.setOnFrameAvailableListener(this);
		   	m_Surface = new Surface(m_SurfaceTexture);	
		   	m_MediaPlayer.setOnPreparedListener(this); 		   	
		   	m_MediaPlayer.setOnCompletionListener(this);
		   	m_MediaPlayer.setOnErrorListener(this); 
		   	m_MediaPlayer.setOnInfoListener(this);
		   	m_MediaPlayer.setOnBufferingUpdateListener(this); 
		   	Log.i(TAG,"m_Surface=" + m_Surface);
		    // Routes decoded video into m_Surface, which ties the player's output to
		    // m_iSurfaceTextureID.
		    m_MediaPlayer.setSurface(m_Surface);
            Log.i(TAG, "func Load finish");
    	return true;
    } 
    
    /**
     * Synchronized because SurfaceTexture may call this on a thread other than the one running
     * UpdateVideoTexture; it only raises the flag.
     */
    public  synchronized void onFrameAvailable(SurfaceTexture surface) 
    {    	
        m_bUpdate = true;  

    }    
    /**
     * Meant to be called per frame on the GL thread. It returns early until a frame has arrived, a
     * player exists and the state is PLAYING, then latches the newest frame and has the native
     * code draw it into the Unity texture.
     */
    public void UpdateVideoTexture()
    {
    	Log.i(TAG, "func UpdateVideoTexture");
    	if(!m_bUpdate)
    	{
    		return;
    	}
    	if(m_MediaPlayer == null)
    	{
    		return;
    	}
    	if(m_iCurrentState != MEDIAPLAYER_STATE.PLAYING)
    	{    		
    		return;
    	}
	    SetManagerID(m_iNativeMgrID);	    
	    m_SurfaceTexture.updateTexImage(); 
	    // Receives the 4x4 texture transform as 16 floats, which RenderScene uses to map the
	    // external texture's coordinates.
	    float[] mMat = new float[16];
	    m_SurfaceTexture.getTransformMatrix(mMat);		    		     
	    Log.i(TAG, "RenderScene:m_iSurfaceTextureID=" + m_iSurfaceTextureID + " m_iUnityTextureID=" + m_iUnityTextureID);
	    RenderScene(mMat,m_iSurfaceTextureID,m_iUnityTextureID);
    }    
    public void SetRockchip(boolean bValue)
    {
	    m_bRockchip = bValue;
    }
    public void SetLooping(boolean bLoop)
    {
    	m_bLooping = bLoop;
    }
    
    
    
    
    /**
     * Sets the device music stream volume rather than a per-player level, and only while a player
     * is loaded.
     */
    public void SetVolume(float fVolume)
    {
        Log.i(TAG, "func SetVolume--fVolume=" + fVolume);
        if (m_MediaPlayer != null)
        {
            setAudioVolume(fVolume);
        }
    }
    
	public AudioManager mAudioManager = null; 
    
    /**
     * Fetches the AudioManager lazily from the activity, so SetUnityActivity must come first. It
     * returns the raw stream index, not a fraction; for example, index 7 of a maximum of 15 gives
     * 7.0.
     */
    public float getCurrentAudioVolume(){		  
		 Log.i(TAG, "func getCurrentAudioVolume");
		 if(mAudioManager == null){
			 mAudioManager =(AudioManager) m_UnityActivity.getSystemService(Context.AUDIO_SERVICE); 
		 } 
		 Log.i(TAG, "mAudioManager = "+mAudioManager);
		 int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
		 Log.i(TAG, "maxVolume = "+maxVolume);
		 int mCurrentStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		 Log.i(TAG, "mCurrentStreamVolume = "+mCurrentStreamVolume);
		 return mCurrentStreamVolume;
	}
	/**
	 * Truncates and caps the value: 7.9 becomes 7, and 20 with a maximum of 15 becomes 15.
	 * FLAG_SHOW_UI makes the system volume panel appear.
	 */
	public void setAudioVolume(float fVolume){	
		 Log.i(TAG, "func setAudioVolume");
		 int volume = (int) fVolume;
		 Log.i(TAG, "volume = "+volume);

		 if(mAudioManager == null){
			 mAudioManager =(AudioManager) m_UnityActivity.getSystemService(Context.AUDIO_SERVICE); 
		 } 
		 Log.i(TAG, "mAudioManager = "+mAudioManager);
		 int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
		 Log.i(TAG, "maxVolume = "+maxVolume);
		 if(volume>=maxVolume)
		 {
			 volume=maxVolume; 
		 }
		 mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC ,volume, AudioManager.FLAG_SHOW_UI); 
	}
    /**
     * Seeks only in PREPARED or PLAYING; in any other state the call is silently ignored.
     */
    public void SetSeekPosition(int iSeek)
    {
    	Log.i(TAG, "func SetSeekPosition--m_iCurrentState=" + m_iCurrentState + " iSeek=" + iSeek);
    	if(m_MediaPlayer == null)
    	{
    		return;
    	}

    	if(m_iCurrentState == MEDIAPLAYER_STATE.PREPARED || m_iCurrentState == MEDIAPLAYER_STATE.PLAYING)
    	{
			int ret = m_MediaPlayer.seekTo(iSeek);
			Log.i(TAG,"seek result:"+ret);
    	}
    }
    /**
     * Refreshes the cache only in PREPARED or PLAYING; otherwise, or if the query throws, it
     * returns the last cached value.
     */
    public int GetSeekPosition()
    {
    	Log.i(TAG, "func GetSeekPosition--m_iCurrentState=" + m_iCurrentState );
    	if(m_MediaPlayer != null && (m_iCurrentState == MEDIAPLAYER_STATE.PREPARED || m_iCurrentState == MEDIAPLAYER_STATE.PLAYING))
    	{
    		try 
		    {
			    m_iCurrentSeekPosition = m_MediaPlayer.getCurrentPosition();
		    } 
		    catch (SecurityException e)
		    {
			        e.printStackTrace();
		    }
		    catch (IllegalStateException e) 
		    {
			    e.printStackTrace();
		    }
    	}
    	Log.i(TAG, "func GetSeekPosition--m_iCurrentSeekPosition=" + m_iCurrentSeekPosition );
		return m_iCurrentSeekPosition;
    }  
    public int GetCurrentSeekPercent()
    {
        return m_iCurrentSeekPercent;
    }   
    

    public void Play(int iSeek)
    {
    	Log.i(TAG, "func Play--m_iCurrentState=" + m_iCurrentState);    	
    	if(m_MediaPlayer == null)
    	{
    		return;
    	}

    	// start is only issued from PREPARED, PAUSED or COMPLETED, after a seek to a positive
    	// iSeek; any other state leaves the player untouched.
    	if(m_iCurrentState == MEDIAPLAYER_STATE.PREPARED || m_iCurrentState ==MEDIAPLAYER_STATE.PAUSED || 
    			m_iCurrentState ==MEDIAPLAYER_STATE.COMPLETED)
    	{
    		    if(iSeek > 0)
    		    {
    		    	m_MediaPlayer.seekTo(iSeek);
    		    }
    		    m_MediaPlayer.start();
    		    // The state becomes PLAYING straight away, without waiting for any callback.
    		    m_iCurrentState = MEDIAPLAYER_STATE.PLAYING;
    	}
    	
    }
	/**
	 * Same state rule as Play(int) but with no seek; onPrepared calls it so playback starts as
	 * soon as the source is ready.
	 */
	public void Play()
    {
    	Log.i(TAG, "func Play--m_iCurrentState=" + m_iCurrentState);    	
    	if(m_MediaPlayer == null)
    	{
    		return;
    	}

    	if(m_iCurrentState == MEDIAPLAYER_STATE.PREPARED || m_iCurrentState ==MEDIAPLAYER_STATE.PAUSED || 
    			m_iCurrentState ==MEDIAPLAYER_STATE.COMPLETED)
    	{
    		    m_MediaPlayer.start();
    		    m_iCurrentState = MEDIAPLAYER_STATE.PLAYING;
    	}
    	
    }
    
    /**
     * Calls reset only while PLAYING, yet always sets IDLE, so Play does nothing afterwards until
     * a callback moves the state on.
     */
    public void Reset()
    {
    	Log.i(TAG, "func Reset--");
    	if(m_MediaPlayer != null && m_iCurrentState == MEDIAPLAYER_STATE.PLAYING)
    	{
    		    m_MediaPlayer.reset();
    	}
    	m_iCurrentState = MEDIAPLAYER_STATE.IDLE;
    }
    
    /**
     * Stops the player only from PLAYING; from PAUSED the player is left as it is, but the state
     * still becomes IDLE.
     */
    public void Stop()
    {
    	Log.i(TAG, "func Stop--");
    	if(m_MediaPlayer != null && m_iCurrentState == MEDIAPLAYER_STATE.PLAYING)
    	{
    		    m_MediaPlayer.stop();
    	}
    	m_iCurrentState = MEDIAPLAYER_STATE.IDLE;
    }
    
    /**
     * Resumes only from PAUSED, unlike Play, which also accepts PREPARED and COMPLETED.
     */
    public void RePlay()
    {
    	Log.i(TAG, "func RePlay--m_iCurrentState=" + m_iCurrentState);
    	if(m_MediaPlayer != null && m_iCurrentState == MEDIAPLAYER_STATE.PAUSED)
    	{
    		    m_MediaPlayer.start();
    		    m_iCurrentState = MEDIAPLAYER_STATE.PLAYING;
    	}
    	Log.i(TAG, "func RePlay finish--m_iCurrentState=" + m_iCurrentState);
    }
    
    public void Pause()
	{
		Log.i(TAG, "func Pause--m_iCurrentState=" + m_iCurrentState);
    	if(m_MediaPlayer != null && m_iCurrentState == MEDIAPLAYER_STATE.PLAYING)
    	{
    		    m_MediaPlayer.pause();
    		    m_iCurrentState = MEDIAPLAYER_STATE.PAUSED;
    	}
    	Log.i(TAG, "func Pause finish--m_iCurrentState=" + m_iCurrentState);
	}  

    /**
     * Returns 0 when no player exists; the player is queried once for the log and once for the
     * result.
     */
    public int GetVideoWidth()
    {
        Log.i(TAG, "GetVideoWidth:" + (m_MediaPlayer != null ? m_MediaPlayer.getVideoWidth() : 0));       
        if(m_MediaPlayer != null)
        {
        	return m_MediaPlayer.getVideoWidth();
        }
        else
        {
        	return 0;
        }      
    }    
    public int GetVideoHeight()
    {
    	Log.i(TAG, "GetVideoHeight:" + (m_MediaPlayer != null ? m_MediaPlayer.getVideoHeight() : 0));  
    	if(m_MediaPlayer != null)
        {
        	return m_MediaPlayer.getVideoHeight();
        }
        else
        {
        	return 0;
        }   
    	
    }
    
    /**
     * Reports whether a frame has arrived since the last Load.
     */
    public boolean IsUpdateFrame()
    {
    	if(m_bUpdate)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * The log shows the previous id, because it runs before the assignment.
     */
    public void SetUnityTexture(int iTextureID)
    {
    	Log.i(TAG, "func SetUnityTexture--m_iUnityTextureID=" + m_iUnityTextureID);
    	m_iUnityTextureID = iTextureID;	
    	SetManagerID(m_iNativeMgrID);
    	// An int argument binds to the native SetUnityTextureID(int) rather than the Object
    	// overload, because an exact primitive match beats boxing.
    	SetUnityTextureID(m_iUnityTextureID);
    	
    }
    
    public void SetUnityTextureID(Object texturePtr){

    }
    
    public void SetSplitOBB(boolean bValue,String strOBBName)
    {
    	m_bSplitOBB = bValue;
    	m_strOBBName = strOBBName;
    }
    
    /**
     * Returns -1 when no player is loaded; otherwise it returns the player's reported value.
     */
    public int  GetDuration()
    {
    	if(m_MediaPlayer != null)
    	{
    		int duration = m_MediaPlayer.getDuration();    	
    		Log.i(TAG, "func GetDuration--duration=" + duration);
    		return duration;
    	}
    	
    	return -1;
    	
    }
    
    public int GetBufferingPercent()
    {
    	return m_iCurrentSeekPercent;
    }
    
    /**
     * Must run before Load and the volume methods. With pkgName "my.app", libDir becomes
     * "/data/data/my.app/lib/", and a new native manager is created from the activity's assets.
     */
    public void SetUnityActivity(Activity unityActivity,String pkgName)
    {
    	Log.i(TAG, "func SetUnityActivity--unityActivity:" + unityActivity);
    	m_UnityActivity = unityActivity;
    	libDir = "/data/data/" + pkgName + "/lib/";
    	Log.i(TAG, "func SetUnityActivity--libDir=" + libDir);
    	m_iNativeMgrID = InitApplication(m_UnityActivity.getAssets());
    	Log.i(TAG, "m_iNativeMgrID=" + m_iNativeMgrID);
    }
    
    /**
     * Maps the enum state to the int code that SkyBJMediaPlayerState defines.
     */
    public  int GetStatus()
    {
    	int state = m_iCurrentState.getPlayerState();
    	Log.i(TAG,"Current state:" + state);
    	return state;
    }
    
    /**
     * Sends the current video size, or 0x0 when no player exists, together with the Unity texture
     * and m_bRockchip to the native renderer.
     */
    public void SetWindowSize()
    {     
        Log.i(TAG, "SetWindowSize-m_iUnityTextureID=" + m_iUnityTextureID);
    	SetManagerID(m_iNativeMgrID);
        SetWindowSize(GetVideoWidth(),GetVideoHeight(),m_iUnityTextureID,m_bRockchip);
        
    }
    
    
    /**
     * Returns 0 until an error callback arrives; later errors overwrite it.
     */
    public int GetError()
    {
    	return m_iErrorCode;
    }
    
    public int GetErrorExtra()
    {
    	return m_iErrorCodeExtra;
    }
    
    /**
     * Ignores callbacks from any player other than the current one. For the current player it
     * records the codes, enters ERROR and reports the error as handled.
     */
    @Override
	public boolean onError(SkyBJMediaPlayer mediaPlayer, int what, int extra) {
		if(mediaPlayer == m_MediaPlayer)
		{
			m_iErrorCode = what;
			m_iErrorCodeExtra = extra; 
			Log.e(TAG, "BJMediaPlayer Error:" + m_iErrorCode+ " extra:" + m_iErrorCodeExtra);
			m_iCurrentState = MEDIAPLAYER_STATE.ERROR;
			return true;
		}
		return false;
	}

	@Override
	public void onCompletion(SkyBJMediaPlayer mediaPlayer) {
		Log.i(TAG, "func onCompletion");
		
		if(mediaPlayer == m_MediaPlayer)
		{			
			if(m_bLooping)
			{
				// Looping starts the same player again from the beginning, so the state stays PLAYING.
				m_MediaPlayer.seekTo(0);
				m_MediaPlayer.start();
				return;
			}
			// COMPLETED is one of the states from which Play can start playback again.
			m_iCurrentState = MEDIAPLAYER_STATE.COMPLETED;
					
		}
		
	}

	@Override
	public void onBufferingUpdate(SkyBJMediaPlayer mediaPlayer, int percent) {
		Log.i(TAG, "func onBufferingUpdate percent:" + percent);
		// Only a player still opening shows BUFFERING_PROCESS; a later update leaves the state as it is.
		if(mediaPlayer == m_MediaPlayer && m_iCurrentState == MEDIAPLAYER_STATE.IDLE)
		{
			m_iCurrentState = MEDIAPLAYER_STATE.BUFFERING_PROCESS;
		}
		// The percent is stored whatever the state, and for any player that calls back.
		m_iCurrentSeekPercent = percent;
	}

	/**
	 * Acts only for the current player: it enters PREPARED, clears the percent, then calls Play,
	 * which moves the state to PLAYING.
	 */
	@Override
	public void onPrepared(SkyBJMediaPlayer mediaPlayer) {
		Log.i(TAG, "func onPrepared");
        if(mediaPlayer == m_MediaPlayer)
        {
		    m_iCurrentState = MEDIAPLAYER_STATE.PREPARED;
		    SetManagerID(m_iNativeMgrID);
		    m_iCurrentSeekPercent = 0;
		    Play();
        }
	}

	/**
	 * Logs the event and reports it as not handled.
	 */
	@Override
	public boolean onInfo(SkyBJMediaPlayer mediaPlayer, int what, int extra) {
		Log.i(TAG,"onInfo:what=" + what + " extra=" + extra);
		return false;
	}

	/**
	 * Clears the percent after a seek, so GetCurrentSeekPercent returns 0 until the next buffering
	 * update.
	 */
	@Override
	public void onSeekComplete(SkyBJMediaPlayer mp) {
		Log.i(TAG, "SeekComplete");
		m_iCurrentSeekPercent = 0;
	}

}
