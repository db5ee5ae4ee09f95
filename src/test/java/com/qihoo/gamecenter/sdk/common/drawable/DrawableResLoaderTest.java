package com.qihoo.gamecenter.sdk.common.drawable;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableResLoaderTest {

    @Test
    public void packHoldsFloatBallAndPayScreenPictures() {
        Context ctx = RuntimeEnvironment.getApplication();
        // the float ball's default icon (GameunionFloatingIconLayout)
        assertNotNull(DrawableResLoader.readResBytes(ctx, "360sdk_res/res_816.dat", 67109250));
        // the pay screen's card icon (APayContainer), through the id-only entry point
        assertNotNull(DrawableResLoader.loadDrawableById(ctx, 1073742017));
    }
}
