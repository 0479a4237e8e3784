/*
 * Binds each item of the shared media list into a grid cell that shows its thumbnail and, for
 * videos, a player icon. Tapping the cell opens playerdfst with the video URL, or viewdimage with
 * the picture URL. Tapping the cell's download button runs, for that single item, the same
 * storage-permission and download steps as userData's download-all. mBaseFolderPath reads and
 * writes the same pref_dir preference as userData, so both classes resolve to one folder.
 */
package com.daldelin.socialdownloader;

import Utils.Permission;
import Utils.allinone;
import Utils.downloaderFile;
import Utils.webtools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

class userDataa extends RecyclerView.Adapter<userDataa.ViewHolder> {

    /**
     * Kept as the list passed in, not a copy, and getItemCount and the click handler read it at
     * the time they run.
     */
    private ArrayList<instagramnew.usermapdata> mData;
    /**
     * The hosting activity, used for Picasso, for starting screens, for resources and for the
     * permission check.
     */
    private final Activity activity;
    /**
     * Replaced on each download tap, so only the latest check is kept.
     */
    Permission mPermission;
    userDataa(Activity activity,ArrayList<instagramnew.usermapdata> data) {
        this.mData = data;
        this.activity=activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the view to the parent
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.userdatarec, parent, false);
        return new ViewHolder(v);

    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        instagramnew.usermapdata item = mData.get(position);
        // Only items whose picture URL starts with "http" get a thumbnail loaded and can show the
        // player icon. Cells are recycled, so a picture's cell hides the icon again, and a cell
        // for an item without a picture link drops both icon and thumbnail.
        if(item.getPicture().startsWith("http")){
            if (item.getIsVideo()){
                holder.iconplayer.setVisibility(View.VISIBLE);
            }else{
                holder.iconplayer.setVisibility(View.GONE);
            }
                // A failing Picasso call is swallowed, and the recycled cell keeps whatever image
                // it already had.
                try {
                    Picasso.with(activity).load(item.getPicture()).into(holder.thumbnail);
                }catch(Exception e){
                    e.getStackTrace();
                }
        }else{
            holder.iconplayer.setVisibility(View.GONE);
            Picasso.with(activity).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * One listener serves both the cell and its download button, and onClick tells them apart by
     * view id.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView thumbnail;
        private ImageView iconplayer;
        private Button download;
        private FrameLayout framelayout;
        ViewHolder(View v) {
            super(v);
            thumbnail=v.findViewById(R.id.thumbnail);
            iconplayer=v.findViewById(R.id.iconplayer);
            download=v.findViewById(R.id.download);
            framelayout=v.findViewById(R.id.framelayout);
            framelayout.setOnClickListener(this);
            download.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // The position is read at tap time rather than bind time, so it matches the list's
            // current order.
            final int pos = getAdapterPosition();
            // A tap while the list is changing has no position and is ignored.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            instagramnew.usermapdata item=mData.get(pos);
            if(R.id.framelayout==view.getId()){
                if (item.getIsVideo()){
                    // A failure to start either viewer screen is swallowed.
                    try{
                        Intent vViewVideo = new Intent(activity, playerdfst.class);
                        vViewVideo.putExtra("vid",item.getVideo());
                        activity.startActivity(vViewVideo);
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                }else{
                    try{
                        Intent vViewImage = new Intent(activity, viewdimage.class);
                        vViewImage.putExtra("src",item.getPicture());
                        activity.startActivity(vViewImage);
                    }catch(Exception e){
                        e.getStackTrace();
                    }
                }
            }else if(R.id.download==view.getId()){
                // Videos download their video URL and pictures their picture URL, the same choice
                // download-all makes.
                final String downloadLink=(item.getIsVideo())?item.getVideo():item.getPicture();
                Runnable func = new Runnable() {
                    @Override
                    public void run() {
                        String pathToSave = mBaseFolderPath() + File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(downloadLink);
                        MainActivity.downloadid.add(downloaderFile.notificationDownloader(activity, downloadLink, pathToSave, true));
                        Toast.makeText(activity, "Download started ...", Toast.LENGTH_LONG).show();
                    }
                };
                // Uses userData's request code, so permission results from both screens arrive
                // with one code.
                mPermission = new Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, func, userData.CODE_REQUEST_PERMISSION_STORAGE);
                mPermission.check(activity);
            }
        }
    }
    /**
     * Same logic as userData.mBaseFolderPath, but it takes resources from the held activity.
     * Whichever class calls first stores the default path under pref_dir for both.
     */
    String mBaseFolderPath() {
        String path;
        if(!MainActivity.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            path = MainActivity.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT");
            if(!new File(path).exists()){
                new File(path).mkdir();
            }
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.foldername);
            if(!new File(path).exists()){
                new File(path).mkdir();
            }
            SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir), path);
            editor.apply();
        }
        return path;
    }
}
