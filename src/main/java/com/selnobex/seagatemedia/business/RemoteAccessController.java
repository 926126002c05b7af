/*
 * Fetches a go-to-NAS URL for the selected device through two chained asynchronous calls. The
 * account ID from the WAN session manager is authenticated first. The auth token in that response
 * and the selected device's ID are then signed through the JNI discovery object and built into a
 * query path. A second call sends this path, and a non-empty response URL is passed to the
 * caller's callback, while failures and cancellations are forwarded as operationFailed or
 * operationCanceled. Both consumers are held in fields so that stopRequests can stop whichever is
 * running; one instance is shared through getInstance.
 */
package com.selnobex.seagatemedia.business;

import android.text.TextUtils;
import android.util.Base64;

import com.selnobex.seagatemedia.business.service.webapi.CancelableAsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.dto.AuthenticationResponse;
import com.selnobex.seagatemedia.business.service.webapi.dto.GoToNasResponse;
import com.selnobex.seagatemedia.business.service.webapi.webmanagement.AuthenticationApiConsumer;
import com.selnobex.seagatemedia.business.service.webapi.webmanagement.GoToNasApiConsumer;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.jni.WanJniDiscovery;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.net.URLEncoder;
import java.util.logging.Level;

/**
 * RemoteAccessController provides methods to fetch the GoToNas URL.
 */
public class RemoteAccessController
{
	private static RemoteAccessController instance = null;
	private final WanJniDiscovery wanDiscovery = WanJniDiscovery.getInstance();
	/**
	 * Resolved once when the instance is built; getRemoteUserId and getAccessToken still check it
	 * for null.
	 */
	private final BusinessManager businessManager = getBusinessManager();
	/**
	 * Replaced on each fetch and kept so stopRequests can stop it.
	 */
	private AuthenticationApiConsumer authConsumer;
	private GoToNasApiConsumer goToNasConsumer;

	/**
	 * Gets the instance.
	 */
	public static synchronized RemoteAccessController getInstance()
	{
		// Created on first use; the method is synchronized, so concurrent first calls still share
		// one instance.
		if (instance == null)
		{
			instance = new RemoteAccessController();
		}

		return instance;
	}

	/**
	 * Fetches the go to NAS url.
	 * @param callback the callback to call when request was completed.
	 */
	public void fetchGoToNasUrl(final CancelableAsyncResult<String> callback)
	{
		// Read before any request is made; a null or empty ID fails the callback at once without
		// starting a network call.
		final String remoteUserId = getRemoteUserId();

		if (!TextUtils.isEmpty(remoteUserId))
		{
			CancelableAsyncResult<AuthenticationResponse> authenticationCallback =
			        new CancelableAsyncResult<AuthenticationResponse>()
					{
						@Override
						public void operationCompleted(AuthenticationResponse response)
						{
							handleAuthentication(response);
						}

						public void handleAuthentication(AuthenticationResponse response)
						{
							// A null authentication response counts as a failure.
							if (response != null)
							{
								 // The device ID is read from the device selected when
								 // authentication completes, not from the one selected when the
								 // fetch started.
								 final String accessToken = getAccessToken();

								if (!TextUtils.isEmpty(accessToken))
								{
									final String goToNasUrl =
										buildGoToNasUrl(remoteUserId, accessToken,
											response.getAuthToken());

									// buildGoToNasUrl returns an empty string when the auth token
									// is missing, signing returns null, or encoding throws, so
									// those cases fail before the second request is made.
									if (TextUtils.isEmpty(goToNasUrl))
									{
										if (callback != null)
										{
											callback.operationFailed();
										}
										return;
									}

									CancelableAsyncResult<GoToNasResponse>
									gotToNasCallback =
										new CancelableAsyncResult<GoToNasResponse>()
										{
											@Override
											public void operationCompleted(GoToNasResponse response)
											{
												handleGoToNas(response);
											}

											public void handleGoToNas(GoToNasResponse response)
											{
												// Only a non-empty URL counts as success; an empty
												// one is reported through operationFailed.
												if (!TextUtils.isEmpty(response.getResponseURL()))
												{
													callback.operationCompleted(
														response.getResponseURL());
												}
												else
												{
													((CancelableAsyncResult)callback)
														.operationFailed();
												}
											}

											@Override
											public void operationFailed()
											{
												if (callback != null)
												{
                                                    ((CancelableAsyncResult)callback)
                                                            .operationFailed();
                                                }
											}

											@Override
											public void operationCanceled()
											{
												if (callback != null)
												{
                                                    ((CancelableAsyncResult)callback)
                                                            .operationCanceled();
                                                }
											}
										};

									// Sends the built path to the same host string that the
									// authentication call used.
									goToNasConsumer =
										new GoToNasApiConsumer("remote-gateway.example",
											goToNasUrl, gotToNasCallback);

                                    // An exception thrown while starting the request is logged and
                                    // reported as a failure rather than propagated.
                                    try
									{
										goToNasConsumer.executeTaskAsync();
                                    }
                                    catch (Exception e)
                                    {
										AppLogger.getInstance()
											.logWithTag(RemoteAccessController.
												class.getSimpleName(),
													Level.SEVERE, e.toString());
										if (callback != null)
										{
											callback.operationFailed();
										}
                                    }
							    }
								else if (callback != null)
								{
									callback.operationFailed();
								}
                            }
							else if (callback != null)
							{
								callback.operationFailed();
							}
                        }

						@Override
						public void operationFailed()
                        {
							if (callback != null)
							{
                                ((CancelableAsyncResult)callback)
                                        .operationFailed();
                            }
                        }

						@Override
						public void operationCanceled()
                        {
							if (callback != null)
							{
                                ((CancelableAsyncResult)callback)
                                        .operationCanceled();
                            }
                        }
                    };

                    // The authentication completion handler above drives the rest of the chain.
                    authConsumer =
						new AuthenticationApiConsumer(remoteUserId,
							"remote-gateway.example", authenticationCallback);

                try
                {
					authConsumer.executeTaskAsync();
                }
                catch (Exception e)
                {
					AppLogger.getInstance()
						.log(Level.WARNING,
							"FileBrowserController - Failed to get access token.");
					if (callback != null)
					{
						callback.operationFailed();
					}
				}
			}
			else
			{
				AppLogger.getInstance()
					.log(Level.WARNING,
						"FileBrowserController - Failed to get remote access user ID.");
				if (callback != null)
				{
					callback.operationFailed();
				}
            }
        }

	private BusinessManager getBusinessManager()
    {
		return ServiceLocator.get(BusinessManager.class);
    }

	/**
	 * Stops all another requests.
	 */
	public void stopRequests()
    {
		// Stops only the consumers that are still running, then drops both references through
		// clearRequests.
		if ((authConsumer != null) && authConsumer.isRunning())
        {
			authConsumer.stop();
        }

		if ((goToNasConsumer != null) && goToNasConsumer.isRunning())
        {
			goToNasConsumer.stop();
        }

        clearRequests();
    }

	/**
	 * Deletes all links to another requests, so they cannot be stopped anymore.
	 */
	public synchronized void clearRequests()
    {
		// After this, the earlier consumers can no longer be reached by stopRequests.
		if (authConsumer != null)
        {
			authConsumer = null;
        }

		if (goToNasConsumer != null)
        {
			goToNasConsumer = null;
        }
    }

	/**
	 * Returns null when the business manager or its WAN session manager is absent.
	 */
	private String getRemoteUserId()
	{
		String userId = null;

		if (businessManager != null)
		{
			if (businessManager.wanSessionManager != null)
			{
				userId = businessManager.wanSessionManager.getAccountId();
            }
        }

        return userId;
    }

	/**
	 * A UPnP device supplies its Cumulus ID and a Cumulus device its device ID; any other device
	 * type, or no selected device, yields null.
	 */
	private String getAccessToken()
    {
		String accessToken = null;

		if (businessManager != null)
		{
			Device2 device = businessManager.appState.getSelectedDevice();

			if (device != null)
			{
				if (device instanceof UPnPDevice)
				{
					accessToken = ((UPnPDevice)device).getCumulusId();
				}
				else if (device instanceof CumulusDevice)
				{
					accessToken = ((CumulusDevice)device).getDeviceId();
                }
            }
        }

        return accessToken;
    }

	/**
	 * Builds the path and query with UID and SIG URL-encoded as UTF-8 and PUID appended as is; for
	 * example, user ID "a b" becomes UID=a+b.
	 */
	private String buildGoToNasUrl(String remoteUserId, String accessToken,
		byte[] wmToken)
    {
		StringBuilder builder = new StringBuilder();

        try
        {
			// Without a token no signature is requested, so the builder stays empty.
			if ((wmToken != null) && (wmToken.length > 0))
			{
				byte[] signature = wanDiscovery.getWebManagementSignature(remoteUserId,
					accessToken, wmToken);

				if (signature != null)
				{
					// Base64.DEFAULT adds a trailing newline, which the URL encoding below turns
					// into %0A.
					String base64Signature = new String(Base64.encode(signature, Base64.DEFAULT));

					builder.append("frontend/api/v1/sma/goToNas");
					builder.append("?");
					builder.append("UID");
					builder.append("=");
					builder.append(URLEncoder.encode(remoteUserId, "UTF-8"));
					builder.append("&");
					builder.append("PUID");
					builder.append("=");
					builder.append(accessToken);
					builder.append("&");
					builder.append("SIG");
					builder.append("=");
					builder.append(URLEncoder.encode(base64Signature, "UTF-8"));

					// The bypass flag is added only when the source helper reports it; otherwise
					// the query ends after SIG.
					if (businessManager.sourceHelper.isBypassLanConnection())
					{
						builder.append("&");
						builder.append("bypassLanConnection=true");
                    }
                }
            }
        }
        catch (Exception exception)
        {
			AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, exception);
        }

        return builder.toString();
    }
}
