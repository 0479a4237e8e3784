/*
 * Drives the tumblr screen through each way a link arrives. A link can be typed with the keyboard
 * action key, pasted from the clipboard, shown with the show button, or shared to MainActivity as
 * ACTION_SEND text, which MainActivity forwards. The page is fetched on another thread, so result
 * waits for the newDownloadDialog fragment tagged fragment_info and reads its description and
 * links. It then dismisses the dialog and waits for it to go, so that the next fetch in the same
 * test opens a fresh one. The expected lists follow the dialog's order: description first, then
 * video links, then the picture.
 */
package com.daldelin.socialdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Utils.allinone;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Tumblr and video screen: a link typed, pasted, shown or shared is read, and newDownloadDialog lists what it holds. */
@RunWith(RobolectricTestRunner.class)
public class TumblrTest extends Screens {

    tumblr openTumblr() {
        return open(main, R.id.btn_tumblr, tumblr.class);
    }

    /**
     * Going through keyboard means the field's action key starts the fetch, not just the text
     * being set.
     */
    static void type(tumblr screen, String text) {
        keyboard(screen.textField, text);
    }

    /** Waits for the dialog, returns its description and links, and closes it. */
    static List<String> result(final tumblr screen) throws Exception {
        // getView stays null until the fragment is laid out, so both the fragment and its view
        // must exist before any field is read.
        waitFor(() -> dialog(screen) != null && dialog(screen).getView() != null);
        newDownloadDialog dialog = dialog(screen);
        List<String> shown = new ArrayList<>();
        shown.add(((TextView) dialog.getView().findViewById(R.id.desc)).getText().toString());
        ListView links = dialog.getView().findViewById(R.id.links);
        // The entries after the description are the adapter's items in order. An empty adapter
        // gives a one-element list holding only the description.
        for (int i = 0; i < links.getAdapter().getCount(); i++) {
            shown.add((String) links.getAdapter().getItem(i));
        }
        dialog.dismiss();
        // Waiting for the removal keeps a later result from finding this dismissed dialog by its
        // tag.
        waitFor(() -> dialog(screen) == null);
        return shown;
    }

    @Test
    public void typedPageWithOgTagsListsItsLinks() throws Exception {
        tumblr screen = openTumblr();
        type(screen, "https://demo.tumblr.com/post/og");
        // a non-link og:image is dropped, entities in image links and in the description are decoded
        assertEquals(Arrays.asList("Tom & Jerry's day out", "https://vt.tumblr.com/tumblr_og.mp4",
                "https://64.media.tumblr.com/a1/tumblr_photo.jpg?a=1&b=2"), result(screen));
        // A one-second wait in real time gives any second fetch the chance to reopen the dialog. A
        // null dialog afterwards shows the action key fetched only once.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull("the action key fetches once", dialog(screen));
    }

    /**
     * All three ways in must give the same list. Paste pulls the link out of the surrounding
     * clipboard words, show reads the field, and the share intent puts the link in the forwarded
     * screen's field.
     */
    @Test
    public void pastedShownAndSharedLinksAreFetched() throws Exception {
        tumblr screen = openTumblr();
        allinone.CopyText(RuntimeEnvironment.getApplication(), "watch https://demo.tumblr.com/post/vine please");
        tap(screen.paste);
        List<String> vine = Arrays.asList("A vine loop", "https://vine.co/v/abc.mp4", "https://vine.co/t/abc.jpg");
        assertEquals(vine, result(screen));
        screen.textField.setText("https://demo.tumblr.com/post/vine");
        tap(screen.btnshow);
        assertEquals(vine, result(screen));

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://demo.tumblr.com/post/vine");
        // A MainActivity started with shared text starts tumblr itself; follow checks the class
        // and opens it.
        MainActivity shared = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        tumblr forwarded = follow(shared, tumblr.class);
        assertEquals("https://demo.tumblr.com/post/vine", forwarded.textField.getText().toString());
        assertEquals(vine, result(forwarded));
    }

    @Test
    public void embeddedPlayersAreFollowed() throws Exception {
        // Each post embeds a different player, and the dialog lists what that player yields. These
        // cover one video or two sizes of one, an empty description where the page has none, and
        // only a picture when no video is found.
        tumblr screen = openTumblr();
        type(screen, "https://demo.tumblr.com/post/insta");
        assertEquals(Arrays.asList("Waves at night", "https://scontent.instagramnew.com/stories/bob2.mp4",
                "https://scontent.instagramnew.com/stories/bob2.jpg"), result(screen));
        type(screen, "https://demo.tumblr.com/post/vimeo");
        assertEquals(Arrays.asList("A vimeo film", "https://player.vimeo.com/p/360.mp4", "https://player.vimeo.com/p/720.mp4",
                "https://player.vimeo.com/t/123.jpg"), result(screen));
        type(screen, "https://demo.tumblr.com/post/daily");
        assertEquals(Arrays.asList("A motion clip", "https://www.motiondaily.com/x7-720.mp4",
                "https://www.motiondaily.com/t/x7.jpg"), result(screen));
        type(screen, "https://demo.tumblr.com/post/tvideo");
        assertEquals(Arrays.asList("", "https://vt.tumblr.com/tumblr_zvid.mp4",
                "https://64.media.tumblr.com/a1/tumblr_frame.jpg"), result(screen));
        type(screen, "https://demo.tumblr.com/post/elsewhere");
        assertEquals(Arrays.asList("A clip hosted elsewhere", "https://img.example.com/frame.jpg"), result(screen));
        type(screen, "https://demo.tumblr.com/post/noplayer");
        assertEquals(Arrays.asList("A still", "https://64.media.tumblr.com/a1/tumblr_still.jpg"), result(screen));
    }

    @Test
    public void noResultAndNoLinkGiveTheirToasts() throws Exception {
        tumblr screen = openTumblr();
        type(screen, "https://demo.tumblr.com/post/empty");
        waitFor(() -> "There is No result to show. please try Other Link!".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, "just words");
        assertEquals("Please Check your URL if Correct!", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.go);
        assertEquals("market://details?id=com.tumblr", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void tapOnALinkDownloadsIt() throws Exception {
        grantStorage();
        final tumblr screen = openTumblr();
        type(screen, "https://demo.tumblr.com/post/vine");
        waitFor(() -> dialog(screen) != null && dialog(screen).getView() != null);
        ListView links = dialog(screen).getView().findViewById(R.id.links);
        // A null view at position 0 is enough for the list's click listener to queue the first
        // link's download.
        links.performItemClick(null, 0, 0);
        ShadowDownloadManager.ShadowRequest request = download(MainActivity.downloadid.get(0));
        assertEquals("https://vine.co/v/abc.mp4", request.getUri().toString());
        String folder = Environment.getExternalStorageDirectory() + File.separator + "SocialDownloader" + File.separator;
        assertTrue(request.getDestination().getPath().startsWith(folder));
        assertTrue(request.getDestination().getPath().endsWith(".mp4"));
    }
}
