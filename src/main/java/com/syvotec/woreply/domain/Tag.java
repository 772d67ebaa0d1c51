/*
 * Describes a named message tag with display flags, an optional sender rule and content rule, and
 * per-session counters. Identity and hashing use the name only, and the natural order lists system
 * tags before other tags and then sorts by name. match tests a MessageIn against whichever of the
 * two rules are non-blank and combines them with AND.
 */
package com.syvotec.woreply.domain;

import com.syvotec.woreply.util.FormatValidator;

import java.io.Serializable;

public class Tag implements Serializable, Comparable<Tag> {

    private long createTime;

    /**
     * Drives equals, hashCode and compareTo; a null name makes hashCode and compareTo throw
     * NullPointerException.
     */
    String name;

    String description;
    
    String ext1;
    String ext2;
    String ext3;

    private boolean system;

    private String ruleFromAddress;

    private String ruleFromContent;

    boolean popupNew;

    boolean privacy;

    private long lastTagTime;

    int tempMessageCount;

    boolean tempSelected;

    public Tag() {

    }

    public Tag(String name) {
        this.name = name;
    }

    /**
     * Example: a system tag named "Zed" against a non-system tag "Alpha" returns -1, so the system
     * tag sorts first despite its name; two tags of the same kind fall back to case-sensitive
     * String order.
     */
    @Override
    public int compareTo(Tag o) {
        if (!this.system && o.isSystem()) {
            return 1;
        }
        if (this.system && !o.isSystem()) {
            return -1;
        }
        return this.name.compareTo(o.getName());
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the other tag's name against this one's, so it throws if the other tag has a
        // null name.
        return obj != null && obj instanceof Tag && ((Tag) obj).getName().equals(this.name);
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public long getLastTagTime() {
        return lastTagTime;
    }

    public String getName() {
        return name;
    }

    public String getRuleFromAddress() {
        return ruleFromAddress;
    }

    public String getRuleFromContent() {
        return ruleFromContent;
    }

    public int getTempMessageCount() {
        return tempMessageCount;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    public boolean isPopupNew() {
        return popupNew;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isTempSelected() {
        return tempSelected;
    }

    public boolean match(MessageIn messageIn) {
        if (messageIn != null) {
            boolean addressCriteria = false, contentCriteria = false;
            boolean addressOk = false, contentOk = false;
            // A blank address rule is not a criterion at all; otherwise the trimmed rule must
            // appear anywhere inside the sender address.
            if (FormatValidator.isNotBlank(getRuleFromAddress())) {
                addressCriteria = true;
                if (messageIn.getFromAddress().contains(getRuleFromAddress().trim())) {
                    addressOk = true;
                }

            }
            if (FormatValidator.isNotBlank(getRuleFromContent())) {
                contentCriteria = true;
                // A content rule with spaces is a list of alternatives split on runs of spaces:
                // rule "bank  loan" gives bank and loan, and body "loan approved" matches because
                // one word is enough.
                if (getRuleFromContent().trim().contains(" ")) {
                    boolean ok = false;
                    for (String item : getRuleFromContent().trim().split(" +")) {
                        if (messageIn.getBody().contains(item)) {
                            ok = true;
                            break;
                        }
                    }
                    if (ok) {
                        contentOk = true;
                    } else {
                        contentOk = false;
                    }
                } else {
                    // A single-word rule must appear as a substring of the body.
                    if (!messageIn.getBody().contains(getRuleFromContent().trim())) {
                        contentOk = false;
                    } else {
                        contentOk = true;
                    }
                }

            }

            // Only the rules that are set decide: one rule alone gives its own result, two rules
            // must both hold, and a tag with neither rule, or a null message, never matches.
            if (addressCriteria && !contentCriteria) return addressOk;
            if (!addressCriteria && contentCriteria) return contentOk;
            if (addressCriteria && contentCriteria) {
                if (addressOk && contentOk) return true;
                else return false;
            }
        }
        return false;

    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public void setLastTagTime(long lastTagTime) {
        this.lastTagTime = lastTagTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPopupNew(boolean popupNew) {
        this.popupNew = popupNew;
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
    }

    public void setRuleFromAddress(String ruleFromAddress) {
        this.ruleFromAddress = ruleFromAddress;
    }

    public void setRuleFromContent(String ruleFromContent) {
        this.ruleFromContent = ruleFromContent;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setTempMessageCount(int tempMessageCount) {
        this.tempMessageCount = tempMessageCount;
    }

    public void setTempSelected(boolean tempSelected) {
        this.tempSelected = tempSelected;
    }

}
