// Stand-in for NexPlayer SDK (com.nexstreaming.nexplayerengine.GLRenderer): only its listener type is used.
package com.nexstreaming.nexplayerengine;

public class GLRenderer {
	public interface IListener {
		void onGLChangeSurfaceSize(int width, int height);
	}
}
