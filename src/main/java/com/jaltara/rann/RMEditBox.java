/*
 * Lays a text-entry bar over the bottom of the activity for native code. open builds a new
 * EditText and send button in a new layout tree, sets the input type from inputMode and maxLines,
 * and raises the soft keyboard. The send button, a tap on the bar, or the Done action in
 * single-line mode passes the text to NativeCBSend and clears it. The back key calls closeInput,
 * which saves the text in lastText for the next open and calls NativeCBForcedClose; hideInput then
 * removes the views on the UI thread. editing guards open against close, and hidden becomes true
 * again only after teardown.
 */
package com.jaltara.rann;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RMEditBox implements View.OnClickListener
{
	/**
	 * An inner class, so it can read editing and inputLayout and call closeInput on its enclosing
	 * box.
	 */
	public class InputEditText extends EditText
	{
		public InputEditText(Context context)
		{
			super(context);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event)
		{
			// Only the key release closes the bar, and returning true keeps the IME from handling
			// back itself; the key press goes to the default handling.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP)
			{
				closeInput(true);
				return true;
			}
			return super.onKeyPreIme(keyCode, event);
		}

		@Override
		protected void onSelectionChanged(int selStart, int selEnd)
		{
			super.onSelectionChanged(selStart, selEnd);
		}

		@Override
		protected void onSizeChanged (int w, int h, int oldw, int oldh)
		{
			// Lifts the render view by the bar height minus renderView.getHeightOffset(); for example, height
			// 120 and getHeightOffset() 20 give translationY -100.
			if (editing && inputLayout != null)
			{
				inputLayout.requestLayout();

				final int offset = RMFrameworkActivity.renderView.getHeightOffset();
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						RMFrameworkActivity.renderView.setTranslationY(-inputLayout.getHeight() +offset);
					}
				});
			}

			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	private RMFrameworkActivity activity;

	/**
	 * editing is true from a successful showInput until closeInput; hidden is false from showInput
	 * until hideInput's posted teardown finishes.
	 */
	private boolean editing, hidden;
	/**
	 * Applied through a LengthFilter in open and compared against by isAtMaxLength; it is 0 until
	 * the first open.
	 */
	private int maxLength;
	private TextView sendButton;
	/**
	 * Text saved by closeInput and restored by open when no default text is given; clearText
	 * empties it.
	 */
	private String lastText;

	private InputEditText editText;
	private LinearLayout inputLayout;
	private RelativeLayout rootLayout;

	public RMEditBox(Context context)
	{
		editing = false;
		hidden = true;
		maxLength = 0;
		lastText = "";
		editText = null;
		inputLayout = null;
		rootLayout = null;

		// The context must be an RMFrameworkActivity, or this cast throws ClassCastException.
		activity = (RMFrameworkActivity)context;

		sendButton = new TextView(activity);
		sendButton.setText("✔︎");
		sendButton.setTextColor(0xFF333333);
		sendButton.setBackgroundColor(0xFFEEEEEE);
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		sendButton.setClickable(true);
		sendButton.setOnClickListener(this);
		sendButton.setId(RMUtilities.getNewViewId());
		// Measuring with unspecified size gives the natural width that layoutViews reserves for
		// the button.
		sendButton.measure(0,0);

		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMEditBox has been created.");
	}

	boolean isEditing()
	{
		if(activity == null)
		{
			return false;
		}

		return editing;
	}

	boolean isHidden()
	{
		if(activity == null)
		{
			return true;
		}

		return hidden;
	}

	boolean isAtMaxLength() {
		// With maxLength 10 and ten characters entered this returns true.
		return activity != null && isEditing() && (editText.getText().length() >= maxLength);
	}

	protected boolean open(final long maxLength, final long maxLines, final long inputMode, final String defaultName)
	{
		if (activity == null || isEditing() == true)
		{
			return false;
		}

		// The long is cast to int, so values above Integer.MAX_VALUE wrap.
		this.maxLength = (int)maxLength;
		createEditText(maxLines);
		InputFilter[] flts = { new InputFilter.LengthFilter(this.maxLength)};
		editText.setFilters(flts);

		// The input type is applied in a later main-thread message, after the layout, keyboard and
		// text steps below.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				int inputType = 0;
				// The multi-line flag is added only when maxLines is not 1, and the email and
				// password cases don't use it; for example inputMode 0 with 3 lines gives number
				// plus multi-line.
				if(maxLines != 1)
				{
					inputType = (0 | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				}
			
				// inputMode is cut to a char, and any value not listed, such as 2, gets plain
				// text.
				switch ((char)inputMode)
				{
					case 0:
						editText.setInputType(inputType | InputType.TYPE_CLASS_NUMBER);
						break;
					case 3:
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						break;
					case 4:
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
						break;
					case 1:
					default:
						editText.setInputType(inputType | InputType.TYPE_CLASS_TEXT);
						break;
				}
			}
		});

		layoutViews();
		showInput();

		// A non-empty default text takes priority over the text saved at the last close.
		if (defaultName.length() > 0)
		{
			editText.setText(defaultName);
		}
		else
		{
			editText.setText(lastText);
		}

		// Puts the caret after the last character.
		editText.setSelection(editText.getText().length());

		return true;
	}

	public native void NativeCBSend(String content);
	public native void NativeCBForcedClose();

	/**
	 * Both the send button and the bar itself use this listener, so a tap anywhere on the bar
	 * sends too, even when the text is empty.
	 */
	@Override
	public void onClick(View view)
	{
		String content = editText.getText().toString();
		NativeCBSend(content);
		clearText();
	}

	protected void clearText()
	{
		if (activity != null)
		{
			if (editText != null)
			{
				editText.setText("");
				lastText = "";
			}
		}
	}

	private void createEditText(final long maxLines)
	{
		// A new field is built on each open; hideInput has already removed the previous one along
		// with its layout.
		editText = null;
		editText = new InputEditText(activity);

		editText.setBackgroundColor(0xFFEEEEEE);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		editText.measure(0,0);
		editText.setId(RMUtilities.getNewViewId());
		editText.setFocusable(true);

		editText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			public void afterTextChanged(Editable text)
			{
				sendButton.setTextColor((editText.getText().length() > 0) ? 0xFFFFA000 : 0xFF333333);

				// When typing wraps onto one line more than the limit, the last character is
				// removed; for example with 3 lines, a fourth line loses its final character.
				if (editText.getLineCount() == editText.getMaxLines() + 1)
				{
					text.delete(text.length() - 1, text.length());
				}
			}
		});

		// Single-line mode uses Done so the IME can send; multi-line mode uses no action, so Enter
		// adds a new line.
		if (maxLines == 1)
		{
			editText.setSingleLine(true);
			editText.setMaxLines(1);
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		else
		{
			editText.setSingleLine(false);
			editText.setMaxLines((int)maxLines);
			editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
		}

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					// Done sends only in single-line mode, but the action is consumed in either
					// case.
					if (editText.getMaxLines() == 1)
					{
						String content = editText.getText().toString();
						NativeCBSend(content);
						clearText();
					}
					return true;
				}
				return false;
			}
		});
	}

	private void layoutViews()
	{
		int screenWidth = activity.jniMethod.GetScreenWidth();

		int sendWidth = sendButton.getMeasuredWidth();
		// The margin is a quarter of the field's measured height; with a screen 1080 wide, a
		// button 60 wide and a field 80 high, margin is 20 and the box is 1080 - 60 - 60 = 960.
		int margin = (int)(editText.getMeasuredHeight() / 4);
		int boxWidth = (screenWidth - (margin * 3) - sendWidth);

		rootLayout = new RelativeLayout(activity);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundColor(0xFF0000);

		inputLayout = new LinearLayout(activity);
		inputLayout.setBackgroundColor(0xFFEEEEEE);
		inputLayout.setId(RMUtilities.getNewViewId());
		inputLayout.setClickable(true);
		// The bar is clickable and sends through onClick like the button.
		inputLayout.setOnClickListener(this);
		inputLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams layoutParamsL = new LinearLayout.LayoutParams(boxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsL.setMargins(margin, 0, margin, 0);
		inputLayout.addView(editText, layoutParamsL);

		RelativeLayout.LayoutParams layoutParamsR = new RelativeLayout.LayoutParams(sendWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		sendButton.setGravity(Gravity.BOTTOM);
		// Bottom gravity plus a bottom padding of one margin keeps the check mark at the bar's
		// lower edge.
		sendButton.setPadding(0, 0, 0, (int)margin);
		inputLayout.addView(sendButton, layoutParamsR);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Aligned to the bottom of a full-screen root, so the bar sits at the bottom of the
		// screen.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		inputLayout.setLayoutParams(layoutParams);

		rootLayout.addView(inputLayout);

		// A new root is added over the content on each open; hideInput takes it out again.
		activity.addContentView(rootLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected void closeInput(boolean isContinue)
	{
		// Does nothing unless a box is open, so repeated back presses report the forced close only
		// once.
		if (activity == null || editText == null || editing != true)
		{
			return;
		}

		editing = false;
		hideInput();
		// The text is read now, because hideInput's teardown runs later on the UI thread.
		lastText = editText.getText().toString();

		if (isContinue)
		{
			// In the code here only the back key passes true, so native code hears of that close
			// but not of closes it asked for itself.
			NativeCBForcedClose();
		}
	}

	protected void showInput()
	{
		// If a box is already being edited, the keyboard is not requested again.
		if (activity == null || editing == true)
		{
			return;
		}

		editText.requestFocus();

		// The keyboard is forced visible and the window pans instead of resizing.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// editing and hidden change only when the service is found; otherwise open still returns
		// true with editing left false.
		if (imm != null)
		{
			imm.showSoftInput(editText, 1);
			editing = true;
			hidden = false;
		}
	}

	private void hideInput()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Hidden first, while the edit field is still attached and so still has its window token.
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
				editText.clearFocus();

				// Undoes the lift applied in onSizeChanged.
				RMFrameworkActivity.renderView.setTranslationY(0);

				if (rootLayout != null)
				{
					// Views are removed, the root taken out of the content view and the references
					// dropped, so the next open builds a new tree.
					rootLayout.removeAllViewsInLayout();
					rootLayout.setVisibility(View.GONE);
					((ViewGroup)rootLayout.getParent()).removeView(rootLayout);
					rootLayout = null;
				}

				if (inputLayout != null)
				{
					inputLayout.removeAllViewsInLayout();
					inputLayout.setVisibility(View.GONE);
					inputLayout = null;
				}

				// Tells the window to keep the soft keyboard hidden after the bar is gone.
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				hidden = true;
			}
		});
	}
}
