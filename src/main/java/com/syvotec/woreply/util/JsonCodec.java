/*
 * Converts domain lists and string-keyed maps to and from JSON through one shared Gson instance.
 * Each method hands Gson a prebuilt TypeToken type so it knows the element and value types that
 * erasure removes from List<T> and Map<K,V>. Every method maps null input to null, and
 * toStringListJson also returns null for an empty list. Malformed or wrongly shaped JSON passed to
 * a from method surfaces as a Gson exception that nothing here catches.
 */
package com.syvotec.woreply.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirodor.base.domain.TimeRange;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MonthFwdRankInfo;
import com.syvotec.woreply.domain.ReplaceRule;
import com.syvotec.woreply.domain.ReplyTimeRange;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.domain.SMSForwardLog;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.domain.SendWebRequest;
import com.syvotec.woreply.domain.Tag;
import com.syvotec.woreply.domain.TagedMessage;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON编码解码工具类
 * 用于处理各种复杂对象到JSON字符串的转换
 */
public class JsonCodec {
    /**
     * Each TypeToken is an anonymous subclass so its generic argument survives erasure; getType()
     * yields the full parameterized type, for example ArrayList<ReplyTimeRange>, which Gson needs
     * to build elements of the right class instead of generic maps.
     */
    private static final Type replyTimeRangeListType = new TypeToken<ArrayList<ReplyTimeRange>>() {
    }.getType();
    private static final Type smsForwardLogListType = new TypeToken<ArrayList<SMSForwardLog>>() {
    }.getType();
    private static final Type messageInListType = new TypeToken<ArrayList<MessageIn>>() {
    }.getType();
    private static final Type ismsListType = new TypeToken<ArrayList<ISMS>>() {
    }.getType();
    private static final Type timeRangeListType = new TypeToken<ArrayList<TimeRange>>() {
    }.getType();
    private static final Type replaceRuleListType = new TypeToken<ArrayList<ReplaceRule>>() {
    }.getType();
    private static final Type tagedMessageListType = new TypeToken<ArrayList<TagedMessage>>() {
    }.getType();
    private static final Type stringListType = new TypeToken<ArrayList<String>>() {
    }.getType();
    private static final Type tagListType = new TypeToken<ArrayList<Tag>>() {
    }.getType();
    private static final Type ruleListType = new TypeToken<ArrayList<Rule>>() {
    }.getType();
    /**
     * The map types let Gson read a JSON object such as {"a":["x"]} into string keys with typed
     * values; Gson chooses the concrete map class itself.
     */
    private static final Type stringListMapType = new TypeToken<Map<String, List<String>>>() {
    }.getType();
    private static final Type booleanMapType = new TypeToken<Map<String, Boolean>>() {
    }.getType();
    private static final Type stringMapType = new TypeToken<Map<String, String>>() {
    }.getType();

    private JsonCodec() {
        // private constructor to prevent instantiation
    }
    /**
     * Gson instances are thread-safe, so this single static one serves every method.
     */
    private static final Gson gson = new Gson();
    private static RemoteApiClient holder = new RemoteApiClient();

    /**
     * Writing and reading the same kind of list go through the same Type field, so a value written
     * by a to method reads back through its from counterpart.
     */
    private static Type sendMailRequestListType = new TypeToken<ArrayList<SendMailRequest>>() {
    }.getType();
    private static Type sendWebRequestListType = new TypeToken<ArrayList<SendWebRequest>>() {
    }.getType();
    private static Type sendWxRequestListType = new TypeToken<ArrayList<SendWxRequest>>() {
    }.getType();
    private static Type wzBotTasksListType = new TypeToken<ArrayList<WzBotTasks>>() {
    }.getType();
    private static Type plainStringListType = new TypeToken<ArrayList<String>>() {
    }.getType();
    private static Type monthFwdRankInfoListType = new TypeToken<ArrayList<MonthFwdRankInfo>>() {
    }.getType();
    private static Type sendNetRequestListType = new TypeToken<ArrayList<SendNetRequest>>() {
    }.getType();


    /**
     * 将网络请求列表转换为JSON字符串
     * @param netRequests 网络请求列表
     * @return JSON字符串，如果netRequests为null则返回null
     */
    public static String toNetRequestsJson(List<SendNetRequest> netRequests) {
        // The guard keeps a null list as null; passed to Gson it would come back as the
        // four-letter text null instead.
        if (netRequests == null) {
            return null;
        }
        // An empty list passes the guard and is written as []; with Gson's default settings, null
        // fields are left out and read back as null.
        return gson.toJson(netRequests, sendNetRequestListType);
    }

    /**
     * 将字符串列表映射转换为JSON字符串
     * @param stringListMap 字符串列表映射
     * @return JSON字符串，如果stringListMap为null则返回null
     */
    public static String toStringListMapJson(Map<String, List<String>> stringListMap) {
        if (stringListMap == null) {
            return null;
        }
        // Keys must be strings, and each value list becomes a JSON array, for example
        // {"a":["x","y"]}.
        return gson.toJson(stringListMap, stringListMapType);
    }

    /**
     * 将JSON字符串转换为布尔映射
     * @param jsonString JSON字符串
     * @return 布尔映射，如果jsonString为null则返回null
     */
    public static Map<String, Boolean> fromBooleanMapJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        // Malformed text makes Gson throw JsonSyntaxException, and so does JSON of the wrong
        // shape, such as an array where an object is expected. A JSON null value inside the object
        // becomes a null Boolean, so unboxing that entry throws.
        return gson.fromJson(jsonString, booleanMapType);
    }

    /**
     * 将规则列表转换为JSON字符串
     * @param rules 规则列表
     * @return JSON字符串，如果rules为null则返回null
     */
    public static String toRulesJson(List<Rule> rules) {
        if (rules == null) {
            return null;
        }
        return gson.toJson(rules, ruleListType);
    }

    /**
     * 将布尔映射转换为JSON字符串
     * @param booleanMap 布尔映射
     * @return JSON字符串，如果booleanMap为null则返回null
     */
    public static String toBooleanMapJson(Map<String, Boolean> booleanMap) {
        if (booleanMap == null) {
            return null;
        }
        // Each entry becomes a JSON boolean, for example {"a":true,"b":false}, which
        // fromBooleanMapJson reads back.
        return gson.toJson(booleanMap, booleanMapType);
    }

    /**
     * 将JSON字符串转换为字符串映射
     * @param jsonString JSON字符串
     * @return 字符串映射，如果jsonString为null则返回null
     */
    public static Map<String, String> fromStringMapJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        return gson.fromJson(jsonString, stringMapType);
    }

    /**
     * 将时间范围列表转换为JSON字符串
     * @param timeRanges 时间范围列表
     * @return JSON字符串，如果timeRanges为null则返回null
     */
    public static String toTimeRangesJson(List<TimeRange> timeRanges) {
        if (timeRanges == null) {
            return null;
        }
        return gson.toJson(timeRanges, timeRangeListType);
    }

    /**
     * 将字符串映射转换为JSON字符串
     * @param stringMap 字符串映射
     * @return JSON字符串，如果stringMap为null则返回null
     */
    public static String toStringMapJson(Map<String, String> stringMap) {
        if (stringMap == null) {
            return null;
        }
        return gson.toJson(stringMap, stringMapType);
    }

    /**
     * 将JSON字符串转换为网络请求列表
     * @param netRequestsJson JSON字符串
     * @return 网络请求列表，如果netRequestsJson为null则返回null
     */
    public static List<SendNetRequest> fromNetRequestsJson(String netRequestsJson) {
        // Gson's fromJson already returns null for null text; the explicit check keeps the null
        // rule the same and visible across every from method.
        if (netRequestsJson == null) {
            return null;
        }
        return gson.fromJson(netRequestsJson, sendNetRequestListType);
    }

    /**
     * 将邮件请求列表转换为JSON字符串
     * @param mailRequests 邮件请求列表
     * @return JSON字符串，如果mailRequests为null则返回null
     */
    public static String toMailRequestsJson(List<SendMailRequest> mailRequests) {
        if (mailRequests == null) {
            return null;
        }
        return gson.toJson(mailRequests, sendMailRequestListType);
    }

    /**
     * 将JSON字符串转换为字符串列表映射
     * @param jsonString JSON字符串
     * @return 字符串列表映射，如果jsonString为null则返回null
     */
    public static Map<String, List<String>> fromStringListMapJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        return gson.fromJson(jsonString, stringListMapType);
    }

    /**
     * 将字符串列表转换为JSON字符串
     * @param stringList 字符串列表
     * @return JSON字符串，如果stringList为null或空则返回null
     */
    public static String toStringListJson(List<String> stringList) {
        // Unlike the other to methods, an empty list also returns null, so an empty list and an
        // absent one store the same way. For example, [] gives null, while ["a","b"] gives
        // ["a","b"].
        if (stringList == null || stringList.size() == 0) {
            return null;
        }
        return gson.toJson(stringList, plainStringListType);
    }

    /**
     * 将JSON字符串转换为规则列表
     * @param jsonString JSON字符串
     * @return 规则列表，如果jsonString为null则返回null
     */
    public static List<Rule> fromRulesJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        // With this default Gson, JSON keys are matched to field names, so renaming a field in
        // Rule stops previously stored JSON from filling it.
        return gson.fromJson(jsonString, ruleListType);
    }

    /**
     * 将网页请求列表转换为JSON字符串
     * @param webRequests 网页请求列表
     * @return JSON字符串，如果webRequests为null则返回null
     */
    public static String toWebRequestsJson(List<SendWebRequest> webRequests) {
        if (webRequests == null) {
            return null;
        }
        return gson.toJson(webRequests, sendWebRequestListType);
    }

    /**
     * 将JSON字符串转换为时间范围列表
     * @param jsonString JSON字符串
     * @return 时间范围列表，如果jsonString为null则返回null
     */
    public static List<TimeRange> fromTimeRangesJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        return gson.fromJson(jsonString, timeRangeListType);
    }

    /**
     * 将微信请求列表转换为JSON字符串
     * @param wxRequests 微信请求列表
     * @return JSON字符串，如果wxRequests为null则返回null
     */
    public static String toWxRequestsJson(List<SendWxRequest> wxRequests) {
        if (wxRequests == null) {
            return null;
        }
        return gson.toJson(wxRequests, sendWxRequestListType);
    }

    /**
     * 将JSON字符串转换为邮件请求列表
     * @param jsonString JSON字符串
     * @return 邮件请求列表，如果jsonString为null则返回null
     */
    public static List<SendMailRequest> fromMailRequestsJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        return gson.fromJson(jsonString, sendMailRequestListType);
    }

    /**
     * 将机器人任务列表转换为JSON字符串
     * @param botTasks 机器人任务列表
     * @return JSON字符串，如果botTasks为null则返回null
     */
    public static String toBotTasksJson(List<WzBotTasks> botTasks) {
        if (botTasks == null) {
            return null;
        }
        return gson.toJson(botTasks, wzBotTasksListType);
    }

    /**
     * 将JSON字符串转换为字符串列表
     * @param jsonString JSON字符串
     * @return 字符串列表，如果jsonString为null则返回null
     */
    public static List<String> fromStringListJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        // Reading back the null that toStringListJson gives for an empty list yields null, not an
        // empty list, so callers must handle null.
        return gson.fromJson(jsonString, plainStringListType);
    }

    /**
     * 将替换规则列表转换为JSON字符串
     * @param replaceRules 替换规则列表
     * @return JSON字符串，如果replaceRules为null则返回null
     */
    public static String toReplaceRulesJson(List<ReplaceRule> replaceRules) {
        if (replaceRules == null) {
            return null;
        }
        return gson.toJson(replaceRules, replaceRuleListType);
    }

    /**
     * 将JSON字符串转换为网页请求列表
     * @param jsonString JSON字符串
     * @return 网页请求列表，如果jsonString为null则返回null
     */
    public static List<SendWebRequest> fromWebRequestsJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        return gson.fromJson(jsonString, sendWebRequestListType);
    }

    /**
     * 将JSON字符串转换为微信请求列表
     * @param jsonString JSON字符串
     * @return 微信请求列表，如果jsonString为null则返回null
     */
    public static List<SendWxRequest> fromWxRequestsJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        return gson.fromJson(jsonString, sendWxRequestListType);
    }

    /**
     * 将JSON字符串转换为机器人任务列表
     * @param jsonString JSON字符串
     * @return 机器人任务列表，如果jsonString为null则返回null
     */
    public static List<WzBotTasks> fromBotTasksJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        return gson.fromJson(jsonString, wzBotTasksListType);
    }

    /**
     * 将JSON字符串转换为替换规则列表
     * @param jsonString JSON字符串
     * @return 替换规则列表，如果jsonString为null则返回null
     */
    public static List<ReplaceRule> fromReplaceRulesJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        return gson.fromJson(jsonString, replaceRuleListType);
    }

    /**
     * 将JSON字符串转换为回复时间范围列表
     * @param jsonString JSON字符串
     * @return 回复时间范围列表，如果jsonString为null则返回null
     */
    public static List<ReplyTimeRange> fromReplyTimeRangesJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        return gson.fromJson(jsonString, replyTimeRangeListType);
    }
}
