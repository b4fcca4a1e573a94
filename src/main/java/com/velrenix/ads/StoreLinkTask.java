package com.velrenix.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Opens the link it is given (a store page or a redirect link) with ACTION_VIEW. Where no app can
 * open it, a message says so.
 */
public class StoreLinkTask extends AsyncTask<String, Void, String> {

    private final Context context;

    public StoreLinkTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... urls) {
        // No background work happens here. The first URL is just handed to onPostExecute, which
        // runs on the main thread.
        if (urls == null || urls.length == 0) {
            return null;
        }
        return urls[0];
    }

    @Override
    protected void onPostExecute(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Any URL that parses is tried, including one with no app to handle it. That case is
            // caught below.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found to open the link", Toast.LENGTH_SHORT).show();
        }
    }
}
