package com.syvotec.woreply.task;

import android.content.Context;
import android.os.AsyncTask;

import com.syvotec.woreply.util.FwdCallback;
import com.syvotec.woreply.util.RemoteApiClient;

/**
 * GETs the first URL off the main thread, then hands the body to the callback on the main thread
 * (RemoteApiClient.httpGet: "" unless the status is 200). onFinish follows either way.
 */
public class UrlQueryTask extends AsyncTask<String, Object, String> {
    private static RemoteApiClient client = new RemoteApiClient();
    private final Context context;
    private final FwdCallback callback;
    Exception e;

    public UrlQueryTask(Context context, FwdCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            return client.httpGet(urls[0]);
        } catch (Exception e1) {
            this.e = e1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (e != null) {
            callback.onError(e);
        } else {
            callback.onResult(context, result);
        }
        callback.onFinish();
    }
}
