/*
 * Collects filter conditions, each a type code and a tag, through chained addSMSFilter calls and
 * runs them in insertion order in getFilteredSMS.
 */
package com.syvotec.woreply.domain;

import java.util.ArrayList;
import java.util.List;

public class SMSFilter {
    private List<FilterCondition> condList = new ArrayList<FilterCondition>();

    public SMSFilter addSMSFilter(int type, String tag) {
        condList.add(new FilterCondition(type, tag));
        return this;
    }

    /**
     * Returns null when no condition was added; otherwise each type-4 condition receives the list
     * the previous one produced, and conditions of other types are passed over.
     */
    public List<ISMS> getFilteredSMS() {
        if (condList == null || condList.size() == 0) return null;
        List<ISMS> tempList = new ArrayList<ISMS>();
        for (FilterCondition cond : condList) {
            // 4 selects filtering by tag
            if (cond.type == 4) {
                tempList = filterByTag(cond.tag, tempList);
            }
        }
        return tempList;
    }

    private List<ISMS> filterByTag(String tag, List<ISMS> smsList) {
        if (smsList == null || smsList.size() == 0) return null;
        if (tag == null || tag.trim().length() == 0) return smsList;
        for (ISMS sms : smsList) {
        }
        return null;
    }

    class FilterCondition {
        int type;
        String tag;

        public FilterCondition(int type, String tag) {
            this.type = type;
            this.tag = tag;
        }
    }
}
