/*
 * Hosts an OpenGL ES 2.0 surface and drives native rendering: each frame calls the activity's
 * initGL, clears the whole surface if scissoring is on, calls RenderApp while the activity is
 * running, then requests the next frame, so the on-demand render mode still draws continuously. It
 * also records the surface size and the visible frame size, whose difference getHeightOffset
 * returns, and queues native app destruction onto the GL thread.
 */
package com.jaltara.rann;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class RenderView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private RMFrameworkActivity activity;

    protected int rectWidth = 0;
    protected int rectHeight = 0;
    protected int surfaceWidth = 0;
    protected int surfaceHeight = 0;

    public RenderView(Context context) {
        super(context);
        // The client version must be set before setRenderer, which starts the GL thread.
        this.setEGLContextClientVersion(2);
        setRenderer(this);
        // Asks to keep the EGL context across pauses, so GL objects need not be rebuilt on resume.
        setPreserveEGLContextOnPause(true);
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        activity = (RMFrameworkActivity)context;
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMGLSurfaceView has been created.");
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        activity.initGL();

        GL11 gl11 = (GL11)gl;
        // The scissor test would limit glClear to the scissor box, so it is switched off to clear
        // the full buffer to transparent black, then the saved clear colour and the scissor test
        // are restored for native code.
        if (gl11.glIsEnabled(GL11.GL_SCISSOR_TEST)) {
            gl.glDisable(GL11.GL_SCISSOR_TEST);

            float[] color = new float[4];
            gl11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, color, 0);
            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            gl.glClearColor(color[0], color[1], color[2], color[3]);

            gl.glEnable(GL11.GL_SCISSOR_TEST);
        }

        if (activity.running) {
            RMJNIMethod.RenderApp();
        }
        // Requesting a render from inside onDrawFrame queues the next frame.
        this.requestRender();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.requestRender();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] OpenGL surface has been changed. (" + width + "x" + height + ")");

        // The surface size is recorded unless both the edit box and the web view exist and are
        // visible.
        if (activity.editBox == null || activity.editBox.isHidden() || activity.webView == null || activity.webView.isHidden()) {
            surfaceWidth = width;
            surfaceHeight = height;
        }
        activity.paused = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig cfg) {
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] OpenGL surface has been created.");
    }

    /**
     * Runs DestroyApp on the GL thread through queueEvent rather than on the caller's thread.
     */
    void destroyApp() {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_WARNING, "[FWK] JNI_DestroyApp is called.");
                RMJNIMethod.DestroyApp();
            }
        });
    }

    /**
     * E.g. a 1920-pixel surface and a 1200-pixel visible frame give 720.
     */
    int getHeightOffset() {
        return surfaceHeight - rectHeight;
    }

    // Stores the visible frame size; getHeightOffset() compares it with the surface size.
    void updateSize(Rect anchor) {
        rectWidth = anchor.width();
        rectHeight = anchor.height();
        this.requestRender();
    }

}
