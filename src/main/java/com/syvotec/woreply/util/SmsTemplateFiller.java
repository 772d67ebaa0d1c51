package com.syvotec.woreply.util;

import android.content.Context;

import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.domain.CustomTemplateRule;
import com.syvotec.woreply.domain.ISMS;

/**
 * Fills a reply template from an incoming message. Supported placeholders are {SMSContent},
 * {contactName}, {phoneNumber} and {recvDateTime}.
 */
public final class SmsTemplateFiller {
    public static String fillTemplate(Context context, ISMS message, CustomTemplateRule rule) {
        String newContent = message.getBody();
        StringBuffer appendBody = new StringBuffer(rule.getTemplate());
        // The message body goes in last, so any placeholder text inside the body is left as it is.
        // Every occurrence of each placeholder is replaced.
        String destDesc = new String(appendBody);
        // The contact lookup only runs when the template asks for a name.
        if (appendBody.indexOf("{contactName}") != -1) {
            // A number that is no contact has no name: the placeholder is left empty.
            String contactName = ContactUtils.findContactNameByNumber(context, message.getFromAddress());
            destDesc = appendBody.toString().replace("{contactName}", contactName == null ? "" : contactName);
        }
        String sentDateDesc = new String(destDesc);
        if (destDesc.indexOf("{phoneNumber}") != -1) {
            sentDateDesc = destDesc.replace("{phoneNumber}", message.getFromAddress());
        }
        String eventMemoDesc = new String(sentDateDesc);
        if (sentDateDesc.indexOf("{recvDateTime}") != -1) {
            eventMemoDesc = sentDateDesc.replace(
                    "{recvDateTime}", TimeUtil.formatTime(message.getOccurTime()));
        }
        return eventMemoDesc.replace("{SMSContent}", newContent);
    }
}
