/*
 * Stand-in for the native render library BlueDoveMediaRender, which cannot be had here: a Robolectric
 * shadow that serves BelroTor's native methods. It keeps the library's managers and counts the frames
 * drawn into each Unity texture; it draws nothing with GL.
 */
package shadows;

import android.content.res.AssetManager;
import android.opengl.GLES20;

import com.BelroTor.BelroTor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(BelroTor.class)
public class ShadowBelroTor {

	/** What the library keeps for one manager. */
	public static class Manager {
		public int unityTextureID = -1;
		public int width;
		public int height;
		public boolean rockchip;
		public int framesDrawn;
		public int drawnIntoTextureID = -1;
	}

	// The library is loaded once a process, so its managers are shared by every BelroTor.
	private static final Map<Integer, Manager> managers = new HashMap<>();
	private static int lastManagerID = 0;
	private static int currentManagerID = 0;

	/** The manager that the last SetManagerID or InitApplication selected, or null once it is dropped. */
	public static Manager current() {
		return managers.get(currentManagerID);
	}

	@Implementation
	protected int InitApplication(AssetManager mrg) {
		currentManagerID = ++lastManagerID;
		managers.put(currentManagerID, new Manager());
		return currentManagerID;
	}

	@Implementation
	protected void QuitApplication() {
		managers.remove(currentManagerID);
	}

	@Implementation
	protected void SetWindowSize(int nWidth, int nHeight, int iUnityTextureID, boolean bRockchip) {
		Manager manager = current();
		manager.width = nWidth;
		manager.height = nHeight;
		manager.unityTextureID = iUnityTextureID;
		manager.rockchip = bRockchip;
	}

	@Implementation
	protected void RenderScene(float[] fMat, int iTextureID, int iUnityTextureID) {
		Manager manager = current();
		manager.framesDrawn++;
		manager.drawnIntoTextureID = iUnityTextureID;
	}

	@Implementation
	protected void SetManagerID(int iValue) {
		currentManagerID = iValue;
	}

	@Implementation
	protected int InitExtTexture() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		return textures[0];
	}

	@Implementation
	protected void SetUnityTextureID(int texturePtr) {
		current().unityTextureID = texturePtr;
	}
}
