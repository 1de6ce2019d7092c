package com.lorlezo.ddddd;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import game.assets.ServiceLocator;
import java.lang.reflect.Field;
import javax.microedition.khronos.opengles.GL11;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts DungeonActivity under Robolectric (tests run with {@code @Config(shadows = GlHost.class)})
 * and plays the part of Android's GL thread: it calls the renderer that GameView was given with the
 * GL stand-in, and sends touches in the 480x800 game space through GameView.onTouchEvent.
 */
public final class GameHost {
  public final ActivityController<DungeonActivity> controller;
  public final DungeonActivity activity;
  public final GameView view;
  public final ServiceLocator game;
  private final GLSurfaceView.Renderer renderer;
  private final GL11 gl = GlHost.gl();

  private GameHost(ActivityController<DungeonActivity> controller) throws Exception {
    this.controller = controller;
    activity = controller.get();
    view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    Field session = GameView.class.getDeclaredField("gameSession");
    session.setAccessible(true);
    game = (ServiceLocator) session.get(view);
    renderer = ((GlHost) Shadow.extract(view)).getRenderer();
    int width = activity.getResources().getDisplayMetrics().widthPixels;
    int height = activity.getResources().getDisplayMetrics().heightPixels;
    renderer.onSurfaceCreated(gl, null);
    renderer.onSurfaceChanged(gl, width, height);
  }

  /**
   * Starts the activity and runs frames until the loading screen has handed over to the title (screen 0)
   * and the title has faded in, so that it takes taps.
   * An earlier test's licence check posts its code -1 to whichever activity is current when it wakes, so
   * each is first woken and let finish while its own (earlier) activity is still the current one.
   */
  public static GameHost start() throws Exception {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getClass().getName().startsWith("screens.GameRenderer$")) {
        thread.interrupt();
        thread.join();
      }
    }
    ShadowLooper.idleMainLooper();
    GameHost host = new GameHost(Robolectric.buildActivity(DungeonActivity.class).setup());
    for (int i = 0; i < 600 && (host.screen() == 14 || host.game.getDungeonManager() == null
        || host.game.getScriptEngine() == null || host.game.getGameState().isFading()); i++) {
      host.frames(1);
    }
    return host;
  }

  /** Runs n frames, letting the main looper handle what was posted between them. */
  public void frames(int n) {
    for (int i = 0; i < n && !activity.isFinishing(); i++) {
      renderer.onDrawFrame(gl);
      ShadowLooper.idleMainLooper();
    }
  }

  /** A press and a release at (x, y) in game space, with frames between and after. */
  public void tap(int x, int y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    frames(2);
    touch(MotionEvent.ACTION_UP, x, y);
    frames(3);
  }

  public void touch(int action, int x, int y) {
    float scaleX = activity.getResources().getDisplayMetrics().widthPixels / 480.0f;
    float scaleY = activity.getResources().getDisplayMetrics().heightPixels / 800.0f;
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, x * scaleX, y * scaleY, 0);
    view.onTouchEvent(event);
    event.recycle();
  }

  /** The id of the screen on show (GameState's score). */
  public int screen() {
    return game.getGameState().getScore();
  }
}
