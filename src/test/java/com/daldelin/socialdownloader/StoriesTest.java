/*
 * Drives the stories flow end to end under Robolectric, starting from the MainActivity that
 * Screens builds before each test and following each started intent screen by screen. The helpers
 * build on one another in a fixed order. login fills the form, and loggedIn waits for the login
 * page to finish before following to userlist. story then taps a tray row and follows to userData.
 * The app's requests run on real threads, so lists are read through row and later screens are
 * reached through waitFor. Session values are read back from the static MainActivity.sharedPref
 * after login and logout.
 */
package com.daldelin.socialdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Dialog;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The stories: login, the tray's users, a user's story, viewing, downloads, settings, logout. */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest extends Screens {

    /**
     * Fills both fields and taps login without waiting, so the caller decides what to wait for: an
     * empty field is refused at once with a toast, while a full form is checked on another thread.
     */
    static void login(LoginPagefast page, String name, String password) {
        ((EditText) page.findViewById(R.id.username)).setText(name);
        ((EditText) page.findViewById(R.id.password)).setText(password);
        page.findViewById(R.id.login).performClick();
    }

    /** The n-th row or cell of a list, once the list shows count of them. */
    static View row(final RecyclerView list, int count, int n) throws Exception {
        // Waits for the adapter first so that getChildCount is read on a populated list. Asking
        // for count children also keeps n in range: row(list, 2, 1) returns the second cell only
        // once both cells are laid out, so the holder for that position exists.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == count);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    /**
     * Logs in with the password the server accepts. The login page finishing marks success, and
     * only then is the next started intent the list.
     */
    userlist loggedIn() throws Exception {
        final LoginPagefast page = open(main, R.id.btn_stories, LoginPagefast.class);
        login(page, "alice", "wonderland");
        waitFor(() -> page.isFinishing());
        return follow(page, userlist.class);
    }

    /**
     * Tray order picks the row: "bob" is at position 0 and any other name is taken as position 1,
     * so only the two tray users fit here.
     */
    userData story(String user) throws Exception {
        final userlist list = loggedIn();
        row(userlist.mRecyclerView, 2, user.equals("bob") ? 0 : 1).performClick();
        // The tap starts userData asynchronously, so the test waits until an intent is started.
        // peek leaves that intent in place for follow to consume and check.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return follow(list, userData.class);
    }

    /**
     * Checks the login page's three outcomes in turn. An empty password is refused at once. A
     * wrong one waits for the server's message and starts nothing. The right one stores the
     * session and opens the list.
     */
    @Test
    public void loginKeepsTheSessionAndOpensTheList() throws Exception {
        final LoginPagefast page = open(main, R.id.btn_stories, LoginPagefast.class);
        login(page, "alice", "");
        assertEquals("Please enter your user name and password.", ShadowToast.getTextOfLatestToast());
        login(page, "alice", "wrong");
        waitFor(() -> "The password you entered is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity also removes the intent it returns, so null here means the failed
        // login started no screen at all.
        assertNull(shadowOf(page).getNextStartedActivity());
        login(page, "alice", "wonderland");
        waitFor(() -> page.isFinishing());
        follow(page, userlist.class);
        // Checks the saved session: the user id, a 32-character session id that the stored cookie
        // string must carry as sessionid=, a non-empty csrf token, and the credentials exactly as
        // typed.
        assertEquals("100", MainActivity.sharedPref.getString("user_id", ""));
        String session = MainActivity.sharedPref.getString("sessionID", "");
        assertEquals(32, session.length());
        assertTrue(MainActivity.sharedPref.getString("cookies", "").contains("sessionid=" + session));
        assertFalse(MainActivity.sharedPref.getString("csrf", "").isEmpty());
        assertEquals("alice", MainActivity.sharedPref.getString("uname", ""));
        assertEquals("wonderland", MainActivity.sharedPref.getString("passwd", ""));

        // a later start puts the saved session back and goes straight to the list
        instagramnew.setSessionID("");
        // The in-memory session was cleared just before, so this shows the second MainActivity
        // restores it from the preferences. Its stories button then opens userlist directly, with
        // no login page in between.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(again, R.id.btn_stories, userlist.class);
        assertEquals("@bob", ((TextView) row(userlist.mRecyclerView, 2, 0).findViewById(R.id.username)).getText().toString());
    }

    /**
     * After login, the action bar carries the logged-in user and the tray lists two users.
     * Settings opens IntroActivity, and logout returns to the login page and blanks every session
     * key.
     */
    @Test
    public void listShowsTheTrayAndItsMenu() throws Exception {
        userlist list = loggedIn();
        assertEquals("@alice", list.getSupportActionBar().getTitle().toString());
        assertEquals("@carol", ((TextView) row(userlist.mRecyclerView, 2, 1).findViewById(R.id.username)).getText().toString());
        shadowOf(list).clickMenuItem(R.id.action_settings);
        assertEquals(IntroActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.action_logout);
        follow(list, LoginPagefast.class);
        // The default "unset" tells a blanked key from a removed one: each key must still be
        // present but hold the empty string.
        for (String key : new String[]{"user_id", "sessionID", "cookies", "csrf", "uname", "passwd"}) {
            assertEquals(key, "", MainActivity.sharedPref.getString(key, "unset"));
        }
        // With the session gone, both API calls report false and leave userResults empty, so no
        // story items survive logout.
        assertFalse("the tray is refused without a session", instagramnew.getUserList("https://i.instagramnew.com/api/v1/feed/reels_tray/"));
        assertFalse("so is a story", instagramnew.getUserStory("200"));
        assertTrue(instagramnew.userResults.isEmpty());
    }

    /**
     * Opens the first user's two-item story, checks that the play icon marks only the video, then
     * opens each item in its viewer.
     */
    @Test
    public void aUsersStoryOpensAndItsItemsShow() throws Exception {
        userData grid = story("bob");
        assertEquals("@bob", grid.getSupportActionBar().getTitle().toString());
        View picture = row(userData.mRecyclerView, 2, 0);
        View video = row(userData.mRecyclerView, 2, 1);
        assertEquals(View.GONE, picture.findViewById(R.id.iconplayer).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.iconplayer).getVisibility());

        picture.findViewById(R.id.framelayout).performClick();
        final viewdimage image = follow(grid, viewdimage.class);
        // The picture cell passes its URL as the src extra. The viewer loads it on another thread,
        // so the test waits for a drawable.
        assertEquals("https://scontent.instagramnew.com/stories/bob1.jpg", image.getIntent().getStringExtra("src"));
        waitFor(() -> image.imageView.getDrawable() != null);
        video.findViewById(R.id.framelayout).performClick();
        playerdfst player = follow(grid, playerdfst.class);
        VideoView view = player.videoView;
        // The video screen hands the item's mp4 URL straight to its VideoView.
        assertEquals("https://scontent.instagramnew.com/stories/bob2.mp4", shadowOf(view).getVideoURIString());
        // the video's cell, recycled for the picture, hides the icon; for an item without a picture link it drops the thumbnail too
        RecyclerView.Adapter adapter = userData.mRecyclerView.getAdapter();
        // Binds the video cell's holder by hand to other positions to check that onBindViewHolder
        // resets what a recycled cell still carries.
        RecyclerView.ViewHolder cell = userData.mRecyclerView.getChildViewHolder(video);
        adapter.onBindViewHolder(cell, 0);
        assertEquals(View.GONE, video.findViewById(R.id.iconplayer).getVisibility());
        adapter.onBindViewHolder(cell, 1);
        waitFor(() -> ((ImageView) video.findViewById(R.id.thumbnail)).getDrawable() != null);
        // Appends a third item with empty strings in its last two fields; binding position 2
        // afterwards shows the adapter reads userResults at bind time.
        instagramnew.userResults.add(new instagramnew.usermapdata("200", "bob", "", ""));
        adapter.onBindViewHolder(cell, 2);
        assertEquals(View.GONE, video.findViewById(R.id.iconplayer).getVisibility());
        // A null drawable shows the bind cleared the thumbnail loaded at position 1 instead of
        // leaving it in place.
        assertNull(((ImageView) video.findViewById(R.id.thumbnail)).getDrawable());
    }

    /**
     * A user whose story has no items gets an alert instead of items; its text is read from the
     * platform's android.R.id.message view.
     */
    @Test
    public void aUserWithNoItemsIsToldSo() throws Exception {
        story("carol");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Please Try Other Users.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Downloads the video cell alone, then all items, so three requests are queued in order: the
     * single video first, then the picture and the video again.
     */
    @Test
    public void downloadOneAndAll() throws Exception {
        grantStorage();
        userData grid = story("bob");
        row(userData.mRecyclerView, 2, 1).findViewById(R.id.download).performClick();
        grid.downloadall.performClick();
        // A saved name is matched without its first four characters: bob2.mp4 gives 2.mp4. So the
        // file must sit under SocialDownloader and keep the item's number and extension, whatever
        // its prefix.
        String[] expected = {"bob2.mp4", "bob1.jpg", "bob2.mp4"};
        String folder = Environment.getExternalStorageDirectory() + File.separator + "SocialDownloader" + File.separator;
        // downloadid holds DownloadManager ids in the order the requests were queued. Screens
        // clears it before each test, so indices 0 to 2 are this test's.
        assertEquals(3, MainActivity.downloadid.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("https://scontent.instagramnew.com/stories/" + expected[i], download(MainActivity.downloadid.get(i)).getUri().toString());
            String path = download(MainActivity.downloadid.get(i)).getDestination().getPath();
            assertTrue(path, path.startsWith(folder) && path.endsWith(expected[i].substring(4)));
        }
    }

    /**
     * Settings changed in IntroActivity's PreferenceFragment must reach both the repost save and
     * the story downloads: a custom folder, and notifications turned off.
     */
    @Test
    public void settingsReachTheDownloadsAndTheRepostScreen() throws Exception {
        grantStorage();
        IntroActivity settings = open(main, R.id.btn_settings, IntroActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // pref_dir opens as DEFAULT. Setting it to a path under external storage makes that path
        // the folder for later downloads.
        assertEquals("the folder field opens with the default", "DEFAULT", ((EditTextPreference) fragment.findPreference("pref_dir")).getText());
        String folder = new File(Environment.getExternalStorageDirectory(), "Mine").getPath();
        ((EditTextPreference) fragment.findPreference("pref_dir")).setText(folder);
        ((CheckBoxPreference) fragment.findPreference("pref_notificationdownloader")).setChecked(false);
        ((CheckBoxPreference) fragment.findPreference("pref_usernamesaved")).setChecked(true);

        instarepost_1 repost = open(main, R.id.btn_instarepost, instarepost_1.class);
        RepostTest.type(repost, RepostTest.PICTURE_POST);
        RepostTest.loaded(repost);
        assertEquals(View.VISIBLE, repost.screenframe.getVisibility());
        assertEquals("@bob", repost.userprofilen.getText().toString());
        ((CheckBoxPreference) fragment.findPreference("pref_usernamesaved")).setChecked(false);
        repost.save.performClick();
        // With pref_notificationdownloader unchecked, the request is queued with
        // VISIBILITY_HIDDEN. The destination check adds a separator after the folder, so a sibling
        // folder such as Mine2 would not pass.
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, download(MainActivity.downloadid.get(0)).getNotificationVisibility());
        assertTrue(download(MainActivity.downloadid.get(0)).getDestination().getPath().startsWith(folder + File.separator));

        // The story's download-all uses the same folder. Its first request is at index 1 because
        // the repost save took index 0.
        userData grid = story("bob");
        grid.downloadall.performClick();
        assertTrue(download(MainActivity.downloadid.get(1)).getDestination().getPath().startsWith(folder + File.separator));
    }
}
