/*
 * Holds one row's TextView and CheckBox; NetNumberAdapter stores a new one as each row's tag, and
 * only the check box is exposed.
 */
package com.syvotec.woreply.ui.rule;

import android.widget.CheckBox;
import android.widget.TextView;

  public class ViewHolder {
        private TextView textView;
        private CheckBox checkBox;
        public ViewHolder(TextView textView, CheckBox checkBox) {
            this.checkBox = checkBox;
            this.textView = textView;
        }
		public CheckBox getCheckBox() {
			return checkBox;
		}
    }
