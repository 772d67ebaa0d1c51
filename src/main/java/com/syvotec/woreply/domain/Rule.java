/*
 * Holds one forwarding rule: which sender numbers or message content it matches, and where matches
 * go (SMS numbers, email addresses, web, Wx numbers, network numbers, Telegram usernames). It also
 * holds filters such as exclude lists, time ranges and unread or contact-only switches. Identity
 * comes from getRuleMD5, which hashes the match fields and some destinations and backs both equals
 * and hashCode, so description and most switches never affect equality. Sorting through compareTo
 * puts disabled rules first, then newest createTime first. The display helpers look up device
 * contacts through a Context to label the space-separated number strings.
 */
package com.syvotec.woreply.domain;

import android.content.Context;

import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.AppConstants;
import com.syvotec.woreply.util.FormatValidator;
import com.syvotec.woreply.util.Md5Util;
import com.syvotec.woreplyen.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Rule implements Serializable, Comparable<Rule> {
  /**
   * Selects which fields define the rule, as read by getRuleTypeString and getRuleMD5: typeNone
   * matches sender numbers, typeOne content, typeTwo both, and 3 any number; any other value gives
   * an empty label and an empty MD5.
   */
  private int type;
  private int fromNumberMatchType = 0;
  private int fromContentMatchType = 0;
  /**
   * from and to hold one number or several joined by single spaces; the contact-label helpers
   * split them on that space.
   */
  private String from, fromContent, to;
  private boolean toSms = true;	// message switch to sms by default
  private boolean toWeb = false;
  private String toEmailAddresses;
  private String groups;
  private String description;	//optional.
  /**
   * Stamped when the object is built, so rules created in quick succession may share a
   * millisecond; compareTo orders by it and getRuleTime falls back to it.
   */
  private long createTime = System.currentTimeMillis();
  /**
   * Only setDescription, setEnable, setFrom, setFromContent and setTo stamp this automatically;
   * the other setters leave it as it was, so getRuleTime reflects only those edits or an explicit
   * setUpdateTime.
   */
  private long updateTime;
  private int manuFwdCount;	//manual forward count
  private boolean enable = true;
  /**
   * A selection flag flipped by toggleChecked; it is outside the MD5 and so never changes
   * equality.
   */
  private boolean checked;
  private String excludeNumbers;//exclude numbers.
  private String excludeKeywords;//exclude keywords.
  private String timeRangeJsonString;
  private boolean deleteOriginSMS = false;
  private boolean readAfterFwd = false;
  private boolean checkUnFwdHistory = false;
  private int unReadTimeLimit = 0;
  private boolean onlyFwdUnRead = false;
  private boolean onlyFwdContacts = false;
  private boolean onlyFwdContactGroups = false;
  private boolean fwdWx = false;
  private String fwdWxNumbersJson;
  private String replaceRuleJsonString;
  private String replaceRuleDynamicJsonString;
  private boolean fromContentCaseInsensitive;

  private boolean fwdByNet;
  private String fwdByNetNumberJson;

  private boolean fwdByNetOld;

  private boolean notFwdByNet;
  private String customTemplateContent;
  private boolean customTemplate;
  private boolean fromNumberLike;

  /**
   * 更灵活的控制转发内容-json
   */
  private boolean fwdContentSettings;
  private String fwdContentSettingsJson;
  /**
   * 是否使用电报转发
   */
  private boolean fwdTelegram;
  /**
   * 转发到电报的目标账号
   */
  private String fwdTelegramTargetUsernames;
  public Rule(String description) {
    this.description = description;
  }

  public Rule() {
  }

  /**
   * Maps a type code to its localized label; an unknown code returns an empty string without any
   * resource lookup.
   */
  public static String getRuleTypeString(Context context, int type) {
    if (type == AppConstants.typeNone) {
      return context.getString(R.string.rule_type_from_number);
    } else if (type == AppConstants.typeOne) {
      return context.getString(R.string.rule_type_from_content);
    } else if (type == 3) {
      return context.getString(R.string.rule_type_from_any_number);
    } else if (type == AppConstants.typeTwo) {
      return context.getString(R.string.rule_type_from_composite);
    } else {
      return "";
    }
  }

  /**
   * Prints descriptions after sorting: r2 is disabled and so comes first; r1 and r3 follow newest
   * first, and if both were built in the same millisecond Long.compare gives 0 and the stable
   * Collections.sort keeps r1 ahead of r3.
   */
  public static void main(String[] args) {
    Rule r1 = new Rule("r1");
    Rule r2 = new Rule("r2");
    Rule r3 = new Rule("r3");
    r2.setEnable(false);

    List<Rule> rules = new ArrayList<Rule>();
    rules.add(r1);
    rules.add(r2);
    rules.add(r3);

    Collections.sort(rules);
    for (Rule r : rules)
      System.out.println(r.getDescription());

  }

  /**
   * A disabled receiver against an enabled rule returns -1, so disabled rules sort ahead of enabled
   * ones. Two rules with the same enable state are ordered newest createTime first: with this at 2000 and the other at 1000,
   * Long.compare(1000, 2000) is -1, so this comes first.
   */
  @Override
  public int compareTo(Rule rule) {
    int compareResult;
    if (!this.enable && rule.isEnable()) {
      return -1;
    } else if (this.enable && !rule.isEnable()) {
      return 1;
    }
    compareResult = Long.compare(rule.getCreateTime(), this.createTime);
    return compareResult;
  }

  @Override
  public boolean equals(Object o) {
    // Equality rests on getRuleMD5 alone, so two rules whose type yields an empty MD5 are equal to
    // each other whatever their fields.
    if (o == null || !(o instanceof Rule))
      return false;
    return ((Rule) o).getRuleMD5().equals(this.getRuleMD5());
  }

  public long getCreateTime() {
    return createTime;
  }

  public String getCustomTemplateContent() {
    return customTemplateContent;
  }

  public String getDescription() {
    return description;
  }

  public String getExcludeKeywords() {
    return excludeKeywords;
  }

  public String getExcludeNumbers() {
    return excludeNumbers;
  }

  public String getFrom() {
    return from;
  }

  public String getFromContent() {
    return fromContent;
  }

  public int getFromContentMatchType() {
    return fromContentMatchType;
  }

  public int getFromNumberMatchType() {
    return fromNumberMatchType;
  }

  /**
   * Returns an empty string for a null from; a name that is null or blank counts as no contact.
   * Without a space one lookup gives name(number) or the bare number; with spaces each part is
   * looked up, so '123 456' with only 123 known gives 'N(123) 456 ', including the trailing space.
   */
  public String getFromWithContacts(Context context) {
    if (from == null) {
      return "";
    } else if (from.indexOf(" ") == -1) {
      String name = ContactUtils.findContactNameByNumber(context, from);
      if (name == null || name.trim().length() == 0) {
        return from;
      } else {
        return String.format("%s(%s)", name, from);
      }
    } else {
      String[] subNumbers = from.split(" ");
      StringBuffer sb = new StringBuffer();
      String name;
      for (String number : subNumbers) {
        name = ContactUtils.findContactNameByNumber(context, number);
        if (name == null || name.trim().length() == 0) {
          sb.append(number).append(" ");
        } else {
          sb.append(String.format("%s(%s)", name, number)).append(" ");
        }
      }
      return sb.toString();
    }
  }

  public String getGroups() {
    return groups;
  }

  public int getManuFwdCount() {
    return manuFwdCount;
  }

  /**
   * An unrecognised code falls out of the switch to the same substring label as 0; 1 is total, 2
   * prefix, 3 suffix.
   */
  public String getMatchTypeStr(Context context) {
    switch (fromNumberMatchType) {
      case 0:
        return context.getString(R.string.number_match_type_sub);
      case 2:
        return context.getString(R.string.number_match_type_prefix);
      case 3:
        return context.getString(R.string.number_match_type_suffix);
      case 1:
        return context.getString(R.string.number_match_type_total);
    }
    return context.getString(R.string.number_match_type_sub);
  }

  public String getReplaceRuleDynamicJsonString() {
    return replaceRuleDynamicJsonString;
  }

  public String getReplaceRuleJsonString() {
    return replaceRuleJsonString;
  }

  /**
   * rule的唯一标识MD5
   */
  public String getRuleMD5() {
    // Each branch joins the fields that define its type with no separators; null fields enter as
    // the text 'null' and booleans as 'true' or 'false'. Fields left out of every branch, such as
    // the exclude lists, templates, fwdByNet and the Telegram settings, never affect identity.
    if (this.type == AppConstants.typeNone)
      return Md5Util.md5Hex(from + to + toEmailAddresses + toWeb + fwdWx + fwdWxNumbersJson + fwdByNetNumberJson);
    // Any-number rules hash a literal '*' in place of a sender and leave out toEmailAddresses and
    // toWeb, so two such rules differing only there count as equal.
    if (this.type == 3)
      return Md5Util.md5Hex("*" + to + fwdWx + fwdWxNumbersJson + fwdByNetNumberJson);
    else if (this.type == AppConstants.typeOne)
      return Md5Util.md5Hex(fromContent + to + toEmailAddresses + toWeb + fwdWx + fwdWxNumbersJson + fwdByNetNumberJson);
    else if (this.type == AppConstants.typeTwo)
      return Md5Util.md5Hex(from + fromContent + to + toEmailAddresses + toWeb + fwdWx + fwdWxNumbersJson + fwdByNetNumberJson);
    else
      return "";
  }

  /**
   * Returns the later of updateTime and createTime; a rule never touched by a stamping setter
   * keeps updateTime 0 and reports its createTime.
   */
  public long getRuleTime() {
    return getUpdateTime() > getCreateTime() ? getUpdateTime() : getCreateTime();
  }

  /**
   * Same mapping as the static overload, applied to this rule's own type.
   */
  public String getRuleTypeString(Context context) {
    if (type == AppConstants.typeNone) {
      return context.getString(R.string.rule_type_from_number);
    } else if (type == AppConstants.typeOne) {
      return context.getString(R.string.rule_type_from_content);
    } else if (type == 3) {
      return context.getString(R.string.rule_type_from_any_number);
    } else if (type == AppConstants.typeTwo) {
      return context.getString(R.string.rule_type_from_composite);
    } else {
      return "";
    }
  }

  public String getTimeRangeJsonString() {
    return timeRangeJsonString;
  }

  public String getTo() {
    return to;
  }

  public String getToEmailAddresses() {
    return toEmailAddresses;
  }

  /**
   * Builds a multi-line summary: SMS numbers with contact labels (only when toSms is on and to is
   * not blank), then email addresses, then WEB, then Wx, network and Telegram targets in
   * parentheses. For to '123', email 'a@b' and toWeb on, the result is '123\na@b\nWEB'.
   */
  public String getToWithContacts(Context context) {
    StringBuffer sb = new StringBuffer();
    if (isToSms()) {
      if (FormatValidator.isNotBlank(to)) {
        if (to.indexOf(" ") == -1) {
          String name = ContactUtils.findContactNameByNumber(context, to);
          if (name == null || name.trim().length() == 0) {
            sb.append(to);
          } else {
            sb.append(String.format("%s(%s)", name, to));
          }
        } else {
          String[] subNumbers = to.split(" ");
          String name;
          for (String number : subNumbers) {
            name = ContactUtils.findContactNameByNumber(context, number);
            if (name == null || name.trim().length() == 0) {
              sb.append(number).append(" ");
            } else {
              sb.append(String.format("%s(%s)", name, number)).append(" ");
            }
          }
        }
      }
    }
    // A newline is added here and after the email step whenever anything precedes, so the next
    // section starts on its own line.
    if (sb.length() > 0) {
      sb.append("\n");
    }

    if (FormatValidator.isNotBlank(getToEmailAddresses())) {
      sb.append(getToEmailAddresses());
    }

    if (sb.length() > 0) {
      sb.append("\n");
    }

    if ((isToWeb())) {
      sb.append("WEB");
    }

    // Each of the last three entries adds its own leading newline, whatever came before it.
    if (fwdWx) {
      sb.append("\n");
      sb.append(context.getString(R.string.wx) + "(" + fwdWxNumbersJson + ")");
    }
    if (fwdByNet) {
      sb.append("\n");
      sb.append(context.getString(R.string.by_network) + "(" + fwdByNetNumberJson + ")");
    }
    if(fwdTelegram) {
      sb.append("\n");
      sb.append("telegram(" + fwdTelegramTargetUsernames + ")");
    }
    return sb.toString();
  }

  public int getType() {
    return type;
  }

  public int getUnReadTimeLimit() {
    return unReadTimeLimit;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  @Override
  public int hashCode() {
    // Hashes the same MD5 string that equals compares, so equal rules get equal hash codes.
    return getRuleMD5().hashCode();
  }

  public boolean isCheckUnFwdHistory() {
    return checkUnFwdHistory;
  }

  public boolean isChecked() {
    return checked;
  }

  public boolean isCustomTemplate() {
    return customTemplate;
  }

  public boolean isDeleteOriginSMS() {
    return deleteOriginSMS;
  }

  public boolean isEnable() {
    return enable;
  }

  public boolean isFromContentCaseInsensitive() {
    return fromContentCaseInsensitive;
  }

  public boolean isFromNumberLike() {
    return fromNumberLike;
  }

  public boolean isFwdByNetOld() {
    return fwdByNetOld;
  }

  public boolean isNotFwdByNet() {
    return notFwdByNet;
  }

  public boolean isOnlyFwdContactGroups() {
    return onlyFwdContactGroups;
  }

  public boolean isOnlyFwdContacts() {
    return onlyFwdContacts;
  }

  public boolean isOnlyFwdUnRead() {
    return onlyFwdUnRead;
  }

  public boolean isReadAfterFwd() {
    return readAfterFwd;
  }

  public boolean isFwdByNet() {
    return fwdByNet;
  }

  public boolean isFwdWx() {
    return fwdWx;
  }

  public boolean isToSms() {
    return toSms;
  }

  public boolean isToWeb() {
    return toWeb;
  }

  public boolean isFwdContentSettings() {
    return fwdContentSettings;
  }

  public boolean isFwdTelegram() {
    return fwdTelegram;
  }

  public void setCheckUnFwdHistory(boolean checkUnFwdHistory) {
    this.checkUnFwdHistory = checkUnFwdHistory;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public void setCustomTemplate(boolean customTemplate) {
		this.customTemplate = customTemplate;
  }

  public void setCustomTemplateContent(String customTemplateContent) {
		this.customTemplateContent = customTemplateContent;
  }

  public void setDeleteOriginSMS(boolean deleteOriginSMS) {
    this.deleteOriginSMS = deleteOriginSMS;
  }

  public void setDescription(String description) {
    this.description = description;
    this.updateTime = System.currentTimeMillis();
  }

  /**
   * Toggling enable stamps updateTime, which moves getRuleTime; compareTo depends on enable
   * itself, not on this stamp.
   */
  public void setEnable(boolean enable) {
    this.enable = enable;
    this.setUpdateTime(System.currentTimeMillis());
  }

  public void setExcludeKeywords(String excludeKeywords) {
    this.excludeKeywords = excludeKeywords;
  }

  public void setExcludeNumbers(String excludeNumbers) {
    this.excludeNumbers = excludeNumbers;
  }

  /**
   * Changing from, fromContent or to also changes getRuleMD5, as do setToEmailAddresses, setToWeb,
   * setFwdWx, setFwdWxNumbersJson, setFwdByNetNumberJson and setType. A rule kept in a HashSet or
   * used as a HashMap key must be removed before such a change and added back after it.
   */
  public void setFrom(String from) {
    this.from = from;
    this.updateTime = System.currentTimeMillis();
  }

  public void setFromContent(String fromContent) {
    this.fromContent = fromContent;
    this.updateTime = System.currentTimeMillis();
  }

  public void setFromContentCaseInsensitive(boolean fromContentCaseInsensitive) {
		this.fromContentCaseInsensitive = fromContentCaseInsensitive;
  }

  public void setFromContentMatchType(int matchType) {
    this.fromContentMatchType = matchType;
  }

  public void setFromNumberLike(boolean fromNumberLike) {
		this.fromNumberLike = fromNumberLike;
  }

  public void setFromNumberMatchType(int numberMatchType) {
    this.fromNumberMatchType = numberMatchType;
  }

  public String getFwdByNetNumberJson() {
    return fwdByNetNumberJson;
  }

  public String getFwdContentSettingsJson() {
    return fwdContentSettingsJson;
  }

  public String getFwdTelegramTargetUsernames() {
    return fwdTelegramTargetUsernames;
  }

  public String getFwdWxNumbersJson() {
    return fwdWxNumbersJson;
  }


  public void setFwdByNetOld(boolean fwdByNetOld) {
		this.fwdByNetOld = fwdByNetOld;
  }

  public void setNotFwdByNet(boolean notFwdByNet) {
		this.notFwdByNet = notFwdByNet;
  }

  public void setGroups(String groups) {
    this.groups = groups;
  }

  public void setManuFwdCount(int manuFwdCount) {
    this.manuFwdCount = manuFwdCount;
  }

  public void setOnlyFwdContactGroups(boolean onlyFwdContactGroups) {
    this.onlyFwdContactGroups = onlyFwdContactGroups;
  }

  public void setOnlyFwdContacts(boolean onlyFwdContacts) {
    this.onlyFwdContacts = onlyFwdContacts;
  }

  public void setOnlyFwdUnRead(boolean onlyFwdUnRead) {
    this.onlyFwdUnRead = onlyFwdUnRead;
  }

  public void setReadAfterFwd(boolean readAfterFwd) {
    this.readAfterFwd = readAfterFwd;
  }

  public void setReplaceRuleDynamicJsonString(String replaceRuleDynamicJsonString) {
		this.replaceRuleDynamicJsonString = replaceRuleDynamicJsonString;
  }

  public void setReplaceRuleJsonString(String replaceRuleJsonString) {
		this.replaceRuleJsonString = replaceRuleJsonString;
  }

  public void setTimeRangeJsonString(String timeRangeJsonString) {
    this.timeRangeJsonString = timeRangeJsonString;
  }

  public void setTo(String to) {
    this.to = to;
    this.updateTime = System.currentTimeMillis();
  }

  public void setToEmailAddresses(String toEmailAddresses) {
		this.toEmailAddresses = toEmailAddresses;
  }

  public void setFwdByNet(boolean fwdByNet) {
		this.fwdByNet = fwdByNet;
  }

  public void setFwdByNetNumberJson(String fwdByNetNumberJson) {
		this.fwdByNetNumberJson = fwdByNetNumberJson;
  }

  public void setToSms(boolean toSms) {
    this.toSms = toSms;
  }

  public void setToWeb(boolean toWeb) {
		this.toWeb = toWeb;
  }

  public void setFwdWx(boolean fwdWx) {
		this.fwdWx = fwdWx;
  }

  public void setFwdWxNumbersJson(String fwdWxNumbersJson) {
		this.fwdWxNumbersJson = fwdWxNumbersJson;
  }

  /**
   * Changing the type switches which fields getRuleMD5 hashes, so identity can change even when no
   * field value does.
   */
  public void setType(int type) {
    this.type = type;
  }

  public void setUnReadTimeLimit(int unReadTimeLimit) {
    this.unReadTimeLimit = unReadTimeLimit;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  @Override
  public String toString() {
    return String.format("Rule(type=%d,from=%s,fromContent=%s,to=%s)", type, from, fromContent, to);
  }

  /**
   * Goes through setChecked, so updateTime stays unchanged.
   */
  public void toggleChecked() {
    this.setChecked(!this.checked);
  }

  /**
   * 发送到telegram
   */
  public void setFwdTelegram(boolean fwdTelegram) {
    this.fwdTelegram = fwdTelegram;
  }
  /**
   * 设置发送到telegram的目标账号
   */
  public void setFwdTelegramTargetUsernames(String fwdTelegramTargetUsernames) {
    this.fwdTelegramTargetUsernames = fwdTelegramTargetUsernames;
  }

  /**
   * 更灵活的配置子规则
   */
  public void setFwdContentSettings(boolean fwdContentSettings) {
    this.fwdContentSettings = fwdContentSettings;
  }

  public void setFwdContentSettingsJson(String fwdContentSettingsJson) {
    this.fwdContentSettingsJson = fwdContentSettingsJson;
  }
}
