/*
 * Polls a client service status request until it succeeds or a time budget runs out, then reports
 * the outcome once through a PingCallback. All state is static, so only one ping can run at a
 * time. start or startWithTimeout set the budget and start time, then sendPing issues the request.
 * Errors and timeouts re-send it after 2 seconds on the main looper until the elapsed time reaches
 * the budget. reset sets cancelled and bumps a session counter, so responses and delayed retries
 * from an earlier session are dropped.
 */
package com.selnobex.seagatemedia.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.connectivity.FailureReason;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.ClientServiceStatusRequest;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class PingManager
{
	/**
	 * The reason passed to startWithTimeout, handed back unchanged with the result whether it
	 * succeeds or fails; start and reset set it to null.
	 */
	private static FailureReason pingCallbackResult = null;

	private static boolean cancelled = false;
	private static boolean inProgress = false;
	/**
	 * Each request and retry captures this value, and reset increments it, so anything belonging
	 * to an older session is ignored.
	 */
	private static int session = 0;
	/**
	 * Default budget of 90 000 ms; start restores it because startWithTimeout may have replaced
	 * it.
	 */
	private static long timeoutMillis = 1000 * 90;
	private static long startTime = 0;

	/**
	 * Ends the current ping without invoking its callback, and allows a new start right away
	 * because inProgress becomes false.
	 */
	public static void reset()
	{
		cancelled = true;
		session++;
		inProgress = false;
		pingCallbackResult = null;
	}

	public static interface PingCallback
	{
		public void onPingResult(boolean result, FailureReason reason);
	}

	public static class PingException extends Exception
	{
		public PingException(String message)
		{
			super(message);
		}
	}

	/**
	 * Throws PingException while a ping is running; otherwise starts a 90-second attempt with no
	 * failure reason.
	 */
	public static void start(final PingCallback callback) throws PingException
	{
		if (isInProgress() == true)
		{
			throw new PingException("Another ping is already in progress");
		}

		pingCallbackResult = null;
		timeoutMillis = 1000 * 90;
		cancelled = false;
		inProgress = true;
		startTime = System.currentTimeMillis();

		sendPing(callback);
	}

	/**
	 * Like start, but with a budget in milliseconds chosen by the caller; for example, 5000 allows
	 * the first request plus 2-second retries until 5 s have passed since the start.
	 */
	public static void startWithTimeout(final PingCallback callback, long timeout, FailureReason reason) throws PingException
	{
		if (isInProgress() == true)
		{
			throw new PingException("Another ping is already in progress");
		}

		pingCallbackResult = reason;
		timeoutMillis = timeout;
		cancelled = false;
		inProgress = true;
		startTime = System.currentTimeMillis();

		sendPing(callback);
	}

	public static boolean isInProgress()
	{
		return inProgress;
	}

	/**
	 * Elapsed time counts from startTime, which is set once per start and not per retry. With a 90
	 * 000 ms budget, a failure at 89 999 ms schedules another retry, and one at 90 000 ms ends the
	 * ping.
	 */
	private static boolean isTimedOut()
	{
		long elapsedMillis = System.currentTimeMillis() - startTime;

		if (elapsedMillis < timeoutMillis)
		{
			return false;
		}

		return true;
	}

	private static void sendPing(final PingCallback callback)
	{
		ClientServiceStatusRequest getServiceStatus = new ClientServiceStatusRequest();
		// Lets each handler drop responses that arrive after a reset.
		final int pingSession = session;
		getServiceStatus.addListener(new ResponseListener2()
		{
			@Override
			public void onResponseReceived(int requestId, Object json)
			{
				handleSuccess(requestId, (ApiResponse)json);
			}

			@Override
			public void error(int requestId, Object json)
			{
				handleError(requestId, (ApiResponse)json);
			}

			@Override
			public void timeout(int requestId, Object json)
			{
				handleTimeout(requestId, (ApiResponse)json);
			}

			public void handleSuccess(int requestId, ApiResponse response)
			{
				// A success ends the ping at once, however much of the budget is left.
				if (cancelled == true || pingSession != session)
				{
					return;
				}

				inProgress = false;
				callback.onPingResult(true, pingCallbackResult);
			}

			public void handleTimeout(int requestId, ApiResponse response)
			{
				if (cancelled == true || pingSession != session)
				{
					return;
				}

				// A failure that comes before the budget is spent is retried after 2000 ms instead
				// of being reported.
				if (isTimedOut())
				{
					inProgress = false;
					callback.onPingResult(false, pingCallbackResult);
				}
				else
				{
					retryPingLater(callback, 2000);
				}
			}

			public void handleError(int requestId, ApiResponse response)
			{
				if (cancelled == true || pingSession != session)
				{
					return;
				}

				if (isTimedOut())
				{
					inProgress = false;
					callback.onPingResult(false, pingCallbackResult);
				}
				else
				{
					retryPingLater(callback, 2000);
				}
			}
		});

		getServiceStatus.executeTaskAsync();
	}

	/**
	 * Posts the retry through a Handler on the application's main looper, and skips it if a reset
	 * changed the session during the wait.
	 */
	private static void retryPingLater(final PingCallback callback, long waitMillis)
	{
		SMApplication application = ServiceLocator.get(SMApplication.class);
		Context applicationContext = application.getApplicationContext();
		Looper mainLooper = applicationContext.getMainLooper();
		Handler handler = new Handler(mainLooper);
		final int pingSession = session;

		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (pingSession == session)
				{
					sendPing(callback);
				}
			}
		}, waitMillis);
	}
}
