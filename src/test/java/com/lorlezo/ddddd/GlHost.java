package com.lorlezo.ddddd;

import android.opengl.GLSurfaceView;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import javax.microedition.khronos.opengles.GL11;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for Android's GL host: there is no GPU or GL thread here. The view keeps the renderer it
 * is given, and {@link #gl()} is a GL10/GL11 that answers defaults and hands out texture ids, so
 * that a test can call the renderer the way the GL thread would.
 */
@Implements(GLSurfaceView.class)
public class GlHost extends ShadowGLSurfaceView {
  private GLSurfaceView.Renderer renderer;

  @Implementation
  protected void setRenderer(GLSurfaceView.Renderer renderer) {
    this.renderer = renderer;
  }

  public GLSurfaceView.Renderer getRenderer() {
    return renderer;
  }

  /** A GL11 whose calls do nothing and return defaults; glGenTextures hands out 1, 2, 3, ... */
  public static GL11 gl() {
    int[] nextId = {1};
    return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "glGenTextures":
              int count = (Integer) args[0];
              for (int i = 0; i < count; i++) {
                if (args[1] instanceof int[]) ((int[]) args[1])[(Integer) args[2] + i] = nextId[0]++;
                else ((IntBuffer) args[1]).put(nextId[0]++);
              }
              return null;
            case "hashCode":
              return System.identityHashCode(proxy);
            case "equals":
              return proxy == args[0];
            case "toString":
              return "GL stand-in";
            default:
              Class<?> type = method.getReturnType();
              if (type == boolean.class) return false;
              if (type == int.class) return 0;
              if (type == float.class) return 0f;
              return null;
          }
        });
  }
}
