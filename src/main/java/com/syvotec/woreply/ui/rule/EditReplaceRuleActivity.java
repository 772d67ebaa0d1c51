/*
 * Shows a list of text replacement rules passed in as JSON, lets the user add, edit and delete
 * them, and returns the edited list as JSON. onCreate builds the adapter, then loadRulesFromIntent
 * fills it. Row buttons go through confirm dialogs. Add and edit open
 * EditReplaceRuleDetailActivity for a result with request codes 124 and 125, and onActivityResult
 * applies the returned values to the adapter. onSaveRuleReplaceRule writes the adapter's list back
 * under the same extra key and finishes.
 */
package com.syvotec.woreply.ui.rule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.domain.ReplaceRule;
import com.syvotec.woreply.util.JsonCodec;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容替换
 */
public class EditReplaceRuleActivity extends BaseSubActivity {

    /**
     * Owns the rule list shown on screen; every add, edit and delete goes through it, and saving
     * reads the list back from it.
     */
    private ReplaceRuleAdapter adapter;
    private ListView ruleListView;
    private TextView emptyView;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * On OK, opens the detail screen with this rule's current values under request code 125.
     * The detail screen echoes them back as the old values, so onActivityResult can swap the rule.
     */
    private void confirmEdit(final ReplaceRule rule) {
        ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == ConfirmDialog.OK) {
                    Intent detailIntent = new Intent(getBaseContext(), EditReplaceRuleDetailActivity.class);
                    detailIntent.putExtra("replaceFrom", rule.getFrom());
                    detailIntent.putExtra("replaceTo", rule.getTo());
                    startActivityForResult(detailIntent, 125);
                }
            }
        };
        ConfirmDialog.show(this, null, getString(R.string.confirm_edit_replace_rule), listener);
    }

    /**
     * After OK the rule is removed from the in-memory list at once; the caller sees the change
     * only when the list is saved.
     */
    private void confirmDelete(final ReplaceRule rule) {
        ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == ConfirmDialog.OK) {
                    adapter.removeRule(rule);
                    Toast.makeText(getBaseContext(), R.string.deleteOk, Toast.LENGTH_LONG).show();
                }
            }
        };
        ConfirmDialog.show(this, null, getString(R.string.confirm_delete_replace_rule), listener);
    }

    private void init() {
        loadRulesFromIntent();
        afterInit();
    }

    private void afterInit() {
    }

    /**
     * Any extras at all start the read; if the JSON key is absent the null string goes to
     * JsonCodec, and a null rule list adds nothing.
     */
    private void loadRulesFromIntent() {
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().size() > 0) {
            String ruleList = getIntent().getStringExtra(
                    "replaceRuleListJsonString");
            List<ReplaceRule> rules = JsonCodec.fromReplaceRulesJson(ruleList);
            if (rules != null) {
                adapter.addRules(rules);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only null data is skipped. The detail screen sets result data only on save, so backing
        // out of it arrives with null data and leaves the list unchanged.
        if (data == null) {
            return;
        }
        ReplaceRule oldRule;
        ReplaceRule newRule;
        switch (requestCode) {
            // A new rule is placed at the top; if an equal rule already exists, insertRule leaves
            // the list as it is.
            case 124:
                newRule = new ReplaceRule();
                newRule.setFrom(data.getStringExtra("replaceFrom"));
                newRule.setTo(data.getStringExtra("replaceTo"));
                adapter.insertRule(newRule);
                break;
            // An edit is applied as remove, then insert: the rule rebuilt from the old values is
            // removed by equality, and the edited rule goes to position 0. Example: [A, B, C] with
            // B edited to B2 becomes [B2, A, C].
            case 125:
                String oldFrom = data.getStringExtra("oldReplaceFrom");
                String oldTo = data.getStringExtra("oldReplaceTo");
                oldRule = new ReplaceRule();
                oldRule.setFrom(oldFrom);
                oldRule.setTo(oldTo);

                // The removal finds the original only if ReplaceRule equality matches a freshly
                // built rule with the same from and to values.
                adapter.removeRule(oldRule);

                newRule = new ReplaceRule();
                newRule.setFrom(data.getStringExtra("replaceFrom"));
                newRule.setTo(data.getStringExtra("replaceTo"));
                adapter.insertRule(newRule);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views exist when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_edit_rule_replace_rules);

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_edit_rule_replace_rule));

        ruleListView = (ListView) findViewById(R.id.lvRuleReplaceRules);
        emptyView = (TextView) findViewById(R.id.tvAutoEmptyRuleReplaceRules);
        // The adapter must exist before init(), because loadRulesFromIntent adds rules into it.
        adapter = new ReplaceRuleAdapter();
        ruleListView.setAdapter(adapter);
        // The empty-state text is shown in place of the list whenever the adapter reports zero
        // items.
        ruleListView.setEmptyView(emptyView);

        init();
    }

    public void onInsertReplaceRule(View view) {
        Intent detailIntent = new Intent(getBaseContext(), EditReplaceRuleDetailActivity.class);

        startActivityForResult(detailIntent, 124);
    }

    /**
     * The list goes back under the same extra key it was read from, so the caller can round-trip
     * it. The adapter creates its list when it is constructed, so getRules is not null here.
     */
    public void onSaveRuleReplaceRule(View view) {
        ArrayList<ReplaceRule> rules = adapter.getRules();
        if (rules != null) {
            Intent intent = new Intent();
            intent.putExtra("replaceRuleListJsonString", JsonCodec.toReplaceRulesJson(rules));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Keeps the rules in display order and skips duplicates, found by equality, on every insert.
     * Each change calls notifyDataSetChanged so the ListView redraws.
     */
    private class ReplaceRuleAdapter extends BaseAdapter {

        private List<ReplaceRule> items = new ArrayList<ReplaceRule>();

        /**
         * The cast holds because items is created as an ArrayList and never reassigned; callers
         * get the live list.
         */
        public ArrayList<ReplaceRule> getRules() {
            return (ArrayList<ReplaceRule>) items;
        }

        public void removeRule(ReplaceRule rule) {
            items.remove(rule);
            notifyDataSetChanged();
        }

        /**
         * A null or empty list is ignored and causes no refresh.
         */
        public void addRules(List<ReplaceRule> rules) {
            if (rules != null && rules.size() > 0) {
                insertRules(rules);
                notifyDataSetChanged();
            }
        }

        /**
         * Unlike insertRules, which appends, a single rule is prepended, so added and edited rules
         * appear first.
         */
        public void insertRule(ReplaceRule rule) {
            if (items.indexOf(rule) == -1) {
                items.add(0, rule);
            }
            notifyDataSetChanged();
        }

        /**
         * Each rule is appended in the given order, so a loaded list keeps its saved order. For
         * example, [A, B, C] is shown as [A, B, C], and that order is saved.
         */
        public void insertRules(List<ReplaceRule> rules) {
            if (rules != null && rules.size() > 0) {
                for (ReplaceRule x : rules) {
                    if (items.indexOf(x) == -1) {
                        items.add(x);
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the ID, so IDs shift whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row's
            // click listeners are bound to the rule at its own position.
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.replace_rule_list_item, null);
            final ReplaceRule rule = (ReplaceRule) getItem(position);
            if (rule != null) {
                TextView tvContent = (TextView) convertView.findViewById(R.id.tvReplaceRule);
                TextView btnDelete = (TextView) convertView.findViewById(R.id.btnDeleteReplaceRule);
                TextView btnEdit = (TextView) convertView.findViewById(R.id.btnEditReplaceRule);

                if (tvContent != null) {
                    tvContent.setText(ReplaceRule.toString(getBaseContext(), rule));
                }
                if (btnDelete != null) {
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDelete(rule);
                        }
                    });
                }
                if (btnEdit != null) {
                    btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmEdit(rule);
                        }
                    });
                }
            }
            return convertView;
        }
    }
}
