package com.syvotec.woreply.util;

import android.os.AsyncTask;

/**
 * Posts the first argument with a body from bodyProvider off the main thread, then reports on the
 * main thread. A result that passes FormatValidator goes trimmed to onSuccess. Otherwise onError
 * gets the stored exception, and nothing is reported if there is none.
 */
public class AsyncStringTask extends AsyncTask<String, Object, String> {
    private static RemoteApiClient apiClient = new RemoteApiClient();
    private final ResultCallback callback;
    private final StringProvider bodyProvider;

    public AsyncStringTask(ResultCallback callback, StringProvider bodyProvider) {
        this.callback = callback;
        this.bodyProvider = bodyProvider;
    }

    Exception e;

    protected String runInBackground(String... urls) {
        String result = null;
        String body = null;
        try {
            body = bodyProvider.getValue();

            return apiClient.postStat(urls[0], body);
        } catch (Exception e1) {
            this.e = e1;
        }
        return result;
    }

    protected void deliverResult(String resultText) {
        if (FormatValidator.isNotBlank(resultText)) {
            if (callback != null) {
                callback.onSuccess(resultText.trim());
            }
        } else {
            if ((e != null) && (callback != null)) {
                callback.onError(e);
            }
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        return runInBackground(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }
}
