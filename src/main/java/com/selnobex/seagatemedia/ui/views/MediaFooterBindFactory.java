/*
 * Static binders that fill a footer row with the number of entries in a photo or video group that
 * are not yet shown. A holder whose view is not a MomentsFooterLayout is left unchanged.
 */
package com.selnobex.seagatemedia.ui.views;

import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;

public class MediaFooterBindFactory {

    public static void bindPhotoFooter(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        if (viewHolder.getHolderView() instanceof MomentsFooterLayout) {
            MomentsFooterLayout layout = (MomentsFooterLayout)viewHolder.getHolderView();

            ImageFile file = (ImageFile)fileEntry;

            // The entry becomes the layout's tag only when it is archived and not a letter group;
            // in other cases the tag keeps whatever an earlier bind set. For example, 30 items
            // with 12 shown gives a show-more count of 18.
            if (!file.isLetterGroup() && file.isArchived()) {
                layout.setTag(fileEntry);
            }
            layout.setShowMore(fileEntry.getItemCount() - fileEntry.getShownCount());
        }
    }

    public static void bindVideoFooter(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        if (viewHolder.getHolderView() instanceof MomentsFooterLayout) {
            MomentsFooterLayout layout = (MomentsFooterLayout)viewHolder.getHolderView();

            VideoItem file = (VideoItem)fileEntry;

            if (!file.isLetterGroup() && file.isArchived()) {
                layout.setTag(fileEntry);
            }
            layout.setShowMore(fileEntry.getItemCount() - fileEntry.getShownCount());
        }
    }
}
