// Stand-in for NexPlayer SDK (com.nexstreaming.nexplayerengine.NexVideoRenderer): the engine's video view.
// The engine is not part of this build: the view draws nothing and reports no video size (0x0).
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

public class NexVideoRenderer extends View {
	public interface IListener {
		void onSizeChanged();

		void onFirstVideoRenderCreate();

		void onDisplayedRectChanged();

		void onVideoSizeChanged();
	}

	public NexVideoRenderer(Context context) {
		super(context);
	}

	public void init(NexPlayer player) {
	}

	public void setListener(IListener listener) {
	}

	public void setScreenPixelFormat(int format) {
	}

	public void setSurfaceSecure(boolean secure) {
	}

	public void getVideoSize(Point size) {
		size.set(0, 0);
	}

	public void setOutputPos(int left, int top, int width, int height) {
	}

	public void clearCanvas() {
	}
}
