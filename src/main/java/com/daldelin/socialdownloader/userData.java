/*
 * Shows one user's media from the shared instagramnew.userResults list in a three-column grid, and
 * lets the user download items one at a time or all at once. onCreate places a banner ad chosen by
 * the R.string.ads value, advances or fires the interstitial counter kept in MainActivity, titles
 * the bar with the first item's username, and hands the list to the userDataa adapter through the
 * static mRecyclerView. Each download first goes through a Permission check for external storage.
 * The Runnable handed to that check builds the target path from mBaseFolderPath and records the
 * download id in MainActivity.downloadid.
 */
package com.daldelin.socialdownloader;

import Utils.Permission;
import Utils.allinone;
import Utils.downloaderFile;
import Utils.webtools;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class userData extends AppCompatActivity {
    /**
     * Static field holding the grid of the most recently created screen. loadUserData sets the
     * adapter through it, so onCreate must assign it first, and onDestroy clears it.
     */
    static RecyclerView mRecyclerView;
    /**
     * This is the same list object as instagramnew.userResults, not a copy. The title, the grid
     * and the download-all handler all read it.
     */
    ArrayList<instagramnew.usermapdata> userdataarr;
    LinearLayout downloadall;
    /**
     * Request code passed with every storage permission check, both here and in userDataa, which
     * reads it from this class.
     */
    static int CODE_REQUEST_PERMISSION_STORAGE = 1213;
    /**
     * Holds only the most recent Permission, because the download-all loop replaces it on each
     * item.
     */
    Permission mPermission;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdata);
        // The ads string picks the provider: 1 places a banner or native ad through the admob
        // helper, 2 a startapp banner, and 3 a 320x50 Audience Network banner. Any other value
        // places no banner.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")){
            try {
                Random random=new Random();
                // nextInt(2) yields 0 or 1, so each case is taken about half the time.
                switch (random.nextInt(2)){
                    case 0:{
                        LinearLayout linearlayout = findViewById(R.id.unitads);
                        admob.admobBannerCall(this, linearlayout);
                        break;
                    }
                    case 1:{
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int width = displaymetrics.widthPixels;
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // The native ad needs at least 280 dp after a 70 dp margin. A width
                            // that converts to 360 dp leaves 290 and gets the 280x150 native ad,
                            // while 320 dp leaves 250 and falls back to the banner.
                            if (allinone.convertPixelsToDp(width,this) - 70 >= 280) {
                                LinearLayout linearlayout = findViewById(R.id.unitads);
                                admob.nativeAds(this,linearlayout,new AdSize(280,150));
                            }else {
                                LinearLayout linearlayout = findViewById(R.id.unitads);
                                admob.admobBannerCall(this, linearlayout);
                            }
                        }else {
                            LinearLayout linearlayout = findViewById(R.id.unitads);
                            admob.admobBannerCall(this, linearlayout);
                        }

                        break;
                    }
                }
            }catch(Exception e){
                // Any failure in the chosen path retries with a plain banner, and a second failure
                // is swallowed.
                try {
                    LinearLayout linearlayout = findViewById(R.id.unitads);
                    admob.admobBannerCall(this, linearlayout);
                }catch(Exception j){
                    j.getStackTrace();
                }
            }
        }else if (getResources().getString(R.string.ads).toLowerCase().equals("2")){
            try{
                StartAppSDK.init(this, startapp.startappID, true);

                LinearLayout forStartAPP = findViewById(R.id.unitads);
                Banner startAppBanner=new Banner(this);
                forStartAPP.addView(startAppBanner);
            }catch(Exception e){
                e.getStackTrace();
            }
        }else if (getResources().getString(R.string.ads).toLowerCase().equals("3")){
            try {
                LinearLayout linearLayout=findViewById(R.id.unitads);
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, com.facebook.ads.AdSize.BANNER_320_50);
                linearLayout.addView(adView);
                adView.loadAd();
            }catch(Exception e){
                e.getStackTrace();
            }
        }
        // Interstitial pacing uses the shared MainActivity.counter. With adsInterDisplay at 3,
        // opens at counter 0, 1 and 2 only raise it, and the open at 3 shows the ad and resets the
        // counter to 0. If the ad isn't ready yet, a new load is requested and the counter stays
        // at the limit, so the next open tries again.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")){
            if (MainActivity.counter==MainActivity.adsInterDisplay){
                if (MainActivity.mInterstitialAd.isLoaded()) {
                    MainActivity.counter = 0;
                    MainActivity.mInterstitialAd.show();
                } else {
                    MainActivity.requestNewInterstitial();
                }
            }else{
                MainActivity.counter++;
            }
        }else if (getResources().getString(R.string.ads).toLowerCase().equals("2")){
            if (MainActivity.counter==MainActivity.adsInterDisplay){
                if (MainActivity.startAppAd.isReady()) {
                    MainActivity.counter = 0;
                    MainActivity.startAppAd.showAd(); // show the ad
                } else {
                    MainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            }else{
                MainActivity.counter++;
            }
        }else if (getResources().getString(R.string.ads).toLowerCase().equals("3")){
            if (MainActivity.counter==MainActivity.adsInterDisplay){
                if(MainActivity.interstitialAdFB.isAdLoaded()) {
                    MainActivity.counter=0;
                    MainActivity.interstitialAdFB.show();
                } else {
                    MainActivity.interstitialAdFB.loadAd();
                }
            }else{
                MainActivity.counter++;
            }
        }
        userdataarr=instagramnew.userResults;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title needs an item to read a username from, so an empty list leaves just "@".
            if (userdataarr.size()>0){
                getSupportActionBar().setTitle("@"+userdataarr.get(0).getUsername());
            }else{
                getSupportActionBar().setTitle("@");
            }

            getSupportActionBar().setHomeButtonEnabled(true);
        }
        downloadall=findViewById(R.id.downloadall);
        mRecyclerView=findViewById(R.id.userdata);
        // The grid has three columns per row, and setHasFixedSize tells it that its own size
        // doesn't change with the adapter's contents.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        mRecyclerView.setHasFixedSize(true);
        // An empty list never gets an adapter. The dialog only tells the user to try another
        // account, and the screen stays open.
        if (userdataarr.size()>0) {
            loadUserData(this,userdataarr);
        }else{
            AlertDialog.Builder alert = new AlertDialog.Builder(this).setCancelable(true).setMessage("Please Try Other Users.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alert.show();
        }
        downloadall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is checked again at tap time, so with an empty list a tap does nothing.
                if (userdataarr.size()>0){
                    for (instagramnew.usermapdata item :userdataarr) {
                        // Videos download their video URL, and every other item downloads its
                        // picture URL.
                        final String downloadLink=(item.getIsVideo())?item.getVideo():item.getPicture();
                        // Each item gets its own Runnable capturing its own final link. The path
                        // is worked out inside run, so every item gets a separate random name.
                        Runnable func = new Runnable() {
                            @Override
                            public void run() {
                                // The random name and the URL's extension are joined straight
                                // after the base folder and the separator.
                                String pathToSave = mBaseFolderPath() + File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(downloadLink);
                                // The id returned by notificationDownloader is appended to the
                                // shared MainActivity.downloadid list.
                                MainActivity.downloadid.add(downloaderFile.notificationDownloader(userData.this, downloadLink, pathToSave, true));
                                Toast.makeText(userData.this, "Download started ...", Toast.LENGTH_LONG).show();
                            }
                        };
                        // A new Permission and check are made per item, so a grid of n items runs
                        // n checks, all with the same request code.
                        mPermission = new Permission(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, func, CODE_REQUEST_PERMISSION_STORAGE);
                        mPermission.check(userData.this);
                    }
                }
            }
        });

    }
    /**
     * Builds a fresh userDataa over the given list and installs it through the static
     * mRecyclerView, which must already be set.
     */
    void loadUserData(Activity activity,ArrayList<instagramnew.usermapdata> userdata){
        final RecyclerView.Adapter<userDataa.ViewHolder> mAdapter = new userDataa(activity, userdata);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets go of this screen's grid, unless a newer screen has already replaced it.
        if (mRecyclerView != null && mRecyclerView.getContext() == this) {
            mRecyclerView = null;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // The up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    /**
     * Returns the download folder. A path stored under the pref_dir key wins, and "DEFAULT" means
     * none is stored. In both cases the folder is made with mkdir, which creates only the last
     * directory of the path.
     */
    String mBaseFolderPath() {
        String path;
        if(!MainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            path = MainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if(!new File(path).exists()){
                new File(path).mkdir();
            }
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if(!new File(path).exists()){
                new File(path).mkdir();
            }
            // The default path is saved under pref_dir, so later calls, here and in userDataa,
            // take the stored branch. apply updates the in-memory preferences at once.
            SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), path);
            editor.apply();
        }
        return path;
    }
}
