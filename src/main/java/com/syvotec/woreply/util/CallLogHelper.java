/*
 * Reads recent missed and rejected calls from the platform call log, watches the log for changes,
 * and places outgoing calls, with small helpers for checking and normalising numbers.
 * getRecentMissedCalls queries the call log content provider and turns matching rows into
 * IncomingCall objects. retryUnrepliedCalls passes that list to AutoReplier for each call not yet
 * replied to, but only while the stored master switch is on. registerCallLogObserver replaces the
 * CallLogMonitor held by App with a new one registered on the call log URI. READ_CALL_LOG guards
 * reading and observing, and CALL_PHONE guards dialling.
 */
package com.syvotec.woreply.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.PermissionUtils;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.CallLogMonitor;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CallLogHelper {
	private static Uri CALL_LOG_URI = Uri.parse("content://call_log/calls");
	private static ReplyRuleStore ruleStore = new ReplyRuleStore();
	/**
	 * Accepts an optional leading 0, then a three-digit prefix from the listed set (all starting
	 * with 1), then exactly eight digits; for example 13912345678 and 013912345678 match, while
	 * 12912345678 does not because 129 is not in the set.
	 */
	private static Pattern PHONE_PATTERN = Pattern.compile("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");

	public static boolean isValidPhoneNumber(String phoneNumber) {
		return PHONE_PATTERN.matcher(phoneNumber).matches();
	}

	public static boolean isGlobalPhoneNumber(String phoneNumber) {
		return PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber);
	}

	public static String formatNumber(String number) {
		// Blank input gives an empty string rather than being passed to PhoneNumberUtils.
		return StringUtils.isNotBlank(number) ? PhoneNumberUtils.formatNumber(number) : "";
	}

	/**
	 * Returns the missed and rejected calls of the last given minutes, newest first.
	 */
	public static List<IncomingCall> getRecentMissedCalls(Context context, int lastMinutes) {
		if (lastMinutes < 0) {
			return null;
		}

		// A missing permission is only logged here; the query below still runs, and anything it
		// throws is caught by the general handler further down.
		if (!PermissionUtils.hasAllPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG})) {
			AppLog.logInfo("Read call log permission not granted");
		}

		List<IncomingCall> list = new ArrayList<IncomingCall>();
		// Lower bound of the window in epoch milliseconds: with lastMinutes 5 the query keeps rows
		// whose DATE is at most 300000 ms older than now.
		long min_time = System.currentTimeMillis() - lastMinutes * 60 * 1000;

		Cursor cursor = null;
		String[] columns = new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
				CallLog.Calls.TYPE, CallLog.Calls.DURATION };
		try {
			String selection = CallLog.Calls.DATE + ">=" + min_time;
			// Rows come back newest first, so the returned list is ordered by DATE descending; the
			// selection filters only by time, and the call type is checked in Java below.
			cursor = context.getContentResolver().query(CALL_LOG_URI, columns, selection, null, CallLog.Calls.DATE + " DESC");
			IncomingCall info;
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				String date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
				String type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
				int duration = Integer.parseInt(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION)));
				
				// Type 5 is the platform's REJECTED_TYPE value, so rejected calls are kept
				// alongside missed ones; incoming, outgoing and all other types are skipped.
				if (Integer.parseInt(type) == CallLog.Calls.MISSED_TYPE || Integer.parseInt(type) == 5) {
					info = new IncomingCall();
					info.setCallId(id);
					info.setOccurTime(Long.parseLong(date));
					info.setFromAddress(number);
					info.setDuration(duration);
					IncomingCall.setCallType(info, Integer.parseInt(type));
					list.add(info);
				}
			}

		} catch (Exception ex) {
			// A failure on any row, such as a number parse error or a missing column, ends the
			// scan; rows already collected are still returned.
			Log.e("WoReply2", "ERROR: " + ex.toString(), ex);
		}finally {
			// The cursor is closed on every path; when the query itself returned null there is
			// nothing to close.
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}
	
	/**
	 * Requests the read call log permission and asks for confirmation if it was denied.
	 */
	public static void requestCallLogPermission(final Activity activity) {
		// Nothing happens when the permission is already held; the confirmation dialog appears
		// only after the user refuses the request.
		if (!PermissionUtils.hasAllPermissions(activity, new String[]{Manifest.permission.READ_CALL_LOG})) {
			PermissionUtils.requestPermissions(activity, new MultiplePermissionsListener() {
				@Override
				public void onPermissionsChecked(MultiplePermissionsReport report) {
					if (!report.areAllPermissionsGranted()) {
						ConfirmDialog.show(activity, R.string.confirm_title, R.string.confirm_phonecall_permissions, new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm(int which) {
								// Confirming the dialog runs a one-minute call log read whose
								// result is discarded.
								getRecentMissedCalls(activity, 1);
							}
						});
					}
				}

				@Override
				public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
					// Continues the request at once without showing the user a rationale.
					token.continuePermissionRequest();
				}
			}, Manifest.permission.READ_CALL_LOG);
		}
	}
	/**
	 * 
	 * @param number
	 *            : phone number to call
	 */
	public static void callNumber(Context context, String number) {
		// Without CALL_PHONE the method returns silently instead of starting the call.
		if (!PermissionUtils.hasAllPermissions(context, new String[]{Manifest.permission.CALL_PHONE}))
			return;

		Intent i = new Intent(Intent.ACTION_CALL);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// In a URI a raw '#' would begin a fragment and cut off the rest of the number, so it is
		// percent-encoded; for example *100# becomes tel:*100%23.
		if (number.contains("#")) {
			number = number.replace("#", Uri.encode("#"));
		}
		i.setData(Uri.parse("tel:" + number));
		context.startActivity(i);
	}

	/**
	 * Register a call log observer to monitor the incoming calls,
	 * unregistering the previous one first.
	 */
	public static void registerCallLogObserver(App mainApp, Context context) {
		// Returns before touching any observer, so a monitor registered earlier stays in place.
		if (!PermissionUtils.hasAllPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG})) {
			AppLog.logInfo("regiterPhoneObserver abort due to lack of the read call log permission");
			return;
		}
		CallLogMonitor oldLogMonitor = mainApp.getCallLogMonitor();
		if (null != oldLogMonitor) {
			try {
				// Errors while unregistering the old observer are ignored; the finally block still
				// registers the replacement.
				context.getContentResolver().unregisterContentObserver(oldLogMonitor.getObserver());
			} catch (Exception e) {

			} finally {
				CallLogMonitor logMonitor = new CallLogMonitor(mainApp, context);
				// notifyForDescendants is true, so changes to individual call entries under this
				// URI also reach the observer.
				context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, logMonitor.getObserver());
			}
		} else {
			CallLogMonitor logMonitor = new CallLogMonitor(mainApp, context);

			context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, logMonitor.getObserver());
		}
	}

	/**
	 * remove the +86 prefix of the phone number
	 */
	public static String stripCountryCode(String inComingNumber) {
		String localNumber = "";
		// Only a leading +86 is removed: +8613912345678 becomes 13912345678, while null or any
		// other prefix is returned unchanged.
		if (null != inComingNumber && inComingNumber.startsWith("+86")) {
			localNumber = inComingNumber.substring(3);
		} else {
			localNumber = inComingNumber;
		}
		return localNumber;
	}

	/**
	 * retry replying to the missed calls of the last given minutes
	 * that have not been replied to yet.
	 */
	public static void retryUnrepliedCalls(Context context, int lastMinutes) {
		// check master switch
		String autoSwitch = KeyValueStore.getInstance(context).getValue("autoswitch");
		// A missing value counts as off; Boolean.valueOf accepts only "true" in any letter case,
		// so any other stored text also stops the retry.
		if (autoSwitch == null || !Boolean.valueOf(autoSwitch)) {
			AppLog.logToFile("master switch is off,retry aborted.");
			return;
		}

		List<IncomingCall> list = getRecentMissedCalls(context, lastMinutes);
		AppLog.writeLog(context, "there are " + list.size() + "  missed calls to check unreplied");
		// The list is newest first, so replies are attempted from the most recent call backwards.
		for (IncomingCall msg : list) {
			if (!AutoReplier.isRepliedTo(context, msg)) {
				AutoReplier.autoReply(context, msg, true);
			}
		}
	}
}
