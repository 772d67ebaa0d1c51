/*
 * Sends one registration request off the main thread and reports the outcome to a ResultCallback.
 * doInBackground gets the user JSON from the StringProvider, encrypts it with LoginEncoder under
 * "regAutoReply", wraps it in a Reg3Req and posts it to the first URL given to execute.
 * onPostExecute then hands a non-empty trimmed response to onSuccess, or the stored exception to
 * onError.
 */
package com.syvotec.woreply.util;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.domain.Reg3Req;
import com.syvotec.wozhuan3.common.lists.LoginEncoder;

public class RegistrationTask extends AsyncTask {
    /**
     * Set only when sending throws, in which case the task's result is null.
     */
    Exception error;
    private final ResultCallback callback;
    private final StringProvider userJsonProvider;

    public RegistrationTask(ResultCallback callback, StringProvider userJsonProvider) {
        this.callback = callback;
        this.userJsonProvider = userJsonProvider;
    }

    private static RemoteApiClient apiClient = new RemoteApiClient();
    private static Gson gson = new Gson();

    protected String sendRegistration(String... urls) {
        try {
            String json = userJsonProvider.getValue();
            Reg3Req reg3Req = new Reg3Req();
            reg3Req.setReqJson(LoginEncoder.crypt(json, "regAutoReply"));
            String postJson = gson.toJson(reg3Req);
            // Only urls[0] is used; any further URLs are ignored.
            return apiClient.postStat(urls[0], postJson);
        } catch (Exception e) {
            error = e;
        }
        return null;
    }

    protected void deliverResult(String response) {

        // An empty response with no recorded error reaches neither callback method.
        if (response != null && response.length() > 0) {
            if (callback != null) callback.onSuccess(response.trim());
        } else if (error != null) {
            if (callback != null) callback.onError(error);
        }

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return sendRegistration((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((String) o);
    }
}
