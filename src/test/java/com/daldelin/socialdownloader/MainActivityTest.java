/*
 * Starts the main screen under Robolectric, clicks each of the four entries in turn, and checks
 * that the next started intent names the expected class. No session is saved here, so the stories
 * entry is expected to lead to the login screen.
 */
package com.daldelin.socialdownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity opens and each entry starts its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachEntryStartsItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btn_instarepost, R.id.btn_tumblr, R.id.btn_stories, R.id.btn_settings};
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = new Class[] {instarepost_1.class, tumblr.class, LoginPagefast.class, IntroActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Button entry = activity.findViewById(buttons[i]);
            System.out.println("MainActivity offers: " + entry.getText());
            entry.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // setup runs the new screen through its creation and resume, so a crash in either step
            // fails the test.
            Robolectric.buildActivity(screens[i], started).setup();
        }
    }
}
