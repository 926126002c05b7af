/*
 * Keeps the cloud account's id and token, a session token and a cached list of cloud devices,
 * backed by the stored preferences and app config from ServiceLocator. Sign-in status and logout
 * are delegated to the WanJniDiscovery singleton; signOut clears local state first and runs the
 * native logout on its own thread.
 */
package com.selnobex.seagatemedia.business;

import android.text.TextUtils;

import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.network.jni.WanJniDiscovery;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.lanladex.roof.pal.RoofThread;

import java.util.ArrayList;
import java.util.List;

public class WanSessionManager {
    private List<Device2> cachedEntries = new ArrayList<Device2>();

    private String accountId;
    private String accountToken;
    private String sessionToken;

    private AppPreferences accountStore;
    private AppConfig settings;
    private int timeoutMillis;

    private final Object lock = new Object();

    public WanSessionManager() {
        accountStore = ServiceLocator.get(AppPreferences.class);
        settings = ServiceLocator.get(AppConfig.class);
        // The config value is in seconds: 30 becomes 30000 ms.
        timeoutMillis = settings.getRequestTimeout() * 1000;

        // With no stored Cumulus user, the id and token come from config, with empty values
        // becoming null; with a stored user, only the id is restored and the token stays null.
        if (TextUtils.isEmpty(accountStore.getCumulusUser())) {
            accountId = (TextUtils.isEmpty(settings.getAccountName()) ? null : settings.getAccountName());
            accountToken = (TextUtils.isEmpty(settings.getAccountToken()) ? null : settings.getAccountToken());
        } else {
            accountId = accountStore.getCumulusUser();
        }
    }

    public boolean isSignedIn() {
        return WanJniDiscovery.getInstance().isSignedIn();
    }

    public void setAccountId(String id) {
        accountId = id;
        // Also persisted, so the next constructor restores it.
        accountStore.setCumulusUser(id);
    }

    public boolean isRememberCredentials() {
        return accountStore.areCumulusCredentialsValid();
    }

    public void signOut() {
        // The account id is kept; the token, stored validity, last WAN device, session token and
        // cache are cleared before the native logout starts.
        accountToken = null;
        accountStore.setCumulusCredentialsValid(false);
        accountStore.clearLastConnectedWanCumulus();

        clearSessionToken();
        clearCachedEntries();

        // clear auth on JNI level
        new RoofThread(new Runnable() {
            public void run() {
                WanJniDiscovery.getInstance().logout();
            }
        }).start();
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public void setCachedEntries(List<Device2> entries) {
        synchronized (lock) {
            // Copies the entries, so the caller's list stays its own; entries must not be null.
            cachedEntries.clear();
            cachedEntries.addAll(entries);
        }
    }

    public List<Device2> getCachedEntries() {
        List<Device2> results = new ArrayList<>();
        synchronized (lock) {
            results.addAll(cachedEntries);
        }
        return results;
    }

    public void clearCachedEntries() {
        synchronized (lock) {
            cachedEntries.clear();
        }
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void clearSessionToken() {
        // Set to an empty string, not null, so null means no token was ever set.
        this.sessionToken = "";
    }

}
