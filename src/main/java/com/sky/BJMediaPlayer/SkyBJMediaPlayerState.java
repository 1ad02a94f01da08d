package com.sky.BJMediaPlayer;

public class  SkyBJMediaPlayerState{
	/* 播放器状态 */
	public enum MEDIAPLAYER_STATE {
		IDLE(0),			//空闲状态
		PREPARING(1),		//准备:解码和buffer网络
		PREPARED(2), 		//准备就绪:解码和buffer网络完毕
		COMPLETED(3),		//播放完毕
		PLAYING(4), 		//播放状态
		PAUSED(5),			//暂停状态
		STOPPED(6), 		//停止状态
		BUFFERING_PROCESS(7),//buffering进程中
		ERROR(8),			//错误状态
		;
		
		private int iValue;

		private MEDIAPLAYER_STATE(int value) {
			this.iValue = value;
		}

		public int getPlayerState() {
			return iValue;
		}
	}

}
