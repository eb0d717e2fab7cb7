package com.bravaren.bayanstube;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a job as the device would: the database stand-in holds src/test/resources/jobs-tree.json
 * (speakers in Urdu and English, categories, trending and each speaker's bayans, deleted
 * children), screens start through Robolectric and are torn down after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobFixture {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void serveJobsTree() {
        System.setProperty("firebase.database.file", "src/test/resources/jobs-tree.json");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        FirebaseApp.clearInstancesForTest();
        System.clearProperty("firebase.database.file");
    }

    /** Starts an activity through its whole start-up and delivers what the main looper holds. */
    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup().visible();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** The controller that started the activity, to pause or resume it as a screen over it does. */
    protected ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) return controller;
        }
        throw new AssertionError("not launched: " + activity);
    }

    protected MainActivity launchMain() {
        return launch(MainActivity.class, null);
    }

    /** Delivers the Firebase callbacks, bus posts and redraws queued on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
