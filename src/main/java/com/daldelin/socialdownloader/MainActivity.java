package com.daldelin.socialdownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

import java.util.ArrayList;

/**
 * The start screen: one entry for each part of the app. It also sets up the state the other
 * screens read from it: the preferences, the saved session, the interstitial and its counter.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    static SharedPreferences sharedPref;
    /** Screens add one per opening or result; at adsInterDisplay the interstitial is due. */
    static int counter = 0;
    static int adsInterDisplay = 3;
    static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    static StartAppAd startAppAd;
    static InterstitialAd interstitialAdFB;
    static ArrayList<Long> downloadid = new ArrayList<Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        instagramnew.setUserID(sharedPref.getString("user_id", ""));
        instagramnew.setSessionID(sharedPref.getString("sessionID", ""));

        String ads = getResources().getString(R.string.ads).toLowerCase();
        if (ads.equals("1")) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(admob.interstitialID);
            requestNewInterstitial();
        } else if (ads.equals("2")) {
            StartAppSDK.init(this, startapp.startappID, true);
            startAppAd = new StartAppAd(this);
            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
        } else if (ads.equals("3")) {
            interstitialAdFB = new InterstitialAd(this, facebookAudienceNetwork.fbInterstitialID);
            interstitialAdFB.loadAd();
        }

        findViewById(R.id.btn_instarepost).setOnClickListener(this);
        findViewById(R.id.btn_tumblr).setOnClickListener(this);
        findViewById(R.id.btn_stories).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);

        // A link shared from another app goes to the Tumblr & video screen.
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())
                && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            startActivity(new Intent(this, tumblr.class).putExtra("sharedurl", intent.getStringExtra(Intent.EXTRA_TEXT)));
        }
    }

    static void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_instarepost) {
            startActivity(new Intent(this, instarepost_1.class));
        } else if (id == R.id.btn_tumblr) {
            startActivity(new Intent(this, tumblr.class));
        } else if (id == R.id.btn_stories) {
            // The stories list needs a saved session; without one the login comes first.
            boolean loggedIn = !sharedPref.getString("sessionID", "").isEmpty();
            startActivity(new Intent(this, loggedIn ? userlist.class : LoginPagefast.class));
        } else if (id == R.id.btn_settings) {
            startActivity(new Intent(this, IntroActivity.class));
        }
    }
}
