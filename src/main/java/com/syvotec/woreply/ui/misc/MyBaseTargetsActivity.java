/*
 * Abstract base for screens that edit forwarding targets. Its click handlers open pickers for SMS
 * numbers (request 2148) and Wx numbers (2027), and onActivityResult writes the picks back into
 * input views held in static fields of ForwardTargetsPanel. Because those fields are static, a
 * result lands in whichever views were last stored there.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ContactUtils;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;
import com.syvotec.woreply.ui.rule.EditNumbersActivity;
import com.syvotec.woreply.ui.wx.ChooseWxNumbersActivity;
import com.syvotec.woreply.ui.wx.EditFwdWxActivity;
import com.syvotec.woreply.util.ForwardTargetsPanel;
import com.syvotec.woreply.util.JsonCodec;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;

/**
 * 转发目标基类页面
 */
public abstract class MyBaseTargetsActivity extends BaseSubActivity {

	/**
	 * 跳转到设置转发目标页面，方便设置短信转发目标
	 *
	 * @param v 视图
	 */
	public void onChooseTo(View v) {
		Intent intentNumbers = new Intent(v.getContext(), EditNumbersActivity.class);
		// The current field text is split into a list so the editor opens with the numbers already
		// entered.
		intentNumbers.putStringArrayListExtra("numberList", ForwardTargetsPanel.splitTargets(ForwardTargetsPanel.smsTargetsInput));
		startActivityForResult(intentNumbers, 2148);

	}

	/**
	 * 跳转到指定微信选取微信接收号码列表，方便设置微信转发目标
	 *
	 * @param v 视图
	 */
	public void onChooseWx(View v) {
		Intent intent = new Intent(getBaseContext(), ChooseWxNumbersActivity.class);
		// Multiple selection is requested so several Wx numbers can come back at once.
		intent.putExtra("singleSelectionMode", false);
		startActivityForResult(intent, 2027);
	}

	/**
	 * 跳转到配置微信转发页面，方便设置微信转发目标
	 *
	 * @param v 视图
	 */
	public void onManageWx(View v) {
		Intent intent = new Intent(this, EditFwdWxActivity.class);
		startActivity(intent);
	}

	public void onChooseNet(View v) {
	}

	public void onManageFwdByNet(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker changes nothing; every branch below runs only for RESULT_OK.
		if (resultCode == RESULT_OK) {
			ArrayList<String> selectedNumbers = data.getStringArrayListExtra("numbers");
			if (requestCode == 2148) {
				String toValue = ForwardTargetsPanel.smsTargetsInput.getText().toString();
				// More than one number needs a valid license; without one, a toast is shown and
				// the field keeps its old text. Zero or one number is always accepted.
				if (selectedNumbers != null && selectedNumbers.size() > 1) {
					if (!LicenseManager.isLicenseValid(this)) {
						Toast.makeText(this, R.string.exceed_rule_numbers, Toast.LENGTH_LONG).show();
						return;
					}

				}
				// The field is replaced, not appended to. Starting from an empty string, the
				// picked numbers are joined with spaces, so ["5550100","5550101"] becomes "5550100
				// 5550101".
				toValue = ContactUtils.appendMissingNumbers("", selectedNumbers, " ").toString();
				ForwardTargetsPanel.smsTargetsInput.setText(toValue);
				ForwardTargetsPanel.smsTargetsInput.setSelected(true);
			}

			if (requestCode == 2027) {
				ArrayList<String> selectedWxNumbers = data.getStringArrayListExtra("selectedWxNumbers");
				// A non-empty Wx selection is stored as a JSON string list; an empty or missing
				// list clears the field.
				if (CollectionUtils.isNotEmpty(selectedWxNumbers)) {
					ForwardTargetsPanel.wxTargetsInput.setText(JsonCodec.toStringListJson(selectedWxNumbers));
				} else {
					ForwardTargetsPanel.wxTargetsInput.setText("");
				}
			}
			// Net selections follow the same rule as the Wx ones, under request code 2028.
			if (requestCode == 2028) {
				ArrayList<String> selectedNetNumbers = data.getStringArrayListExtra("selectedNetNumbers");
				if (CollectionUtils.isNotEmpty(selectedNetNumbers)) {
					ForwardTargetsPanel.netTargetsInput.setText(JsonCodec.toStringListJson(selectedNetNumbers));
				} else {
					ForwardTargetsPanel.netTargetsInput.setText("");
				}
			}
		}
	}
}
