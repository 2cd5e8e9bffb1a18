package com.branozo.gujaratirasoi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import standin.BackendStandIn;
import standin.YouTubeStandIn;

/**
 * Plays the device for the tests and the start: starts the stand-in servers once, gives the app
 * the signing certificate a device has, launches the activities the app starts and waits for the
 * app's background work.
 */
final class Device {
    static YouTubeStandIn youtube;
    static BackendStandIn backend;

    private Device() {
    }

    /** Starts both stand-in servers (once) and installs the app with a signing certificate. */
    static void setUp() throws Exception {
        // The servers live in static fields, so they start once per run and are kept across tests.
        // A test that stops one leaves the field null, and the next setUp starts it again.
        if (youtube == null)
            startYouTube();
        if (backend == null)
            backend = new BackendStandIn(System.getProperty("standin.data"), System.getProperty("standin.host"),
                    Integer.getInteger("standin.backend.port"), System.getProperty("standin.server.key"),
                    System.getProperty("standin.feedback.file"));
        Application app = RuntimeEnvironment.getApplication();
        // Sets the signatures on the installed package info, where the app reads its signing
        // certificate as it would on a device.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201a2a0030201020204" + "5ca1ab1e")};
    }

    static void startYouTube() throws Exception {
        startYouTube(System.getProperty("standin.data"));
    }

    /** Starts the YouTube stand-in serving the given data file. */
    static void startYouTube(String data) throws Exception {
        youtube = new YouTubeStandIn(data, System.getProperty("standin.host"),
                Integer.getInteger("standin.youtube.port"), System.getProperty("standin.youtube.key"),
                System.getProperty("standin.keystore"), System.getProperty("standin.keystore.password"));
    }

    static void stopYouTube() throws Exception {
        youtube.stop();
        // Cleared so that the next setUp starts a fresh server.
        youtube = null;
    }

    static void stopBackend() {
        backend.stop();
        backend = null;
    }

    /**
     * Holds back the next background task that the app starts, as a slow network would, and runs
     * the later ones at once. The returned task starts the held one.
     */
    static Runnable holdNextTask() {
        final List<Runnable> held = new ArrayList<>();
        // The override replaces the executor of every AsyncTask the app starts from now on, not
        // only the next one.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                // Only the first task is held; the list never grows past one entry.
                if (held.isEmpty())
                    held.add(task);
                else
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
            }
        });
        return new Runnable() {
            @Override
            public void run() {
                // Must be called only after the app has started a task, or get(0) throws on the
                // empty list.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
            }
        };
    }

    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, as a launch on a
        // device does.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The intent of the next activity that the app started, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches the activity that the app started last, as a device would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow() throws ClassNotFoundException {
        Intent intent = nextStarted();
        if (intent == null)
            fail("no activity was started");
        // The intent must name its component explicitly; the class is loaded by that name.
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The first view of the given type under root, depth first, or null. */
    static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Runs the main looper and the app's background work for about a second. */
    static void settle() throws InterruptedException {
        // Forty rounds of 10 ms of looper time and 25 ms of real sleep, about one second in all.
        // The sleep gives the app's background threads real time to finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(25);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds with a 20 ms sleep each, about 20 seconds before failing.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("the app did not get there in time");
    }

    /** Waits until the app shows a toast, since ShadowToast.reset(), and gives its text. */
    static String waitForToast() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }
}
