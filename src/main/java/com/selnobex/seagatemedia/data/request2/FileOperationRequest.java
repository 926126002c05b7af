package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;

import java.util.List;

/**
 * Moves files and folders on the NAS: the copy request ({@link FileOperationRequest2}) with the MOVE
 * operation.
 */
@ApiEndpoint(path = "fileOperation")
public class FileOperationRequest extends FileOperationRequest2 {

    public FileOperationRequest(int count,
            String destinationUrl, boolean forceOverwrite, List<String> files, List<String> folders) {
        super(count, destinationUrl, forceOverwrite, files, folders);
        // The move's answer is read as an OptIdResponse (FileOperation), which carries the same optID.
        mResponse = new com.selnobex.seagatemedia.data.response.OptIdResponse();
    }

    @Override
    protected String getOperation() {
        return "MOVE";
    }
}
