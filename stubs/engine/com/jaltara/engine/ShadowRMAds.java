// Stand-in for the native engine's ad callback of com.jaltara.rann.RMAds: recorded in Engine.
package com.jaltara.engine;

import com.jaltara.rann.RMAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RMAds.class)
public class ShadowRMAds {
    @Implementation
    public void NativeCBAdsReward(int tag) {
        Engine.record("NativeCBAdsReward", tag);
    }
}
