/*
 * Hosts the game renderer on an OpenGL surface and turns screen touches into coordinates on a
 * 480x800 game area. The touches are queued on the Pointer kept in the shared service locator.
 * Rendering runs on the GL thread, while touches arrive on the UI thread.
 */
package com.lorlezo.ddddd;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import game.assets.ServiceLocator;

import screens.GameRenderer;

import app.game.AchievementTracker;

import input.Touch;
import input.Pointer;

public class GameView extends GLSurfaceView {
	private final ServiceLocator gameSession;
	private final GLSurfaceView.Renderer renderer;
	/**
	 * Example: a screen 1080 px wide gives 1080 / 480 = 2.25.
	 */
	private final float scaleX;
	private final float scaleY;
	
	public GameView(Context context, ServiceLocator gameSession, AchievementTracker awardList) {
		super(context);
		this.gameSession = gameSession;
		
		// scale from screen pixels to the 480x800 game area
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		scaleX = displayMetrics.widthPixels / 480.0f;
		scaleY = displayMetrics.heightPixels / 800.0f;
		
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);

		renderer = new GameRenderer(gameSession, awardList, scaleX, scaleY);
        // Lets GL resources survive a pause where the device allows it.
        setPreserveEGLContextOnPause(true);
        setRenderer(renderer);

		// Each new view installs a fresh Pointer, replacing any earlier one.
		gameSession.setPointer(new Pointer());
	}

	public void onPause() {
		if (renderer != null)
			super.onPause();
	}

	public void onResume() {
		if (renderer != null)
			super.onResume();
	}
	
	/**
	 * Divides by scale to get game coordinates, e.g. x 540 / 2.25 = 240. A new down registers only
	 * after an up or a cancel.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) (event.getX() / scaleX);
		int y = (int) (event.getY() / scaleY);

		switch (event.getAction()) {
			// Moves carry no start point and are queued even when no down was registered.
			case MotionEvent.ACTION_MOVE: {
				Touch touch = new Touch();
				touch.x = x;
				touch.y = y;
				touch.moving = true;
				gameSession.getPointer().addTouch(touch);
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				Pointer pointer = gameSession.getPointer();
				if (!pointer.isDown()) {
					Touch touch = new Touch();
					touch.startX = x;
					touch.startY = y;
					touch.x = x;
					touch.y = y;
					pointer.addTouch(touch);
					pointer.setDown(true);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Up and cancel queue no touch; they only clear the down flag.
				gameSession.getPointer().setDown(false);
				break;
		}
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}	
}
