package com.syvotec.woreply;

import static com.syvotec.woreply.EngineTest.forwardRule;
import static com.syvotec.woreply.EngineTest.replyRule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.Telephony;

import com.syvotec.woreply.data.ReplyLogDao;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreply.util.ReplyRuleMatcher;
import com.syvotec.woreply.util.RuleMatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: matching, dedupe, the reply quota without a licence. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    Context context;
    EngineTest sms = new EngineTest();

    @Before
    public void setUp() {
        EngineTest.freshStatics();
        sms.setUp();
        context = sms.context;
    }

    static MessageIn msg(String from, String body) {
        MessageIn m = new MessageIn();
        m.setFromAddress(from);
        m.setBody(body);
        m.setRecvDate(System.currentTimeMillis() + 1000);
        return m;
    }

    @Test
    public void compositeRuleNeedsNumberAndTextAndExclusionsWin() {
        Rule rule = forwardRule(AppConstants.typeTwo, "955", "salary", "5550100");
        rule.setExcludeKeywords("loan");
        RuleStore.addRule(context, rule, "user.rules");
        RuleMatcher matcher = new RuleMatcher(context);

        assertEquals(1, matcher.findMatchingRules(msg("95588", "salary paid")).size());
        assertEquals(0, matcher.findMatchingRules(msg("10086", "salary paid")).size());
        assertEquals(0, matcher.findMatchingRules(msg("95588", "balance low")).size());
        assertEquals(0, matcher.findMatchingRules(msg("95588", "salary loan offer")).size());

        // two spaces between the excluded words or numbers exclude nothing else
        Rule spaced = forwardRule(AppConstants.typeOne, null, "parcel", "5550101");
        spaced.setExcludeKeywords("loan  spam");
        spaced.setExcludeNumbers("10086  10010");
        RuleStore.addRule(context, spaced, "user.rules");
        assertEquals(1, matcher.findMatchingRules(msg("95588", "parcel arrived")).size());
    }

    @Test
    public void contentRuleWithAWordReplacementForwardsTheRewrittenText() {
        Rule rule = forwardRule(AppConstants.typeOne, null, "code", "5550100");
        rule.setReplaceRuleJsonString("[{\"from\":\"code\",\"to\":\"PIN\"}]");
        RuleStore.addRule(context, rule, "user.rules");

        sms.receive("10690003", "Your code 1234");
        assertTrue(sms.lastSentText().startsWith("Your PIN 1234 From:"));
    }

    @Test
    public void keywordReplyRuleAnswersOnlySmsWithAKeyword() {
        ReplyRule rule = replyRule(3, "See the price list");
        rule.setByIncomingSmsOfKeywords("price cost");
        new ReplyRuleStore().addRule(context, rule);
        ReplyRuleMatcher matcher = new ReplyRuleMatcher();
        matcher.setContext(context);
        IncomingCall call = new IncomingCall();
        call.setFromAddress("5551000");
        IncomingCall.setCallType(call, 3);

        assertEquals(1, matcher.findMatchingRules(msg("5551000", "what does it cost")).size());
        assertEquals(0, matcher.findMatchingRules(msg("5551000", "hello")).size());
        assertEquals(0, matcher.findMatchingRules(call).size());
    }

    @Test
    public void smsSeenByReceiverAndProviderIsHandledOnce() {
        new ReplyRuleStore().addRule(context, replyRule(1, "Busy"));
        sms.receive("5552000", "Lunch today");
        ContentValues row = new ContentValues();
        row.put("address", "5552000");
        row.put("body", "Lunch today");
        row.put("date", System.currentTimeMillis() + 3000);
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ReplyLogDao.getInstance(context).getAll().size());

        row.put("date", System.currentTimeMillis() + 120000);
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ReplyLogDao.getInstance(context).getAll().size());
    }

    @Test
    public void fiveRepliesAMonthWithoutALicence() {
        new ReplyRuleStore().addRule(context, replyRule(1, "Away"));
        for (int i = 0; i < 6; i++) {
            sms.receive("555300" + i, "Hi");
        }
        assertEquals(5, ReplyLogDao.getInstance(context).getAll().size());
    }
}
