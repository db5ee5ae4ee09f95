package com.qihoo.gamecenter.sdk.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void signCoversSortedNonEmptyValuesAndSecret() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("b", "x y");
        params.put("a", "1");
        params.put("c", "");
        // md5("1#x y#k"): values sorted by key, empty ones left out, secret last
        String sign = "c7fc14daf1a69775da3ed265ca06e2eb";
        assertEquals("a=1&b=x+y&sign=" + sign, DeviceUtils.signParams(params, "k"));
        assertEquals(sign, params.get("sign"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dpScalesWithDensityAndShortSide() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(20, DeviceUtils.dpToPx(ctx, 10));
        RuntimeEnvironment.setQualifiers("w720dp-h1280dp-xhdpi");
        assertEquals(40, DeviceUtils.dpToPx(ctx, 10));
    }
}
