/*
 * Plain rule record naming a sender pattern, content pattern and target tag name, with type,
 * creation time, enabled and system flags; rules start enabled. Its natural order puts disabled
 * rules before enabled ones and, within each group, newer rules first.
 */
package com.syvotec.woreply.domain;

public class TagRule implements Comparable<TagRule> {
    private String fromAddress;
    private String fromContent;
    private String targetTagName;
    private int type;
    private long createTime;

    private boolean enabled = true;
    private boolean system;

    @Override
    public int compareTo(TagRule tagRule) {
        if(!this.enabled && tagRule.isEnabled()) {
            return -1;
        }
        if(this.enabled && !tagRule.isEnabled()) {
            return 1;
        }

        // Arguments are swapped to sort by createTime descending: comparing the rule with 100
        // against the one with 200 gives Long.compare(200, 100) = 1, so the older rule sorts
        // later.
        return Long.compare(tagRule.getCreateTime(), this.createTime);
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getFromContent() {
        return fromContent;
    }

    public String getTargetTagName() {
        return targetTagName;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSystem() {
        return system;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setFromContent(String fromContent) {
        this.fromContent = fromContent;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setTargetTagName(String targetTagName) {
        this.targetTagName = targetTagName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
