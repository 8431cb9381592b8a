package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Cocos2d-x game surface: a focusable view in place of the renderer.
 */
public class Cocos2dxGLSurfaceView extends View {
	private static Cocos2dxGLSurfaceView instance;

	/**
	 * A plain View here, unlike Cocos2d-x, whose surface extends GLSurfaceView.
	 */
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}
}
