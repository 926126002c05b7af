package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;

import java.util.List;

/**
 * Posts a VIDEO album deletion to the deleteAlbum endpoint: the document-album request
 * ({@link DeleteDocAlbumRequest}) with the VIDEO type.
 */
@ApiEndpoint(path = "deleteAlbum")
public class DeleteVideoAlbumRequest extends DeleteDocAlbumRequest {

    public DeleteVideoAlbumRequest(int count, List<String> albumIds) {
        super(count, albumIds);
    }

    @Override
    protected String getAlbumType() {
        return "VIDEO";
    }
}
