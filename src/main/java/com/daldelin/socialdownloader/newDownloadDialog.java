/*
 * A dialog fragment built from its arguments: three string lists merged into one tap list in the
 * order video, image, m3u8, plus a description whose entities are decoded for display. A tap puts
 * that link's download behind a storage Permission gate, which starts it at once when the
 * permission is already held. download chooses the folder and file name and records the
 * DownloadManager id in MainActivity.downloadid.
 */
package com.daldelin.socialdownloader;

import Utils.Permission;
import Utils.allinone;
import Utils.downloaderFile;
import Utils.webtools;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists what tumblr found: the description, then every video, image and m3u8 link. A tap on a
 * link downloads it into the download folder.
 */
public class newDownloadDialog extends DialogFragment {
    ArrayList<String> links = new ArrayList<String>();
    /**
     * Holds the gate of the last tapped link; each tap replaces it.
     */
    Permission mPermission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloaddialog, container, false);
        Bundle args = getArguments();
        // Cleared first because the view can be created again for the same fragment, which would
        // otherwise list every link twice.
        links.clear();
        links.addAll(args.getStringArrayList("videolist"));
        links.addAll(args.getStringArrayList("imagelist"));
        links.addAll(args.getStringArrayList("m3u8list"));
        ((TextView) view.findViewById(R.id.desc)).setText(allinone.xmlCharacterConverter(args.getString("desc")));
        ListView list = view.findViewById(R.id.links);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, links));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Final so the Runnable can capture it; the link is fixed when the tap happens.
                final String link = links.get(position);
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        download(link);
                    }
                }, userData.CODE_REQUEST_PERMISSION_STORAGE);
                mPermission.check(getActivity());
            }
        });
        return view;
    }

    void download(String link) {
        String folder = MainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
        // "DEFAULT" marks an unset folder preference; the external storage root joined with the
        // app's folder name is used instead.
        if (folder.equals("DEFAULT")) {
            folder = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
        }
        // The folder is created, with any missing parents, before DownloadManager is given a path
        // inside it.
        new File(folder).mkdirs();
        boolean notify = MainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
        // The name is the time, an underscore and a random number, followed by the link's
        // extension. For example, a link ending in clip.mp4 might give 123_4242.mp4, and a link
        // with no extension gives a bare name.
        String path = folder + File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(link);
        MainActivity.downloadid.add(downloaderFile.notificationDownloader(getActivity(), link, path, notify));
        Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
    }
}
