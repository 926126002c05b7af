/*
 * Binds one folder entry to a list or grid cell and keeps its sync overlay current. Child views
 * are looked up once after inflation, and setValue then fills the name, item count and category
 * icon. The branch it takes depends on whether the inflated layout has an itemsCount view. While
 * attached, the view's Handler is registered with the EventDispatcher under code 95, and each such
 * message re-runs updateView against the entry stored by the last setValue call. For that reason
 * setValue must run before any code 95 message is handled.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.FolderEntry;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.ThumbnailResources;

public class DocumentAlbumItemLayout extends RelativeLayout implements Handler.Callback,
        Selectable {

    private ImageView checkMark;

    private ImageView thumbnail;

    private TextView itemName;
    private TextView itemsCount;

    private View dropboxCurtain;

    private ActionOverlay actionOverlay;

    private FolderEntry mDocumentItem;

    private Handler uiHandler;

    public DocumentAlbumItemLayout(Context context) {
        super(context);
        // Handler(Callback) binds to the constructing thread's Looper and sends each message to
        // handleMessage below.
        uiHandler = new Handler(this);
    }

    public DocumentAlbumItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiHandler = new Handler(this);
    }

    public DocumentAlbumItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        uiHandler = new Handler(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the lookups are skipped, so every view field stays null
        // there.
        if (!isInEditMode()) {
            // Initialize UI controls
            checkMark = (ImageView) findViewById(R.id.checkmark);
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            itemName = (TextView) findViewById(R.id.itemName);
            itemsCount = (TextView)findViewById(R.id.itemsCount);
            dropboxCurtain = findViewById(R.id.dropboxCurtain);
            actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
            // The overlay is handed the curtain view so it can drive that view itself.
            actionOverlay.setActionCurtain(dropboxCurtain);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final EventDispatcher events = ServiceLocator.get(EventDispatcher.class);
        // Registers under the same code 95 that handleMessage switches on. This must be paired
        // with the unregister in onDetachedFromWindow so the dispatcher stops reaching a detached
        // view.
        events.register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final EventDispatcher events = ServiceLocator.get(EventDispatcher.class);
        events.unregister(95, uiHandler);
    }

    public void setValue(FolderEntry documentItem, FolderEntry previous) {
        mDocumentItem = documentItem;
        // INVISIBLE rather than GONE keeps the checkmark's space, so the row does not shift when
        // the checked state changes.
        checkMark.setVisibility(mDocumentItem.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // A non-null itemsCount marks the list variant (LIST icon, count in its own view). A null
        // one marks the grid variant, where any count is folded into the name text.
        if(itemsCount != null) {
            itemsCount.setText(documentItem.getItemCount() + " " + getResources().getString(R.string.items_text));
            itemName.setText(documentItem.getDisplayName());
            // The bitmap is cleared so only the category icon set as background shows.
            thumbnail.setImageBitmap(null);
            thumbnail.setBackgroundResource(ThumbnailResources.getCategoryIcon(ViewMode.LIST, ContentListType.DOCUMENTS_ALL));
        } else {
            // A non-empty name containing a dot is shown through MediaUtils2.removeFileExtension,
            // with no count appended.
            if(!TextUtils.isEmpty(documentItem.getDisplayName()) && documentItem.getDisplayName().contains(".")) {
                itemName.setText((MediaUtils2.removeFileExtension(documentItem.getDisplayName(), true)));
            } else {
                // Otherwise the name falls back to "#Unknown", a non-empty extra replaces it, and
                // the count is appended. For example, name "Docs", empty extra and 3 items give
                // "Docs (3 " plus items_text plus ")".
                String  workItem = !TextUtils.isEmpty(documentItem.getDisplayName())?
                        documentItem.getDisplayName() : "#Unknown";
                workItem = TextUtils.isEmpty(documentItem.getExtra())?
                        workItem : documentItem.getExtra();
                workItem = workItem + " (" + documentItem.getItemCount() + " "
                        + getResources().getString(R.string.items_text) + ")";
                itemName.setText(workItem);
            }
            thumbnail.setImageBitmap(null);
            thumbnail.setBackgroundResource(ThumbnailResources.getCategoryIcon(ViewMode.GRID, ContentListType.DOCUMENTS_ALL));
        }

        updateView();
    }

    @Override
    public void selectItem() {
        // Toggles only the checkmark's visibility; the entry's checked flag is not changed here.
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    private void updateView() {
        // With no task holder the overlay is cleared and hidden. With one, the overlay gets the
        // holder, but its visibility is not set in this method.
        if (mDocumentItem.getTaskHolder() == null ) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(View.GONE);
        } else {
            actionOverlay.setValue(mDocumentItem.getTaskHolder());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 95:
            updateView();
            break;
        default:
            break;
        }
        // Returning false means Handler also runs its own handleMessage after this callback.
        return false;
    }
}
