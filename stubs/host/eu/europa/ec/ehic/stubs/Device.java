/*
 * Stand-in for the Android system around the app under Robolectric. It plays the system's part
 * and no more: it starts the activities and runs the services that the app asks for, gives the
 * device mounted storage with room, registers the calendar stand-in and sets the analytics dry run.
 */
package eu.europa.ec.ehic.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class Device {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ContentServer server;
    private ActivityController<? extends Activity> current;
    private Consumer<Activity> onScreen = activity -> { };

    public Device() throws IOException {
        GoogleAnalytics.getInstance(app).setDryRun(true);
        server = ContentServer.shared();
        server.reset();
        setStorage(Environment.MEDIA_MOUNTED, 400L << 20);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    public void setStorage(String state, long availableBytes) {
        ShadowEnvironment.setExternalStorageState(state);
        int blocks = (int) (availableBytes / 4096);
        for (File dir : new File[] { Environment.getExternalStorageDirectory(), Environment.getDataDirectory() }) {
            ShadowStatFs.registerStats(dir, 2 * blocks, blocks, blocks);
        }
    }

    /** Called with each activity once it is shown. */
    public void setOnScreen(Consumer<Activity> onScreen) {
        this.onScreen = onScreen;
    }

    public <T extends Activity> T start(Class<T> activity) {
        return activity.cast(open(new Intent(app, activity)));
    }

    public Activity current() {
        return current.get();
    }

    /** Runs once what the app has asked of the system; false when nothing was asked. */
    public boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(classOf(service, Service.class), service).create().startCommand(0, 1);
            return true;
        }
        Intent activity = shadowOf(app).peekNextStartedActivity();
        if (activity != null && activity.getComponent() != null) {
            open(shadowOf(app).getNextStartedActivity());
            return true;
        }
        return false;
    }

    /** Plays the system's part until the condition holds, for up to 30 seconds. */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (step() || !condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app never got there; it shows " + current());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public <T extends Activity> T waitFor(Class<T> activity) {
        waitUntil(() -> activity.isInstance(current()) && !current().isFinishing());
        return activity.cast(current());
    }

    private Activity open(Intent intent) {
        ActivityController<? extends Activity> previous = current;
        if (previous != null) {
            previous.pause();
        }
        current = Robolectric.buildActivity(classOf(intent, Activity.class), intent).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        onScreen.accept(current.get());
        return current.get();
    }

    private static <T> Class<? extends T> classOf(Intent intent, Class<T> type) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
