/*
 * Loads a post page from a link taken from the clipboard or typed in, and pulls the video, image
 * and caption out of its HTML, plus the owner's name and picture when the username option is on.
 * The user can then save the media or hand it to another app for reposting. A link goes through
 * asynReadyToRun into PageFetcher, whose result fills the video, image and caption fields.
 * waitingAction shows those fields, and the save and repost buttons read them at click time.
 * Saving or reposting calls downloader, which either starts a notification download or runs one of
 * two AsyncTasks that buffer the file, stamp the name strip onto images when needed and write it
 * out. Results can arrive while the screen is stopped, so the static active flag and the
 * shareToInstagram, savedSuccess and mDialog flags let onResume replay the missed step.
 */
package com.daldelin.socialdownloader;

import Utils.Permission;
import Utils.allinone;
import Utils.downloaderFile;
import Utils.webtools;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;

public class instarepost_1 extends AppCompatActivity {

    /**
     * False only until the first onResume. That first pass is skipped because onCreate has already
     * loaded any clipboard text, and every later resume checks the clipboard again.
     */
    boolean resumedBefore = false;
    LinearLayout framelayout;
    ImageView guide;
    ImageView imageShow;
    ImageView playericon;
    ImageView userprofilei;
    Button save;
    Button repost;
    Button copyCaption;
    Button paste;
    EditText editText;
    TextView textview, userprofilen;
    CardView cardviewtextview;
    LinearLayout screenframe;
    ClipboardManager clipboard;
    ProgressDialog prgDialog;
    /**
     * Destination of a saved file when the username option is on; downloader sets it before
     * asynCdownloaderSaved starts, and that task writes to it in the background.
     */
    File savedUserName;
    /**
     * Repost file, named with the tempfile@ prefix so removeTemporary can find it; asynCdownloader
     * writes it and mediaShare sends it, possibly later from onResume.
     */
    File temp;
    Uri downloadUri;
    Permission mPermission;
    /**
     * Request code that ties the storage permission prompt to the REQUEST_WRITE_STORAGE case in
     * onRequestPermissionsResult.
     */
    final int REQUEST_WRITE_STORAGE = 1988;
    /**
     * Time of the last accepted paste click on the elapsedRealtime clock, used by the 2000 ms
     * guard.
     */
    long mLastClickTime = 0;
    /**
     * Link to fetch; asynReadyToRun cuts it down to its first http or https link before
     * PageFetcher gets it.
     */
    String url = "";
    /**
     * Media links and caption of the current post. asynReadyToRun clears them and
     * PageFetcher.onPostExecute fills them, so an empty video and image after a fetch means
     * nothing was found.
     */
    String video;
    String image;
    String caption;
    String html;
    /**
     * Set when a repost download finishes while the screen is stopped, so onResume starts the
     * share instead.
     */
    boolean shareToInstagram = false;
    /**
     * Set when a save finishes while the screen is stopped, so onResume can show the success toast
     * that was missed.
     */
    boolean savedSuccess = false;
    /**
     * Static, so every instance shares it: true between onStart and onStop. The tasks check it to
     * decide whether to act now or leave a flag for onResume.
     */
    static boolean active = false;
    /**
     * Static flag set by PageFetcher when a page arrives while the screen is stopped; onResume
     * then runs waitingAction.
     */
    static boolean mDialog = false;
    /**
     * Owner name and picture link found in the page; filled only when the username option is on.
     */
    String username = "";
    String userimg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instarepost_1);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_instarepost));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(instarepost_1.this, R.color.insta)));
        }

        // The ads string picks the banner source. With 1, one of two AdMob layouts is chosen at
        // random; 2 and 3 each add a different network's banner; any other value adds no banner.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                // nextInt(2) yields only 0 or 1, so the default case is never taken.
                switch (new Random().nextInt(2)) {
                    case 0:
                        LinearLayout linearLayoutd = findViewById(R.id.unitads);
                        admob.admobBannerCall(instarepost_1.this, linearLayoutd);
                        break;
                    case 1:
                        // find the width of screen
                        DisplayMetrics displayMetricsd = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetricsd);
                        int widthd = displayMetricsd.widthPixels;

                        //the adsize will be dynamic
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // A native ad needs room. On a 360 dp wide screen, 360 - 70 = 290 ≥
                            // 280, so a 280 by 150 native ad is used; at 320 dp, 250 falls short
                            // and a banner is used instead.
                            if (allinone.convertPixelsToDp(widthd, instarepost_1.this) - 70 >= 280) {
                                LinearLayout linearLayout = findViewById(R.id.unitads);
                                admob.nativeAds(instarepost_1.this, linearLayout, new AdSize(280, 150));
                            } else {
                                LinearLayout linearLayout = findViewById(R.id.unitads);
                                admob.admobBannerCall(instarepost_1.this, linearLayout);
                            }
                        } else {
                            LinearLayout linearLayout = findViewById(R.id.unitads);
                            admob.admobBannerCall(instarepost_1.this, linearLayout);
                        }
                        break;
                    default:
                        break;
                }

            } catch (Exception ex) {
                // If the random choice fails, a plain banner is put in the same container instead.
                try {
                    LinearLayout linearLayoutd = findViewById(R.id.unitads);
                    admob.admobBannerCall(instarepost_1.this, linearLayoutd);
                } catch (Exception ee) {
                    ee.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                StartAppSDK.init(instarepost_1.this, startapp.startappID, true);
                LinearLayout forStartAPP = findViewById(R.id.unitads);
                Banner startAppBanner = new Banner(instarepost_1.this);
                forStartAPP.addView(startAppBanner);
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            // Instantiate a AdView object.
            try {
                LinearLayout linearLayout = findViewById(R.id.unitads);
                AdView adView = new AdView(instarepost_1.this, facebookAudienceNetwork.fbBannerID, com.facebook.ads.AdSize.BANNER_320_50);
                linearLayout.addView(adView);
                adView.loadAd();
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        }

        guide = findViewById(R.id.guide);
        imageShow = findViewById(R.id.imageshow);
        playericon = findViewById(R.id.playericon);
        userprofilei = findViewById(R.id.userprofilei);
        save = findViewById(R.id.save);
        repost = findViewById(R.id.repost);
        copyCaption = findViewById(R.id.copycaption);
        paste = findViewById(R.id.paste);
        editText = findViewById(R.id.edittext);
        textview = findViewById(R.id.textview);
        userprofilen = findViewById(R.id.userprofilen);
        cardviewtextview = findViewById(R.id.cardviewtextview);
        framelayout = findViewById(R.id.framelayout);
        screenframe = findViewById(R.id.screenframe);

        // One non-cancelable dialog is reused by every fetch and download, and each task's
        // onPostExecute dismisses it.
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);

        // A link left on the clipboard is loaded at once. Clipboard text without the
        // instagramnew.com domain is replaced by an empty string before builderURL sees it.
        if (!allinone.pasteText(instarepost_1.this).isEmpty()) {
            prgDialog.setMessage("Loading ...");
            prgDialog.show();
            url = webtools.builderURL(allinone.pasteText(instarepost_1.this).contains("instagramnew.com") ? allinone.pasteText(instarepost_1.this) : "");
            asynReadyToRun();
        }

        paste.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 2000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The clipboard only fills an empty field, so a typed link is never overwritten,
                // and clipboard text is taken only if it contains instagramnew.com.
                if (editText.getText().toString().isEmpty()) {
                    editText.setText(allinone.pasteText(instarepost_1.this).contains("instagramnew.com") ? allinone.pasteText(instarepost_1.this) : "");
                }

                if (!editText.getText().toString().isEmpty()) {
                    // builderURL is called once to check the text and again to set url; an empty
                    // result counts as an incorrect link.
                    if (!webtools.builderURL(editText.getText().toString()).isEmpty()) {
                        prgDialog.setMessage("Loading ...");
                        prgDialog.show();
                        url = webtools.builderURL(editText.getText().toString());
                        asynReadyToRun();
                    } else {
                        Toast.makeText(instarepost_1.this, "Incorrect URL. please try to type Correct URL", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry, try to copy share post from Instagram and back.", Toast.LENGTH_LONG).show();
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!v.getText().toString().isEmpty()) {
                    if (!webtools.builderURL(v.getText().toString()).isEmpty()) {
                        prgDialog.setMessage("Loading ...");
                        prgDialog.show();
                        url = webtools.builderURL(v.getText().toString());
                        asynReadyToRun();
                    } else {
                        Toast.makeText(instarepost_1.this, "Incorrect URL. please try to type Correct URL", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false lets the default editor action handling run as well.
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each return to the screen the clipboard is checked again, so a link copied in another
        // app loads without pressing paste.
        if (resumedBefore) {
            if (!allinone.pasteText(instarepost_1.this).isEmpty()) {
                prgDialog.setMessage("Loading ...");
                prgDialog.show();
                url = webtools.builderURL(allinone.pasteText(instarepost_1.this).contains("instagramnew.com") ? allinone.pasteText(instarepost_1.this) : "");
                asynReadyToRun();
            }
        } else {
            resumedBefore = true;
        }

        // onStart has already set active before any onResume, so this block runs on every resume
        // and replays work that finished while the screen was stopped.
        if (active) {
            // A pending share takes priority: if both flags are set, savedSuccess stays set until
            // a later resume.
            if (shareToInstagram) {
                shareToInstagram = false;
                try {
                    // temp is the file written by the last repost download.
                    mediaShare(Uri.fromFile(temp));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "please make sure you have instagramnew in your phone.", Toast.LENGTH_LONG).show();
                }
            } else if (savedSuccess) {
                savedSuccess = false;
                try {
                    Toast.makeText(getApplicationContext(), "Saved successful.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something going wrong.", Toast.LENGTH_LONG).show();
                }
            }
            // Each flag is cleared before its action runs, so a second resume does not repeat it.
            if (mDialog) {
                mDialog = false;
                waitingAction();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Starts a page fetch for url. The media fields are cleared first so that a failed fetch
     * cannot leave the previous post's links for the buttons.
     */
    void asynReadyToRun() {
        video = "";
        image = "";
        caption = "";
        // The keyboard is hidden through whichever view holds focus; if no view has focus, there
        // is nothing to hide.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (!url.isEmpty()) {
            // The field shows the link as given. url is then replaced by getRegexBack's match for
            // a pattern whose first group is a whole http or https link, ending at the next space
            // or quote.
            editText.setText(url);
            url = allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)");
            // The parameters are URL, method and body; a GET leaves the body unused.
            new PageFetcher().execute(new String[]{url, "get", ""});
        } else {
            if ((prgDialog != null) && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            Toast.makeText(this, "PLease Check URL is Correct.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the fetched post and binds the action buttons. It is reached from PageFetcher when the
     * screen is active, or from onResume through mDialog.
     */
    void waitingAction() {
        if ((prgDialog != null) && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }
        //for Clear copied URL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", "");
            clipboard.setPrimaryClip(clip);
        } else {
            @SuppressWarnings("deprecation") android.text.ClipboardManager clipboard1 = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard1.setText("");
        }

        // Both links are empty when the page had neither an og:video nor an og:image tag, or when
        // the fetch failed and returned no HTML.
        if (video.isEmpty() && image.isEmpty()) {
            Toast.makeText(getApplicationContext(), "please try again!", Toast.LENGTH_LONG).show();
        } else {
            guide.setVisibility(View.GONE);
            framelayout.setVisibility(View.VISIBLE);

            // A post with only a video has no picture: Picasso takes null, not "", and clears the
            // last post's picture.
            Picasso.with(getApplicationContext()).load(image.isEmpty() ? null : image).into(imageShow);
            cardviewtextview.setVisibility(View.VISIBLE);
            textview.setText(caption);

            // With the username option off, the name strip is hidden, and the download tasks also
            // skip stamping.
            if(MainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)){
                // Only absolute links are loaded; an empty userimg from a failed lookup leaves the
                // previous picture in place.
                if(userimg.startsWith("http")){
                    //profile picture of the post's owner
                    try {
                        Picasso.with(getApplicationContext()).load(userimg).into(userprofilei);
                    }catch (Exception e){e.getStackTrace();}
                }
                userprofilen.setText(username);
            }else{
                screenframe.setVisibility(View.GONE);
            }

            // The listeners are set again for every shown post. They read video and image when
            // clicked, so they act on the latest post and prefer the video when both exist.
            save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Runnable func = new Runnable() {
                        public void run() {
                            if (!video.isEmpty()) {
                                downloader(video, "stored");
                            } else {
                                downloader(image, "stored");
                            }
                        }
                    };

                    // The download runs inside the Runnable given to Permission. mPermission is
                    // kept so that onRequestPermissionsResult can reach the same object after the
                    // prompt.
                    mPermission = new Permission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, func, REQUEST_WRITE_STORAGE);
                    mPermission.check(instarepost_1.this);
                }
            });

            // Repost differs from save only by the temporary type, which downloads to a tempfile@
            // file and then shares it.
            repost.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Runnable func = new Runnable() {
                        public void run() {
                            if (!video.isEmpty()) {
                                downloader(video, "temporary");
                            } else {
                                downloader(image, "temporary");
                            }
                        }
                    };

                    mPermission = new Permission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, func, REQUEST_WRITE_STORAGE);
                    mPermission.check(instarepost_1.this);
                }
            });

            copyCaption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    allinone.CopyText(instarepost_1.this, caption);
                    Toast.makeText(getApplicationContext(), "Text Copied!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Picks the destination and starts the download for either mode. Earlier tempfile@ files in
     * the base folder are deleted first so repost files do not pile up.
     */
    void downloader(String url, String type) {

        try {
            removeTemporary(mBaseFolderPath());
        } catch (Exception ex) {
            ex.getStackTrace();
        }

        downloadUri = Uri.parse(url);
        // stored is matched with contains and temporary with equals; any other type does nothing.
        if (type.contains("stored")) {
            // The file name is a random name plus the extension taken from the link.
            String destinationUri = mBaseFolderPath() + File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(url);
            // With the username option on, the file goes through the app's own task so the name
            // strip can be drawn onto it. Otherwise downloaderFile takes the download, and its id
            // is kept in MainActivity.downloadid.
            if(MainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)){
                savedUserName = new File(destinationUri);
                new asynCdownloaderSaved().execute(url);
            }else{
                boolean showNotification = MainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
                MainActivity.downloadid.add(downloaderFile.notificationDownloader(instarepost_1.this, url, destinationUri, showNotification));
            }
            // This toast shows for both stored paths as soon as the download starts, not when it
            // finishes.
            Toast.makeText(this, "Download started ...", Toast.LENGTH_LONG).show();
        } else {
            if (type.equals("temporary")) {
                temp = new File(mBaseFolderPath() + File.separator + "tempfile@" + allinone.getRandomName() + webtools.getExtensionFromUrl(url));
                new asynCdownloader().execute(url);
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.instagram_menu, menu);
        return true;
    }

    /**
     * Home hides the keyboard and closes the screen; the go item opens the other app through
     * allinone.runApp.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true;
            case R.id.go:
                allinone.runApp("com.instagramnew.android", getApplicationContext());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void mediaShare(Uri filepath) {
        Intent share = new Intent(Intent.ACTION_SEND, Uri.parse(String.valueOf(filepath)));
        File file = new File(filepath.getPath());
        Uri MediaURI;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            MediaURI = FileProvider.getUriForFile(instarepost_1.this, getApplicationContext().getPackageName() + ".provider", file);
        }else {
            MediaURI = Uri.fromFile(file);
        }
        if (allinone.isVideo(filepath.getPath())) {
            share.setDataAndType(MediaURI, "video/*");
            share.putExtra(Intent.EXTRA_STREAM, MediaURI);
            share.setPackage("com.instagramnew.android");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(share);
        } else if (allinone.isImage(filepath.getPath())) {
            share.setDataAndType(MediaURI, "image/*");
            share.putExtra(Intent.EXTRA_STREAM, MediaURI);
            share.setPackage("com.instagramnew.android");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(share);
        }
    }

    /**
     * Deletes only regular files whose names start with tempfile@. listFiles returns null when the
     * path is missing or is not a folder, and then nothing is deleted.
     */
    void removeTemporary(String pathfile) {
        File f = new File(pathfile);
        File files[] = f.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith("tempfile@")) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty result array, which Android delivers when the request is interrupted,
                // counts as denied.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.grantedPermission(instarepost_1.this);
                        }
                    }, 500);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.notgrantedPermission(instarepost_1.this);
                        }
                    }, 500);
                }
                return;

            }
        }
    }

    /**
     * Returns the download folder and creates it if it is missing. The preference holds DEFAULT
     * until the first call; that call builds external storage plus foldername and stores it, so
     * later calls take the first branch. mkdir creates only the last folder, so the parent must
     * already exist.
     */
    String mBaseFolderPath() {
        String mBaseFolderPath;
        if (!MainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            mBaseFolderPath = MainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
        } else {
            mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
            SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), mBaseFolderPath);
            editor.apply();
        }
        return  mBaseFolderPath;
    }

    /**
     * Downloads a repost file into temp, stamps the name strip on images when needed, then shares
     * the file or leaves that to onResume.
     */
    private class asynCdownloader extends AsyncTask<String, String, String> {
        Bitmap stamp;

        /**
         * result is "done" on success and empty after an IOException, so a failed download shares
         * nothing.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if ((prgDialog != null) && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }

            if (result.equals("done")) {
                if (active) {
                    try {
                        mediaShare(Uri.fromFile(temp));
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "please make sure you have instagramnew in your phone.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    shareToInstagram = true;
                }
            }
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // progress[0] is the percentage string built in doInBackground.
            prgDialog.setMessage("Loading ... " + progress[0] + "%");
        }

        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            // The name strip is taken here, on the main thread, for doInBackground to stamp.
            stamp = getBitmapOFRootView(screenframe);
        }

        /**
         * Reads the whole file into memory in 1024-byte chunks, then writes it to temp in one go.
         */
        protected String doInBackground(String... params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String result = "";
            InputStream in = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                // if download to sdcard : android.permission.WRITE_EXTERNAL_STORAGE
                in = new BufferedInputStream(url.openStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                connection.connect();
                byte[] buf = new byte[1024];
                int n = 0;
                int total = connection.getContentLength();
                double downloaded = 0;
                do {
                    // The loop stops at end of stream or when the task is cancelled.
                    if (-1 != (n = in.read(buf)) && !isCancelled()) {
                        downloaded += n;
                        out.write(buf, 0, n);
                        // downloaded is a double, so this is not integer division: 512 of 2048
                        // bytes gives 0.25 * 100 = 25, which is sent as "25".
                        publishProgress(String.valueOf((int) ((downloaded / total) * 100)));
                    } else {
                        break;
                    }

                }
                while (true);

                out.close();
                in.close();

                byte[] response = out.toByteArray();
                // temp must already be set by downloader; the file is created or overwritten.
                fos = new FileOutputStream(temp);
                fos.write(response);
                fos.close();
            } catch (IOException e) {
                return result;
            } finally {
                // Closed on the error path too; closing them again after a success does nothing.
                try {
                    if (in != null) in.close();
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.getStackTrace();
                }
            }
            // When the username option is on, downloaded images are redrawn with the screenframe
            // snapshot taken in onPreExecute stamped along the bottom edge. Videos are left as
            // downloaded.
            if(allinone.isImage(temp.getPath()) && MainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)){
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Canvas can only draw onto a mutable bitmap, so the decoded image is requested as
                // mutable.
                bmOptions.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(temp.getAbsolutePath(), bmOptions);
                createImage(stamp, bitmap, temp);
            }
            return "done";
        }
    }

    //============================== For Save downloader ====================//
    private class asynCdownloaderSaved extends AsyncTask<String, String, String> {
        /**
         * Works like asynCdownloader but writes to savedUserName. downloader runs it only for
         * saves with the username option on, so images saved this way get the stamp.
         */
        Bitmap stamp;

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if ((prgDialog != null) && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            // On success the toast shows now, or savedSuccess is set so that onResume shows it.
            if (result.equals("done")) {
                if (active) {
                    try {
                        Toast.makeText(getApplicationContext(), "Saved successful.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Something going wrong.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    savedSuccess = true;
                }
            }
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            prgDialog.setMessage("Loading ... " + progress[0] + "%");
        }

        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            // The name strip is taken here, on the main thread, for doInBackground to stamp.
            stamp = getBitmapOFRootView(screenframe);
        }

        protected String doInBackground(String... params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String result = "";
            InputStream in = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                // if download to sdcard : android.permission.WRITE_EXTERNAL_STORAGE
                in = new BufferedInputStream(url.openStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                connection.connect();
                byte[] buf = new byte[1024];
                int n = 0;
                int total = connection.getContentLength();
                double downloaded = 0;
                do {
                    if (-1 != (n = in.read(buf)) && !isCancelled()) {
                        downloaded += n;
                        out.write(buf, 0, n);
                        publishProgress(String.valueOf((int) ((downloaded / total) * 100)));
                    } else {
                        break;
                    }

                }
                while (true);

                out.close();
                in.close();

                byte[] response = out.toByteArray();
                fos = new FileOutputStream(savedUserName);
                fos.write(response);
                fos.close();
            } catch (IOException e) {
                return result;
            } finally {
                // Closed on the error path too; closing them again after a success does nothing.
                try {
                    if (in != null) in.close();
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.getStackTrace();
                }
            }
            // Stamps the saved file the same way the repost task stamps temp.
            if(allinone.isImage(savedUserName.getPath()) && MainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)){
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(savedUserName.getAbsolutePath(), bmOptions);
                createImage(stamp, bitmap, savedUserName);
            }
            return "done";
        }
    }

    /**
     * Fetches a page's HTML in the background, then parses it and updates the screen on the main
     * thread.
     */
    private class PageFetcher extends AsyncTask<String, String, String> {
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            html = output;
            // The media links come from the page's og:video and og:image meta tags.
            video = allinone.getRegexBack(html, "property=\"og:video\" content=\"([^\"]+)\"");
            image = allinone.getRegexBack(html, "property=\"og:image\" content=\"([^\"]+)\"");

            //this is for to get username & username-picture
            if (MainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)) {
                try {
                    //this is primary technique to get username
                    username = allinone.getRegexBack(html, "property=\"og:description\" content=\".+?\\(([^\"]+)\\).+?\"");

                    if (username.length() < 1) {
                        //cant get username
                        username = "";
                    }

                    //user picture is looked up by the username found above
                    userimg = allinone.getRegexBack(html, "\"([^\"]+)\", \"username\": \"" + username.substring(1) + "\"");
                } catch (Exception ex) {
                    username = "";
                    userimg = "";
                }
            }

            caption = StringEscapeUtils.unescapeJava(allinone.getRegexBack(html, "\"text\": \"([^\"]+)\""));

            // Spaces are removed before the test, so a video link made only of spaces still hides
            // the play icon.
            if (video.replaceAll(" ", "").isEmpty()) {
                playericon.setVisibility(View.GONE);
            } else {
                playericon.setVisibility(View.VISIBLE);
            }

            if (active) {

                // All ad modes share MainActivity.counter. Each fetch while active adds one until
                // it equals adsInterDisplay. The next fetch shows a loaded ad and resets the
                // counter to 0, or requests a load and leaves the counter so the following fetch
                // tries again. With adsInterDisplay 3, fetches one to three count from 0 to 3, and
                // the fourth shows the ad.
                if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
                    if (MainActivity.counter == MainActivity.adsInterDisplay) {
                        if (MainActivity.mInterstitialAd.isLoaded()) {
                            MainActivity.counter = 0;
                            MainActivity.mInterstitialAd.show();
                        } else {
                            MainActivity.requestNewInterstitial();
                        }
                    } else {
                        MainActivity.counter++;
                    }
                } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
                    if (MainActivity.counter == MainActivity.adsInterDisplay) {
                        if (MainActivity.startAppAd.isReady()) {
                            MainActivity.counter = 0;
                            MainActivity.startAppAd.showAd();
                        } else {
                            MainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                        }
                    } else {
                        MainActivity.counter++;
                    }
                } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
                    if (MainActivity.counter == MainActivity.adsInterDisplay) {
                        if (MainActivity.interstitialAdFB.isAdLoaded()) {
                            MainActivity.counter = 0;
                            MainActivity.interstitialAdFB.show();
                        } else {
                            MainActivity.interstitialAdFB.loadAd();
                        }
                    } else {
                        MainActivity.counter++;
                    }
                }
                waitingAction();
            } else {
                mDialog = true;
            }
        }

        /**
         * params are URL, method and body. A failed connection or read yields an empty string,
         * which leaves video and image empty in onPostExecute.
         */
        protected String doInBackground(String... params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder response = new StringBuilder("");
            String result = "", inputLine;
            try {
                boolean redirect = false;
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(params[1].toUpperCase());
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);

                // HttpURLConnection follows same-protocol redirects itself, so a 302, 301 or 303
                // seen here is one it did not follow, such as a switch from http to https.
                int status = urlConnection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER) {
                        redirect = true;
                    }
                }

                // Only one such hop is followed, and only this second connection gets the 5500 ms
                // read and connect timeouts.
                if (redirect) {
                    // get redirect url from  header
                    String newUrl = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();
                    // open the new connection again
                    urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();

                    urlConnection.setRequestMethod(params[1].toUpperCase());
                    urlConnection.setReadTimeout(5500);
                    urlConnection.setConnectTimeout(5500);
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    urlConnection.setUseCaches(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                // POST writes params[2] as the body and joins response lines with no separator;
                // GET keeps a newline after each line.
                if (params[1].toLowerCase().equals("post")) {

                    try {
                        urlConnection.setDoOutput(true);

                        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();

                    } catch (Exception e) {
                        return result;
                    } finally {
                        urlConnection.disconnect();
                    }

                } else {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine).append("\n");
                        }
                        reader.close();
                    } catch (Exception e) {
                        return result;
                    } finally {

                        urlConnection.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = response.toString();
            return result;
        }
    }

    /**
     * Snapshots a view as a bitmap. Turning the drawing cache off first discards any earlier
     * snapshot, so the result shows the view as it is now. It must run on the main thread, which
     * is why the tasks call it from onPreExecute.
     */
    public Bitmap getBitmapOFRootView(View v) {
        v.setDrawingCacheEnabled(false);
        v.setDrawingCacheEnabled(true);
        return v.getDrawingCache();
    }

    /**
     * Draws bmpCopyrights at the left end of the bottom edge of bmpBackground and overwrites file
     * with the result as JPEG at quality 40, whatever the file's extension. For a 1080-pixel-high
     * image and a 120-pixel strip, the strip is drawn at y = 960. A null background, as when
     * decoding fails, leaves the file as downloaded.
     */
    public void createImage(Bitmap bmpCopyrights, Bitmap bmpBackground, File file) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Canvas mCanvas;
        if (bmpBackground != null) {
            mCanvas = new Canvas(bmpBackground);
            mCanvas.drawBitmap(bmpCopyrights, 0, mCanvas.getHeight() - bmpCopyrights.getHeight(), null);
            bmpBackground.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
            try {
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes.toByteArray());
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
