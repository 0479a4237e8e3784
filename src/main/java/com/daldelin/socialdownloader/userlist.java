/*
 * Lists the users in instagramnew.userList after loading them off the UI thread, with an ad banner
 * and menu options to log out or reopen setup. onCreate shows a blocking progress dialog, assigns
 * the static list, and then starts userlistData. Its doInBackground calls
 * instagramnew.getUserList, and onPostExecute, back on the UI thread, dismisses the dialog and
 * installs a userlista adapter if the load succeeded. The static views tie the task to whichever
 * screen is current. onDestroy clears them, so a task that finishes after its screen is gone
 * changes nothing.
 */
package com.daldelin.socialdownloader;

import Utils.allinone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

import java.lang.ref.WeakReference;
import java.util.Random;

public class userlist extends AppCompatActivity {
    /**
     * Static so the static task below can reach the views. They always point at the most recently
     * created screen, and are let go when that screen is destroyed.
     */
    static RecyclerView mRecyclerView;
    /**
     * Static for the same reason as the list, and cleared along with it in onDestroy under the
     * same ownership check.
     */
    static ProgressDialog prgDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlist);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title comes from the stored uname preference, and when none is stored it reads
            // just "@".
            getSupportActionBar().setTitle("@"+MainActivity.sharedPref.getString("uname",""));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.insta)));
        }
        // Banner selection matches userData's: an ads value of 1 picks a banner or native ad at
        // random, while 2 and 3 place the other providers' banners. Unlike userData, this screen
        // does not touch the interstitial counter.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")){
            try {
                Random random=new Random();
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
                            // The native ad is used only when the width in dp, minus a 70 dp
                            // margin, still fits 280. A 360 dp width leaves 290 and qualifies,
                            // while 320 dp leaves 250 and gets the banner.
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
                // Any failure above retries with a plain banner, and a second failure is
                // swallowed.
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
        // Shown while the list loads, not cancelable. onPostExecute dismisses it only when it is
        // showing.
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        prgDialog.setMessage("Loading ...");
        prgDialog.show();
        // Assigned after the dialog and before the task starts, so onPostExecute finds both fields
        // set for this screen.
        mRecyclerView=findViewById(R.id.userlist);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadUserList();
    }
    void loadUserList(){
        // The activity is wrapped in a WeakReference. Once the activity has been collected, get()
        // returns null, and that null is what reaches userlista.
        userlistData listData=new userlistData(new WeakReference<Activity>(this));
        listData.execute();
    }
    /**
     * A static nested task holds no implicit reference to the activity, so it reaches the views
     * only through the static fields.
     */
    public static class userlistData extends AsyncTask<String,String,Boolean>{
        private WeakReference<Activity> mWeakContext;
        userlistData(WeakReference<Activity> ctx){
            mWeakContext=ctx;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On success the adapter is built from instagramnew.userList; on failure the list
            // keeps whatever it had. A screen destroyed meanwhile has let go of its list.
            if (aBoolean && mRecyclerView != null){
                if(prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.setMessage("Success");
                    prgDialog.dismiss();
                }
                // The adapter reads the static instagramnew.userList directly, not a copy.
                final RecyclerView.Adapter<userlista.ViewHolder> mAdapter = new userlista(mWeakContext.get(), instagramnew.userList);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }else{
                if(prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.setMessage("fail");
                    prgDialog.dismiss();
                }
            }
        }
        @Override
        protected Boolean doInBackground(String... strings) {
            // Runs off the UI thread. Its result only chooses the branch in onPostExecute, and the
            // string arguments are ignored.
            return instagramnew.getUserList("https://i.instagramnew.com/api/v1/feed/reels_tray/");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets go of this screen's views, unless a newer screen has already replaced them.
        if (mRecyclerView != null && mRecyclerView.getContext() == this) {
            mRecyclerView = null;
            // The dialog reference is cleared at the same time as the list, so a late
            // onPostExecute dismisses nothing in either branch.
            prgDialog = null;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_instastory, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings finishes this screen and then opens IntroActivity.
        if (id == R.id.action_settings) {
            finish();
            startActivity(new Intent(this, IntroActivity.class));
        }else if (id == R.id.action_logout) {
            // Logout blanks every stored login field. apply updates memory at once and writes to
            // disk in the background.
            MainActivity.sharedPref.edit()
                    .putString("user_id", "")
                    .putString("sessionID", "")
                    .putString("cookies", "")
                    .putString("csrf", "")
                    .putString("uname", "")
                    .putString("passwd", "")
                    .apply();
            // The values held in instagramnew are blanked too, not only the stored copies.
            instagramnew.setUserID("");
            instagramnew.setSessionID("");
            Intent loginpage = new Intent(this, LoginPagefast.class);
            this.startActivity(loginpage);
            finish();
        }  else if (id == android.R.id.home) {
            // When a view holds focus, the soft keyboard is hidden first, and then the screen
            // closes.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            finish();
            return true;
        }
        // Settings and logout also fall through to here, returning the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
