/*
 * ButterKnife view binder for EditCustomTemplateActivity. The constructor looks up the template
 * editor and the result text view in the source view and assigns them to the activity's fields.
 * unbind sets those fields back to null. A second unbind throws IllegalStateException, because the
 * first one clears target.
 */
package com.syvotec.woreply.ui.rule;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvotec.woreplyen.R;

public class EditCustomTemplateActivity_ViewBinding implements Unbinder {
    private EditCustomTemplateActivity target;

    public EditCustomTemplateActivity_ViewBinding(EditCustomTemplateActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // description string names the field in that error.
        target.etCustomTemplate = Utils.findRequiredViewAsType(source, R.id.etCustomTemplate, "field 'etCustomTemplate'", EditText.class);
        target.tvTestResult = Utils.findRequiredViewAsType(source, R.id.tvTestResult, "field 'tvTestResult'", TextView.class);
    }

    @Override
    public void unbind() {
        EditCustomTemplateActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etCustomTemplate = null;
        target.tvTestResult = null;
    }
}
