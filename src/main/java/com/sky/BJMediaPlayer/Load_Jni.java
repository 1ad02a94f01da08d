/*
 * Supplies a fixed list of two slash-separated class names, SkyBJMediaPlayer and VideoDescription,
 * returning the shared array itself and its length.
 */
package com.sky.BJMediaPlayer;

public class Load_Jni {
		private static String classname[]= {
			"com/sky/BJMediaPlayer/SkyBJMediaPlayer",
			"com/sky/BJMediaPlayer/VideoDescription"};
		
		public static int get_class_num()						
		{																			
			return classname.length;													
		}																			

		public static String[] get_class ()													
		{																																																
			return classname;    
		}																																				

};
