package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.Document2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.ThumbnailResources;

/**
 * Selectable genre item layout component which holds the layout used to
 * display a genre.
 */
public class MusicGenreItemLayout extends RelativeLayout implements Selectable {

    private TextView albumSongs;

    private ImageView checkMark;

    private TextView genreName;

    private ImageView thumbnail;

    public MusicGenreItemLayout(Context context) {
        super(context);
    }

    public MusicGenreItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicGenreItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fields stay null in the layout editor, so setValue must not run in edit mode.
        if (!isInEditMode()) {
            checkMark = (ImageView) findViewById(R.id.checkmark);
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            genreName = (TextView) findViewById(R.id.genreName);
            albumSongs = (TextView) findViewById(R.id.albumSongs);
        }
    }

    /**
     * Sets the audio genre item layout values.
     * 
     * @param genreItem genre item to set.
     * @param displayType display type
     */
    public void setValue(Document2 genreItem, ViewMode displayType) {
        // The check mark is restored from the item on every bind, so a recycled row drops any
        // stale selection.
        checkMark.setVisibility(genreItem.isChecked() ? View.VISIBLE : View.INVISIBLE);
        genreName.setText(genreItem.getName());
        // The two ids are compared below. A different id goes through the image cache; an equal id
        // is set directly.
        int iResId = ThumbnailResources.getGenreIcon(genreItem.getName(), displayType);
        int defaultIcon = ThumbnailResources.getDefaultGenreIcon(displayType);
        // The case of thumbnailUrl is not empty. Should show network thumbnail.
        if (!TextUtils.isEmpty(genreItem.getThumbnailUrl())) {
            ServiceLocator.get(ConnectorImageCache.class).loadImage(
                    genreItem.getThumbnailUrl(), thumbnail, defaultIcon, true, true, true);
        } else {
            // The case of thumbnailUrl is empty and iResId is not default icon
            if (iResId != defaultIcon) {

                ServiceLocator.get(ConnectorImageCache.class).loadImage(
                        iResId, thumbnail, defaultIcon, true, true, true);

            } else {
                // The case of thumbnailUrl is empty and iResId is default icon
                thumbnail.setImageResource(iResId);
            }

        }

        // The singular string is used only for a count of exactly 1. For example, 3 albums and 1
        // song give "3 " + albums and "1 " + song, joined with ", ".
        String albumCount = genreItem.getAlbumCount()
                + " "
                + (genreItem.getAlbumCount() != 1 ? getResources().getString(R.string.albums)
                        : getResources().getString(R.string.album));
        String songCount = genreItem.getSongCount()
                + " "
                + (genreItem.getSongCount() != 1 ? getResources().getString(R.string.songs)
                        : getResources().getString(R.string.song));
        String albumSong = albumCount + ", " + songCount;
        albumSongs.setText(albumSong);
    }

    @Override
    public void selectItem() {
        // when click the item, the check mark displays
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

}
