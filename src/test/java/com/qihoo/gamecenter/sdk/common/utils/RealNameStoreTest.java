package com.qihoo.gamecenter.sdk.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealNameStoreTest {

    @Test
    public void realNameFlagIsKeptPerUser() {
        Context ctx = RuntimeEnvironment.getApplication();
        RealNameStore.setRealNameShow(ctx, true, "1001");
        assertTrue(RealNameStore.isRealNameShow(ctx, "1001"));
        assertFalse(RealNameStore.isRealNameShow(ctx, "1002"));
        RealNameStore.setRealNameShow(ctx, false, "1001");
        assertFalse(RealNameStore.isRealNameShow(ctx, "1001"));
    }
}
