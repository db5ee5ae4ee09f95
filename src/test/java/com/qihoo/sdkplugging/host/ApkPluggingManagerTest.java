package com.qihoo.sdkplugging.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.stubserver.StatEndpoints;
import com.qihoo.gamecenter.stubserver.StubServer;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApkPluggingManagerTest.ArchiveCertificates.class)
public class ApkPluggingManagerTest {

    /** Robolectric cannot collect an archive's certificates; this reads the JAR (v1) signer as the platform does. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ArchiveCertificates extends ShadowApplicationPackageManager {
        @Implementation
        protected PackageInfo getPackageArchiveInfo(String path, int flags) {
            try (JarFile jar = new JarFile(path, true)) {
                JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
                InputStream in = jar.getInputStream(entry);
                while (in.read(new byte[4096]) > 0) {
                }
                in.close();
                Certificate[] certs = entry.getCertificates();
                PackageInfo info = new PackageInfo();
                info.signatures = new Signature[certs.length];
                for (int i = 0; i < certs.length; i++) {
                    info.signatures[i] = new Signature(certs[i].getEncoded());
                }
                return info;
            } catch (Exception e) {
                return null;
            }
        }
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void pluginSignedWithAnotherKeyIsRefusedAndHostGoesOn() throws Exception {
        StubServer.start();
        // as Matrix.initInApplication does: the HTTP layer keeps its cache under this context
        DebugHelper.initPushDelegate(RuntimeEnvironment.getApplication(), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApkPluggingManager manager = ApkPluggingManager.getInstance();
        assertTrue(manager.initApkPluggingManager(activity, new PluggingCommandCallback() {
            @Override
            public Object doPluggingCommand(Integer dstId, Integer srcId, Integer cmd, Object param) {
                return null;
            }
        }, null));
        for (int i = 0; i < 200 && manager.mPluginInfo.mPluginInitErrCode == -1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // a plugin (id 2) that the cloud config says to check before loading, signed with a key not the SDK's
        File apk = new File(activity.getCacheDir(), "plugin2.apk");
        Files.copy(getClass().getResourceAsStream("other_key_plugin.apk"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ApkPluggingNameItem local = new ApkPluggingNameItem();
        local.mPluginId = 2;
        local.mPluginVersion = 100;
        local.mApkPath = apk.getPath();
        ApkPluggingNameItem work = new ApkPluggingNameItem();
        work.mPluginId = 2;
        work.mPluginVersion = 100;
        work.mApkPath = apk.getPath();
        manager.mPluginInfo.mAllLocalPluginList.add(local);
        manager.mPluginInfo.mWorkPluginList.add(work);
        manager.mPluginInfo.mPluginInitErrCode = 0;

        assertNull(manager.doPluggingCommand(2, 31, 16, null));
        assertEquals(2, local.signResult);
        assertFalse(manager.mPluginInfo.mWorkPluginList.contains(work));
        // the host SDK still answers with its own modules
        assertEquals(com.qihoo.gamecenter.sdk.common.SDKVersion.SDK_NEW_VERSION_NAME, manager.doPluggingCommand(31, 2, 20045, null));
    }

    @Test
    public void pluginStatEventReachesTheCollector() throws Exception {
        StubServer.start();
        ApkPluggingManager manager = ApkPluggingManager.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("plugin_id", "2");
        manager.doPluggingCommand(31, 2, 20010, Robolectric.buildActivity(Activity.class).get());
        manager.doPluggingCommand(31, 2, 20011, "plugin_stat_probe");
        manager.doPluggingCommand(31, 2, 20012, params);
        JSONObject got = null;
        for (int i = 0; i < 100 && got == null; i++) {
            Thread.sleep(50);
            for (JSONObject event : StatEndpoints.received()) {
                if ("plugin_stat_probe".equals(event.optString("id"))) {
                    got = event;
                }
            }
        }
        assertEquals("2", got.getJSONObject("params").getString("plugin_id"));
    }
}
