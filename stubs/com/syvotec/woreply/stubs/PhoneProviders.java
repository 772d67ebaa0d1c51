package com.syvotec.woreply.stubs;

import android.content.ContentProvider;

import java.util.function.BiConsumer;

/**
 * Registers the stand-ins of the phone's providers (SMS, call log, contacts) under their
 * authorities. stubs/ is main code and Robolectric is test-scope, so the caller hands in
 * Robolectric's registration: PhoneProviders.register(Robolectric::setupContentProvider).
 */
public final class PhoneProviders {
    private PhoneProviders() {
    }

    public static void register(BiConsumer<Class<? extends ContentProvider>, String> setup) {
        setup.accept(SmsProvider.class, SmsProvider.AUTHORITY);
        setup.accept(CallLogProvider.class, CallLogProvider.AUTHORITY);
        setup.accept(ContactsProvider.class, ContactsProvider.AUTHORITY);
    }
}
