/*
 * Checks that TbHwInit leaves the ad SDK uninitialised and adds no model while CMYSDK has no app
 * id parameter. Once a parameter is set, it must start the SDK with exactly that id. Running init
 * twice must still register its SDK model only once.
 */
package com.calvimex.tobidhw.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renberix.sdk.TBVivaAd;
import com.xm.cmycontrol.AdParameter;
import com.xm.cmycontrol.CMYSDK;
import com.ym.sdk.sdkmodel.YMSdkModel;
import com.ym.sdk.sdkmodel.YMSdkModelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TbHwInitTest {

    @Test
    public void initStartsTheSdkWithTheHostsHuaweiAppIdAndAddsTheModelOnce() {
        Application app = RuntimeEnvironment.getApplication();
        List<YMSdkModel> models = YMSdkModelUtils.getSdkModels();
        // The model list is shared, so every count below is measured against its size before init,
        // not against zero.
        int before = models.size();
        TbHwInit init = new TbHwInit();

        CMYSDK.setAppIdParameter(null);
        init.init(app);
        assertFalse(TBVivaAd.sharedAds().isInit());
        assertEquals(before, models.size());

        CMYSDK.setAppIdParameter(new AdParameter("10000001"));
        init.init(app);
        // A second init with the same parameter must not append another model, so the count below
        // is checked as before plus one.
        init.init(app);
        assertTrue(TBVivaAd.sharedAds().isInit());
        assertEquals("10000001", TBVivaAd.mAppId);
        assertEquals(before + 1, models.size());
        // The new model sits at index before, the first slot past the entries that existed
        // earlier; its name, version and init code are joined with spaces and compared as one
        // string.
        YMSdkModel model = models.get(before);
        assertEquals("tobid_huaweiad 4.4.27 1", model.getSdkName() + " " + model.getVersion() + " " + model.getInitCode());
    }
}
