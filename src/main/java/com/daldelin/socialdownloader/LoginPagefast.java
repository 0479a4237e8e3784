/*
 * Reads a name and password and runs the login off the main thread while a non-cancelable progress
 * dialog blocks the form. On an empty result it stores the session values that login left in
 * instagramnew's static fields, then replaces itself with the user list. A non-empty result is
 * shown as a toast and the form stays open for another try.
 */
package com.daldelin.socialdownloader;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Instagram login for the stories: on success the session is kept in the preferences and the
 * stories list opens.
 */
public class LoginPagefast extends AppCompatActivity {
    EditText username;
    EditText password;
    ProgressDialog prgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpage);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_stories));
        }
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = username.getText().toString().trim();
                String pass = password.getText().toString();
                // Only the name is trimmed, so spaces in a password are kept. If either field is
                // empty, no dialog is shown and no network call is made.
                if (name.isEmpty() || pass.isEmpty()) {
                    Toast.makeText(LoginPagefast.this, "Please enter your user name and password.", Toast.LENGTH_LONG).show();
                    return;
                }
                prgDialog.setMessage("Loading ...");
                prgDialog.show();
                new loginTask().execute(name, pass);
            }
        });
    }

    class loginTask extends AsyncTask<String, String, String> {
        String name;
        String pass;

        @Override
        protected String doInBackground(String... params) {
            // The name and password are kept on the task so onPostExecute can save them along with
            // the session.
            name = params[0];
            pass = params[1];
            return instagramnew.login(name, pass);
        }

        @Override
        protected void onPostExecute(String error) {
            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            // login returns "" only on success; any other string is already a message meant for
            // the user.
            if (!error.isEmpty()) {
                Toast.makeText(LoginPagefast.this, error, Toast.LENGTH_LONG).show();
                return;
            }
            // Every value but the name and password is read from instagramnew's static fields,
            // which login has just set. MainActivity checks sessionID to decide whether this
            // screen is needed next time.
            MainActivity.sharedPref.edit()
                    .putString("user_id", instagramnew.userID)
                    .putString("sessionID", instagramnew.sessionID)
                    .putString("cookies", instagramnew.cookies)
                    .putString("csrf", instagramnew.csrf)
                    .putString("uname", name)
                    .putString("passwd", pass)
                    .apply();
            startActivity(new Intent(LoginPagefast.this, userlist.class));
            finish();
        }
    }
}
