package com.sky.BJMediaPlayer;

/**
 * Instances come back from the native description call and are read through a cast. Load_Jni lists
 * this class path, so moving or renaming it needs that list updated.
 */
public class VideoDescription {
	public int m_nWidth; /* 视频图像的宽 */
	public int m_nHeight; /* 视频图像的高 */
	public int m_nFramerate; /* 视频帧率 */

	public int m_nuiKbps; /* 比特率 */
	public int m_IsAudioVideo; /* 是否分离音频视频 */
	public String m_strAudioSampleFmt; /* 音频编码格式 */
	public String m_strVideoSurfaceFmt; /* Video surface encoder format */
	public String m_strMediaMuxerFmt; /* Media Muxer format */
	public int m_nAudioSampleRate; /* 音频采样率 */
	public int m_nAudioChannel; /* 音频通道数 */
	public int m_nMediaDuration; /* 文件长度 */
	public String m_strSongName; /* 节目名称 */
	public String m_strSingerName; /* 主唱名字 */
	public String m_strSpecialName; /* 专辑名字 */
}
