package com.selnobex.seagatemedia;

import de.greenrobot.event.EventBus;

/**
 * The app under Robolectric, which starts it anew for each test in one JVM: each start gets a bus
 * of its own, as each start of the app on a phone is a process of its own. The default bus would
 * otherwise keep the controllers and screens of earlier tests subscribed, and they would answer
 * this test's events too (one tap on Settings opened it twice).
 */
public class TestSMApplication extends SMApplication {

    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
