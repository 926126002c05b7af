/*
 * Sends a file to the current device as a hand-built multipart/form-data POST over a raw socket,
 * plain or TLS, and records the outcome as transfer state on the upload holder. execute checks
 * storage permission and the file, then starts a Runner with this task as its listener.
 * onResponse, the listener callback, finishes at once if the file already exists; otherwise it
 * takes the connection lock and calls uploadStream. The shared fields uploadStopped, canceled and
 * attemptCount decide whether a failed attempt re-enters execute, up to 10 attempts.
 */
package com.selnobex.seagatemedia.data.request2;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.selnobex.autoupload.service.AutoUploadService;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.service.AutoUploadController;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadController;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequestWithParams;
import com.selnobex.seagatemedia.data.response.FileExistenceResponse;
import com.selnobex.seagatemedia.data.response.UploadResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.ConnectionLock;
import com.selnobex.seagatemedia.uicommon.args.TappinDevice;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;

@ApiEndpoint(path = "upload")
public class HttpUploadTask extends ApiRequestWithParams implements
		Runner.UploadListener {
	protected String fileName;
	protected long fileSize;
	protected boolean forceFlag;
	/**
	 * True after a failed attempt that may be retried. The lock is acquired only while it is
	 * false, so a retry keeps the lock taken by an earlier pass.
	 */
	protected boolean uploadStopped;
	/**
	 * Checked between chunks in the write and read loops of uploadStream, so cancel stops a
	 * transfer at the next chunk or line.
	 */
	protected volatile boolean canceled;

	protected Socket socket;
	protected OutputStream requestStream;
	protected BufferedReader responseReader;
	/**
	 * Raised once per pass through onResponse or uploadWithRetry. At 10 the retrying stops.
	 */
	protected int attemptCount = 0;
	protected String requestTemplate;
	protected String responseBody;
	/**
	 * Each entry becomes one form-data part ahead of the file part. A HashMap keeps no fixed
	 * order, so the order of the parts varies.
	 */
	protected Map<String, String> formFields = new HashMap<String, String>();

	private UploadController upT;
	private boolean hadFailure;

	protected HttpUploadTask() {
	}

	/**
	 * The header template is picked here and picked again in buildRequestHeader, so it always
	 * matches the mode the header is built for.
	 */
	public HttpUploadTask(UploadController task, boolean forceFlag) {
		initRequestTemplate(useSecureConnection());
		this.upT = task;
		// upT is dereferenced here, so a null controller throws NullPointerException during
		// construction.
		fileName = this.upT.holder.getFileName();
		fileSize = this.upT.holder.getSize();
		this.forceFlag = forceFlag;
		initFormFields();
		canceled = false;
	}

	private void initRequestTemplate(boolean secure) {
		if (secure) {
			requestTemplate = "POST %s HTTP/1.1\r\n"
					+ "User-Agent:  Dalvik/1.6.0 (Linux; U; Android 4.0.4; GT-P7510 Build/IMM76D)\r\n"
					+ "Host: %s\r\n" + "Accept: */*\r\n"
					+ "Content-Length: %s\r\n" + "Authorization: %s\r\n"
					+ "Content-Type: multipart/form-data; boundary=-----------------------******\r\n\r\n";
		} else {
			requestTemplate = "POST %s HTTP/1.1\r\n"
					+ "User-Agent:  Dalvik/1.6.0 (Linux; U; Android 4.0.4; GT-P7510 Build/IMM76D)\r\n"
					+ "Host: %s\r\n" + "Accept: */*\r\n"
					+ "Content-Length: %s\r\n"
					+ "Content-Type: multipart/form-data; boundary=-----------------------******\r\n\r\n";
		}
	}

	/**
	 * Generic boundary
	 */
	private final static String BOUNDARY = "-----------------------******";

	/**
	 * Closing boundary written after the file data
	 */
	private final static String TAIL_TEMPLATE = "\r\n-------------------------******--\r\n";

	/**
	 * Builds all of the body that comes before the raw file bytes: one part per field, then the
	 * file part's headers ending in a blank line. The file bytes and TAIL_TEMPLATE must follow in
	 * that order.
	 */
	protected static String buildMultipartBody(Map<String, String> formFields,
			String fileName) {
		StringBuilder sb = new StringBuilder();
		for (String key : formFields.keySet()) {
			String value = formFields.get(key);

			sb.append("--");
			sb.append(BOUNDARY);
			sb.append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"");
			sb.append(key);
			sb.append("\"");
			sb.append("\r\n");
			sb.append("\r\n");
			sb.append(value);
			sb.append("\r\n");
		}

		sb.append("--").append(BOUNDARY).append("\r\n")
				.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
				.append(fileName).append("\"").append("\r\n")
				.append("Content-Type: ").append("application/octet-stream")
				.append("\r\n").append("\r\n");

		return sb.toString();
	}

	@Override
	public BaseResponse getResponse() {
		return getResponseData();
	}

	@Override
	public void execute() throws FileNotFoundException {
		// The upload does not start here: the Runner runs first and this task is its listener. If
		// permission is missing or the file is gone, an auto upload reports a cancelation to its
		// service, and the transfer is then marked failed.
		if (PermissionManager.isStorageGranted()
				&& upT.holder.getFile().exists()) {
			upT.holder.setState(TransferControl.TransferState.IN_PROGRESS);
			uploadStartTime = System.currentTimeMillis();
			upT.holder.update();
			Runner r = new Runner(upT);
			r.addListener(this);
			r.execute();
			return;
		}
		if (upT.holder.isAutoUpload()) {
			AutoUploadController autoUploadController = ServiceLocator
					.get(AutoUploadController.class);
			AutoUploadService autoUploadService = autoUploadController
					.getService();
			if (autoUploadService != null) {
				autoUploadService.onUploadCanceled(upT.holder.getPath(),
						upT.holder.getServerId());
			}
		}
		handleFailure();
	}

	private void handleFailure() {
		upT.holder.setState(TransferControl.TransferState.FAILED);
		upT.holder.update();
		finishUpload();
	}

	private void handleFinished() {
		upT.holder.setState(TransferControl.TransferState.FINISHED);
		upT.holder.update();
		finishUpload();
	}

	/**
	 * Pauses the controller when the store marks the holder cancelable, then closes the connection
	 * through resetTransfer and dispatches an event.
	 */
	private void finishUpload() {
		if (upT.holder != null
				&& ServiceLocator.get(UploadFileStore.class).isCancelable(
						upT.holder)) {
			if (upT != null) {
				upT.pause();
			} else {
				UploadController tc = new UploadController(upT.holder);
				tc.pause();
			}
		}
		resetTransfer();
		EventDispatcher eventDispatcher = ServiceLocator
				.get(EventDispatcher.class);
		eventDispatcher.dispatch(96);
	}

	@SneakyThrows
	@Override
	public void onResponse(BaseResponse qr) {
		// The callback expects a FileExistenceResponse; any other type throws ClassCastException
		// here. If the server already has the file, nothing is sent and the transfer is finished.
		FileExistenceResponse response = (FileExistenceResponse) qr;
		if (response.getExists()) {
			if (upT.holder != null) {
				if (!upT.holder.isAutoUpload()) {
					EventDispatcher eventDispatcher = ServiceLocator
							.get(EventDispatcher.class);
					eventDispatcher.dispatch(44);
				} else {
					AutoUploadController autoUploadController = ServiceLocator
							.get(AutoUploadController.class);
					AutoUploadService autoUploadService = autoUploadController
							.getService();
					if (autoUploadService != null) {
						autoUploadService.onUploadFinished(
								upT.holder.getPath(), upT.holder.getServerId());
					}
				}
				handleFinished();
			}
			return;
		}
		attemptCount++;
		// The lock is taken only on a first pass. A retry reaches here with uploadStopped true and
		// still holds the lock, because the retry path returns before releasing it.
		if (uploadStopped == false) {
			upT.holder.setUploadStopped(uploadStopped);
			if (upT.holder.isAutoUpload()) {
				ConnectionLock.getInstance().acquireAutoUpload();
			} else {
				ConnectionLock.getInstance().acquireUpload();
			}
		}
		if (canceled) {
			AppLogger.getInstance().log(Level.INFO,
					"Upload was canceled by user, exit thread ");
			releaseConnection(upT.holder.isAutoUpload());
			return;
		}
		// @SneakyThrows lets FileNotFoundException escape even though onResponse does not declare
		// it.
		FileInputStream fis = new FileInputStream(upT.holder.getFile());
		try {
			upT.holder.setState(TransferControl.TransferState.IN_PROGRESS);
			upT.holder.update();
			uploadStream(fis);
		} catch (Exception e) {
			AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
			hadFailure = true;
			// After an exception, attempt 10 gives up: the state becomes NOT_STARTED, or FAILED if
			// canceled, and uploadStopped is cleared so no retry follows. Earlier attempts, for
			// example attempt 3, set uploadStopped to ask for a retry.
			if (attemptCount >= 10) {
				if (canceled) {
					upT.holder.setState(TransferControl.TransferState.FAILED);
				} else {
					upT.holder
							.setState(TransferControl.TransferState.NOT_STARTED);
				}
				upT.holder.update();
				uploadStopped = false;
				upT.holder.setUploadStopped(uploadStopped);
			} else {
				uploadStopped = true;
				upT.holder.setUploadStopped(uploadStopped);
			}
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
			// Retries and the state choices below apply only when the holder's server is the
			// current server. Otherwise control goes straight to the last FAILED check.
			if (upT.holder
					.getServerId()
					.equals(ServiceLocator.get(BusinessManager.class).appState
							.getCurrentServerId())) {

				// Retry step: progress drops to 0, and updateCancelState closes the socket and
				// clears uploadStopped. The flag is then set again so the next onResponse skips
				// acquiring the lock. The return leaves the finally block early, keeping the lock
				// held.
				if (uploadStopped && !canceled) {
					// attempt to retry
					notifyProgress(0L);
					updateCancelState(canceled);
					uploadStopped = true;
					upT.holder.setUploadStopped(uploadStopped);
					execute();
					return;
				} else {
					// For an unfinished transfer: canceled gives FAILED; blocked data or power, or
					// an earlier exception, gives NOT_STARTED so it can run again later; any other
					// case gives FAILED.
					if (upT.holder.getState().equals(
							TransferControl.TransferState.FINISHED)) {
						upT.holder.update();
					} else {
						if (canceled)
							upT.holder
									.setState(TransferControl.TransferState.FAILED);
						else if (ServiceLocator.get(BusinessManager.class).sourceHelper
								.isDataBlocked()
								|| ServiceLocator.get(BusinessManager.class).sourceHelper
										.isPowerBlocked() || hadFailure) {
							upT.holder
									.setState(TransferControl.TransferState.NOT_STARTED);
						} else
							upT.holder
									.setState(TransferControl.TransferState.FAILED);
						upT.holder.update();
					}
				}
			}
			// A FAILED transfer goes through handleFailure, which also resets. The lock is
			// released in either case.
			if (upT.holder.getState() == TransferControl.TransferState.FAILED)
				handleFailure();
			else
				resetTransfer();
			releaseConnection(upT.holder.isAutoUpload());
		}
	}

	/**
	 * Reset on each execute. A retry therefore restarts the clock, and the recorded duration
	 * covers only the last attempt, including its existence check.
	 */
	private long uploadStartTime;

	@SneakyThrows
	public void uploadStream(InputStream in) {
		UploadResponse response = getResponseData();
		requestStream = null;
		responseReader = null;
		byte[] buffer;
		socket = null;
		String contents = HttpUploadTask.buildMultipartBody(formFields,
				fileName);
		byte[] contentBytes = contents.getBytes();
		byte[] tailBytes = HttpUploadTask.TAIL_TEMPLATE.getBytes();
		// getBytes uses the default charset, so lengths are counted in bytes. For example, a
		// 1000-byte file with a 300-byte prefix and a T-byte tail declares 1300 + T.
		long length = fileSize + contentBytes.length + tailBytes.length;
		// Host and port come from the current device URL. In TLS mode the handshake and the
		// hostname check both happen before any byte is written, and a mismatch throws
		// SSLPeerUnverifiedException.
		if (useSecureConnection()) {
			String host = retryIfAllowed();
			SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault()
					.createSocket(host, getPort());
			socket = sslSocket;
			sslSocket.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host,
					sslSocket.getSession())) {
				throw new SSLPeerUnverifiedException("Host name not verified: "
						+ host);
			}
		} else
			socket = new Socket(retryIfAllowed(), getPort());
		socket.setKeepAlive(true);
		// The read timeout is one hour (3600000 ms), so readLine below waits up to that long for
		// the server's reply.
		socket.setSoTimeout(3600000);
		requestStream = new BufferedOutputStream(socket.getOutputStream());
		responseReader = new BufferedReader(new InputStreamReader(
				socket.getInputStream()));
		if (AppLogger.isLoggingBlocked()) {
			AppLogger.getInstance().log(
					Level.INFO,
					"Executing request : upload.psp / NR. TRIES: "
							+ attemptCount + " (" + fileName + ") ");
		}
		String header = buildRequestHeader(length);
		requestStream.write(header.getBytes());
		requestStream.flush();
		requestStream.write(contentBytes);
		requestStream.flush();
		buffer = new byte[1024];

		int readCnt = -1;
		long transferred = 0;
		// Sends the file in 1024-byte chunks and reports the running total after each chunk. If
		// canceled, the loop stops between chunks and the body falls short of Content-Length.
		while (!canceled && (readCnt = in.read(buffer)) != -1) {
			requestStream.write(buffer, 0, readCnt);
			transferred += readCnt;

			notifyProgress(transferred);
		}

		if (AppLogger.isLoggingBlocked()) {
			AppLogger.getInstance().log(
					Level.CONFIG,
					"Transferred: " + transferred + " / Total: " + fileSize);
		}

		in.close();

		if (!canceled) {
			requestStream.write(tailBytes);
			requestStream.flush();
			AppLogger.getInstance().log(Level.WARNING,
					"has not been closed by user");
		}

		String responseLine;
		responseBody = "";
		// Collects reply lines until the stream ends, a line reads exactly "0" (the last-chunk
		// marker of a chunked HTTP body), or the task is canceled. Empty lines are dropped. The
		// status line and headers are kept in responseBody along with the body.
		while (!canceled && (responseLine = responseReader.readLine()) != null) {
			if (responseLine.equals("0")) {
				break;
			}

			if (!TextUtils.isEmpty(responseLine)) {
				responseBody += responseLine + "\r\n";
			}
		}

		// A canceled attempt parses nothing and leaves the holder's state unchanged.
		if (!canceled) {
			response.parseResponse(responseBody);
			if (response.isSuccess()) {
				if (upT != null) {
					upT.holder
							.setState(TransferControl.TransferState.FINISHED);
					upT.holder.setDuration(System.currentTimeMillis()
							- uploadStartTime);
					upT.holder.update();
				}
				AppLogger.getInstance().log(Level.WARNING, "SUCCESSFUL!!!");
			} else {
				// A rejected response is retried the same way as an exception. At 10 attempts the
				// caller releases the lock.
				if (attemptCount >= 10) {
					if (upT != null) {
						upT.holder
								.setState(TransferControl.TransferState.NOT_STARTED);
						upT.holder.update();
						uploadStopped = false;
						upT.holder.setUploadStopped(uploadStopped);
					} else {
						uploadStopped = false;
					}
				} else {
					uploadStopped = true;
					if (upT != null)
						upT.holder.setUploadStopped(uploadStopped);
				}
			}
		}
	}

	/**
	 * Stream-based variant used by callers without a controller. It always uses the manual-upload
	 * lock. After an exception it retries through execute while attemptCount is below 10; for
	 * FileUploadTask, execute reopens the file and re-enters here.
	 */
	public void uploadWithRetry(InputStream in) throws FileNotFoundException {
		attemptCount++;
		if (uploadStopped == false) {
			ConnectionLock.getInstance().acquireUpload();
		}
		if (canceled) {
			AppLogger.getInstance().log(Level.INFO,
					"Upload was canceled by user, exit thread ");
			releaseConnection(false);
			return;
		}
		UploadResponse response = getResponseData();
		try {
			uploadStream(in);
		} catch (Exception e) {
			AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
			// For example, an exception on attempt 4 sets true and a retry follows. On attempt 10
			// it sets false, and the task gives up.
			uploadStopped = attemptCount < 10;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
			// cancel closes the connection and clears uploadStopped, which is set again so the
			// re-entry skips the lock. The return keeps the lock held for that retry.
			if (uploadStopped && !canceled) {// attempt to retry
				notifyProgress(0L);
				cancel(canceled);
				uploadStopped = true;
				execute();
				return;
			} else {
				// response is the same object uploadStream filled, since getResponseData returns
				// the one stored response. A rejected reply clears its error code and resets the
				// transfer.
				if (response == null || response.isSuccess() == false) {
					((UploadResponse) mResponse).setErrorCode(null);
					resetTransfer();
				}
				releaseConnection(false);
			}
		}
	}

	private void releaseConnection(boolean autoUploadFlag) {
		if (!autoUploadFlag) {
			ConnectionLock.getInstance().releaseUpload();
		} else {
			ConnectionLock.getInstance().releaseAutoUpload();
		}
	}

	protected String retryIfAllowed() {
		String noSlash = ServiceLocator.get(BusinessManager.class).appState
				.getCurrentDevice().getUrl().replaceAll("/", "");
		String url;
		if (useSecureConnection()) {
			url = noSlash.substring("https:".length());
			if (usePortFromUrl())
				url = url.substring(0, url.lastIndexOf(":"));
		} else if (usePortFromUrl()) {
			url = noSlash.substring(0, noSlash.lastIndexOf(":")).substring(
					"http:".length());
		} else {
			url = noSlash.substring("http:".length());
		}

		return url;
	}

	/**
	 * When the port comes from the URL, it is the text after the last colon and must be a bare
	 * number, or parseInt throws NumberFormatException. Otherwise the port is 443 in secure mode
	 * and 80 in plain mode.
	 */
	protected int getPort() {
		int port = 80;
		if (usePortFromUrl()) {
			String url = ServiceLocator.get(BusinessManager.class).appState
					.getCurrentDevice().getUrl();
			String sport = url.substring(url.lastIndexOf(":") + 1);
			port = Integer.parseInt(sport);
		} else if (useSecureConnection()) {
			port = 443;
		}
		return port;
	}

	@Override
	public boolean useSecureConnection() {
		return ServiceLocator.get(BusinessManager.class).sourceHelper
				.isLanEnabled();
	}

	@Override
	public boolean usePortFromUrl() {
		return ServiceLocator.get(BusinessManager.class).sourceHelper
				.isWanEnabled();
	}

	/**
	 * HTTP Basic credentials: "user:password" encoded as Base64 without line breaks, with bytes
	 * taken in the default charset.
	 */
	private String buildAuthHeader() {
		AppPreferences p = ServiceLocator.get(AppPreferences.class);
		String creds = p.getTappinUser() + ":" + p.getTappinPassword();
		return "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * Picks the template again so the number of format arguments matches it: four %s in secure
	 * mode, three in plain mode. In secure mode the path is routed through the passthrough prefix
	 * and the device id. The cast throws ClassCastException if the current device is not a
	 * TappinDevice.
	 */
	protected String buildRequestHeader(long length) {
		boolean secure = useSecureConnection();
		initRequestTemplate(secure);
		if (secure) {
			String path = "/"
					+ ServiceLocator.get(AppConfig.class)
							.getPassthroughPath()
					+ "/"
					+ ((TappinDevice) ServiceLocator.get(BusinessManager.class).appState
							.getCurrentDevice()).getId() + getPath();
			return String.format(requestTemplate, path, retryIfAllowed(),
					Long.toString(length), buildAuthHeader());

		} else {
			String path = getPath();
			return String.format(requestTemplate, path, retryIfAllowed(),
					Long.toString(length));
		}
	}

	/**
	 * The destination is the server file URL, "/", the model, " (id)" and the file's parent
	 * folder, then URL-encoded. For example: "<server>/<model> (<id>)/sdcard/DCIM". The plain
	 * parent is used when the canonical path throws.
	 */
	private void initFormFields() {
		// 1. Build destination from server
		String url = MediaUtils2.getFirstServerFileUrl() + "/";

		// 2. Build destination from Android model
		url += Build.MODEL;

		// 3. Build destination from Android device name/ID
		AppPreferences m = ServiceLocator.get(AppPreferences.class);
		url += " (" + m.getAndroidUniqueIdentifier() + ")";

		// 4. Build destination from file source path, or alternatively parent
		try {
			url += upT.holder.getFile().getParentFile().getCanonicalPath();
		} catch (Exception e) {
			url += upT.holder.getFile().getParent();
		}

		// 5. Encode destination path
		url = MediaUtils2.encodeUrlComponent(url);

		formFields.put("enctype", "multipart/form-data");
		formFields.put("file", fileName);
		formFields.put("force_flag", String.valueOf(forceFlag));
		formFields.put("url", url);

		if (AppLogger.isLoggingBlocked()) {
			AppLogger.getInstance().log(
					Level.WARNING,
					"Upload destination path Url: "
							+ (TextUtils.isEmpty(url) ? "none" : url));
			AppLogger.getInstance().log(
					Level.WARNING,
					"Upload file name: "
							+ (TextUtils.isEmpty(fileName) ? "none" : fileName));
		}
	}

	@Override
	public int getPriority() {
		// Auto uploads get 17 and manual uploads 9. When neither secure mode nor a URL port
		// applies, the values are 18 and 3 instead.
		int priority = upT.holder.isAutoUpload() ? 17 : 9;
		int priorityD = upT.holder.isAutoUpload() ? 18 : 3;

		if (!useSecureConnection() && !usePortFromUrl()) {
			return priorityD;
		}
		return priority;
	}

	@Override
	public String getPath() {
		return buildUrlPath();
	}

	@Override
	public String getHttpMethod() {
		return "POST";
	}

	/**
	 * Created on first use and shared by uploadStream and uploadWithRetry, so both read the same
	 * parsed reply.
	 */
	public UploadResponse getResponseData() {
		if (mResponse == null) {
			mResponse = new UploadResponse();
		}
		return (UploadResponse) mResponse;
	}

	/**
	 * Reports the finish with -1, then closes the connection while keeping the current canceled
	 * value.
	 */
	public void resetTransfer() {
		notifyFinished(-1L);
		updateCancelState(canceled);
	}

	public void updateCancelState(boolean isCancelled) {
		cancel(isCancelled);
		if (upT != null)
			upT.holder.setUploadStopped(uploadStopped);
	}

	/**
	 * Each of stream, reader and socket is closed with errors ignored. A field is set to null only
	 * when its close succeeds. stop runs last.
	 */
	public void cancel(boolean isCancelled) {
		canceled = isCancelled;
		uploadStopped = false;
		if (upT != null)
			upT.holder.setUploadStopped(uploadStopped);
		if (requestStream != null) {
			try {
				requestStream.close();
				requestStream = null;
			} catch (Exception e) {
			}
		}
		if (responseReader != null) {
			try {
				responseReader.close();
				responseReader = null;
			} catch (Exception e) {
			}
		}
		if (socket != null) {
			try {
				socket.close();
				socket = null;
			} catch (Exception e) {
			}
		}
		stop();
	}
}
