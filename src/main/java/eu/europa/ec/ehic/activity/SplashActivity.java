/*
 * Splash screen that stores the display density in the application when created, opts out of the
 * external storage check, and finishes itself when moving on to content.
 */
package eu.europa.ec.ehic.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.application.EHICApplication;

public class SplashActivity extends EHICActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Density is stored once here, at start, for other screens to read from the application.
        EHICApplication
                .getInstance()
                .setDensity(metrics.densityDpi);
    }

    @Override
    public void moveToContentScreen(String selectedNode) {
        super.moveToContentScreen(selectedNode);
        finish();
    }

    @Override
    protected boolean checkSD() {
        return false;
    }
}
