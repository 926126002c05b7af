/*
 * Uploads one local file, given by path, to a given destination URL through the multipart socket
 * upload of its parent class. The constructor picks the header template for the current connection
 * mode, takes the name and size from the file, and fills the form fields that the parent writes as
 * multipart parts. execute then opens the file and passes the stream to the parent's retry loop.
 */
package com.selnobex.seagatemedia.data.request2;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.log.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.logging.Level;

@ApiEndpoint(path = "upload")
public class FileUploadTask extends HttpUploadTask {
	private File file;
	private String uploadUrl;

	public FileUploadTask(String filePath, String url) {
		if (useSecureConnection()) {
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
		this.file = new File(filePath);
		// The name is the text after the last slash. For a path with no slash, lastIndexOf gives
		// -1, so "a.jpg" stays "a.jpg".
		this.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		this.uploadUrl = url;
		// fileSize is added into the declared Content-Length, so it must equal the number of bytes
		// the stream yields.
		this.fileSize = file.length();
		this.forceFlag = true;
		initFileFormFields();
		canceled = false;
	}

	private void initFileFormFields() {
		formFields.put("enctype", "multipart/form-data");
		formFields.put("file", fileName);
		formFields.put("force_flag", String.valueOf(forceFlag));
		formFields.put("url", uploadUrl);
		if (AppLogger.isLoggingBlocked()) {
			AppLogger.getInstance().log(
					Level.WARNING,
					"Upload destination path Url: "
							+ (TextUtils.isEmpty(uploadUrl) ? "none"
									: uploadUrl));
			AppLogger.getInstance().log(
					Level.WARNING,
					"Upload file name: "
							+ (TextUtils.isEmpty(fileName) ? "none" : fileName));
		}
	}

	@Override
	public void execute() throws FileNotFoundException {
		// The stream is closed inside the upload, and each retry goes back through here, so the
		// file is opened again.
		uploadWithRetry(new FileInputStream(file));
	}

	@Override
	public int getPriority() {
		int priority = 9;
		return priority;
	}
}
