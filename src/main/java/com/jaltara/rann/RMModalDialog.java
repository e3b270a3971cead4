package com.jaltara.rann;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import java.util.concurrent.Semaphore;

/**
 * Blocking Yes/No or OK/Cancel box: Pop() posts itself to the UI thread and waits on a zero-permit
 * semaphore until a button, BACK or forceClose() releases it.
 */
@SuppressLint("NewApi")
class RMModalDialog implements Runnable, DialogInterface.OnClickListener, DialogInterface.OnKeyListener
{
	private static RMFrameworkActivity m_Activity		= null;

	private Semaphore m_Lock				            = null;																// Lock Semaphore
	/**
	 * Static, so every instance shares the last result and texts; -1 means no answer.
	 */
	private static int m_iResult		                = -1;																// Returned Result
	private static String m_sContent	                = null;																// Popup Message Box Content
	private static String m_sTrueBtn	                = null;																// Popup Button Text OK
	private static String m_sFalseBtn	                = null;																// Popup Button Text Cancel for Yes/No
	private static AlertDialog.Builder m_MsgBoxHandler	= null;																// Message Box Handler
	private static AlertDialog m_MessageBox				= null;																// MessageBox

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	RMModalDialog(RMFrameworkActivity activity)
	{
		// Starts with zero permits so acquire() in EnterLoop blocks until the dialog releases one;
		// fairness keeps waiting callers in arrival order.
		m_Lock = new Semaphore(0, true);
		m_Activity = activity;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			m_MsgBoxHandler = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
		}
		else
			m_MsgBoxHandler = new AlertDialog.Builder(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
        // With no false button the dialog has only a positive button, so any click counts as Yes.
        if ((which == DialogInterface.BUTTON_POSITIVE) || (m_sFalseBtn ==null))
            onClickYES();
        else
            onClickNo();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Acts only on key release so one BACK press answers once; the dialog is not cancelable,
		// so this is the only way BACK closes it.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))	// Process Android BACK button
		{
			onClickNo();
			return true;
		}
		return false;	// other key event processing
	}

	@Override
	public void run()
    {
		m_MsgBoxHandler.setMessage(m_sContent);													// Set Message content
        m_MsgBoxHandler.setPositiveButton(m_sTrueBtn, this);							        // Simple Popup Message
        if(m_sFalseBtn!=null) {                                                                 // either Yes/No or Ok/Cancel
            m_MsgBoxHandler.setNegativeButton(m_sFalseBtn, this);
        } else {                                                                                // the shared builder drops an earlier Pop's false button
            m_MsgBoxHandler.setNegativeButton(null, null);
        }
        m_MsgBoxHandler.setOnKeyListener(this);
		m_MsgBoxHandler.setCancelable(false);
		m_MessageBox = m_MsgBoxHandler.show();
    }

	/**
	 * Returns 1 for Yes, 0 for No or BACK, -1 if forceClose() ended it; called on the UI thread it
	 * does not wait and returns -1.
	 */
	public int Pop(String sContent, String sTrueBtn, String sFalseBtn)
	{
		m_iResult = -1;
		m_sContent = sContent;
		m_sTrueBtn = sTrueBtn;
		m_sFalseBtn = sFalseBtn;
		EnterLoop();
		return m_iResult;
	}


    /**
     * Releases the waiting caller just as a button would; the result set after release may not be
     * seen by a caller that has already read it.
     */
    public void forceClose() {
        if(IsOpened()) {
            m_MessageBox.dismiss();
            m_Lock.release();
            m_iResult = -1;
        }
    }
    public boolean IsOpened() {
        if(m_MessageBox!=null)
            return m_MessageBox.isShowing();
        else
            return false;
    }
	
	private void EnterLoop()
	{
		m_Lock.drainPermits();	// drops a permit left by the answer to a Pop on the UI thread, which did not wait
		m_Activity.runOnUiThread(this);//ShowPopup
		
		// Blocking the main looper would freeze the UI thread that must show the dialog and handle
		// its clicks, so there it only logs.
		if(!Looper.getMainLooper().equals(Looper.myLooper()))
		{
			try
	        {
				m_Lock.acquire();
	        } catch (InterruptedException e) {
	        	Log.wtf("RANN", "[FWK] [ERR] PopMessageBox exception occurred " + e);
	        	Thread.currentThread().interrupt();	// kept for the caller; the box it no longer waits for is closed
	        	forceClose();
	        }
		}
		else
		{
			Log.wtf("RANN", "[FWK] Non-block Popup spawned. Please check your process.");
		}
	}

    private void onClickYES() {
        // The IsOpened check makes a second click or key after dismissal release no extra permit.
        if(IsOpened()) {
            m_iResult = 1;
            m_MessageBox.dismiss();
            m_Lock.release();
        }
    }

    private void onClickNo() {
        if(IsOpened()) {
            m_iResult = 0;
            m_MessageBox.dismiss();
            m_Lock.release();
        }
    }
}
