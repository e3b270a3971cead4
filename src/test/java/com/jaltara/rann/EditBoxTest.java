/*
 * Checks the text box that PopEditBox opens: its starting text, sending typed text with the
 * check-mark button, the back key, the length limit, clearing and closing. open() passes a
 * '|'-separated spec and pumps until an EditText appears in the views. Later steps rely on that
 * wait, because the box doesn't exist yet when the call returns.
 */
package com.jaltara.rann;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltara.engine.Engine;
import com.jaltara.engine.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditBoxTest extends Started {
    private EditText open(String source) throws Exception {
        host.call(() -> { jni.PopEditBox(bytes(source)); return null; });
        host.pumpUntil(() -> Host.find(EditText.class, null) != null, 2000);
        return Host.find(EditText.class, null);
    }

    @Test
    public void sendsTypedTextAndBackClosesIt() throws Exception {
        // The first field is the limit (20, as the fill test shows) and the fourth is the starting
        // text.
        EditText edit = open("20|1|1|hello");
        assertEquals("hello", edit.getText().toString());
        assertTrue(host.call(() -> jni.IsEditBoxOpened()));

        edit.append(" you");
        // Tapping the ✔︎ button sends the whole text once and empties the box, but the box stays
        // open.
        Host.find(TextView.class, "✔︎").performClick();
        assertTrue(Engine.calls().contains("NativeCBSend(hello you)"));
        assertEquals("", edit.getText().toString());

        // A back key before the IME closes the box and reports NativeCBForcedClose; a CloseEditBox
        // call in the next test does not report it.
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.pump(100);
        assertTrue(Engine.calls().contains("NativeCBForcedClose()"));
        assertFalse(host.call(() -> jni.IsEditBoxOpened()));
        assertNull(Host.find(EditText.class, null));
    }

    @Test
    public void fullClearAndCloseWithoutForcedClose() throws Exception {
        EditText edit = open("20|1|1|");
        edit.append("0123456789012345678");
        assertFalse(host.call(() -> jni.IsEditBoxFull()));
        // 19 characters plus 2 would make 21, but the box keeps 20, and only at 20 does
        // IsEditBoxFull turn true.
        edit.append("9x");
        assertEquals(20, edit.length());
        assertTrue(host.call(() -> jni.IsEditBoxFull()));

        host.call(() -> { jni.ClearEditBox(); return null; });
        host.pumpUntil(() -> edit.length() == 0, 2000);
        assertEquals(0, edit.length());

        host.call(() -> { jni.CloseEditBox(); return null; });
        host.pumpUntil(() -> Host.find(EditText.class, null) == null, 2000);
        assertFalse(host.call(() -> jni.IsEditBoxOpened()));
        assertFalse(Engine.calls().contains("NativeCBForcedClose()"));
    }

    @Test
    public void fewerThanThreeFieldsOpensNothing() throws Exception {
        // Two fields fall short of the three the spec needs, so no box opens.
        host.call(() -> { jni.PopEditBox(bytes("20|1")); return null; });
        host.pump(300);
        assertFalse(host.call(() -> jni.IsEditBoxOpened()));
    }
}
