// Stand-in for the licence library com.nemosofts.lic: the licence check. Its licence server
// always refuses, so every check ends in a refusal (success "1", isVerified "0") with no codes.
package com.nemosofts.lic.AsyncTask;

import android.content.Context;

import com.nemosofts.lic.Code.Code;
import com.nemosofts.lic.Listener.Listener;

import java.util.ArrayList;

public class LoadTask extends android.os.AsyncTask<Void, Void, Void> {
    private final Listener listener;
    private final String apiKey;

    public LoadTask(Context context, Listener listener, String apiKey) {
        this.listener = listener;
        this.apiKey = apiKey;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onEnd("1", "0", "The licence key " + apiKey + " is not valid for this app", new ArrayList<Code>());
    }
}
