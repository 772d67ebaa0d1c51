package com.syvotec.woreply.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.FormatValidator;
import com.syvotec.woreply.util.RemoteApiClient;
import com.syvotec.woreplyen.R;

/**
 * POSTs the JSON (second argument) to the URL (first argument) off the main thread
 * (RemoteApiClient.postFeedback), then tells the user on the main thread whether it went out.
 */
public class FeedbackTask extends AsyncTask<String, Object, String> {
    private static RemoteApiClient client = new RemoteApiClient();
    private final Context context;

    public FeedbackTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return client.postFeedback(params[0], params[1]);
        } catch (Exception e) {
            AppLog.logError("feedback failed", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        Toast.makeText(context, FormatValidator.isNotBlank(result) ? R.string.feedback_sent
                : R.string.feedback_send_failed, Toast.LENGTH_LONG).show();
    }
}
