package com.selnobex.seagatemedia.business;

import android.net.Uri;
import android.text.TextUtils;

import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * NasCredentialManager allows to configure credentials for HttpClient.
 */
public class NasCredentialManager
{
	/**
	 * Stored Tappin credentials take priority. Only when either is empty are the session ID and
	 * key from AppConfig used instead.
	 */
	private String userId;
	private String password;
	private int timeoutMs;
	private AppPreferences accountStore;
	private AppConfig settingsStore;

	/**
	 * Creates the instance of NasCredentialManager class.
	 */
	public NasCredentialManager()
	{
		accountStore = ServiceLocator.get(AppPreferences.class);
		settingsStore = ServiceLocator.get(AppConfig.class);
		// Converts the configured seconds to milliseconds, e.g. 30 becomes 30000. The value is
		// used for both the connection and the socket timeout.
		timeoutMs = settingsStore.getTimeoutSeconds() * 1000;
		
		if (!TextUtils.isEmpty(accountStore.getTappinUser()) && 
        		  !TextUtils.isEmpty(accountStore.getTappinPassword()))
		{
			userId = accountStore.getTappinUser();
			password = accountStore.getTappinPassword();
		}
		else 
		{
            // Empty session values are stored as null.
            userId = TextUtils.isEmpty(settingsStore.getSessionId()) ? null :
                    settingsStore.getSessionId();
			password = TextUtils.isEmpty(settingsStore.getSessionKey()) ? null :
                    settingsStore.getSessionKey();
		}
	}

	/**
	 * Checks if this instance of NasCredentialManager has credentials.
	 * @return boolean value
	 */
	public boolean hasCredentials()
	{
		// Both a user ID and a password are required.
		return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password);
	}

	/**
	 * Saves credentials.
	 * @param newUserId User ID
	 * @param newPassword Password
	 */
	public void saveCredentials(String newUserId, String newPassword)
	{
		userId = newUserId;
		password = newPassword;
		accountStore.setTappinCredentials(newUserId, newPassword);
    }

	/**
	 * Checks whether remote access is enabled.
	 */
	public boolean isRemoteAccessEnabled()
	{
		return accountStore.areTappinCredentialsValid();
	}

	/**
	 * Removes local credentials.
	 */
	public void clearCredentials()
	{
		// The user ID is kept and only the password is cleared. hasCredentials then returns false
		// while getUserId still returns the last user.
		password = null;
		accountStore.clearTappinPassword();
		accountStore.clearLastConnectedWanTappin();
		accountStore.setTappinCredentialsValid(false);
    }

	public String getUserId()
	{
		return userId;
	}

	public String getPassword()
	{
		return password;
	}

	public int getTimeout()
    {
        return timeoutMs;
    }

	/**
	 * Configures client with authentication data provided by NasCredentialManager.
	 * @param client HttpClient instance
	 */
	public static void configureClient(HttpClient client)
	{
		// Uses the shared instance, so the credentials and timeout it read when constructed apply
		// to every configured client.
		NasCredentialManager credentialManager =
                ServiceLocator.get(NasCredentialManager.class);
		HttpParams params = client.getParams();

		HttpConnectionParams.setConnectionTimeout(params, credentialManager.getTimeout());
		HttpConnectionParams.setSoTimeout(params, credentialManager.getTimeout());

		// The credentials are offered to the connected drive's host only, on any port and realm.
		String host = Uri.parse(String.valueOf(
				ServiceLocator.get(BusinessManager.class).sourceHelper.getBaseUrl())).getHost();

		// Without credentials or a connected drive, only the timeouts are set. With credentials,
		// the client must be a DefaultHttpClient, or the cast throws ClassCastException.
		if (credentialManager.hasCredentials() && host != null)
		{
			UsernamePasswordCredentials credentials =
				new UsernamePasswordCredentials(credentialManager.getUserId(),
					credentialManager.getPassword());

			BasicCredentialsProvider provider = new BasicCredentialsProvider();
			provider.setCredentials(new AuthScope(host, AuthScope.ANY_PORT), credentials);

			((DefaultHttpClient)client).setCredentialsProvider(provider);
		}
	}
}
