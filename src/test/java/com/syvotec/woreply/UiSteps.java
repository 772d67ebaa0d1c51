package com.syvotec.woreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.rule.RulesActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Steps the screen tests share: a fresh start, screens opened by their controls, an SMS arriving. */
class UiSteps {
    final Context context;
    final ShadowSmsManager sms;

    UiSteps() {
        EngineTest.freshStatics();
        try {
            // RulesActivity keeps its adapter across instances; each test has a new Application.
            Field adapter = RulesActivity.class.getDeclaredField("rulesAdapter");
            adapter.setAccessible(true);
            adapter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        context = RuntimeEnvironment.getApplication();
        PhoneProviders.register(Robolectric::setupContentProvider);
        sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background threads and the main looper run until the condition holds. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Presses OK (or Cancel) on the latest dialog. */
    static void confirm(boolean ok) {
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    ActivityController<MainActivity> main() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** Menu 12 of the main screen. */
    ActivityController<RulesActivity> rules() {
        MainActivity main = main().get();
        shadowOf(main).clickMenuItem(12);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RulesActivity> rules = Robolectric.buildActivity(RulesActivity.class, intent).setup();
        idle();
        return rules;
    }

    /** The screen that parent started last, built from its intent. */
    static <T extends Activity> Sub<T> opened(Activity parent, Class<T> type) {
        idle();
        Intent intent = shadowOf(parent).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return new Sub<>(parent, intent, activity);
    }

    static String openedName(Activity parent) {
        idle();
        Intent intent = shadowOf(parent).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static class Sub<T extends Activity> {
        final Activity parent;
        final Intent intent;
        final T activity;

        Sub(Activity parent, Intent intent, T activity) {
            this.parent = parent;
            this.intent = intent;
            this.activity = activity;
        }

        /** Hands the finished screen's result back to the screen that asked for it. */
        T back() {
            assertEquals(true, activity.isFinishing());
            shadowOf(parent).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            idle();
            return activity;
        }
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks the control that shows this text (buttons that the code knows by onClick only). */
    static void clickText(Activity activity, int textRes) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(textRes));
        assertNotNull(activity.getString(textRes), view);
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <V extends View> V first(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void receive(String from, String text) {
        receive(context, from, text);
    }

    /** An SMS delivered as SMS_RECEIVED. */
    static void receive(Context context, String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{EngineTest.pdu(from, text)}).putExtra("format", "3gpp");
        context.sendBroadcast(intent);
        idle();
    }

    String lastSentTo() {
        ShadowSmsManager.TextMultipartParams p = sms.getLastSentMultipartTextMessageParams();
        return p == null ? null : p.getDestinationAddress();
    }

    String lastSentText() {
        return String.join("", sms.getLastSentMultipartTextMessageParams().getParts());
    }
}
