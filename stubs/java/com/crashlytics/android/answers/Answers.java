// Stand-in for Fabric Answers (not served): events are accepted and recorded nowhere.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logLogin(LoginEvent event) {
    }

    public void logSearch(SearchEvent event) {
    }
}
