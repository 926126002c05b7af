package com.selnobex.seagatemedia.ui.actions;

import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for operations on the selected file entries.
 */
public abstract class FileOperation {
    /**
     * The selected items.
     */
    protected List<FileEntry> selectedItems;

    /**
     * The message bus.
     */
    protected EventDispatcher messageBus;

    /**
     * Instantiates a new file operation.
     */
    protected FileOperation() {
        // The list is created once and refilled in place by setItems. A reference taken to it sees
        // later selections.
        selectedItems = new ArrayList<FileEntry>();
        messageBus = ServiceLocator.get(EventDispatcher.class);
    }

    /**
     * Set one or more selected element(s)
     * 
     * @param itemsList
     *            the items to set
     */
    public void setItems(List<FileEntry> itemsList) {
        // Replaces the selection rather than appending to it. A null argument makes
        // ArrayList.addAll throw NullPointerException after the old items are already cleared.
        selectedItems.clear();
        selectedItems.addAll(itemsList);
    }

    /**
     * Starts the operation
     */
    public void execute() {
        // Subclasses may override this to check their inputs before calling perform.
        perform();
    }



    /**
     * Perform the actual action
     */
    protected abstract void perform();

    /**
     * Checks whether the operation runs in the background
     * 
     * @return true if the operation runs in the background, false otherwise.
     */
    public abstract boolean runsInBackground();

    /**
     * Checks whether the operation needs a destination beyond the selected
     * items
     * 
     * @return true, if successful
     */
    public boolean requiresDestination() {
        // False by default. Operations that need a target path, such as copy, override this.
        return false;
    }
}
