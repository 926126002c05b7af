/*
 * Creates a folder on the NAS by uploading a small fixed text file into it through
 * HttpUploadTask's multipart upload. The constructor picks a raw HTTP request template, with an
 * Authorization header only when the device is reached over WAN. It then derives the target folder
 * from the dummy file's parent path and fills the form fields. execute streams the dummy content's
 * bytes.
 */
package com.selnobex.seagatemedia.data.request2;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;

/**
 * Creates a folder on the NAS by uploading a dummy file into it
 */
@ApiEndpoint(path = "upload")
public class UploadRequest extends HttpUploadTask {

    private File file;
    private String dummyFileName = ".dummy.txt";
    private String dummyContent = "dummy content for create folder";

    public UploadRequest(String folderUrl) {
        if (isWanAccessible()) {
            // The WAN template has four %s slots, the last of which feeds an Authorization header.
            // The LAN template below has three and no Authorization line.
            this.requestTemplate = "POST %s HTTP/1.1\r\nUser-Agent:  Dalvik/1.6.0 (Linux; U; Android 4.0.4; GT-P7510 Build/IMM76D)\r\nHost: %s\r\nAccept: */*\r\nContent-Length: %s\r\nAuthorization: %s\r\nContent-Type: multipart/form-data; boundary=-----------------------******\r\n\r\n";
        } else {
            this.requestTemplate = "POST %s HTTP/1.1\r\nUser-Agent:  Dalvik/1.6.0 (Linux; U; Android 4.0.4; GT-P7510 Build/IMM76D)\r\nHost: %s\r\nAccept: */*\r\nContent-Length: %s\r\nContent-Type: multipart/form-data; boundary=-----------------------******\r\n\r\n";
        }
        
        // The File is used only to derive the parent path. With folderUrl "/photos/new", the
        // parent is "/photos/new" and the uploaded name is ".dummy.txt".
        String filePath = folderUrl + "/" + dummyFileName;
        this.file = new File(filePath);
        this.fileName = dummyFileName;
        // The content is plain ASCII, so its byte count is 31, matching the bytes execute later
        // streams.
        this.fileSize = dummyContent.getBytes().length;
        // Sent as force_flag "true" in the form fields.
        this.forceFlag = true;
        setUpFormFields();
        canceled = false;
    }
    
    private void setUpFormFields(){
        String folder = "";

        try {
            // The canonical path resolves "." and ".." segments. If it throws, the raw parent path
            // is used instead.
            folder += file.getParentFile().getCanonicalPath();

        } catch (Exception e) {
            folder += file.getParent();
        }

        // The folder path is encoded before it goes into the url form field.
        String encodedFolderUrl = MediaUtils2.encodeUrlComponent(folder);

        formFields.put("enctype", "multipart/form-data");
        formFields.put("file", this.fileName);
        formFields.put("force_flag", String.valueOf(this.forceFlag));
        formFields.put("url", encodedFolderUrl);

        if (AppLogger.isLoggingBlocked()) {

            AppLogger.getInstance()
                    .log(Level.WARNING,
                            "Upload destination path Url: "
                                    + (TextUtils.isEmpty(encodedFolderUrl) ? "none"
                                            : encodedFolderUrl));
            
            AppLogger.getInstance()
            .log(Level.WARNING,
                    "Upload file name: " + (TextUtils.isEmpty(fileName) ? "none" : fileName));
        }
    }

    @Override
    public void execute() throws FileNotFoundException {
        // Builds a fresh stream on each call from the same content whose length was recorded in
        // fileSize.
        uploadStream(new ByteArrayInputStream(dummyContent.getBytes()));
    }

    @Override
    public int getPriority() {
        // Priority is 9 when the device is reachable over WAN or LAN, otherwise 3.
        if (isWanAccessible() || isLanAccessible()) {
            return 9;
        }
        return 3;
    }

}
