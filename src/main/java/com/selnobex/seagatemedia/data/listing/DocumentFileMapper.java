/*
 * Turns server file records into CloudDocument list entries for the document section and picks the
 * request type that loads each page. The constructor seeds the shared ItemListPresenter with an
 * ascending alphabetical DOC query and turns sections on. loadPage chooses the request from the
 * firmware generation and the filter, and convert maps each returned ServerFile. setSectionHeader
 * is then called with the previous converted entry to mark where a new alphabetical section
 * begins.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.DocRequest;
import com.selnobex.seagatemedia.data.request2.ListRequest;
import com.selnobex.seagatemedia.data.request2.SearchRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class DocumentFileMapper extends BaseConverter<CloudDocument, ServerFile, ItemListPresenter> {
    public DocumentFileMapper(ItemListPresenter listPresenter) {
        super(listPresenter);
        MediaKey mediaKey = new MediaKey(ContentSection.DOC, null, null, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(mediaKey, sortSpec));
        getHost().enableSections();
    }

    @Override
    public ApiRequest loadPage(LoadParams request, int increment, int step) {
        // Firmware at or above the second generation always gets DocRequest, even when a title
        // filter is set. Only older firmware looks at the filter, using SearchRequest when a title
        // is present and ListRequest otherwise.
        if (FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_SECOND_GENERATION_FW, NasFirmware.CIRRUS_SECOND_GENERATION_FW)) {
            return new DocRequest(request, increment, step);
        } else if (request.getFilter().title != null){
            return new SearchRequest(request, increment, step);
        } else {
            return new ListRequest(request, increment, step);
        }
    }

    @Override
    public CloudDocument convert(ServerFile serverFile) {

        CloudProvider cloudProvider = CloudProvider.NONE;
        // Google Drive is checked after Dropbox, so a file whose Dropbox and Google Drive sync
        // values are both 1 or 3 ends up as GOOGLE_DRIVE. Any other values leave NONE.
        if (serverFile.getDropboxSync() == 3 || serverFile.getDropboxSync() == 1)
            cloudProvider = CloudProvider.DROPBOX;
        if (serverFile.getGoogleDriveSync() == 3 || serverFile.getGoogleDriveSync() == 1)
            cloudProvider = CloudProvider.GOOGLE_DRIVE;

        // Format comes from the first source that yields something: the extension field with every
        // dot removed and lowercased (".PDF" becomes "pdf"), else the extension MediaUtils2 finds
        // in the name, else the one in the URL. If all three give null, format stays null.
        String format = null;
        if (serverFile.getExtension() != null)
            format = serverFile.getExtension().replace(".", "").toLowerCase();
        else {
            String fileName = MediaUtils2.getFileExtension(serverFile.getName());
            if (fileName != null)
                format = fileName.toLowerCase();
            else {
                String urlPath = MediaUtils2.getFileExtension(serverFile.getUrl());
                if (urlPath != null)
                    format = urlPath.toLowerCase();
            }
        }

        String name = !TextUtils.isEmpty(serverFile.getName()) ?
                serverFile.getName() :
                "#Unknown";

        // The raw URL is kept as the entry's path and is also prefixed with getBaseUrl() to form
        // the full address.
        return new CloudDocument(serverFile.getUrl(), getBaseUrl() + serverFile.getUrl(), cloudProvider, name, serverFile.getSize(), format, serverFile.getCreationTime());
    }

    @Override
    public void setSectionHeader(CloudDocument current, CloudDocument last) {
        if (getHost().isSectioned()) {
            // Expects a non-empty share link, because charAt(0) throws on an empty string. A link
            // starting with "b" gives the header "B", and one starting with "3" gives "#".
            Character firstChar = current.getShareLink().toUpperCase().charAt(0);
            // The previous entry's first character, or null for the first entry, is compared by
            // kind with the current one. The result decides whether this entry continues the
            // previous section.
            boolean sameHeader = MediaUtils2.isSameCharacterKind(last != null ? Character.valueOf(last.getShareLink().toUpperCase().charAt(0)) : null, firstChar);
            String header = Character.isLetter(firstChar) ? firstChar.toString().toUpperCase() : "#";

            current.setSameSection(sameHeader);
            current.setSectionTitle(header);
        }
    }
}
