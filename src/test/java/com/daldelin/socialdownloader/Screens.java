package com.daldelin.socialdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.squareup.picasso.Picasso;

import fakenetwork.NetworkServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the app as a user does: the network stand-in up, MainActivity started, screens opened from it. */
public abstract class Screens {
    /** The controller of the screen opened last. */
    static ActivityController<? extends Activity> controller;
    NetworkServer server;
    MainActivity main;

    @Before
    public void startApp() throws Exception {
        server = new NetworkServer(new File("stubs/network/instagram.json"), new File("stubs/network/www"), new File("src/test/resources/www"));
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        MainActivity.counter = 0;
        MainActivity.downloadid.clear();
        instarepost_1.mDialog = false;
        tumblr.mDialog = false;
        instagramnew.userResults.clear();
        instagramnew.userList.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopNetwork() {
        server.stop();
    }

    static void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps an entry of the screen and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int entry, Class<T> screen) {
        from.findViewById(entry).performClick();
        return follow(from, screen);
    }

    /** Opens the screen the activity started last, which must be of the given class. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> opened = Robolectric.buildActivity(screen, started).setup();
        controller = opened;
        return opened.get();
    }

    /** Taps a button that ignores taps within 2 s of the last one (the clock starts near 0 here). */
    static void tap(View button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.performClick();
    }

    /** Types into a field as the keyboard does: window and field focused, then the field's action key. */
    static void keyboard(EditText field, String text) {
        field.getViewRootImpl().windowFocusChanged(true);
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    /** Runs the main looper until the condition holds: the app's tasks run on real threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static ShadowDownloadManager.ShadowRequest download(long id) {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    static newDownloadDialog dialog(FragmentActivity activity) {
        return (newDownloadDialog) activity.getSupportFragmentManager().findFragmentByTag("fragment_info");
    }
}
