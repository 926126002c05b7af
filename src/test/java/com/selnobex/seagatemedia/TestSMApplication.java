package com.selnobex.seagatemedia;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app under Robolectric, which starts it anew for each test in one JVM: each start gets a bus
 * of its own, as each start of the app on a phone is a process of its own. The default bus would
 * otherwise keep the controllers and screens of earlier tests subscribed, and they would answer
 * this test's events too (one tap on Settings opened it twice). The bus is dropped after a test,
 * not when the next app is created: the manifest's receivers are made before that, and take the
 * default bus then.
 */
public class TestSMApplication extends SMApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
