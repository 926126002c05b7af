package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.businesscommon.UploadController;
import com.selnobex.seagatemedia.data.response.FileExistenceResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Runs before an upload: asks the drive (HEAD) whether the upload's target file is there already
 * and hands the answer to the listeners, which upload or skip.
 */
public class Runner {

    /** The upload that waits for the answer. */
    public interface UploadListener {

        void onResponse(BaseResponse response) throws Exception;

        boolean useSecureConnection();

        boolean usePortFromUrl();
    }

    private final UploadController upload;
    private final List<UploadListener> listeners = new ArrayList<>();

    public Runner(UploadController upload) {
        this.upload = upload;
    }

    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    @SneakyThrows
    public void execute() {
        FileExistenceResponse response = new FileExistenceResponse();
        try {
            StringBuilder url = new StringBuilder(
                    ServiceLocator.get(BusinessManager.class).sourceHelper.getBaseUrl());
            for (String name : upload.holder.getUploadPath().split("/")) {
                if (!name.isEmpty()) {
                    url.append('/').append(URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
                }
            }
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                NasCredentialManager.configureClient(client);
                HttpResponse reply = client.execute(new HttpHead(url.toString()));
                List<Header> headers = new ArrayList<>(Arrays.asList(reply.getAllHeaders()));
                headers.add(new BasicHeader("Response-Code", String.valueOf(reply.getStatusLine().getStatusCode())));
                response.checkExists(headers.toArray(new Header[0]), upload);
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            response.setErrorException(e);
        }
        for (UploadListener listener : listeners) {
            try {
                listener.onResponse(response);
            } catch (Exception e) {
                response.setErrorException(e);
                throw e;
            }
        }
    }
}
