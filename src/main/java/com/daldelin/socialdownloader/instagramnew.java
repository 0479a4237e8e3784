/*
 * Wraps the HTTP calls behind the stories screens and keeps their results in static fields shared
 * across the app. login sets the session fields, getUserList fills userList for the list adapter,
 * and getUserStory fills userResults before the story screen opens. Every GET goes through get,
 * which attaches the session cookies, and then read, which turns any response body into a string.
 * Callers run these methods on background threads.
 */
package com.daldelin.socialdownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client of the Instagram private API: login, the reels tray (the users with stories) and one
 * user's story. The session is sent as the sessionid and ds_user_id cookies.
 */
public class instagramnew {
    static final String API = "https://i.instagramnew.com/api/v1/";
    /**
     * Story items of the user last tapped; getUserStory refills this same list object.
     */
    static ArrayList<usermapdata> userResults = new ArrayList<usermapdata>();
    /**
     * Tray users; getUserList changes the contents of this object rather than replacing it, so an
     * adapter holding it sees the new rows.
     */
    static ArrayList<usermapdata> userList = new ArrayList<usermapdata>();
    /**
     * Set from the preferences at start and again by login; get sends it as ds_user_id. An empty
     * value means there is no session.
     */
    static String userID = "";
    static String sessionID = "";
    /** The cookies and csrf token of the last login, kept by LoginPagefast. */
    static String cookies = "";
    static String csrf = "";

    /** One user of the tray (id, name, picture) or one story item (name, picture, video). */
    static class usermapdata {
        private final String id;
        private final String username;
        private final String picture;
        private final String video;

        usermapdata(String id, String username, String picture, String video) {
            this.id = id;
            this.username = username;
            this.picture = picture;
            this.video = video;
        }

        String getId() {
            return id;
        }

        String getUsername() {
            return username;
        }

        String getPicture() {
            return picture;
        }

        String getVideo() {
            return video;
        }

        /**
         * video is "" for tray users and picture items, so any non-empty value marks a video.
         */
        boolean getIsVideo() {
            return !video.isEmpty();
        }
    }

    static void setUserID(String id) {
        userID = id;
    }

    static void setSessionID(String id) {
        sessionID = id;
    }

    /**
     * Logs in and keeps the session. Returns "" on success, else the server's message.
     */
    static String login(String username, String password) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(API + "accounts/login/").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // Both values are URL-encoded, so a password containing & or = stays a single form
            // field.
            out.write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
            out.close();
            JSONObject answer = new JSONObject(read(connection));
            // read also returns the body of error responses, so a refused login still parses as
            // JSON. Its message is returned, or "login failed" when it has none.
            if (!"ok".equals(answer.optString("status"))) {
                return answer.optString("message", "login failed");
            }
            StringBuilder all = new StringBuilder();
            // Every cookie goes into the cookies string as name=value followed by "; ". For
            // example, a=1 and b=2 give "a=1; b=2; ", which trim turns into "a=1; b=2;".
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // header names are case-insensitive
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String value : header.getValue()) {
                        for (HttpCookie cookie : HttpCookie.parse(value)) {
                            all.append(cookie.getName()).append('=').append(cookie.getValue()).append("; ");
                            if (cookie.getName().equals("sessionid")) {
                                sessionID = cookie.getValue();
                            } else if (cookie.getName().equals("csrftoken")) {
                                csrf = cookie.getValue();
                            }
                        }
                    }
                }
            }
            cookies = all.toString().trim();
            // If logged_in_user or pk is missing, a JSONException is raised and the catch reports
            // it as the network message.
            userID = answer.getJSONObject("logged_in_user").getString("pk");
            return "";
        } catch (IOException | JSONException e) {
            return "Network error, please try again!";
        }
    }

    /** Fills userList with the reels tray's users; false when the tray can't be read. */
    static boolean getUserList(String url) {
        try {
            // url is the full tray address chosen by the caller. userList is changed only after
            // every entry has been parsed, so a failure leaves the previous list in place.
            JSONArray tray = new JSONObject(get(url)).getJSONArray("tray");
            ArrayList<usermapdata> users = new ArrayList<usermapdata>();
            for (int i = 0; i < tray.length(); i++) {
                JSONObject user = tray.getJSONObject(i).getJSONObject("user");
                users.add(new usermapdata(user.getString("pk"), user.getString("username"), user.optString("profile_pic_url"), ""));
            }
            userList.clear();
            userList.addAll(users);
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    /** Fills userResults with the user's story items; false when the story can't be read. */
    static boolean getUserStory(String userPk) {
        // Unlike getUserList, the old items are dropped first. A failed read leaves userResults
        // empty, or holding only the items parsed before the error.
        userResults.clear();
        try {
            JSONArray items = new JSONObject(get(API + "feed/user/" + userPk + "/reel_media/")).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Only the first image candidate is used, and the first video version when
                // media_type is 2. Any other type gets "" as its video and is treated as a
                // picture.
                String picture = item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                String video = item.optInt("media_type") == 2 ? item.getJSONArray("video_versions").getJSONObject(0).getString("url") : "";
                userResults.add(new usermapdata(userPk, item.getJSONObject("user").getString("username"), picture, video));
            }
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The session travels only in these two cookies; when the fields are empty, the cookies
        // are sent with empty values.
        connection.setRequestProperty("Cookie", "sessionid=" + sessionID + "; ds_user_id=" + userID);
        return read(connection);
    }

    /** The answer's body, an error answer's too. */
    static String read(HttpURLConnection connection) throws IOException {
        // A status of 400 or more switches to the error stream so error JSON can still be parsed.
        // That stream can be null, which gives "".
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            body.write(buf, 0, n);
        }
        in.close();
        // All bytes are collected before decoding, so a UTF-8 character split across two 4096-byte
        // reads is decoded whole.
        return body.toString("UTF-8");
    }
}
