/*
 * Checks that launching SplashActivity shows the splash fragment and starts EHICService with 0 in
 * EXTRA_TYPE, the request the test name calls asking for countries. Analytics is put in dry-run
 * mode first, so the launch sends no hits.
 */
package eu.europa.ec.ehic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.analytics.GoogleAnalytics;

import eu.europa.ec.ehic.activity.SplashActivity;
import eu.europa.ec.ehic.service.EHICService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsSplashAndAsksForCountries() {
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SplashFragment"));
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(EHICService.class.getName(), service.getComponent().getClassName());
        // A default of -1 tells a missing extra apart from type 0.
        assertEquals(0, service.getIntExtra(EHICService.EXTRA_TYPE, -1));
    }
}
