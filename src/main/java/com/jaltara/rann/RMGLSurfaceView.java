/*
 * Hosts the OpenGL ES 2 surface and acts as its own renderer, driving the native app through
 * m_Activity.m_JNI. The first surface creation starts the app and sets the activity's static
 * initialized and running flags. Each frame then renders the app and requests the next one, so
 * rendering is continuous even though the mode is RENDERMODE_WHEN_DIRTY. SetActiveScreen fixes the
 * size used by onMeasure and by the full-surface clear.
 */
package com.jaltara.rann;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class RMGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private RMFrameworkActivity m_Activity = null;
    private int m_iWidth = 0;
    private int m_iHeight = 0;

    public RMGLSurfaceView (Context context) {
        super (context);
        // The context must be an RMFrameworkActivity; any other context throws ClassCastException
        // here.
        m_Activity = (RMFrameworkActivity)context;

        setEGLContextClientVersion (2);
        setRenderer (this);
        setPreserveEGLContextOnPause (true);
        setRenderMode (RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onDrawFrame (GL10 gl) {
        // The GL11 cast gives access to glIsEnabled and glGetFloatv.
        GL11 gl11 = (GL11) gl;

        if (gl11.glIsEnabled(GL11.GL_SCISSOR_TEST)) {
            // While scissoring is active, clear the whole surface to black
            // and then restore the previous viewport, clear color and scissor state.

            //Step 01. Save Current GLViewport and ClearColor
            int[] iViewportBack = new int[4];
            gl.glGetIntegerv(GL11.GL_VIEWPORT, iViewportBack, 0);

            float fClearColorBack[] = new float[4];
            gl11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, fClearColorBack, 0);

            //Step 02. Force to change both GLviewport and ClearColor
            gl.glDisable(GL10.GL_SCISSOR_TEST);
            gl.glViewport(0, 0, m_iWidth, m_iHeight);
            gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            // With scissoring off, this clear reaches the whole surface, including areas outside
            // the scissor box.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            //Step 03. Restore GLViewport and ClearColor
            gl.glEnable(GL10.GL_SCISSOR_TEST);
            gl.glViewport(iViewportBack[0], iViewportBack[1], iViewportBack[2], iViewportBack[3]);
            gl.glClearColor(fClearColorBack[0], fClearColorBack[1], fClearColorBack[2], fClearColorBack[3]);
        }

        // RenderApp runs only after StartApp has succeeded.
        if (RMFrameworkActivity.m_bIsRunning == true) {
            m_Activity.m_JNI.RenderApp();
        }
        this.requestRender();   // keep rendering.
    }

    @Override
    public void onSurfaceChanged (GL10 gl, int iWidth, int iHeight) {
    }

    @Override
    public void onSurfaceCreated (GL10 gl, EGLConfig config) {
        // The surface can be created more than once, for example after the EGL context is lost, so
        // the static flag allows only one successful StartApp. A failed start leaves both flags
        // false and is retried on the next creation.
        if (RMFrameworkActivity.m_bIsInitialized == false) {
            if (m_Activity.m_JNI.StartApp()) {
                RMFrameworkActivity.m_bIsInitialized = true;
                RMFrameworkActivity.m_bIsRunning = true;
            } else {
                Log.wtf("RANN", "[ERR] StartApp Failure");
            }
        }

        Log.wtf("RANN", "[FWK] OpenGL surface has been created.");
    }

    @Override
    public void onPause () {
        super.onPause();
    }

    @Override
    public void onResume () {
        super.onResume();
        // Renders are requested only from onDrawFrame, so this restarts the frame chain after a
        // pause.
        this.requestRender();   // request renew rendering.
    }

    @Override
    protected void onMeasure(int iWidthMeasureSpec, int iHeightMeasureSpec) {
        // Until SetActiveScreen supplies a non-zero size, normal measurement applies.
        if (m_iWidth != 0 && m_iHeight != 0) {
            setMeasuredDimension(m_iWidth, m_iHeight);
        } else {
            super.onMeasure(iWidthMeasureSpec, iHeightMeasureSpec);
        }
    }

    // SPECIFIC METHODS
    void SetActiveScreen(Rect rScreen) {
        // No layout is requested here, so the new size takes effect at the next measure pass.
        m_iWidth = rScreen.width();
        m_iHeight = rScreen.height();
    }


}
