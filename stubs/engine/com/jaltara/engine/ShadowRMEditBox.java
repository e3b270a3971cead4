// Stand-in for the native engine's edit box callbacks of com.jaltara.rann.RMEditBox: recorded in Engine.
package com.jaltara.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.jaltara.rann.RMEditBox")
public class ShadowRMEditBox {
    @Implementation
    public void NativeCBSend(String content) {
        Engine.record("NativeCBSend", content);
    }

    @Implementation
    public void NativeCBForcedClose() {
        Engine.record("NativeCBForcedClose");
    }
}
