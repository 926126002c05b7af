/*
 * Builds a signed POST request that reports a backup status to the device's external API. The
 * constructor stores the status, and createRequest serializes it to JSON with Gson.
 * createRequestHeaders then adds a GMT timestamp header, a signature header computed over the body
 * and that same timestamp, and a JSON content type. The base class resolves the path to
 * api/external/8.0/sma.Sma.set_backup_status. A null status, a missing host or an empty body
 * yields a null request instead of an exception.
 */
package com.selnobex.seagatemedia.business.service.webapi.jetson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnobex.seagatemedia.business.service.signing.KeyType;
import com.selnobex.seagatemedia.business.service.signing.RsaSigner;
import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.AuthenticatedWebApiRequest;
import com.selnobex.seagatemedia.business.service.webapi.HttpMethod;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiRequest;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;
import com.selnobex.seagatemedia.business.service.webapi.dto.BackupStatus;
import com.selnobex.seagatemedia.business.service.webapi.dto.HttpStatusResponse;
import com.selnobex.seagatemedia.log.AppLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * BackupStatusWebApi request consumer
 */
public class BackupStatusWepApiConsumer extends NasOsWebApiConsumerBase<HttpStatusResponse> {

  /**
   * Passed to the base constructor as the version segment of the path; the static getter lets
   * callers compare it with the device's supported versions before creating a consumer.
   */
  private static float minApiVersion = 8.0f;

  private static final String mSmaCapability = "sma.Sma";

  /**
   * Resolves to "sma.Sma.set_backup_status", so the operation name shares its prefix with the
   * capability returned by getAssociatedCapability.
   */
  private final String mEndpoint = BackupStatusWepApiConsumer.mSmaCapability + ".set_backup_status";

  private final String mPrivateKeyLocation = "res/raw/prv.der";
  private final String mDateAuthHeader = "Date-Auth";
  private final String mAuthenticationHeader = "Authentication";
  private final String mAuthenticationHeaderValuePrefix = "TRUSTED_AUTH";
  private final String mAuthenticationHeaderValueAppName = "sma";

  private final String mTimeZone = "GMT";

  /**
   * The payload to serialize; it stays null-checked at request time rather than in the
   * constructor.
   */
  private BackupStatus mBackupStatus;

  public static float getMinApiVersion() {
    return minApiVersion;
  }

  public static String getAssociatedCapability() {
    return mSmaCapability;
  }

  public BackupStatusWepApiConsumer(String ipAddress, BackupStatus backupStatus,
      AsyncResult<HttpStatusResponse> callback) {
    super(ipAddress, BackupStatusWepApiConsumer.minApiVersion, callback);
    mBackupStatus = backupStatus;
  }

  @Override
  protected String getEndpointAndQuery() {
    return mEndpoint;
  }

  @Override
  protected HttpStatusResponse parseResponse(IWebApiResponse response) {
    return new HttpStatusResponse(response);
  }

  @Override
  protected IWebApiRequest createRequest() {

    IWebApiRequest request = null;
    if (mBackupStatus != null) {
      // The JSON body is computed once, and this exact string is both sent and signed, so the
      // server verifies the same bytes it receives.
      String requestBodyContent = jsonSerializeFormData(mBackupStatus);

      try {
        Map<String, String> headers = createRequestHeaders(requestBodyContent);

        // getEndpointPath always contains at least "api/external/", so this check in practice
        // hinges on mHostName.
        boolean hasBasicParams = !TextUtils.isEmpty(mHostName) && !TextUtils.isEmpty(getEndpointPath());
        // The headers map always holds Content-Type, so this hinges on the body being non-empty; a
        // failed signature only drops the Authentication header and does not block the request.
        boolean hasExtraParams = headers != null && headers.size() > 0 && !TextUtils.isEmpty(requestBodyContent);

        if (hasBasicParams && hasExtraParams) {
          request = new AuthenticatedWebApiRequest(mHostName, HttpMethod.POST, getEndpointPath(), headers, requestBodyContent);
        } else {
          String message = "BackupStatusWepApiConsumer : Create Request - invalid params: "
              + " has basic: " + hasBasicParams + " has extra: " + hasExtraParams;
          if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance().log(Level.WARNING, message);
          }
        }
      } catch (Exception ex) {
        if (AppLogger.isLoggingBlocked()) {
          AppLogger.getInstance().logThrowableWithStack(Level.WARNING, ex);
        }
      }
    } else {
      AppLogger.getInstance().log(Level.WARNING, "BackupStatusWepApiConsumer : invalid BackupStatus request param");
    }

    return request;
  }

  private Map<String, String> createRequestHeaders(String requestBodyContent) {
    Map<String, String> headers = new HashMap<String, String>();

    String formattedDate = getFormattedTimestamp();
    if (!TextUtils.isEmpty(formattedDate)) {
      headers.put(mDateAuthHeader, formattedDate);
    }

    // Gets null when the body or timestamp is empty, in which case the header is simply left out.
    String authenticationHeaderValue = createAuthenticationSignature(requestBodyContent, formattedDate);
    if (!TextUtils.isEmpty(authenticationHeaderValue)) {
      headers.put(mAuthenticationHeader, authenticationHeaderValue);
    }

    headers.put("Content-Type", "application/json");

    return headers;
  }

  // Signs the request body together with the timestamp: "TRUSTED_AUTH sma:<signature>"
  private String createAuthenticationSignature(String requestBodyContent, String formattedDate) {
    if (TextUtils.isEmpty(requestBodyContent) || TextUtils.isEmpty(formattedDate)) {
      AppLogger.getInstance().log(Level.WARNING, "BackupStatusWepApiConsumer: invalid Authentication Signature params");
      return null;
    }
    // The signed text is the body, a space, then the timestamp, for example "{...} <timestamp>
    // GMT".
    return mAuthenticationHeaderValuePrefix + " " + mAuthenticationHeaderValueAppName + ":" + getRsaSignature(requestBodyContent + " " + formattedDate);
  }

  private String jsonSerializeFormData(Object formData) {

    // Gson emits the object's fields as JSON; this runs only after the null check in
    // createRequest.
    Gson gson = new Gson();
    String jsonSerializedFormData = gson.toJson(formData);

    return jsonSerializedFormData;
  }

  private String getRsaSignature(String data) {
    String rsaSignature = null;

    if (!TextUtils.isEmpty(data)) {
      RsaSigner signer = new RsaSigner();
      // A new signer loads the key on every call; this call sits outside the try, so its failures
      // propagate to createRequest's catch.
      signer.loadKey(KeyType.PRIVATE, mPrivateKeyLocation);

      try {
        rsaSignature = signer.sign(data);
      } catch (Exception ex) {
        AppLogger.getInstance().logThrowableWithStack(Level.WARNING, ex);
      }
    }

    return rsaSignature;
  }

  /**
   * Returns null if formatting throws. Day and month names are always English, because Locale.US
   * is passed.
   */
  private String getFormattedTimestamp() {
    String formattedTimestamp = null;

    try {
      long timestamp = Calendar.getInstance().getTimeInMillis();

      // The output has an abbreviated weekday, an unpadded day of month, an abbreviated month, a
      // four-digit year and 24-hour time; " GMT" is appended below.
      SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);
      // Without this the formatter would use the device's zone, and the clock time would disagree
      // with the appended GMT suffix.
      sdf.setTimeZone(TimeZone.getTimeZone(mTimeZone));

      formattedTimestamp = sdf.format(timestamp) + " " + mTimeZone;
    } catch (Exception ex) {
      AppLogger.getInstance().logThrowableWithStack(Level.WARNING, ex);
    }

    return formattedTimestamp;
  }
}
