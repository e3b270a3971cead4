package com.jaltara.rann;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A WebView laid over the render view at a rectangle, with an optional bar of controls (back,
 * forward, reload), an open-in-browser button and a close button. A file chooser opened by the
 * page is answered through the activity's onActivityResult: request code 1 fills
 * filePathsCallback, 2 fills fileCallback, and pendingFilePath is where a camera capture is
 * written.
 */
class RMWebView
{
	ValueCallback<Uri[]> filePathsCallback = null;
	ValueCallback<Uri> fileCallback = null;
	String pendingFilePath = null;

	private final RMFrameworkActivity activity;
	private RelativeLayout rootLayout = null;
	private WebView webView = null;

	RMWebView(RMFrameworkActivity activity)
	{
		this.activity = activity;
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMWebView has been created.");
	}

	boolean isHidden()
	{
		return rootLayout == null;
	}

	void open(String url, Rect rect, int backgroundColor, boolean controlsVisible, boolean zoomVisible,
			  boolean openInBrowser, int controlColor, boolean useCloseButton)
	{
		// A second open replaces the overlay that is showing rather than stacking another one.
		close();

		webView = new WebView(activity);
		webView.setBackgroundColor(backgroundColor);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(zoomVisible);
		webView.getSettings().setDisplayZoomControls(zoomVisible);
		// With a WebViewClient set, links load inside this view instead of going to the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new FileChooserClient());

		LinearLayout frame = new LinearLayout(activity);
		frame.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(activity);
		bar.setBackgroundColor(controlColor);
		if (controlsVisible)
		{
			// Back from the bar never closes the view, even at the start of the history.
			addButton(bar, "Back", controlColor, v -> goBack(false));
			addButton(bar, "Forward", controlColor, v -> { if (webView.canGoForward()) webView.goForward(); });
			addButton(bar, "Reload", controlColor, v -> reload());
		}
		if (openInBrowser)
		{
			addButton(bar, "Browser", controlColor, v -> RMFrameworkActivity.deviceInfo.openUri(Uri.parse(webView.getUrl())));
		}
		if (useCloseButton)
		{
			addButton(bar, "Close", controlColor, v -> close());
		}
		// The bar is only added when it holds a button, so no empty strip sits above the page.
		if (bar.getChildCount() > 0)
		{
			frame.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// A height of 0 with weight 1 gives the page all the height left under the bar.
		frame.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		// The frame takes the rect's size and is offset by its left and top inside a full-screen
		// layout.
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		frameParams.leftMargin = rect.left;
		frameParams.topMargin = rect.top;
		rootLayout = new RelativeLayout(activity);
		rootLayout.addView(frame, frameParams);
		activity.addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		webView.loadUrl(url);
	}

	private void addButton(LinearLayout bar, String text, int controlColor, View.OnClickListener listener)
	{
		TextView button = new TextView(activity);
		button.setText(text);
		// Dark text on a light bar, light text on a dark one.
		int luminance = (Color.red(controlColor) * 299 + Color.green(controlColor) * 587 + Color.blue(controlColor) * 114) / 1000;
		button.setTextColor(luminance < 128 ? Color.WHITE : Color.BLACK);
		// The controls share the bar's width, each word centred on one line.
		button.setPadding(0, 12, 0, 12);
		button.setGravity(Gravity.CENTER);
		button.setSingleLine();
		button.setClickable(true);
		button.setOnClickListener(listener);
		// A width of 0 with weight 1 gives every button an equal share of the bar.
		bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	void reload()
	{
		if (webView != null) webView.reload();
	}

	/**
	 * Goes back in the page history; with nothing to go back to, closeAtStart closes the view.
	 */
	void goBack(boolean closeAtStart)
	{
		if (webView == null) return;
		if (webView.canGoBack())
		{
			webView.goBack();
		}
		else if (closeAtStart)
		{
			close();
		}
	}

	void close()
	{
		// Does nothing when no view is open, so open and release can call it unconditionally.
		if (rootLayout == null) return;
		((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
		// isHidden turns true from here on.
		rootLayout = null;
		webView.destroy();
		webView = null;
	}

	void release()
	{
		close();
		// Callbacks still pending are dropped and are never answered afterwards.
		filePathsCallback = null;
		fileCallback = null;
	}

	private class FileChooserClient extends WebChromeClient
	{
		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params)
		{
			// Kept until onActivityResult answers request code 1. Returning true tells the WebView
			// that this callback will be answered.
			filePathsCallback = callback;
			activity.startActivityForResult(chooserIntent(params.createIntent()), 1);
			return true;
		}

		// Called by WebViews older than Lollipop, which answer a single file.
		public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture)
		{
			fileCallback = callback;
			Intent content = new Intent(Intent.ACTION_GET_CONTENT);
			content.addCategory(Intent.CATEGORY_OPENABLE);
			// An empty accept type lets any file be picked.
			content.setType(acceptType.isEmpty() ? "*/*" : acceptType);
			activity.startActivityForResult(Intent.createChooser(content, null), 2);
		}
	}

	/**
	 * Offers the camera beside the content picker where the media store gives a place for the
	 * photo; a photo taken is written to pendingFilePath.
	 */
	private Intent chooserIntent(Intent content)
	{
		Intent chooser = Intent.createChooser(content, null);
		// The empty media-store row gives the camera a URI to write to. The result is null when
		// the store declines.
		Uri photo = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		// Set on every chooser, so a path from an earlier one is never reused.
		pendingFilePath = photo == null ? null : photo.toString();
		if (photo != null)
		{
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, photo);
			// The camera is offered as an extra choice beside the content picker.
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
		}
		return chooser;
	}
}
