package com.qihoo.gamecenter.sdk.suspend.floatinfo;

import static org.junit.Assert.assertEquals;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatInfoRequestTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void floatConfigComesFromTheStandInThroughTheSetting() throws Exception {
        StubServer.start();
        // as Matrix.initInApplication does: the HTTP layer keeps its cache under this context
        DebugHelper.initPushDelegate(RuntimeEnvironment.getApplication(), null);
        FloatInfoRequest.FloatInfos infos = FloatInfoRequest.FloatInfos.parse(
                FloatInfoRequest.fetchFloatInfosFromServer(RuntimeEnvironment.getApplication()));
        assertEquals(0, infos.errno);
        assertEquals("float_personal", infos.gates.get(0).key);
    }
}
