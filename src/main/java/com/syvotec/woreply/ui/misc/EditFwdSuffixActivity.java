/*
 * Editor for the text appended to forwarded messages, stored under "FWD_SUFFIX_CONTENT" in
 * KeyValueStore. onCreate inflates the layout, binds the text field and fills it with the stored
 * text. The save handler then stores the trimmed input and closes the screen.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreplyen.R;

public class EditFwdSuffixActivity extends BaseSubActivity {

    EditText suffixContentEditText;

    /**
     * A missing or empty stored value leaves the field showing whatever the layout sets.
     */
    private void loadSuffixContent() {
        String suffixContent = KeyValueStore.getInstance(this).getValue("FWD_SUFFIX_CONTENT");
        if (suffixContent != null && suffixContent.length() > 0) {
            suffixContentEditText.setText(suffixContent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fwdsuffix);
        super.onCreate(savedInstanceState);
        suffixContentEditText = (EditText) findViewById(R.id.etFwdSuffixContent);
        loadSuffixContent();
        setTitle(getString(R.string.edit_fwdsuffix_title));

    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }


    /**
     * Input is trimmed before it is stored; for example "  sent by me " becomes "sent by me".
     * Whitespace-only input does nothing: there is no toast and the screen stays open.
     */
    public void onSaveFwdSuffixContent(View view) {
        if (suffixContentEditText != null && suffixContentEditText.getText().toString().trim().length() != 0) {
            String saveresult;
            if (suffixContentEditText.getText() != null && suffixContentEditText.getText().toString().trim().length() > 0) {
                String suffixContent = suffixContentEditText.getText().toString().trim();
                KeyValueStore.getInstance(this).putValue("FWD_SUFFIX_CONTENT", suffixContent);
                saveresult = getString(R.string.save_ok);
            } else {
                saveresult = getString(R.string.save_failed);
            }
            // The result toast uses the base context so it stays visible after finish closes the
            // screen.
            Toast.makeText(getBaseContext(), saveresult, Toast.LENGTH_LONG).show();
            finish();
        }
    }

}
