package org.fenlador.carguide;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.fenlador.carguide.utils.CarUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationRefreshJobTest {

    @Test
    public void theServedConfigurationReplacesADifferentCachedOneAndIsLoaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a cached configuration that differs from the one the server has (the test data is kept
        // out of the test resources, which Maven filters as text)
        File cached = new File(context.getCacheDir(), "carcof");
        // Written before the start, so UpdateService finds a cached file whose MD5 differs from
        // the served one.
        FileUtils.copyFile(new File("src/test/data/carcof_updated"), cached);

        JobTestSupport.startApp();

        // the stand-in serves the project's res/raw/carcof
        byte[] served = Files.readAllBytes(new File("src/main/res/raw/carcof").toPath());
        // The refresh overwrote the cached file byte for byte with the served one.
        assertArrayEquals(served, Files.readAllBytes(cached.toPath()));
        assertEquals(CarUtils.calculateMD5(new ByteArrayInputStream(served)), CarConstants.getInstance().selfMD5);
        // init ran again on the new file, so the name is the served one, not vr_360_video_v2.mp4
        // from the old copy.
        assertEquals("vr_360_video.mp4", CarConstants.getInstance().getVrVideoName());
    }
}
