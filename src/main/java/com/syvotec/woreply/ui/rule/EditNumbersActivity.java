/*
 * Edits a list of phone numbers received as "numberList" and returns it as "numbers" with
 * RESULT_OK. Numbers come from that extra, from typing, or from contacts picked in
 * ChooseContactsActivity. Each number is stored with spaces encoded as "__", duplicates are
 * skipped, and new entries go to the top. Each row shows the number, any matching contact name,
 * and delete and edit buttons that open a confirm dialog or an edit dialog. The string extras
 * "checkNumberFormat" and "supportWildcard" choose how edited numbers are checked and whether the
 * format note is shown.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.ui.ChooseContactsActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.util.FormatValidator;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EditNumbersActivity extends BaseSubActivity {
    NumberListAdapter adapter;
    @BindView(R.id.btnChooseContacts)
    TextView btnChooseContacts;
    @BindView(R.id.btnInsertNewNumber)
    TextView btnInsertNewNumber;
    @BindView(R.id.etInputNewNumber)
    EditText etInputNewNumber;
    @BindView(R.id.lvRuleNumbers)
    ListView lvRuleNumbers;
    @BindView(R.id.rlLastUsers)
    RelativeLayout rlLastUsers;
    @BindView(R.id.rlTopUsers)
    RelativeLayout rlTopUsers;
    @BindView(R.id.tvAutoEmptyRuleNumbers)
    TextView tvAutoEmptyRuleNumbers;
    @BindView(R.id.tvNumberFormatDesc)
    TextView tvNumberFormatDesc;
    @BindView(R.id.tvSaveRuleNumbers)
    TextView tvSaveRuleNumbers;
    /**
     * Request code for the contact picker, read from the "requestCode" extra; onActivityResult
     * does not compare it.
     */
    private int requestCode;
    /**
     * When true, an edited number must pass PhoneNumberUtils.isGlobalPhoneNumber; when false, it
     * must match numberPattern.
     */
    private boolean checkNumberFormat = false;
    /**
     * In this class the flag only controls whether the format description is visible.
     */
    private boolean supportWildcard;
    /**
     * Inside a character class, '|' is a literal character, so a match needs one or more digits,
     * '|', '*' or '-'. For example, "12-34*" matches, while "+86" and "1 2" do not.
     */
    private static final Pattern numberPattern = Pattern.compile("[\\d|\\*|-]+");

    // Spaces in stored numbers are kept as "__"
    private String decodeNumber(String number) {
        // Only the edit dialog's message uses the decoded form, so "138__000" reads as "138 000"
        // there; list rows show the stored form.
        return ((number != null) && (number.indexOf("__") != -1)) ? number
                .replace("__", " ") : number;
    }

    /**
     * number is the stored, encoded entry. It is passed unchanged to editNumber so the old entry
     * can be found and removed.
     */
    private void showEditNumberDialog(final String number) {
        String n = decodeNumber(number);

        final EditText et = new EditText(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String input = et.getText().toString().trim();
                // Blank input closes the dialog and changes nothing.
                if (input.length() > 0) {
                    adapter.editNumber(number, input);
                    Toast.makeText(getBaseContext(), R.string.editOk, Toast.LENGTH_LONG).show();
                }
            }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.title_editNumber)
                .setMessage(getString(R.string.desc_editNumber) + ":" + n)
                .setView(et).setPositiveButton(R.string.confirm_ok, listener).setNegativeButton(R.string.confirm_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                    }
                }).show();
    }

    private void confirmDeleteNumber(final String number) {
        ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                // Only OK deletes.
                if (which == ConfirmDialog.OK) {
                    adapter.removeNumber(number);
                    Toast.makeText(getBaseContext(), R.string.deleteOk, Toast.LENGTH_LONG).show();
                }
            }
        };
        // The confirmation text shows the stored form, including any "__".
        ConfirmDialog.show(this, null, getString(R.string.confirm_delete_number) + ":"
                + number, listener);
    }

    private void loadInitialData() {
        // Extras are read before the listeners are set up. readIntentExtras needs the adapter, so
        // onCreate has to create it first.
        readIntentExtras();
        setupListeners();
    }

    private void readIntentExtras() {
        // With no extras, requestCode keeps its field default of 0 rather than 3, and the format
        // note keeps its layout visibility.
        if ((getIntent() == null) || (getIntent().getExtras() == null) || (getIntent()
                .getExtras().size() <= 0)) {
            return;
        }
        ArrayList<String> list = getIntent().getExtras().getStringArrayList("numberList");
        if (list != null) {
            adapter.appendNumbers(list);
        }
        try {
            String checkF = getIntent().getStringExtra("checkNumberFormat");
            // The flags arrive as strings; Boolean.parseBoolean gives true only for "true" in any
            // letter case.
            if (FormatValidator.isValid(checkF)) {
                checkNumberFormat = Boolean.parseBoolean(checkF);
            }
            String wcSupport = getIntent().getStringExtra("supportWildcard");
            if (FormatValidator.isValid(wcSupport)) {
                supportWildcard = Boolean.parseBoolean(wcSupport);
            }
            if (supportWildcard) {
                tvNumberFormatDesc.setVisibility(View.VISIBLE);
            } else {
                tvNumberFormatDesc.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
        // 3 is used when the extra is missing.
        requestCode = getIntent().getIntExtra("requestCode", 3);
    }

    private void setupListeners() {
        btnInsertNewNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newNumber = etInputNewNumber.getText().toString();
                if ((newNumber == null) || (newNumber.trim().length() == 0)) {
                    // The literal 1 equals Toast.LENGTH_LONG.
                    Toast.makeText(getBaseContext(), R.string.no_number_to_insert,
                            1).show();
                    return;
                }
                newNumber = newNumber.trim();
                // Typed numbers are trimmed but not checked against any format; only editNumber
                // checks formats.
                adapter.addNumber(newNumber);
                etInputNewNumber.setText("");
            }
        });
        btnChooseContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), ChooseContactsActivity.class);
                startActivityForResult(intent, requestCode);
            }
        });
        tvSaveRuleNumbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // This hands back the adapter's own list, in stored form with spaces as "__",
                // newest first.
                intent.putStringArrayListExtra("numbers", adapter.getNumbers());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any successful result is read for a "selected" list;
        // addNumbers ignores a null or empty list.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selected");
            adapter.addNumbers(selectedNumbers);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_edit_rule_numbers);
        // The views are bound right after inflation and before super.onCreate.
        ButterKnife.bind(this);

        super.onCreate(bundle);
        setTitle(getString(R.string.title_edit_rule_numbers));

        adapter = new NumberListAdapter();
        lvRuleNumbers.setAdapter(adapter);
        // The empty view appears whenever the adapter reports zero numbers.
        lvRuleNumbers.setEmptyView(this.tvAutoEmptyRuleNumbers);
        loadInitialData();

    }

    private class NumberListAdapter extends BaseAdapter {
        /**
         * Holds the encoded numbers, newest first, with no two equal strings, because every add
         * checks indexOf first.
         */
        private List<String> numbers = new ArrayList();

        private String encodeNumber(String number) {
            // For example, "138 000" becomes "138__000"; null and numbers without spaces are
            // returned unchanged.
            return ((number != null) && (number.indexOf(" ") != -1)) ? number
                    .replace(" ", "__") : number;
        }

        public ArrayList<String> getNumbers() {
            // The list was created as an ArrayList, so the cast holds. Callers get the live list,
            // not a copy.
            return (ArrayList) numbers;
        }

        public void removeNumber(String number) {
            // remove drops the first equal string, and because entries are unique, that is the
            // only one.
            this.numbers.remove(number);
            notifyDataSetChanged();
        }

        public void editNumber(String oldNumber, String newNumber) {
            // The raw input is checked before encoding. With format checking off, an input with a
            // space fails numberPattern and is rejected.
            boolean isValidPhoneNumber = true;
            if (checkNumberFormat) {
                if (!PhoneNumberUtils.isGlobalPhoneNumber(newNumber)) {
                    isValidPhoneNumber = false;
                }
            } else {
                java.util.regex.Matcher matcher = numberPattern.matcher(newNumber);
                isValidPhoneNumber = matcher.matches();
            }

            if (!isValidPhoneNumber) {
                Toast.makeText(EditNumbersActivity.this, R.string.bad_phone_number,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Removing the old entry and re-adding the new one moves it to the top. If the new
            // number already exists, the list ends up one entry shorter.
            this.numbers.remove(oldNumber);
            addNumber(newNumber);
        }

        public void appendNumbers(List<String> numbers) {
            if ((numbers == null) || (numbers.size() <= 0)) {
                return;
            }
            // addNumbers already notifies the list, so the extra notify is only a repeat.
            addNumbers(numbers);
            notifyDataSetChanged();
        }

        public void addNumber(String number) {
            number = encodeNumber(number);
            // A duplicate leaves the list unchanged, but the list is still notified.
            if (this.numbers.indexOf(number) == -1) {
                this.numbers.add(0, number);
            }
            notifyDataSetChanged();
        }

        public void addNumbers(List<String> numbers) {
            if ((numbers == null) || (numbers.size() <= 0)) {
                return;
            }
            // Each number is inserted at index 0, taken from the end of the batch, so a batch keeps
            // its order: adding [a, b] to an empty list gives [a, b].
            for (int i = numbers.size() - 1; i >= 0; i--) {
                String number = numbers.get(i);
                number = encodeNumber(number);
                // When an earlier entry in a batch repeats a later one, the later one wins its
                // place; for example, [a, b, a] added to an empty list gives [b, a].
                if (this.numbers.indexOf(number) == -1) {
                    this.numbers.add(0, number);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // numbers starts as an empty list and is never set to null, so this returns 0 only
            // through size().
            if (this.numbers == null) {
                return 0;
            }
            return this.numbers.size();
        }

        @Override
        public Object getItem(int position) {
            if (this.numbers == null) {
                return null;
            }
            return this.numbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the row position, so it changes when entries are inserted above the
            // row.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The string "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE. A new row is
            // inflated on every call, and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService("layout_inflater");
            convertView = inflater.inflate(R.layout.rule_number_list_item,
                    null);
            final String number = (String) getItem(position);
            if (number != null) {
                TextView tvNumber = (TextView) convertView
                        .findViewById(R.id.tvNumber);
                TextView tvNumberName = (TextView) convertView
                        .findViewById(R.id.tvNumberName);
                TextView btnDeleteNumber = (TextView) convertView
                        .findViewById(R.id.btnDeleteNumber);
                TextView btnEditNumber = (TextView) convertView
                        .findViewById(R.id.btnEditNumber);
                if (tvNumber != null) {
                    tvNumber.setText(number);
                    // The contact lookup runs each time a row is built and uses the stored form.
                    // The name line is shown only when a contact is found.
                    String number1 = ContactUtils.findContactNameByNumber(EditNumbersActivity.this, number);
                    int visibility = View.GONE;
                    if (number1 != null) {
                        tvNumberName.setText(number1);
                        visibility = View.VISIBLE;
                    }
                    tvNumberName.setVisibility(visibility);
                }
                if (btnDeleteNumber != null) {
                    btnDeleteNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each row's listeners capture that row's stored number, so delete and
                            // edit act on the entry that was displayed.
                            confirmDeleteNumber(number);
                        }
                    });
                }
                if (btnEditNumber != null) {
                    btnEditNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showEditNumberDialog(number);
                        }
                    });
                }
            }
            return convertView;
        }
    }

}
