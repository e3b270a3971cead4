/*
 * Drives the app's in-app web view through the native bridge calls and checks what shows: the
 * page, its frame, its controls, navigation, closing, a malformed request, and how file-chooser
 * results get back to the page. Each test builds a local page with page() and opens it with
 * open(), which sends one bar-separated request from a host thread and pumps the main looper until
 * a WebView shows. The activity, host and jni used here are inherited from Started.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltara.engine.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewTest extends Started {
    private String page() throws Exception {
        File page = new File(activity.getCacheDir(), "page.html");
        Files.write(page.toPath(), "<html><body><input type=file></body></html>".getBytes());
        return Uri.fromFile(page).toString();
    }

    private WebView open(String url, String flags) throws Exception {
        // The request is eight numbers, then the url, then the flags. The asserts below show how
        // 10|20|310|220 is read: the frame has left 10, top 20, width 310-10=300 and height
        // 220-20=200, so the third and fourth numbers are right and bottom edges.
        host.call(() -> { jni.OpenWebView(bytes("10|20|310|220|255|255|255|255|" + url + "|" + flags)); return null; });
        // The view may only show once the main looper has run what the call posted, so the looper
        // is pumped for up to 2000 ms. If no view ever shows, this returns null.
        host.pumpUntil(() -> Host.find(WebView.class, null) != null, 2000);
        return Host.find(WebView.class, null);
    }

    @Test
    public void showsThePageWithTheControlsAskedFor() throws Exception {
        String url = page();
        WebView web = open(url, "1|1|1|0|0|0|255|1");
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // The frame's position and size are on the web view's parent, not on the web view itself.
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) ((android.view.View) web.getParent()).getLayoutParams();
        assertEquals(300, frame.width);
        assertEquals(200, frame.height);
        assertEquals(10, frame.leftMargin);
        assertEquals(20, frame.topMargin);
        assertTrue(web.getSettings().getBuiltInZoomControls());
        // The pump lets the controls lay out before they are measured; a width still at 0 would
        // fail the width check below.
        host.pump(100);
        for (String control : new String[]{"Back", "Forward", "Reload", "Browser", "Close"}) {
            TextView view = Host.find(TextView.class, control);
            assertNotNull(control, view);
            // The controls share the bar: each is wide enough for its word on one line.
            assertTrue(control + " " + view.getWidth(), view.getWidth() >= view.getPaint().measureText(control));
            assertEquals(control, 1, view.getLineCount());
        }

        host.call(() -> { jni.ReloadWebView(); return null; });
        host.pump(100);
        assertEquals(1, shadow.getReloadInvocations());
        // canGoBack is set on the shadow by hand. With history, GoBackWebView goes back; with none
        // (below), the same call hides the web view instead.
        shadow.setCanGoBack(true);
        host.call(() -> { jni.GoBackWebView(); return null; });
        host.pump(100);
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        host.call(() -> { jni.GoBackWebView(); return null; });
        host.pump(100);
        assertTrue(activity.webView.isHidden());
    }

    @Test
    public void flagsOffShowNoControlsAndCloseHidesIt() throws Exception {
        WebView web = open(page(), "0|0|0|0|0|0|255|0");
        assertFalse(web.getSettings().getBuiltInZoomControls());
        assertNull(Host.find(TextView.class, "Back"));
        assertNull(Host.find(TextView.class, "Browser"));
        assertNull(Host.find(TextView.class, "Close"));
        host.call(() -> { jni.CloseWebView(); return null; });
        host.pump(100);
        // find skips views that are not visible, so null means the web view no longer shows.
        assertNull(Host.find(WebView.class, null));
    }

    @Test
    public void anotherFieldCountIsIgnored() throws Exception {
        // The flags here have seven fields, one fewer than open() sends, and after 300 ms no web
        // view shows.
        host.call(() -> { jni.OpenWebView(bytes("10|20|310|220|255|255|255|255|" + page() + "|1|1|1|0|0|0|255")); return null; });
        host.pump(300);
        assertNull(Host.find(WebView.class, null));
    }

    @Test
    public void chooserResultsReachThePageOnce() throws Exception {
        WebView web = open(page(), "0|0|0|0|0|0|255|0");
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> many = new ArrayList<>();
        // many::add stands in for the page's callback and receives the Uri[] result. The chooser
        // is started for a result with request code 1.
        chrome.onShowFileChooser(web, many::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        });
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Intent picked = new Intent().setData(Uri.parse("content://files/1"));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        // Delivering the same result a second time must not reach the page again, so many keeps a
        // single entry.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        assertEquals(1, many.size());
        assertEquals(Uri.parse("content://files/1"), many.get(0)[0]);

        List<Uri> one = new ArrayList<>();
        ValueCallback<Uri> callback = one::add;
        // The single-file openFileChooser is called by reflection on the client's runtime class.
        // It takes a ValueCallback<Uri> and starts its chooser with request code 2.
        chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class)
                .invoke(chrome, callback, "image/*", "");
        ShadowActivity.IntentForResult single = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, single.requestCode);
        // A cancel answers the callback with null. The OK result that follows adds nothing,
        // because the callback has already been answered.
        shadowOf(activity).receiveResult(single.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(single.intent, Activity.RESULT_OK, picked);
        assertEquals(1, one.size());
        assertNull(one.get(0));
    }
}
