package com.calvimex.tobidhw.ad;

import android.app.Activity;

import com.calvimex.tobidhw.init.TbHwInit;
import com.xm.cmycontrol.AdParameter;
import com.xm.cmycontrol.CMYSDK;
import com.xm.cmycontrol.adsource.AdLifecycle;
import com.xm.cmycontrol.adsource.IAdSource;
import com.xm.cmycontrol.adsource.IRewardVideoAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's ad event callback in the tests and the example: notes every call with its arguments, and prints it when asked.
 */
public class LifecycleRecorder implements AdLifecycle {
    /**
     * Calls in order, as "method(source/posId, args)". Tests compare this list exactly, so the
     * format must stay as it is.
     */
    public final List<String> calls = new ArrayList<>();
    private final boolean print;

    public LifecycleRecorder(boolean print) {
        this.print = print;
    }

    /**
     * The host app's start in the tests: gives the plug-in the Huawei app id, inits it, then resumes the activity the ads use.
     */
    public static Activity startHost() {
        // The app id must be set before init. TbHwInitTest shows that init with none set leaves
        // the SDK uninitialised.
        CMYSDK.setAppIdParameter(new AdParameter("10000001"));
        new TbHwInit().init(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume before the ads use it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void note(String method, IAdSource ad, String... args) {
        // With no args a call reads "method(h/pos)". An empty arg still adds ", ", as in
        // "onAdClose(h/pos, )".
        String call = method + "(" + ad.getADSourceName() + "/" + ad.getPosId() + (args.length > 0 ? ", " + String.join(", ", args) : "") + ")";
        calls.add(call);
        if (print) {
            System.out.println("    AdLifecycle." + call);
        }
    }

    @Override
    public void onAdReady(IAdSource ad, String json) {
        note("onAdReady", ad, json);
    }

    @Override
    public void onAdFailed(IAdSource ad, String code, String msg) {
        note("onAdFailed", ad, code, msg);
    }

    @Override
    public void onAdShow(IAdSource ad, String json) {
        note("onAdShow", ad, json);
    }

    @Override
    public void onAdClick(IAdSource ad, String s) {
        note("onAdClick", ad, s);
    }

    @Override
    public void onAdClose(IAdSource ad, String s) {
        note("onAdClose", ad, s);
    }

    @Override
    public void rewardFailed(IRewardVideoAd ad) {
        note("rewardFailed", ad);
    }

    @Override
    public void getReward(IRewardVideoAd ad) {
        note("getReward", ad);
    }
}
