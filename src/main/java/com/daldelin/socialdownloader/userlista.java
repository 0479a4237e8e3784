/*
 * Binds the shared tray list to rows and turns a tap on a row into a background story load. The
 * progress dialog it drives is a static field of userlist, so it is shown and dismissed only when
 * that field is set. The userData screen opens after every load and finds instagramnew.userResults
 * as the load left it.
 */
package com.daldelin.socialdownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter over the reels tray's users: picture and @name. A tap loads that user's story in the
 * background, then opens userData on it.
 */
class userlista extends RecyclerView.Adapter<userlista.ViewHolder> {
    /**
     * The given list object itself is kept, so refilling it and notifying the adapter updates the
     * rows.
     */
    private final ArrayList<instagramnew.usermapdata> mData;
    private final Activity activity;

    userlista(Activity activity, ArrayList<instagramnew.usermapdata> data) {
        this.activity = activity;
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.userlistrec, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        instagramnew.usermapdata user = mData.get(position);
        holder.username.setText("@" + user.getUsername());
        // Only values starting with "http" are loaded; an empty picture from optString falls into
        // the else branch.
        if (user.getPicture().startsWith("http")) {
            Picasso.with(activity).load(user.getPicture()).into(holder.picture);
        } else {
            // A recycled row drops the picture of the user it showed before.
            Picasso.with(activity).cancelRequest(holder.picture);
            holder.picture.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView picture;
        private final TextView username;

        ViewHolder(View v) {
            super(v);
            picture = v.findViewById(R.id.picture);
            username = v.findViewById(R.id.username);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap while the list is changing has no position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The dialog is static on userlist and can be null, so each use is guarded.
            if (userlist.prgDialog != null) {
                userlist.prgDialog.setMessage("Loading ...");
                userlist.prgDialog.show();
            }
            // The position is taken again here because it was checked just above and is still
            // valid.
            new userStory().execute(mData.get(getAdapterPosition()).getId());
        }
    }

    class userStory extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... pk) {
            // Runs off the main thread and returns false when the story could not be read or
            // parsed.
            return instagramnew.getUserStory(pk[0]);
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            if (userlist.prgDialog != null && userlist.prgDialog.isShowing()) {
                userlist.prgDialog.dismiss();
            }
            // loaded is not checked, so the story screen opens after both success and failure.
            activity.startActivity(new Intent(activity, userData.class));
        }
    }
}
