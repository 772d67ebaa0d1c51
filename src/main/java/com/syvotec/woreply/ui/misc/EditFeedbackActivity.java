/*
 * Takes free-text feedback, stores it in KeyValueStore and sends it to the feedback endpoint
 * through FeedbackTask, then closes. Input that is blank after trimming is ignored and the screen
 * stays open. Input of 1 to 6 characters is rejected with a toast, and longer input is saved and
 * sent.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.App;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.task.FeedbackTask;
import com.syvotec.woreply.util.ReplyEmailSettings;
import com.syvotec.woreplyen.R;

import org.json.JSONObject;

public class EditFeedbackActivity extends BaseSubActivity {

    EditText feedbackInput;

    private void saveSetting(String name, String value) {
        KeyValueStore.getInstance(getBaseContext()).putValue(name, value);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);
        feedbackInput = (EditText) findViewById(R.id.etFeedback);
        setTitle(getString(R.string.edit_feedback_title));
    }

    /**
     * Blank input returns without a toast and keeps the screen open. After trimming, "thanks" (6
     * characters) gets save_feedback_failed, and "thanks!" (7) is saved and sent. Both non-blank
     * cases show a toast and finish.
     */
    public void onSaveFeedback(View view) {
        if (feedbackInput == null || feedbackInput.getText().toString().trim().length() == 0) {
            return;
        }
        int resId;
        if (feedbackInput.getText() == null || feedbackInput.getText().toString().trim().length() <= 6) {
            resId = R.string.save_feedback_failed;
        } else {
            saveSetting("feedback", feedbackInput.getText().toString().trim());
            // A "sent_feedback" flag of "true" is stored along with the text itself.
            KeyValueStore.getInstance(this).putValue("sent_feedback", "true");
            // Sent to the developers as AboutActivity sends the debug log.
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("feedback", feedbackInput.getText().toString().trim());
                jsonParam.put("deviceId", App.getDeviceId(this));
                jsonParam.put("userName", ReplyEmailSettings.getReplyEmail(this));
                jsonParam.put("mobileNumber", "reply");
                // The task gets the application context, so it does not depend on this activity,
                // which finishes right after.
                new FeedbackTask(getApplicationContext())
                        .execute(new String[]{SmsUrls.smsWebServiceUrl(getBaseContext()) + "/feedback", jsonParam.toString()});
            } catch (Exception e) {
            }
            // The ok message is chosen before the asynchronous send has a result, and also when
            // building the JSON threw.
            resId = R.string.save_feedback_ok;
        }
        Toast.makeText(getBaseContext(), getString(resId), Toast.LENGTH_LONG).show();
        finish();
    }
}
