/*
 * Takes a post link that is typed, pasted or shared into the screen, fetches the page on a
 * background task, and pulls image and video addresses and a description out of its HTML with
 * regular expressions before handing them to newDownloadDialog. asynReadyToRun resets the shared
 * result state and starts asyncPage. Its onPostExecute either collects results from the page
 * itself or stores an embed address in web and starts asyncEmbed, whose onPostExecute picks one
 * extractor method by the text of web. Every path ends in mDialogAdvance, which filters the lists,
 * dismisses the progress dialog and shows the results. Results can arrive while the activity is
 * stopped, so the static active and mDialog flags put that last step off until onResume.
 */
package com.daldelin.socialdownloader;

import Utils.allinone;
import Utils.webtools;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All lookup state lives in instance fields that both AsyncTask inner classes write. A lookup
 * started while another is still in flight therefore shares the same lists and strings.
 */
public class tumblr extends AppCompatActivity {

    Button btnshow;
    /**
     * Body of the most recent fetch. Both tasks' onPostExecute write it and the extractor methods
     * read it. It is an empty string when a fetch fails.
     */
    private String html = "";
    private String desc = "";
    /**
     * Set only on the non-video branch of asyncPage. asynReadyToRun resets it to empty at the
     * start of each lookup.
     */
    private String image = "";
    private String url = "";
    private String video = "";
    ProgressDialog prgDialog;
    EditText textField;
    Button paste;
    TextView example;
    /**
     * Shared by the paste and show buttons. A tap on either button within 2000 ms of the last
     * accepted tap on either is ignored.
     */
    private long mLastClickTime = 0;
    /**
     * mDialogAdvance replaces each result list with a filtered copy, and vimeo and dailymotion may
     * replace videolist wholesale. Do not keep outside references to these lists across a lookup.
     */
    ArrayList < String > videolist = new ArrayList < String > ();
    ArrayList < String > imagelist = new ArrayList < String > ();
    ArrayList < String > m3u8list = new ArrayList < String > ();
    /**
     * Static, so shared by every instance of this activity. onStart sets it true and onStop sets
     * it false, and each result handler checks it to decide whether the dialog may be shown now.
     */
    static boolean active = false;
    /**
     * Set when results were ready while the activity was stopped. onResume clears it and shows
     * them.
     */
    static boolean mDialog = false;
    /**
     * Each delivered result steps this up by one unless it already equals 5. It starts at 5, so
     * this class alone never changes it.
     */
    static int counter = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tumblr);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_tumblr));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.tumb)));
        }

        // The ads string picks the banner source. With 1, the choice is random between an admob
        // banner and, on wide enough screens, an admob native ad. With 2, a StartApp banner is
        // added; with 3, a 320x50 facebookAudienceNetwork banner. Any other value shows no banner.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                // nextInt(2) yields 0 or 1 with equal chance, so about half of the openings try
                // the native path.
                switch (new Random().nextInt(2)) {
                    case 0:
                    {
                        LinearLayout admobbanner = findViewById(R.id.unitads);
                        admob.admobBannerCall(this, admobbanner);
                    }
                        break;
                    case 1:
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int width = displayMetrics.widthPixels;
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // The native ad needs the screen width in dp, minus a 70 dp margin, to
                            // be at least 280, the ad's width. For example, 360 dp gives 290 and
                            // shows native, while 320 dp gives 250 and falls back to a banner.
                            if (allinone.convertPixelsToDp(width, this) - 70 >= 280) {
                                LinearLayout linearLayout = findViewById(R.id.unitads);
                                admob.nativeAds(this, linearLayout, new AdSize(280, 150));
                            } else {
                                LinearLayout admobbanner = findViewById(R.id.unitads);
                                admob.admobBannerCall(this, admobbanner);
                            }

                        } else {
                            LinearLayout admobbanner = findViewById(R.id.unitads);
                            admob.admobBannerCall(this, admobbanner);
                        }
                }
            } catch (Exception e) {
                // Any exception on the chosen path falls back to a plain admob banner; a second
                // failure is swallowed.
                try {
                    LinearLayout admobbanner = findViewById(R.id.unitads);
                    admob.admobBannerCall(this, admobbanner);
                } catch (Exception j) {
                    j.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                // The SDK is initialised before the Banner view is created and added to the
                // layout.
                StartAppSDK.init(this, startapp.startappID, true);
                LinearLayout linearLayout = findViewById(R.id.unitads);
                Banner startAppBanner = new Banner(this);
                linearLayout.addView(startAppBanner);
            } catch (Exception e) {
                e.getStackTrace();
            }

        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                LinearLayout linearLayout = findViewById(R.id.unitads);
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, com.facebook.ads.AdSize.BANNER_320_50);
                linearLayout.addView(adView);
                adView.loadAd();

            } catch (Exception e) {
                e.getStackTrace();
            }

        }

        example = findViewById(R.id.example);

        // The two-argument Html.fromHtml exists only from API 24, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://XXXX.tumblr.com/XXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://XXXX.tumblr.com/XXXX"));
        }

        textField = findViewById(R.id.webobo);
        paste = findViewById(R.id.btndl);
        btnshow = findViewById(R.id.btnshow);

        // The dialog stays up until mDialogAdvance or the bad-link branch of asynReadyToRun
        // dismisses it.
        prgDialog = new ProgressDialog(this);
        // Set Cancelable as False
        prgDialog.setCancelable(false);
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action.
                // This will be either the identifier you
                // supplied, or
                // EditorInfo.IME_NULL if being called due to
                // the enter key
                // being pressed.
                if (!v.getText().toString().isEmpty()) {
                    // Runs on any editor action with non-empty text and, unlike the buttons, has
                    // no 2000 ms guard. asynReadyToRun reads the field again and replaces url with
                    // the first link found in the raw text. Returning false lets the default
                    // handling of the action continue.
                    url = webtools.builderURL(v.getText().toString());
                    prgDialog.setMessage("Loading...");
                    prgDialog.show();
                    asynReadyToRun();
                }
                return false;
            }
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Taps less than 2000 ms after the last accepted one are dropped. For example,
                // taps at 10000 and 11500 ms start one lookup, and a third tap at 12100 ms starts
                // another.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The cleaned clipboard text is written into the field first because
                // asynReadyToRun takes its link from the field, not from url.
                textField.setText(webtools.builderURL(allinone.pasteText(tumblr.this)));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });

        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Same flow as paste, but it uses the text already in the field.
                url = webtools.builderURL(textField.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });

        // MainActivity.counter counts openings of this screen. When it equals adsInterDisplay, a
        // loaded interstitial is shown and the count restarts at 0. Otherwise a load is requested
        // and the count stays, so the next opening tries again. For example, with adsInterDisplay
        // 3 and a count of 3, a loaded ad is shown and the count becomes 0.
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


        // A link shared from another app arrives as the sharedurl extra. Removing it afterwards
        // stops onResume, which runs right after onCreate, from starting the same lookup a second
        // time.
        if (getIntent().hasExtra("sharedurl")) {
            textField.setText(webtools.builderURL(getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
            getIntent().removeExtra("sharedurl");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tumblr_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home hides the keyboard before finishing. The go item passes the package name to
        // allinone.runApp, and any other item goes to the superclass, whose result is returned.
        boolean rtr = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.go:
                allinone.runApp("com.tumblr", getApplicationContext());
                break;
            default:
                rtr = super.onOptionsItemSelected(item);
        }
        return rtr;
    }

    /**
     * Extractor for an instagramnew page: appends the og:video and og:image values and takes the
     * description from a caption JSON field. mDialogAdvance later drops null, empty and non-http
     * entries, so unmatched values do no harm.
     */
    public void instagram() {
        videolist.add(allinone.getRegexBack(html, "property=\"og:video\" content=\"([^\"]+)\""));
        imagelist.add(allinone.getRegexBack(html, "property=\"og:image\" content=\"([^\"]+)\""));
        desc = allinone.getRegexBack(html, "\"caption\": \"([^\"]+)\"");

        // Ending shared by every handler. While the activity is started the results are shown at
        // once; otherwise mDialog marks them for onResume.
        if (active) {
            if (counter != 5) {
                counter++;
            }
            mDialogAdvance();
        } else {
            mDialog = true;
        }

    }

    public void vine() {
        try {
            JSONObject js = new JSONObject("{\"thumbnailUrl\":\"" +
                    allinone.getRegexBack(html, "\"thumbnailUrl\":\"([^\"]+)\"") +
                    "\",\"videoUrl\":\"" +
                    allinone.getRegexBack(html, "\"videoUrl\":\"([^\"]+)\"") +
                    "\"}"
            );
            videolist.add(js.getString("videoUrl"));
            imagelist.add(js.getString("thumbnailUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The description is read even when the JSON step failed.
        desc = allinone.getRegexBack(html, "\"description\":\"([^\"]+)\"");

        if (active) {
            if (counter != 5) {
                counter++;
            }
            mDialogAdvance();
        } else {
            mDialog = true;
        }


    }

    /**
     * Extractor for a player page: takes the image and description from og tags, then the video
     * links from a configuration object embedded in a script.
     */
    public void vimeo() {
        imagelist.add(allinone.getRegexBack(html, "property=\"og:image\" content=\"([^\"]+)\""));
        desc = allinone.getRegexBack(html, "property=\"og:description\" content=\"([^\"]+)\"");

        // Captures the text after function(e,a){var t= up to, but not including, the first ;if.
        // Character entities are converted before the text is parsed as JSON.
        String sJs = allinone.getRegexBack(html, "function\\(e,a\\)\\{var t=(((?!;if).)+)");
        try {
            JSONObject j = new JSONObject(allinone.xmlCharacterConverter(sJs));
            // Each entry of request.files.progressive contributes its url. A missing key or bad
            // JSON lands in the catch and leaves videolist as it was.
            JSONArray objArr = j.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
            if (objArr.length() > 0) {
                for (int v = 0; v < objArr.length(); v++) {
                    videolist.add(objArr.getJSONObject(v).getString("url"));
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Fallback: every http link ending in .mp4, with an optional suffix free of spaces and
        // quotes such as a query string, replaces the empty list.
        if (videolist.size() == 0) {
            videolist = allinone.getRegexBackArray(html, "(http[^\\s\"]+\\.mp4([^\\s\"]+)?)");
        }

        if (active) {
            if (counter != 5) {
                counter++;
            }
            mDialogAdvance();
        } else {
            mDialog = true;
        }

    }

    public void dailymotion() {
        imagelist.add(allinone.getRegexBack(html, "property=\"og:image\" content=\"([^\"]+)\""));
        desc = allinone.getRegexBack(html, "property=\"og:description\" content=\"([^\"]+)\"");
        // The lazy pattern stops at the first }]} and consumes it, so that text is appended back
        // to close the object. An empty capture stays empty and makes the JSONObject constructor
        // throw, which is caught.
        String sJs = allinone.getRegexBack(html, "\"qualities\":((.+?))\\}\\]\\}");
        if (!sJs.isEmpty()) {
            sJs += "}]}";
        }
        try {
            JSONObject json = new JSONObject(sJs);
            // Each key of the qualities object maps to an array of objects with url fields, and
            // only urls containing .mp4 are kept. For
            // {"auto":[{"url":"a.m3u8"}],"480":[{"url":"b.mp4"}]}, only b.mp4 is added.
            for (int i = 0; i < json.length(); i++) {
                for (int o = 0; o < json.getJSONArray(json.names().get(i).toString()).length(); o++) {
                    String VIDEO = json.getJSONArray(json.names().get(i).toString()).getJSONObject(o).getString("url");
                    if (VIDEO.contains(".mp4")) {
                        videolist.add(VIDEO);
                    }
                }
            }
        } catch (JSONException e) {
            e.getStackTrace();
        }
        // Same mp4 regex fallback as vimeo, used when the qualities object gave nothing.
        if (videolist.size() == 0) {
            videolist = allinone.getRegexBackArray(html, "(http[^\\s\"]+\\.mp4([^\\s\"]+)?)");
        }


        if (active) {
            if (counter != 5) {
                counter++;
            }
            mDialogAdvance();
        } else {
            mDialog = true;
        }

    }

    void tumblr() {
        String vPrepare = allinone.getRegexBack(html, "tumblr.com/video_file/.+?/tumblr_([^'\"/]+)");
        videolist.add("https://vt.tumblr.com/tumblr_" + vPrepare + ".mp4");
        if (active) {
            if (counter != 5) {
                counter++;
            }
            mDialogAdvance();
        } else {

            mDialog = true;
        }

    }

    /**
     * Embed address chosen by asyncPage. asyncEmbed reads this field, not its task parameter, when
     * it dispatches, so it must not change while an embed fetch is running.
     */
    private String web;

    /**
     * Starts a lookup. It clears the results of the previous one, hides the keyboard and pulls the
     * first http or https link out of the field text.
     */
    void asynReadyToRun() {

        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        video = "";
        image = "";
        desc = "";
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        url = textField.getText().toString();
        if (allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please Check your URL if Correct!", Toast.LENGTH_LONG).show();
        } else {
            url = allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)");
            asyncPage asyn = new asyncPage();
            // The arguments are link, method and body; this class only ever passes get.
            asyn.execute(url, "get", "");
        }
    }

    /**
     * Final step of every lookup. It is called on the main thread from the task callbacks or from
     * onResume.
     */
    void mDialogAdvance() {
        // removeAll with Arrays.asList(null, "") removes every null and empty entry, not just the
        // first of each.
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));
        ArrayList < String > vimage = new ArrayList < String > ();
        if (imagelist.size() > 0) {
            for (int v = 0; v < imagelist.size(); v++) {
                if (imagelist.get(v).toLowerCase().startsWith("http")) {
                    vimage.add(allinone.xmlCharacterConverter(imagelist.get(v)));
                }
            }
        }
        imagelist = vimage;

        ArrayList < String > ivideo = new ArrayList < String > ();
        for (int e = 0; e < videolist.size(); e++) {
            if (videolist.get(e).toLowerCase().startsWith("http")) {
                ivideo.add(videolist.get(e));
            }
        }
        videolist = ivideo;

        ArrayList < String > im3u8 = new ArrayList < String > ();
        for (int e = 0; e < m3u8list.size(); e++) {
            if (m3u8list.get(e).toLowerCase().startsWith("http")) {
                im3u8.add(m3u8list.get(e));
            }
        }
        m3u8list = im3u8;

        // The progress dialog closes whether or not anything was found.
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }

        // The dialog appears only when at least one of the three lists is non-empty; a description
        // alone shows the no-result toast.
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {

            FragmentManager fm = getSupportFragmentManager();
            newDownloadDialog info = new newDownloadDialog();
            Bundle args = new Bundle();
            args.putStringArrayList("imagelist", imagelist);
            args.putStringArrayList("videolist", videolist);
            args.putStringArrayList("m3u8list", m3u8list);

            // The description is cut to its first 200 characters before it goes into the
            // arguments.
            if (desc.length() > 200) {
                desc = desc.substring(0, 200);
            }
            args.putString("desc", desc);
            info.setArguments(args);

            // show can throw once the activity state has been saved. The retry first commits an
            // empty transaction that allows state loss, and if that also fails the user gets a
            // toast.
            try {
                info.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    info.show(fm, "fragment_info");
                } catch (Exception erro) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Results that finish after this point are held through mDialog instead of being shown.
        active = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The extra is removed after use, so once onCreate has handled it this check finds
        // nothing; it only fires if the extra is still present.
        try {
            if (getIntent().hasExtra("sharedurl")) {
                textField.setText(webtools.builderURL(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Shows results that arrived while the activity was stopped.
        if (active && mDialog) {
            mDialog = false;
            mDialogAdvance();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fetches the entered link. From its HTML it decides whether results can be taken directly or
     * an embedded player or video page must be fetched next.
     */
    class asyncPage extends AsyncTask < String, String, String > {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            html = s;
            // imagelist is replaced by every og:image on the page and desc by og:description. The
            // embed extractors later add to or overwrite these.
            imagelist = allinone.getRegexBackArray(html, "property=\"og:image\" content=\"([^\"]+)\"");
            desc = allinone.getRegexBack(html, "property=\"og:description\" content=\"([^\"]+)\"");
            String check = allinone.getRegexBack(html, "property=\"og:type\" content=\"([^\"]+)\"");
            // Each capture is empty when its pattern is absent, and the branches below test them
            // in a fixed order.
            String vine = allinone.getRegexBack(html, "vine\\.co\\/v\\/([^\\s\\/\\?\"]+)");
            String instagram = allinone.getRegexBack(html, "instagramnew\\.com\\/p\\/((.+?))/");
            String vimeo = allinone.getRegexBack(html, "player\\.vimeo\\.com\\/([^\"]+)");
            String videoPage = allinone.getRegexBack(html, "(https:\\/\\/www\\.tumblr\\.com\\/video\\/[^\"']+)");
            String dailymotion = allinone.getRegexBack(html, "motiondaily\\.com\\/embed\\/video\\/([^\"\\']+)");
            // When og:type mentions video and the page has an og:image, the embed links are not
            // checked. The video page is fetched when the first image is on media.tumblr.com and
            // the page links one; otherwise the page's own images are shown.
            if (check.contains("video")) {
                if (imagelist.size() > 0) {
                    if (imagelist.get(0).toLowerCase().contains("media.tumblr.com") && !videoPage.isEmpty()) {
                        web = videoPage;
                        asyncEmbed asyn = new asyncEmbed();
                        asyn.execute(web, "get", "");
                    } else {
                        if (active) {
                            if (counter != 5) {
                                counter++;
                            }
                            mDialogAdvance();
                        } else {
                            mDialog = true;
                        }
                    }
                } else {
                    // Without an og:image, the embeds are tried in the order vine, instagramnew,
                    // vimeo, motiondaily, and the first one found wins. videoPage is not consulted
                    // on this path.
                    if (!vine.isEmpty()) {
                        // vine embed URL, assembled from pieces
                        ArrayList < String > vino = new ArrayList < String > ();
                        vino.add("htt");
                        vino.add("ps:");
                        vino.add("//");
                        vino.add("vin");
                        vino.add("e");
                        vino.add(".co");
                        vino.add("/v/");
                        vino.add("/");
                        vino.add("em");
                        vino.add("bed");
                        vino.add("/");
                        vino.add("sim");
                        vino.add("ple");
                        // The vine capture is inserted between the seventh and eighth pieces.
                        web = vino.get(0) + vino.get(1) + vino.get(2) + vino.get(3) + vino.get(4) + vino.get(5) + vino.get(6) + vine + vino.get(7) + vino.get(8) + vino.get(9) + vino.get(10) + vino.get(11) + vino.get(12);
                        asyncEmbed asyn = new asyncEmbed();
                        asyn.execute(web, "get", "");
                    } else {
                        if (!instagram.isEmpty()) {
                            web = "https://www.instagramnew.com/p/" + instagram + "/";
                            asyncEmbed asyn = new asyncEmbed();
                            asyn.execute(web, "get", "");
                        } else {
                            if (!vimeo.isEmpty()) {
                                web = "https://player.vimeo.com/" + vimeo;
                                asyncEmbed asyn = new asyncEmbed();
                                asyn.execute(web, "get", "");
                            } else {
                                if (!dailymotion.isEmpty()) {
                                    web = "https://www.motiondaily.com/embed/video/" + dailymotion;
                                    asyncEmbed asyn = new asyncEmbed();
                                    asyn.execute(web, "get", "");
                                } else {
                                    // When no embed is found, the results are delivered as they
                                    // stand. If image contains ytimg, desc is first replaced by a
                                    // notice.
                                    if (!image.contains("ytimg")) {
                                        if (active) {
                                            if (counter != 5) {
                                                counter++;
                                            }
                                            mDialogAdvance();
                                        } else {
                                            mDialog = true;
                                        }
                                    } else {
                                        desc = "Sorry. you can't download video from youtube due to private policy of google play development agrements";
                                        if (active) {
                                            if (counter != 5) {
                                                counter++;
                                            }
                                            mDialogAdvance();
                                        } else {
                                            mDialog = true;
                                        }
                                    }
                                }

                            }
                        }
                    }
                }


            } else {
                // When og:type does not mention video, the same embed order is tried, then the
                // linked video page, before falling back to tags on the page itself.
                if (!vine.isEmpty()) {
                    // vine embed URL, assembled from pieces
                    ArrayList < String > vino = new ArrayList < String > ();
                    vino.add("htt");
                    vino.add("ps:");
                    vino.add("//");
                    vino.add("vin");
                    vino.add("e");
                    vino.add(".co");
                    vino.add("/v/");
                    vino.add("/");
                    vino.add("em");
                    vino.add("bed");
                    vino.add("/");
                    vino.add("sim");
                    vino.add("ple");
                    web = vino.get(0) + vino.get(1) + vino.get(2) + vino.get(3) + vino.get(4) + vino.get(5) + vino.get(6) + vine + vino.get(7) + vino.get(8) + vino.get(9) + vino.get(10) + vino.get(11) + vino.get(12);
                    asyncEmbed asyn = new asyncEmbed();
                    asyn.execute(web, "get", "");
                } else {


                    if (!instagram.isEmpty()) {
                        web = "https://www.instagramnew.com/p/" + instagram + "/";
                        asyncEmbed asyn = new asyncEmbed();
                        asyn.execute(web, "get", "");
                    } else {
                        if (!vimeo.isEmpty()) {
                            web = "https://player.vimeo.com/" + vimeo;
                            asyncEmbed asyn = new asyncEmbed();
                            asyn.execute(web, "get", "");
                        } else {
                            if (!dailymotion.isEmpty()) {
                                web = "https://www.motiondaily.com/embed/video/" + dailymotion;
                                asyncEmbed asyn = new asyncEmbed();
                                asyn.execute(web, "get", "");
                            } else {
                                if (!videoPage.isEmpty()) {
                                    web = videoPage;
                                    asyncEmbed asyn = new asyncEmbed();
                                    asyn.execute(web, "get", "");
                                } else {
                                    // The video link comes from og:video, or from
                                    // twitter:player:stream when og:video is empty.
                                    video = allinone.getRegexBack(html, "property=\"og:video\" content=\"([^\"]+)\"");
                                    if (video.isEmpty()) {
                                        videolist.add(allinone.getRegexBack(html, "property=\"twitter:player:stream\" content=\"([^\"]+)\""));
                                    } else {
                                        videolist.add(video);
                                    }

                                    // The image prefers an http link on a numbered
                                    // media.tumblr.com host whose path holds a tumblr file name,
                                    // and falls back to twitter:image:src. It is appended to the
                                    // og:image entries already in imagelist.
                                    image = allinone.getRegexBack(html, "(http:\\/\\/[0-9]+\\.media\\.tumblr\\.com\\/.+?\\/tumblr[^\"]+)");
                                    if (image.isEmpty()) {
                                        image = allinone.getRegexBack(html, "name=\"twitter:image:src\" content=\"([^\"]+)\"");
                                    }
                                    imagelist.add(image);

                                    if (active) {
                                        if (counter != 5) {
                                            counter++;
                                        }
                                        mDialogAdvance();
                                    } else {

                                        mDialog = true;
                                    }

                                }
                            }
                        }

                    }

                }



            }



        }

        /**
         * Downloads params[0] with method params[1] and, for post, body params[2]. It returns the
         * body text, or an empty string when reading fails.
         */
        @Override
        protected String doInBackground(String...params) {
            // permitAll lifts StrictMode checks for this worker thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder response = new StringBuilder("");
            URL url;
            try {
                url = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(params[1].toUpperCase());
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                // setFollowRedirects is static and applies to every HttpURLConnection created
                // later in the process.
                HttpURLConnection.setFollowRedirects(true);

                boolean redirect = false;
                // getResponseCode sends the request. A redirect status that still reaches here,
                // such as a hop between http and https that automatic following does not cross,
                // gets one manual hop. That hop uses 5500 ms connect and read timeouts, and any
                // further redirect is not followed by hand.
                int status = urlConnection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
                        redirect = true;
                    }
                }

                if (redirect) {
                    String newUrl = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();
                    urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    urlConnection.setRequestMethod(params[1].toUpperCase());
                    urlConnection.setReadTimeout(5500);
                    urlConnection.setConnectTimeout(5500);
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    urlConnection.setUseCaches(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // Both tasks are started with get, so the else branch is the one used. GET keeps
                // line breaks by appending a newline per line, while the post branch joins lines
                // with none.
                if (params[1].toLowerCase().equals("post")) {
                    try {
                        urlConnection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();

                        String inputLine;
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        while ((inputLine = in.readLine()) != null)
                            response.append(inputLine);
                        in.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                } else {

                    try {
                        // getInputStream throws for error statuses, so an error page returns an
                        // empty string and the caller's patterns find nothing.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            response.append(line).append("\n");
                        }

                        reader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                }


            } catch (IOException e) {
                // An IOException before reading, such as from a malformed link, falls through and
                // returns what was collected so far, which is empty.
                e.printStackTrace();
            }
            return response.toString();
        }
    }

    /**
     * Same download as asyncPage, used for the second fetch of an embed or video page. Its result
     * goes to the one extractor chosen from web.
     */
    class asyncEmbed extends AsyncTask < String, String, String > {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            html = s;
            // Order matters: instagramnew is tested before tumblr, and every video page address
            // from asyncPage contains tumblr, so it reaches tumblr(). Each address asyncPage
            // stores in web contains one of these substrings. If none matched, no handler would
            // run and mDialogAdvance would not be reached.
            if (web.contains("instagramnew.com")) {
                instagram();
            } else {
                if (web.contains("tumblr")) {
                    tumblr();
                } else {
                    if (web.contains("vine.co")) {
                        vine();
                    } else {
                        if (web.contains("vimeo.com")) {
                            vimeo();
                        } else {
                            if (web.contains("motiondaily.com")) {
                                dailymotion();
                            }
                        }
                    }

                }
            }

        }

        /**
         * Same as asyncPage.doInBackground: one manual redirect hop, and an empty string when
         * reading fails.
         */
        @Override
        protected String doInBackground(String...params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder response = new StringBuilder("");
            URL url;
            try {
                url = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(params[1].toUpperCase());
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);

                boolean redirect = false;
                int status = urlConnection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
                        redirect = true;
                    }
                }

                // The follow-up connection gets the same headers as the first plus 5500 ms
                // timeouts.
                if (redirect) {
                    String newUrl = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();
                    urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    urlConnection.setRequestMethod(params[1].toUpperCase());
                    urlConnection.setReadTimeout(5500);
                    urlConnection.setConnectTimeout(5500);
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    urlConnection.setUseCaches(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                if (params[1].toLowerCase().equals("post")) {
                    try {
                        urlConnection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();

                        String inputLine;
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        while ((inputLine = in.readLine()) != null)
                            response.append(inputLine);
                        in.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                } else {

                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            response.append(line).append("\n");
                        }

                        reader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
            // For get, the body lines are joined with newlines, so line-based patterns still see
            // line ends.
            return response.toString();
        }
    }


}
