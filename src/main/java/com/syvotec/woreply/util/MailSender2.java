/*
 * Builds email requests from incoming SMS or forward requests and tracks their delivery state in
 * KeyValueStore. sendSmsEmailWithOptions and sendForwardEmail fill a SendMailRequest and hand it
 * to EmailSender. sendViaSmtp delivers one request through MailSender, after which markEmailSentOk
 * records success under the request key and the SMS key, which isEmailSent and isSmsEmailed read
 * back. A timestamp marker flags a request as in flight for up to one minute, and the pending list
 * under EMAIL_TODO_REQS is retried by resendTodoEmails and pruned of entries older than two days.
 * The remaining methods read SMTP settings, switches and a per-month SMTP send counter.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.woreply.App;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;
import com.syvotec.wozhuan3.common.lists.CryptoHelper;
import com.syvotec.wozhuan3.common.lists.TextValidator;
import com.syvotec.woreplyen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SMTP邮件和云端功能
 */
public class MailSender2 {
	/**
	 * Shared by both body builders to print the receive time as year-month-day and 24-hour time.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Created lazily by getTargetEmails on first use, then reused with the Context from that first
	 * call.
	 */
	private static RuleMatcher ruleMatcher = null;
	private static Gson gson = new Gson();

	public static int getRemainingQuota(Context context) {
		// Fixed monthly allowance of 30 minus this month's count: after 12 SMTP sends it returns
		// 18, and it goes negative once the count passes 30.
		return 30 - getSmtpCount(context);
	}

	private static String buildSmsBody(Context context, ISMS sms) {
		String fwdText = SmsForwardUtil.buildForwardText(context, sms.getBody(),
				sms.getFromAddress());
		StringBuffer sb = new StringBuffer();
		if (FormatValidator.isNotBlank(fwdText)) {
			// String.split treats the resource text as a regular expression, so any regex
			// characters in it act as pattern syntax.
			String[] ss = fwdText.split(context.getString(R.string.FWD_SUFFIX));
			// Only an exact two-part split gets the HTML layout; any other outcome leaves the
			// buffer empty.
			if (ss != null && ss.length == 2) {
				sb.append(context.getString(R.string.email_body_p1) + ss[0]);
				sb.append("<br><br>" + context.getString(R.string.email_body_p2)
						+ ss[1]);
				sb.append("<br><br>"
						+ context.getString(R.string.email_body_p3)
						+ dateFormat.format(sms.getOccurTime()));
				sb.append("<br>---<br> "
						+ context.getString(R.string.email_body_p4));
			}
		}
		String s = sb.toString();
		// Empty when the forward text is blank or did not split in two, and then the raw forward
		// text is returned, which may itself be blank.
		if (s.length() == 0) {
			s = fwdText;
		}
		return s;
	}

	public static void sendSmsEmail(Context context, final ISMS sms,
			final String to) {
		// Sends with the new-network and immediate flags on, unlike sendSmsEmailSilently, which
		// turns both off.
		sendSmsEmailWithOptions(context, sms, to, true, true);
	}

	/**
	 * The sms must be a MessageIn. The casts on the dedup check and the key run before the try,
	 * so a ClassCastException reaches the caller. Blank targets and blank bodies are skipped
	 * silently.
	 */
	public static void sendSmsEmailWithOptions(Context context,
			final ISMS sms, final String to, final boolean byNewNetwork,
			final boolean forceImmediately) {
		if (to == null || to.trim().length() == 0) {
			// ignore
			return;
		}
		if (FormatValidator.isBlank(sms.getBody())) {
			return;
		}

		// Skips messages whose SMS key already carries the success flag that markEmailSentOk
		// writes.
		if (isSmsEmailed(context, (MessageIn) sms)) {
			AppLog.writeLog(context, "message " + sms.getMessageId()
					+ " is already sent by email");
			return;
		}
		try {
			final SendMailRequest request = new SendMailRequest();
			request.setDeviceId(App.getDeviceId(context));
			request.setSmsId(sms.getMessageId());
			request.setSmsKey(((MessageIn) sms).getKey());
			// The request id is the current millisecond time plus a random 0 to 9999, so two
			// requests made in the same millisecond can still share an id.
			request.setReqId(String.valueOf(System.currentTimeMillis()
					+ (long) (Math.random() * 10000)));
			// The subject is the first 20 characters plus an ellipsis: a 25-character body gives a
			// 23-character subject, while a body of 20 or fewer characters is used whole.
			String subject = sms.getBody().length() > 20 ? sms.getBody()
					.substring(0, 20) + "..." : sms.getBody();
			request.setSubject(subject);
			request.setDate(TimeUtil.formatFullTime(context, sms.getOccurTime()));
			request.setSmsRecvDate(sms.getOccurTime());

			request.setBody(buildSmsBody(context, sms));
			request.setRealBody(sms.getBody());
			request.setSmsFrom(sms.getFromAddress());
			request.setTo(to);

			Map<String, String> props = new HashMap<String, String>();
			// Tags the request with a channel marker, cn by default and en for channel two, along
			// with the app version.
			String from = "cn";
			if (AppUtils.isChannelTwo(context)) {
				from = "en";
			}
			props.put("from", from);
			props.put("version", App.getAppVersion(context));
			request.setProps(props);

			// Any exception from here on is logged and swallowed, so send failures do not reach
			// the caller.
			EmailSender.sendEmailIfNew(context, request, forceImmediately, byNewNetwork);

		} catch (Exception e) {
			AppLog.logError("error when send email." + e.getMessage(), e);
		}
	}

	/**
	 * Uses the request key as both the SMS id and the SMS key. It always sends with forceImmediately
	 * off and byNewNetwork on.
	 */
	public static void sendForwardEmail(Context context, final MsgFwdRequest fwdRequest) {
		final String to = fwdRequest.getTarget().getFwdToEmailTargets();
		if (FormatValidator.isBlank(to)) {
			return;
		}
		if (FormatValidator.isBlank(fwdRequest.getContent())) {
			return;
		}
		try {
			final SendMailRequest request = new SendMailRequest();
			request.setDeviceId(App.getDeviceId(context));
			request.setSmsId(fwdRequest.getKey());
			request.setSmsKey(fwdRequest.getKey());

			request.setReqId(String.valueOf(System.currentTimeMillis()
					+ (long) (Math.random() * 10000)));
			// Unlike SMS emails, this subject has the resource prefix and a colon before the
			// truncated content.
			String subject = context.getString(R.string.newsms_email_prefiex)
					+ ":" + (fwdRequest.getContent().length() > 20 ?
			fwdRequest.getContent().substring(0, 20) + "..." : fwdRequest.getContent());
			request.setSubject(subject);
			request.setDate(TimeUtil.formatFullTime(context, fwdRequest.getRecvTime()));
			request.setSmsRecvDate(fwdRequest.getRecvTime());

			request.setBody(buildForwardBody(context, fwdRequest));
			request.setRealBody(fwdRequest.getContent());
			request.setSmsFrom(fwdRequest.getFrom());
			request.setTo(to);
			EmailSender.sendEmailIfNew(context, request, false, true);

		} catch (Exception e) {
			AppLog.logError("error when send email." + e.getMessage(), e);
		}

	}

	/**
	 * Synchronized on the class, like the pruning block in resendTodoEmails, so the two
	 * read-modify-write passes over the stored list do not interleave.
	 */
	public static synchronized void removeTodoEmail(Context context, SendMailRequest req) {
		try {

			String reqJson = KeyValueStore.getInstance(context).getValue(
					"EMAIL_TODO_REQS");
			List<SendMailRequest> reqs = new ArrayList<SendMailRequest>();
			boolean changed = false;
			if (reqJson != null) {
				reqs = JsonCodec.fromMailRequestsJson(reqJson);
				if (reqs != null && reqs.size() > 0) {
					// List.remove drops only the first element equal to req, so SendMailRequest
					// equality decides which entry goes. The store is rewritten only when
					// something was removed.
					changed = reqs.remove(req);
				}
			}

			if (changed) {
				reqJson = JsonCodec.toMailRequestsJson(reqs);
				KeyValueStore.getInstance(context).putValue(
						"EMAIL_TODO_REQS", reqJson);
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Edits the given list in place through its iterator; null entries are kept.
	 */
	private static void clearOldTodoEmails(List<SendMailRequest> mails) {
		AppLog.logToFile("before ClearTooOldTodos emails:" + mails.size());
		Iterator<SendMailRequest> it = mails.iterator();
		while (it.hasNext()) {
			SendMailRequest req = it.next();
			if (req != null) {
				long d = TimeUtil.parseFullTime(req.getDate());
				// Two days is 172,800,000 ms. A request dated 50 hours ago is 180,000,000 ms old
				// and is removed.
				if (System.currentTimeMillis() - d > 2 * 24 * 60 * 60000l) {
					// older than 2 days
					it.remove();
				}
			}

		}
		AppLog.logToFile("after ClearTooOldTodos emails:" + mails.size());

	}

	public static boolean isSmsEmailed(Context context,
			final MessageIn message) {
		try {
			String key = message.getKey();

			String valueStr = KeyValueStore.getInstance(context).getMapValue(
					"DB_FWD_EMAIL_STATEMAP_NOTARGET", key);

			// Only the exact string true counts; a missing entry or any store error gives false.
			return valueStr != null && valueStr.equals("true");
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Reads the flag that markEmailSentOk stores under the request key; unlike isSmsEmailed, store
	 * errors are not caught here.
	 */
	public static boolean isEmailSent(Context context, final String key) {
		String valueStr = KeyValueStore.getInstance(context).getMapValue(
				"EMAIL_FWD_STATE_MAP", key);
		return valueStr != null && valueStr.equals("true");

	}

	public static boolean sendViaSmtp(Context context, final String host,
			final int port, final String smtpUser, final String smtpPassword,
			final SendMailRequest request, boolean useSsl) throws Exception {

		final String to = request.getTo();
		final String subject = request.getSubject();
		final String message = request.getBody();

		String debugInfo = String.format("host=%s:%d user=%s", host, port,
				smtpUser);
		try {
			if (host == null) {
				throw new Exception("no mail host for user:" + smtpUser);
			}
			AppLog.writeLog(context, debugInfo);
			MailSender mailSender = new MailSender(host, port, smtpUser,
					smtpPassword, useSsl);
			mailSender.setRequest(request);
			mailSender.setContext(context);
			// Recipients are separated by spaces and each gets its own sendMail call. A failure
			// stops the remaining recipients and skips the success mark.
			if (to.indexOf(" ") == -1) {
				mailSender.sendMail(to, subject, message);
			} else {
				String[] emails = to.split(" ");
				for (String email : emails) {
					mailSender.sendMail(email, subject, message);
				}
			}
			// Success is recorded only after every recipient has been sent.
			markEmailSentOk(context, request);
		} catch (Exception e) {
			AppLog.writeLog(context, "send mail failed" + e.getMessage());
			AppLog.logError("", e);
			// Rethrows with host, port and user appended so the caller can see which server
			// failed; the password is not part of debugInfo.
			throw new Exception(e.getMessage() + "," + debugInfo);
		} finally {
			// Runs on success and on failure, so the sending marker is removed whatever the
			// outcome.
			clearEmailSending(context, request.getKey());
		}
		return true;
	}

	public static boolean isValidEmail(String inputStr) {
		if (inputStr == null) {
			return false;
		}
		String patternStr = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(patternStr);

		Matcher matcher = pattern.matcher(inputStr);
		return matcher.matches();
	}

	private static String buildForwardBody(Context context, final MsgFwdRequest fwdRequest) {

		String fwdText = SmsForwardUtil.buildForwardText(context, fwdRequest.getContent(),
				fwdRequest.getFrom());
		StringBuffer sb = new StringBuffer();
		if (FormatValidator.isNotBlank(fwdText)) {
			// Splits on the email-specific suffix, then fills the template with the two parts and
			// the receive time, in that order.
			String[] ss = fwdText.split(context.getString(R.string.FWD_SUFFIX_EMAIL));
			if (ss != null && ss.length == 2) {
				sb.append(String.format(context.getString(R.string.template_email), ss[0], ss[1],
						dateFormat.format(fwdRequest.getRecvTime())));
			}
		}
		String s = sb.toString();
		if (s.length() == 0) {
			s = fwdText;
		}

		return s;
	}

	public static void resendTodoEmails(final Context context) {
		String reqJson = KeyValueStore.getInstance(context).getValue(
				"EMAIL_TODO_REQS");

		if (reqJson != null) {
			List<SendMailRequest> reqs = JsonCodec.fromMailRequestsJson(reqJson);
			if (reqs != null && reqs.size() > 0) {
				// Each pending request is resent with its flag set to true; a failure is swallowed
				// and the loop moves on.
				for (final SendMailRequest req : reqs) {
					try {

						EmailSender.sendEmail(context, req, true);
					} catch (Exception e) {

					}

				}
				try {
					// The list is read again under the lock because the sends above or
					// removeTodoEmail may have changed it. Only old entries are pruned, and the
					// list is written back only when its size changed.
					synchronized (MailSender2.class) {
						String latestJson = KeyValueStore.getInstance(context)
								.getValue("EMAIL_TODO_REQS");
						List<SendMailRequest> latest = latestJson == null ? null
								: JsonCodec.fromMailRequestsJson(latestJson);
						if (latest != null) {
							int before = latest.size();
							clearOldTodoEmails(latest);
							if (latest.size() != before) {
								KeyValueStore.getInstance(context).putValue(
										"EMAIL_TODO_REQS",
										JsonCodec.toMailRequestsJson(latest));
							}
						}
					}
				} catch (Exception e1) {

				}

			}
		}

	}

	public static void sendSmsEmailSilently(Context context,
			final ISMS smsMessage, final String targets) {
		// Same path as sendSmsEmail, but with both the new-network and immediate flags off.
		sendSmsEmailWithOptions(context, smsMessage, targets, false, false);

	}

	public static void clearEmailForwardState(Context context,
			MessageIn message) {

		List<String> targetEmails = getTargetEmails(context, message);
		if (CollectionUtils.isEmpty(targetEmails)) {
			return;
		}
		for (String email : targetEmails) {
			// The per-target key joins receive date, sender, body and target email, then encrypts
			// the result; each target's entry is removed under its own key.
			String key1 = message.getRecvDate() + message.getFromAddress()
					+ message.getBody() + email;
			try {
				key1 = CryptoHelper.getInstance().encrypt(key1);
				KeyValueStore.getInstance(context).removeMapValue(
						"EMAIL_FWD_STATE_MAP", key1);
			} catch (Exception e) {

			}

		}

		try {
			// This key uses the occur time instead of the receive date and leaves out the email.
			// The encrypt and removal failures for each key are swallowed separately.
			String key2 = CryptoHelper.getInstance().encrypt(
					message.getOccurTime() + message.getFromAddress()
							+ message.getBody());

			KeyValueStore.getInstance(context).removeMapValue(
					"DB_FWD_EMAIL_STATEMAP_NOTARGET", key2);
		} catch (Exception e) {

		}

	}

	/**
	 * Stores the current time rather than true, so isEmailSending can let the marker expire.
	 */
	public static void markEmailSending(Context context, final String key) {
		KeyValueStore.getInstance(context).putMapValue(
				"DB_FWD_EMAIL_SENDING_STATEMAP", key,
				String.valueOf(System.currentTimeMillis()));
	}

	public static boolean isEmailSending(Context context, SendMailRequest req) {
		String key = req.getKey();

		String timeStamp = KeyValueStore.getInstance(context).getMapValue(
				"DB_FWD_EMAIL_SENDING_STATEMAP", key);
		// A stored true counts as sending and never expires.
		if (timeStamp != null && timeStamp.equals("true")) {
			return true;
		}
		if (timeStamp != null) {
			long timefrom = Long.parseLong(timeStamp);
			// Timestamp markers last one minute: one set 30 s ago gives true, one set 90 s ago
			// gives false. A non-numeric value makes parseLong throw to the caller.
			if (System.currentTimeMillis() - timefrom < 1 * 60 * 1000) {
				return true;
			} else
				return false;
		}
		return false;

	}

	private static List<String> getTargetEmails(Context context,
			MessageIn message) {
		List<String> targetEmails = new ArrayList<String>();
		if (ruleMatcher == null) {
			ruleMatcher = new RuleMatcher(context);
		}

		List<Rule> rules = ruleMatcher.findMatchingRules(message);
		if (rules == null || rules.size() == 0) {

			return targetEmails;
		}
		String emailTargets;
		for (Rule rule : rules) {
			emailTargets = rule.getToEmailAddresses();
			if (FormatValidator.isNotBlank(emailTargets)) {
				// Rule addresses are separated by spaces, and duplicates across rules are kept, so
				// one address can appear twice.
				if (emailTargets.indexOf(" ") == -1) {
					targetEmails.add(emailTargets);
				} else {
					targetEmails.addAll(CollectionUtils.toList(emailTargets
							.split(" ")));
				}

			}

		}

		return targetEmails;
	}

	/**
	 * Records success under two keys. The request key is checked by isEmailSent, and the SMS key
	 * by isSmsEmailed.
	 */
	public static void markEmailSentOk(Context context,
			final SendMailRequest request) {
		String key1 = request.getKey();

		KeyValueStore.getInstance(context).putMapValue(
				"EMAIL_FWD_STATE_MAP", key1, "true");

		String key2 = request.getSmsKey();
		KeyValueStore.getInstance(context).putMapValue(
				"DB_FWD_EMAIL_STATEMAP_NOTARGET", key2, "true");

		// Clears the sending marker here too, so a success recorded outside sendViaSmtp also frees
		// the key.
		clearEmailSending(context, request.getKey());
		StatsHelper.recordEmailFwd(context);

		AppLog.writeLog(context, "setEmailSentOk key2=" + key2);

	}

	public static void clearEmailSending(Context context, final String key) {
		KeyValueStore.getInstance(context).removeMapValue(
				"DB_FWD_EMAIL_SENDING_STATEMAP", key);

	}

	/**
	 * Lets a caller be told of a send failure, with message and exception, or of its completion.
	 */
	public interface SendCallback {
		void onError(String msg, Exception ex);

		void onComplete();
	}

	public static boolean isSmtpConfigured(Context context) {
		String[] credentials = getSmtpCredentials(context);
		// getSmtpCredentials always returns a two-element array, so in practice only the two blank
		// checks can fail.
		if (credentials == null || credentials.length != 2
				|| !FormatValidator.isNotBlank(credentials[0])
				|| !FormatValidator.isNotBlank(credentials[1])) {
			return false;
		}
		return true;
	}

	public static boolean isFwdByCloudEnabled(Context context) {
		try {
			String fwdCloud = KeyValueStore.getInstance(context).getValue(
					"DB_EMAIL_FWDBYCLOUD_SWITCH");
			return fwdCloud != null && Boolean.parseBoolean(fwdCloud);
		} catch (Exception e) {

		}

		return false;
	}

	public static boolean isFwdByEmailWifiOnly(android.content.Context ctxt) {
		try {
			String wifiCfg = KeyValueStore.getInstance(ctxt).getValue(
					"FWD_BY_EMAIL_WIFI");
			return wifiCfg != null && Boolean.parseBoolean(wifiCfg);
		} catch (Exception e) {

		}
		return false;
	}

	public static String getSmtpHost(Context ctxt) {

		return KeyValueStore.getInstance(ctxt).getValue(
				"DB_SMTP_HOSTADDR");
	}

	public static boolean isSmtpTestTargetSet(Context ctxt) {
		String testTarget = KeyValueStore.getInstance(ctxt).getValue(
				"DB_SMTP_TEST_TARGET");
		return FormatValidator.isNotBlank(testTarget);
	}

	public static boolean isSmtpReady(Context ctxt) {
		// While cloud forwarding is on, SMTP counts as not ready even when credentials are set.
		if (isFwdByCloudEnabled(ctxt)) {
			return false;
		}
		String[] pair = getSmtpCredentials(ctxt);
		if (pair != null
				&& TextValidator.isNoneBlank(pair[0], pair[1])) {
			return true;
		}
		return false;
	}

	public static String[] getSmtpCredentials(Context context) {
		String[] pair = new String[2];

		String name = KeyValueStore.getInstance(context).getValue(
				"EMAIL_SMTP_USER_NAME");

		String passwd = KeyValueStore.getInstance(context).getValue(
				"EMAIL_SMTP_USER_PASSWD");

		pair[0] = name;
		pair[1] = passwd;
		return pair;
	}

	public static int getSmtpCount(Context ctxt) {

		// The counter is keyed by the current month string, so each month starts from zero.
		String month = TimeUtil.getCurrentMonth();
		String cnt = KeyValueStore.getInstance(ctxt).getMapValue(
				"EMAIL_SMTP_COUNT", month);

		// A missing entry counts as zero, and an unparsable one also gives zero through the caught
		// exception.
		cnt = (cnt == null) ? "0" : cnt;
		int cntInt = 0;
		if (cnt != null) {
			try {

				cntInt = Integer.parseInt(cnt);

			} catch (Exception e) {

			}
		}

		return cntInt;
	}

	public static void incrementSmtpCount(Context ctxt) {

		String month = TimeUtil.getCurrentMonth();
		String cnt = KeyValueStore.getInstance(ctxt).getMapValue(
				"EMAIL_SMTP_COUNT", month);

		// If the stored count cannot be parsed, nothing is written and this send is not counted.
		cnt = (cnt == null) ? "0" : cnt;
		if (cnt != null) {
			try {

				int cntInt = Integer.parseInt(cnt);
				KeyValueStore.getInstance(ctxt).putMapValue(
						"EMAIL_SMTP_COUNT", month,
						String.valueOf(cntInt + 1));
			} catch (Exception e) {

			}
		}

	}

}
