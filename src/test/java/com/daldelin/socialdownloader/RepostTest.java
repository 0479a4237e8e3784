/*
 * Drives the repost screen end to end, reached through the main screen's entry. Links are fed in
 * by typing, by the paste button or through the clipboard, and the tests check what the screen
 * shows, its toasts, what it downloads or shares, and how ads are paced. The captions, user names
 * and media addresses asserted here must match the stubbed network data. Results are waited for,
 * not asserted at once, because loading runs in the background.
 */
package com.daldelin.socialdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Utils.allinone;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The repost screen: loading a post, Save, Repost, Copy caption, the menu, permission. */
@RunWith(RobolectricTestRunner.class)
public class RepostTest extends Screens {
    /**
     * The picture post's stub has the caption "Sunny day ☀" and poster bob; the video post's stub
     * has the caption "Waves at night".
     */
    static final String PICTURE_POST = "https://www.instagramnew.com/p/pic1/";
    static final String VIDEO_POST = "https://www.instagramnew.com/p/vid1/";

    instarepost_1 openRepost() {
        return open(main, R.id.btn_instarepost, instarepost_1.class);
    }

    static void type(instarepost_1 screen, String text) {
        keyboard((EditText) screen.findViewById(R.id.edittext), text);
    }

    /**
     * Waits until framelayout becomes visible, which is the sign that a post has been shown.
     * Callers hide it again before the next load so the wait cannot be met by the previous post.
     */
    static instarepost_1 loaded(final instarepost_1 screen) throws Exception {
        waitFor(() -> screen.framelayout.getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void typedLinkLoadsPicturePost() throws Exception {
        instarepost_1 screen = openRepost();
        // The link is found inside surrounding words, so typed text needs no cleanup.
        type(screen, "look at this " + PICTURE_POST + " now");
        loaded(screen);
        assertEquals("Sunny day \u2600", screen.textview.getText().toString());
        assertEquals(View.GONE, screen.playericon.getVisibility());
        assertEquals(View.VISIBLE, screen.cardviewtextview.getVisibility());
        assertEquals(View.GONE, screen.screenframe.getVisibility());
        waitFor(() -> screen.imageShow.getDrawable() != null);

        // a video post without a picture shows the icon and drops the last post's picture
        screen.framelayout.setVisibility(View.GONE);
        type(screen, "https://www.instagramnew.com/p/vidonly/");
        assertEquals(View.VISIBLE, loaded(screen).playericon.getVisibility());
        assertNull(screen.imageShow.getDrawable());
    }

    @Test
    public void pasteButtonLoadsVideoPost() throws Exception {
        instarepost_1 screen = openRepost();
        allinone.CopyText(RuntimeEnvironment.getApplication(), VIDEO_POST);
        tap(screen.paste);
        loaded(screen);
        assertEquals(View.VISIBLE, screen.playericon.getVisibility());
        assertEquals("Waves at night", screen.textview.getText().toString());
        // The clip still exists after being read, so getItemAt(0) does not fail; only its text is
        // empty.
        assertEquals("the clipboard is cleared once read", "", ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clipboardOnOpenAndOnResumeWithPosterName() throws Exception {
        // The poster-name preference is set before the screen opens, so the loaded post also shows
        // "@bob" and the profile picture.
        MainActivity.sharedPref.edit().putBoolean("pref_usernamesaved", true).apply();
        allinone.CopyText(RuntimeEnvironment.getApplication(), PICTURE_POST);
        instarepost_1 screen = loaded(openRepost());
        assertEquals("@bob", screen.userprofilen.getText().toString());
        waitFor(() -> screen.userprofilei.getDrawable() != null);

        screen.framelayout.setVisibility(View.GONE);
        allinone.CopyText(RuntimeEnvironment.getApplication(), VIDEO_POST);
        // Pausing and resuming the screen makes it read the clipboard again, which now holds the
        // video link.
        controller.pause().resume();
        loaded(screen);
        assertEquals("Waves at night", screen.textview.getText().toString());
    }

    @Test
    public void badInputGivesItsToast() throws Exception {
        instarepost_1 screen = openRepost();
        // Three failure paths, each with its own toast: text with no link, an empty field when
        // paste is pressed with no usable clip, and a post link whose stub yields no post.
        type(screen, "no link here");
        assertEquals("Incorrect URL. please try to type Correct URL", ShadowToast.getTextOfLatestToast());
        screen.editText.setText("");
        tap(screen.paste);
        assertEquals("Sorry, try to copy share post from Instagram and back.", ShadowToast.getTextOfLatestToast());
        type(screen, "https://www.instagramnew.com/p/none/");
        // This toast comes from the background load, so it is waited for, and the frame must stay
        // hidden afterwards.
        waitFor(() -> "please try again!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.framelayout.getVisibility());
    }

    @Test
    public void saveEnqueuesTheVideoIntoTheDownloadFolder() throws Exception {
        // Storage is granted first so Save enqueues right away instead of asking.
        grantStorage();
        instarepost_1 screen = openRepost();
        type(screen, VIDEO_POST);
        loaded(screen).save.performClick();
        // A video goes through DownloadManager: exactly one id is recorded, and its request points
        // at the stubbed mp4 inside the default folder because no folder preference is set.
        assertEquals(1, MainActivity.downloadid.size());
        ShadowDownloadManager.ShadowRequest request = download(MainActivity.downloadid.get(0));
        assertEquals("https://scontent.instagramnew.com/stories/bob2.mp4", request.getUri().toString());
        String folder = Environment.getExternalStorageDirectory() + File.separator + "SocialDownloader";
        assertTrue(request.getDestination().getPath().startsWith(folder + File.separator));
        // The file name before the extension is random, so only the folder prefix and the ".mp4"
        // taken from the link are checked.
        assertTrue(request.getDestination().getPath().endsWith(".mp4"));
        assertEquals("Download started ...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithPosterNameDownloadsAndStampsThePicture() throws Exception {
        grantStorage();
        MainActivity.sharedPref.edit().putBoolean("pref_usernamesaved", true).apply();
        instarepost_1 screen = openRepost();
        type(screen, PICTURE_POST);
        loaded(screen).save.performClick();
        waitFor(() -> "Saved successful.".equals(ShadowToast.getTextOfLatestToast()));
        // With the name stamp on, the picture is saved by the screen itself rather than by
        // DownloadManager, so no download id is recorded.
        assertTrue(MainActivity.downloadid.isEmpty());
        // The raw file the stubs serve for this post's picture, compared with what was saved.
        byte[] served = Files.readAllBytes(Paths.get("stubs/network/www/scontent.instagramnew.com/stories/bob1.jpg"));
        byte[] saved = Files.readAllBytes(screen.savedUserName.toPath());
        assertTrue(saved.length > 0);
        assertFalse("the name strip is drawn on the saved picture", java.util.Arrays.equals(served, saved));
    }

    @Test
    public void repostSharesAFreshTempFileToInstagram() throws Exception {
        grantStorage();
        instarepost_1 screen = openRepost();
        type(screen, PICTURE_POST);
        loaded(screen);
        // A leftover temp file is planted to check that Repost removes the old tempfile@ files
        // before writing a new one.
        File old = new File(screen.mBaseFolderPath(), "tempfile@old.jpg");
        assertTrue(old.createNewFile());
        screen.repost.performClick();
        // The share is started after a background save, so it is polled with peek before being
        // taken.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagramnew.android", share.getPackage());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared as a content URI from the app's file provider, not as a plain file
        // path.
        assertTrue(stream.toString(), stream.toString().startsWith("content://com.daldelin.socialdownloader.provider/"));
        assertFalse(old.exists());
        assertTrue(screen.temp.getName().startsWith("tempfile@") && screen.temp.length() > 0);
    }

    @Test
    public void copyCaptionAndGoMenu() throws Exception {
        instarepost_1 screen = openRepost();
        type(screen, PICTURE_POST);
        loaded(screen).copyCaption.performClick();
        assertEquals("Sunny day \u2600", allinone.pasteText(screen));
        assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.go);
        Intent go = shadowOf(screen).getNextStartedActivity();
        // This store address has the same form allinone.runApp falls back to when the package has
        // no launch intent.
        assertEquals("market://details?id=com.instagramnew.android", go.getDataString());
    }

    @Test
    public void saveAsksForStorageAndRunsOnceGranted() throws Exception {
        instarepost_1 screen = openRepost();
        type(screen, VIDEO_POST);
        loaded(screen).save.performClick();
        // Without a grant, Save only requests storage and enqueues nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(MainActivity.downloadid.isEmpty());

        // The permission result is delivered by hand, as the system would after the prompt. A
        // denial shows the Permission toast and still enqueues nothing.
        screen.onRequestPermissionsResult(screen.REQUEST_WRITE_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Permission denied"));
        assertTrue(MainActivity.downloadid.isEmpty());

        // Storage is granted before the grant result is delivered, so the stored job runs and
        // enqueues the single download.
        grantStorage();
        screen.onRequestPermissionsResult(screen.REQUEST_WRITE_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> MainActivity.downloadid.size() == 1);
    }

    @Test
    public void bannerAndInterstitialPacing() throws Exception {
        instarepost_1 screen = openRepost();
        // One banner is added into unitads when the screen opens.
        assertEquals(1, screen.<android.widget.LinearLayout>findViewById(R.id.unitads).getChildCount());
        // three loads raise the counter to adsInterDisplay; the fourth finds no ad loaded and keeps it there
        for (int i = 1; i <= 4; i++) {
            type(screen, PICTURE_POST);
            loaded(screen).framelayout.setVisibility(View.GONE);
            // min caps the expected count: after loads 1, 2, 3 and 4 the counter reads 1, 2, 3 and
            // 3.
            assertEquals(Math.min(i, MainActivity.adsInterDisplay), MainActivity.counter);
        }
    }
}
