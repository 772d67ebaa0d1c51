package com.syvotec.woreply.ui.rule;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.syvotec.woreplyen.R;

/**
 * Fills the activity's etCustomTemplate and tvTestResult fields from the source view by id.
 */
public class EditCustomTemplateActivity_ViewBinding implements Unbinder {
    private EditCustomTemplateActivity target;

    public EditCustomTemplateActivity_ViewBinding(EditCustomTemplateActivity target, View source) {
        this.target = target;

        target.etCustomTemplate = butterknife.a.b.a(source, R.id.etCustomTemplate, "field 'etCustomTemplate'", EditText.class);
        target.tvTestResult = butterknife.a.b.a(source, R.id.tvTestResult, "field 'tvTestResult'", TextView.class);
    }

}
