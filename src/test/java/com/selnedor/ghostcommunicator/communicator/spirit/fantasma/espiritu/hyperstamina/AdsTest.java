/*
 * Checks that ad loading follows the stored consent status. With PERSONALIZED or NON_PERSONALIZED
 * consent, the main screen and then the result screen each load a banner and an interstitial, and
 * the app still leaves its dialogs and its result screen even though no interstitial ever reports
 * loaded. With no status set, nothing is loaded.
 */
package com.selnedor.ghostcommunicator.communicator.spirit.fantasma.espiritu.hyperstamina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsTest extends AppTest {

    /** What the ad stand-ins were asked to load. */
    private static List<String> adLoads() {
        // The ad classes log each load call under the tag Ads, so these messages list the loads in
        // call order.
        List<String> loads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            loads.add(item.msg);
        }
        return loads;
    }

    @Test
    public void withConsentBothScreensLoadAdsAndGoOnWhileNoneIsLoaded() {
        for (ConsentStatus status : new ConsentStatus[] {ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED}) {
            // The log keeps entries across loop rounds, so without this the second status would
            // also see the first round's four loads.
            ShadowLog.clear();
            ConsentInformation.getInstance(app).setConsentStatus(status);
            MainActivity main = launchWithTutorialDone();
            Result result = launchResult("si");

            // A personalized request has no extras bundle and prints as AdRequest[]; a
            // non-personalized one prints its single extras bundle, Bundle[{ca=1}].
            String request = status == ConsentStatus.PERSONALIZED ? "AdRequest[]" : "AdRequest[Bundle[{ca=1}]]";
            String interstitial = "interstitial " + app.getString(R.string.interstitial_ad_unit_id) + " " + request;
            assertEquals(Arrays.asList("banner " + request, interstitial, "banner " + request, interstitial), adLoads());

            Dialog info = open(main, R.id.ivInfo);
            info.findViewById(R.id.tvregresadialog).performClick();
            assertFalse(info.isShowing());
            Dialog settings = open(main, R.id.ivSettings);
            settings.findViewById(R.id.tvregresadialogsettings).performClick();
            assertFalse(settings.isShowing());
            // Result enables its back text only after 1900 + 200 + 4500 = 6600 ms (see
            // ResultTest), so an earlier click would do nothing.
            idle(6600);
            result.findViewById(R.id.txtVolver).performClick();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withoutConsentNoAdLoads() {
        // No status is set in this test, so getConsentStatus answers UNKNOWN.
        launchWithTutorialDone();
        launchResult("pregunta");
        assertTrue(adLoads().isEmpty());
    }
}
