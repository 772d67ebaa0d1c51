package com.syvotec.woreply.util;

import android.content.Context;

import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.domain.SendWebRequest;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebForwardHelper {

	public static void forwardSms(Context context, ISMS sms) {
		forwardSmsOptions(context, sms, false, false);
	}

	public static void forwardSmsOptions(Context context, ISMS sms, boolean bForceSend,
										 boolean isTodo) {


		String smsBody = sms.getBody();
		if (FormatValidator.isBlank(smsBody)) {
			return;
		}

		MessageIn message = (MessageIn) sms;
		try {
			WebSender.dispatchWebSend(context, buildWebRequest(context, message), isTodo, bForceSend);
		} catch (Exception e) {
			AppLog.logError("error when send web." + e.getMessage(), e);
		}
	}

	public static void clearSmsSentStatus(Context context, MessageIn sms) {
		KeyValueStore.getInstance(context).removeMapValue("FWD_WEB_STATUS_MAP", sms.getKey());
	}

	public static void forwardMessage(Context context, MsgFwdRequest msgFwdRequest) {
		try {
			SendWebRequest webRequest = new SendWebRequest();
			webRequest.setDeviceId(App.getDeviceId(context));
			webRequest.setBody(msgFwdRequest.getContent());

			webRequest.setSmsId(msgFwdRequest.getKey());

			webRequest.setSmsRecvTime(msgFwdRequest.getRecvTime());
			webRequest.setBody(msgFwdRequest.getContent());
			webRequest.setSmsFrom(msgFwdRequest.getFrom());

			webRequest.setSmsFromName(msgFwdRequest.getFrom());

			webRequest.setRealBody(msgFwdRequest.getContent());

			WebSender.dispatchWebSend(context, webRequest, true, true);
		} catch (Exception e) {
			AppLog.logError("error when send web." + e.getMessage(), e);
		}
	}

	private static SendWebRequest buildWebRequest(Context context, ISMS iSms) {
		SendWebRequest webRequest = new SendWebRequest();
		webRequest.setDeviceId(App.getDeviceId(context));
		webRequest.setBody(iSms.getBody());
		webRequest.setSmsId(iSms.getMessageId());

		if (iSms instanceof MessageIn) {
			webRequest.setSmsKey(((MessageIn) iSms).getKey());
		}
		String smsSentTime = TimeUtil.formatFullTime(context, iSms.getOccurTime());
		webRequest.setSmsRecvTime(iSms.getOccurTime());
		webRequest.setRealBody(iSms.getBody());
		webRequest.setBody(SmsForwardUtil.buildForwardText(context, webRequest.getBody(), iSms.getFromAddress()) + "---" + smsSentTime);
		webRequest.setSmsFrom(iSms.getFromAddress());

		webRequest.setSmsFromName(ContactUtils.findContactNameByNumber(context, webRequest.getSmsFrom()));

		webRequest.setAbortWx(true);

		webRequest.setUserName(getUserName(context));
		return webRequest;
	}


	public static void addTodo(Context context, SendWebRequest request) {
		if (context == null) {
			return;
		}
		String todosStr = KeyValueStore.getInstance(context).getValue("FWD_WEB_TODOS");
		List<SendWebRequest> lists = new ArrayList<>();
		if (todosStr != null) {
			List<SendWebRequest> listTodos = JsonCodec.fromWebRequestsJson(todosStr);
			if (listTodos != null && listTodos.size() > 0) {
				lists.addAll(listTodos);
			}
		}

		if (!lists.contains(request)) {
			lists.add(request);
		}

		String strNewTodos = JsonCodec.toWebRequestsJson(lists);
		KeyValueStore.getInstance(context).putValue("FWD_WEB_TODOS", strNewTodos);
	}

	private static boolean isOutdated(SendWebRequest forwardRequest) {
		return System.currentTimeMillis() - forwardRequest.getSmsRecvTime() > 172800000L;

	}

	public static void removeTodo(Context context, SendWebRequest request) {
		String todosStr = KeyValueStore.getInstance(context).getValue("FWD_WEB_TODOS");
		if (todosStr != null) {
			List<SendWebRequest> listTodos = JsonCodec.fromWebRequestsJson(todosStr);
			if (CollectionUtils.isNotEmpty(listTodos)) {
				boolean bExists = false;
				for (Iterator<SendWebRequest> iterator = listTodos.iterator(); iterator.hasNext(); ) {
					SendWebRequest next = iterator.next();
					if (next.equals(request)) {
						iterator.remove();
						bExists = true;
					}
				}

				if (bExists) {
					String strNewTodos = JsonCodec.toWebRequestsJson(listTodos);
					KeyValueStore.getInstance(context).putValue("FWD_WEB_TODOS", strNewTodos);
				}
			}
		}
	}

	public static void saveWebSettings(Context context, String userName, String password, boolean havingSwitch, boolean wifiSwitch) {
		KeyValueStore.getInstance(context).putValue("FWD_WEB_SWITCH", String.valueOf(havingSwitch));
		KeyValueStore.getInstance(context).putValue("FWD_WEB_WIFI_SWITCH", String.valueOf(wifiSwitch));
		KeyValueStore.getInstance(context).putValue("FWD_WEB_USER_NAME", userName);
		KeyValueStore.getInstance(context).putValue("FWD_WEB_USER_PASSWD", password);
	}

	public static void resendTodoTasks(Context context, boolean manualBoot) {
		if (context == null) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			//没有网
			return;
		}
		if ((manualBoot) ||
				(!manualBoot && !isWifiOnlyEnabled(context))) {
			String webTodosStr = KeyValueStore.getInstance(context).getValue("FWD_WEB_TODOS");
			if (webTodosStr != null) {
				List<SendWebRequest> webRequests = JsonCodec.fromWebRequestsJson(webTodosStr);
				if (webRequests != null && webRequests.size() > 0) {
					AppLog.writeLog(context, "got " + webRequests.size() + " todo web tasks.");
					for (SendWebRequest sendWebRequest : webRequests) {
						//如果超过2天，不再处理
						if (isOutdated(sendWebRequest)) {
							removeTodo(context, sendWebRequest);
							String msg = "clear outdated web todo task:" + sendWebRequest + " ok.";
							AppLog.logToFile(msg);
							continue;
						}

						try {
							String msg = "retrying web req:" + sendWebRequest;
							AppLog.writeLog(context, msg);

							WebSender.sendToWeb(context, sendWebRequest, true);
						} catch (Exception e) {
							AppLog.logError("", e);
						}
					}
				}
			}
		}

	}

	public static boolean isWebForwardEnabled(Context context) {
		String webForwardEnabledStr = KeyValueStore.getInstance(context).getValue("FWD_WEB_SWITCH");

		if (webForwardEnabledStr != null) {
			if (webForwardEnabledStr.equals("true")) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSmsSent(Context ctx, String requestKey) {
		String value = KeyValueStore.getInstance(ctx).getMapValue("FWD_WEB_STATUS_MAP", requestKey);
		if (value != null) {
			if (value.equals("true")) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWifiOnlyEnabled(Context context) {
		String value = KeyValueStore.getInstance(context).getValue("FWD_WEB_WIFI_SWITCH");
		if (value != null) {
			if (value.equals("true")) {
				return true;
			}
		}
		return false;
	}

	public static String getUserName(Context context) {
		return KeyValueStore.getInstance(context).getValue("FWD_WEB_USER_NAME");
	}


	public static String getUserPassword(Context context) {
		return KeyValueStore.getInstance(context).getValue("FWD_WEB_USER_PASSWD");
	}

}
