/*
 * Static binders that fill a section-header row for different media lists, each ignoring holders
 * whose view is not a SectionHeaderLayout. The entry's flags pick one of three forms. A letter
 * form shows only the entry's letter. A titled form shows a title with the item count, plus an
 * action shown only when that count is positive. For photos and videos, a date form shows a
 * formatted date and an optional show-more action carrying the hidden-item count. The music and
 * video album binders always use the letter form.
 */
package com.selnobex.seagatemedia.ui.views;

import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.fastscroller.util.DateSectionProcessor;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.FolderEntry;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;

public class MediaHeaderBindFactory {

    /**
     * Letter grouping is checked before the section-header flag. A letter group with no letter
     * falls through to the section check, and an entry matching neither leaves the row as it was
     * last bound.
     */
    public static void bindDocHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        if (viewHolder.getHolderView() instanceof SectionHeaderLayout) {
            SectionHeaderLayout layout = (SectionHeaderLayout)viewHolder.getHolderView();

            if (fileEntry.isLetterGroup() && fileEntry.hasLetter()) {
                bindLetterHeader(adapter, fileEntry, viewHolder, index);
            } else if (fileEntry.isSectionHeader()){
                layout.setTag(fileEntry);
                // The title is the localized header string followed by the count in parentheses,
                // so a count of 7 yields "<title> (7)".
                String title = viewHolder.getHolderView().getContext().getString(fileEntry.getHeaderTitleRes()) + " (" + fileEntry.getItemCount() + ")";

                // GONE rather than INVISIBLE, so an empty section's action takes no space.
                layout.getHeaderAction().setVisibility(fileEntry.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                layout.getHeaderInfo().setText(title);
            }
        }
    }

    /**
     * Photos have no letter form. The section-header flag is tested before the date-group flag, so
     * an entry with both flags is shown as a titled section.
     */
    public static void bindPhotoHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        if (viewHolder.getHolderView() instanceof SectionHeaderLayout) {
            SectionHeaderLayout layout = (SectionHeaderLayout)viewHolder.getHolderView();

            if (fileEntry.isSectionHeader()){
                layout.setTag(fileEntry);
                String title = viewHolder.getHolderView().getContext().getString(fileEntry.getHeaderTitleRes()) + " (" + fileEntry.getItemCount() + ")";

                layout.getHeaderAction().setVisibility(fileEntry.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                layout.getHeaderInfo().setText(title);
            } else if (fileEntry.isDateGroup()) {
                String date = DateSectionProcessor.processFullDateFormat(fileEntry.getDateValue(), viewHolder.getHolderView().getContext());

                // Example: 40 items with 25 shown gives 15, which fills the show-more string
                // resource. When every item is shown, the action text is emptied and hidden so a
                // reused row does not keep an old count.
                if (fileEntry.getItemCount() > fileEntry.getShownCount()) {
                    int count = fileEntry.getItemCount() - fileEntry.getShownCount();
                    String action = viewHolder.getHolderView().getResources().getString(R.string.moments_section_header_action_show_more);
                    action = String.format(action, count);
                    layout.getHeaderAction().setText(action);
                    layout.getHeaderAction().setVisibility(View.VISIBLE);
                    // In this branch the tag goes on the action view, whereas the section branch
                    // tags the whole layout.
                    layout.getHeaderAction().setTag(fileEntry);
                } else {
                    layout.getHeaderAction().setText("");
                    layout.getHeaderAction().setVisibility(View.GONE);
                }

                // In both branches, the formatted date from DateSectionProcessor becomes the
                // header text.
                layout.getHeaderInfo().setText(date);
            }
        }
    }

    public static void bindSongHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        if (viewHolder.getHolderView() instanceof SectionHeaderLayout) {
            SectionHeaderLayout layout = (SectionHeaderLayout)viewHolder.getHolderView();
            // Every entry bound here must be an AudioFile; any other FileEntry subtype throws
            // ClassCastException before a flag is read.
            AudioFile audioFile = (AudioFile)fileEntry;

            if (audioFile.isLetterGroup() && audioFile.hasLetter()) {
                bindLetterHeader(adapter, fileEntry, viewHolder, index);
            } else if (audioFile.isSectionHeader()){
                layout.setTag(audioFile);
                String title = viewHolder.getHolderView().getContext().getString(audioFile.getHeaderTitleRes()) + " (" + audioFile.getItemCount() + ")";

                // The count is read through the FileEntry reference, which points to the same
                // object as audioFile.
                layout.getHeaderAction().setVisibility(fileEntry.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                layout.getHeaderInfo().setText(title);
            }
        }
    }

    public static void bindVideoHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        if (viewHolder.getHolderView() instanceof SectionHeaderLayout) {
            SectionHeaderLayout layout = (SectionHeaderLayout)viewHolder.getHolderView();
            // Uses the same letter and section forms as the song binder, plus the date form from
            // the photo binder; the entry must be a VideoItem.
            VideoItem videoItem = (VideoItem)fileEntry;

            if (videoItem.isLetterGroup() && videoItem.hasLetter()) {
                bindLetterHeader(adapter, fileEntry, viewHolder, index);
            } else if (videoItem.isSectionHeader()){
                layout.setTag(videoItem);
                String title = viewHolder.getHolderView().getContext().getString(videoItem.getHeaderTitleRes()) + " (" + videoItem.getItemCount() + ")";

                layout.getHeaderAction().setVisibility(fileEntry.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                layout.getHeaderInfo().setText(title);
            } else if (videoItem.isDateGroup()) {
                String date = DateSectionProcessor.processFullDateFormat(fileEntry.getDateValue(), viewHolder.getHolderView().getContext());

                // The comparison reads through the VideoItem reference and the subtraction through
                // the FileEntry one, which is the same object. For example, 10 items with 4 shown
                // displays 6.
                if (videoItem.getItemCount() > videoItem.getShownCount()) {
                    int count = fileEntry.getItemCount() - fileEntry.getShownCount();
                    String action = viewHolder.getHolderView().getResources().getString(R.string.moments_section_header_action_show_more);
                    action = String.format(action, count);
                    layout.getHeaderAction().setText(action);
                    layout.getHeaderAction().setVisibility(View.VISIBLE);
                    layout.getHeaderAction().setTag(videoItem);
                } else {
                    layout.getHeaderAction().setText("");
                    layout.getHeaderAction().setVisibility(View.GONE);
                }

                layout.getHeaderInfo().setText(date);
            }
        }
    }

    public static void bindDocAlbumHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        if (viewHolder.getHolderView() instanceof SectionHeaderLayout) {
            SectionHeaderLayout layout = (SectionHeaderLayout)viewHolder.getHolderView();
            // The entry must be a FolderEntry; otherwise this binds exactly like the document
            // binder.
            FolderEntry folder = (FolderEntry)fileEntry;

            if (folder.isLetterGroup() && folder.hasLetter()) {
                bindLetterHeader(adapter, fileEntry, viewHolder, index);
            } else if (folder.isSectionHeader()){
                layout.setTag(folder);
                String title = viewHolder.getHolderView().getContext().getString(folder.getHeaderTitleRes()) + " (" + folder.getItemCount() + ")";

                layout.getHeaderAction().setVisibility(fileEntry.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                layout.getHeaderInfo().setText(title);
            }
        }
    }

    /**
     * Has only the section form, so letter and date entries leave the row untouched.
     */
    public static void bindGenericHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        if (viewHolder.getHolderView() instanceof SectionHeaderLayout) {
            SectionHeaderLayout layout = (SectionHeaderLayout)viewHolder.getHolderView();

            if (fileEntry.isSectionHeader()){
                layout.setTag(fileEntry);
                String title = viewHolder.getHolderView().getContext().getString(fileEntry.getHeaderTitleRes()) + " (" + fileEntry.getItemCount() + ")";

                layout.getHeaderAction().setVisibility(fileEntry.getItemCount() > 0 ? View.VISIBLE : View.GONE);

                layout.getHeaderInfo().setText(title);
            }
        }
    }

    /**
     * No flag is checked, so any entry bound here, even a section header, shows only its letter
     * text.
     */
    public static void bindMusicAlbumHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        bindLetterHeader(adapter, fileEntry, viewHolder, index);
    }

    public static void bindMusicAlbumSongsHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        bindLetterHeader(adapter, fileEntry, viewHolder, index);
    }

    public static void bindMusicArtistHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        bindLetterHeader(adapter, fileEntry, viewHolder, index);
    }

    public static void bindMusicArtistSongHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        bindLetterHeader(adapter, fileEntry, viewHolder, index);
    }

    public static void bindGenreSongHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        bindLetterHeader(adapter, fileEntry, viewHolder, index);
    }

    public static void bindVideoAlbumsHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        bindLetterHeader(adapter, fileEntry, viewHolder, index);
    }

    /**
     * Only the header text is set. The action view and tag keep whatever an earlier bind gave
     * them, because rows can be reused across header kinds.
     */
    private static void bindLetterHeader(AbstractDataView.DataAdapter adapter, FileEntry fileEntry, GenericViewHolder viewHolder, int index) {
        if (viewHolder.getHolderView() instanceof SectionHeaderLayout) {
            SectionHeaderLayout layout = (SectionHeaderLayout)viewHolder.getHolderView();
            layout.getHeaderInfo().setText(fileEntry.getLetter());
        }
    }
}
