/*
 * Uses a VideoView created in code as the whole content view, with no layout file, and attaches
 * standard playback controls. Playback starts as soon as the screen is created, streaming from the
 * parsed URI.
 */
package com.daldelin.socialdownloader;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the story video given as the extra "vid".
 */
public class playerdfst extends AppCompatActivity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("vid")));
        videoView.start();
    }
}
