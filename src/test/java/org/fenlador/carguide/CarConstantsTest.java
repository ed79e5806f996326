package org.fenlador.carguide;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.io.FileUtils;
import org.fenlador.carguide.utils.CarUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class CarConstantsTest {

    @Test
    public void cachedCopyReplacesTheBundledConfiguration() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CarConstants.init(context);
        // Kept so the test can show that the second init read a different file.
        String bundledMD5 = CarConstants.getInstance().selfMD5;

        // Where UpdateService writes a newer configuration before it runs init again (the file
        // is kept out of the test resources, which Maven filters as text)
        File cached = new File(context.getCacheDir(), "carcof");
        FileUtils.copyFile(new File("src/test/data/carcof_updated"), cached);
        // The second init must prefer the cached copy over the bundled configuration.
        CarConstants.init(context);

        // The bundled configuration names vr_360_video.mp4 (see ConfigurationRefreshJobTest), so
        // this value proves the cached copy was read.
        assertEquals("vr_360_video_v2.mp4", CarConstants.getInstance().getVrVideoName());
        // selfMD5 must be computed from the cached file's bytes as stored.
        assertEquals(CarUtils.calculateMD5(new FileInputStream(cached)), CarConstants.getInstance().selfMD5);
        assertNotEquals(bundledMD5, CarConstants.getInstance().selfMD5);
    }
}
