/*
 * Uses an ImageView created in code as the whole content view, and lets Picasso fetch the picture
 * in the background and set it once it has loaded.
 */
package com.daldelin.socialdownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the story picture given as the extra "src".
 */
public class viewdimage extends AppCompatActivity {
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        setContentView(imageView);
        Picasso.with(this).load(getIntent().getStringExtra("src")).into(imageView);
    }
}
