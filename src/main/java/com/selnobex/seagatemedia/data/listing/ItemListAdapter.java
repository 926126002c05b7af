/*
 * Sets up a text search inside one content section, pages its results through
 * AdvancedSearchRequest and hands each returned item to an ItemMapper for conversion. The
 * constructor stores the search arguments on the presenter and switches it to search mode without
 * sorting. It then builds a query limited to that section, whose text and search type come from
 * the arguments and the section. loadPage later reads those stored arguments back.
 */
package com.selnobex.seagatemedia.data.listing;

import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.AdvancedSearchRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.MediaTypeResolver;

public class ItemListAdapter extends BaseConverter {
    public ItemListAdapter(ItemListPresenter listPresenter, ContentSection contentSection, ContentArguments.StringArgument contentArguments) {
        super(listPresenter);
        ((ItemListPresenter) getHost()).setArguments(contentArguments);
        ((ItemListPresenter) getHost()).setSearchMode(true);
        ((ItemListPresenter) getHost()).setSortable(false);
        MediaKey mediaKey = new MediaKey(contentSection, null, null, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        LoadParams request = new LoadParams(mediaKey, sortSpec);
        request.setEverywhere(false);
        // Null arguments give an empty search text rather than null.
        request.setText(contentArguments != null ? contentArguments.getStringArgument() : "");
        request.setSearchType(MediaTypeResolver.toMetaType(contentSection));

        // The jump target of 5 is set only for arguments that are not a show-all search; null
        // arguments leave it unset.
        if (contentArguments != null && !contentArguments.isShowAllSearch()) {
            ((ItemListPresenter) getHost()).setJumpTarget(5);
        }

        ((ItemListPresenter) getHost()).setRequest(request);
    }

    @Override
    public ApiRequest loadPage(LoadParams request, int increment, int step) {
        // Reads back the arguments stored by the constructor. The show-all flag is false when they
        // are null or not a StringArgument, because instanceof fails in both cases.
        ContentArguments arguments = ((ItemListPresenter) getHost()).getArguments();
        return new AdvancedSearchRequest(request, increment, step,
                arguments instanceof ContentArguments.StringArgument && ((ContentArguments.StringArgument) arguments).isShowAllSearch());
    }

    @Override
    public FileEntry convertGeneric(ServerItem item) {
        // Conversion is delegated to a fresh ItemMapper built on its own presenter with null
        // arguments, so that constructor's setup never touches this adapter's presenter.
        ItemMapper itemMapper = new ItemMapper(new ItemListPresenter(), null);
        return itemMapper.convertGeneric(item);
    }
}
