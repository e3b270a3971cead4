// Stand-in for the renderer's GL thread, which Robolectric does not run: it calls the render
// view's onSurfaceCreated, onSurfaceChanged and then onDrawFrame about sixty times a second with a
// GL10/GL11 stand-in that answers glIsEnabled false and does nothing else.
package com.jaltara.rann;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EngineGLThread extends Thread {
    private volatile boolean running = true;

    public EngineGLThread() {
        super("GLThread stand-in");
        setDaemon(true);
    }

    @Override
    public void run() {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[]{GL11.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        RenderView view = RMFrameworkActivity.renderView;
        view.onSurfaceCreated(gl, null);
        view.onSurfaceChanged(gl, view.getResources().getDisplayMetrics().widthPixels,
                view.getResources().getDisplayMetrics().heightPixels);
        while (running) {
            view.onDrawFrame(gl);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void finish() throws InterruptedException {
        running = false;
        join();
    }
}
