package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.businesscommon.transfer.OperationType;
import com.selnobex.seagatemedia.businesscommon.transfer.TransferCommand;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.adapters.ItemListAdapter;
import com.selnobex.seagatemedia.ui.views.TaskItem;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.TransferType;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Fragment containing task operations.
 */
public class TasksFragment extends BaseFragment implements TaskItem.ItemActionListener {

    /**
     * Adapter for operation items.
     */
    private TasksAdapter adapter;

    /**
     * List view that holds holds operation items. Uses {@link
     * TasksFragment#adapter}
     */
    private ListView operationsList;

    /**
     * List of tasks.
     */
    private List<TaskHolder> displayableItems = new ArrayList<>();

    /**
     * Type of tasks shown by this fragment.
     */
    private TransferType fragmentType;

    /**
     * Last list view data.
     */
    @RuntimeMarker
    private Parcelable listViewData;

    /**
     * This must be set before item data arrives, because displayChangeListener calls it without a
     * null check.
     */
    private ListChangeListener listChangeListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tasks_fragment, container, false);
    }

    /**
     * The list state is kept in a field rather than in outState. It survives rotation only because
     * the instance is retained.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save last state of list view
        listViewData = operationsList.onSaveInstanceState();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Retaining the instance keeps displayableItems and listViewData across configuration
        // changes.
        setRetainInstance(true);
        // init layout
        operationsList = (ListView) getView().findViewById(R.id.operationsList);
        // init data.
        adapter = new TasksAdapter(displayableItems);
        operationsList.setAdapter(adapter);
        if (listViewData != null) {
            // if we have last state of list. Restore it.
            operationsList.onRestoreInstanceState(listViewData);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets type for this fragment.
     *
     * @param fragmentType type of tasks.
     */
    public void setFragmentType(TransferType fragmentType) {
        this.fragmentType = fragmentType;
    }

    /**
     * @return if fragment has anything to display.
     */
    public boolean hasDisplayableItems() {
        return displayableItems != null && displayableItems.size() > 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // make request to load displayable items.
        if (fragmentType != null) {
            // Items kept from a retained instance are redrawn at once while fresh data is
            // requested.
            if (hasDisplayableItems() && adapter != null) {
                AppLogger.getInstance().log(Level.WARNING, "orientation change");
                setMenuVisibility(true);
                adapter.notifyDataSetChanged();
            }

            // The receiver must map this ordinal back through TransferType.values().
            Bundle params = new Bundle();
            // set fragment type as parameter.
            params.putInt("taskFragmentType", fragmentType.ordinal());
            // send for event dispatch.
            dispatchUiEvent(BusEvents.UiEvent.UI_TASK_FRAGMENT_DATA_NEEDED, params);
        }
    }

    /**
     * Adapter used to display operation items.
     * <p>
     * Adapter on first created wraps ArrayList with operation items.
     */
    private class TasksAdapter extends ItemListAdapter<TaskHolder> {

        /**
         * @see ItemListAdapter#ItemListAdapter(List).
         */
        public TasksAdapter(List<TaskHolder> sourceArray) {
            super(sourceArray);
        }

        /**
         * Recycling assumes the root of task_item is a TaskItem. Any other convertView type would
         * fail the cast.
         */
        @Override
        public View createViewFromResource(int position, View convertView, ViewGroup parent) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            TaskItem item;
            if (convertView != null) {
                item = (TaskItem) convertView;
            } else {
                // With a null parent, the layout params on the root of task_item are not applied.
                item = (TaskItem) li.inflate(R.layout.task_item, null);
            }

            item.setValue(this.getItem(position));
            // The listener is set again on recycled views so each row reports to this fragment.
            item.setListener(TasksFragment.this);
            return item;
        }
    }

    @Override
    protected void onTemplateChanged(Bundle params) {
        super.onTemplateChanged(params);
        // Both keys are required. An update carrying only one of them is ignored.
        if (params.containsKey(getString(R.string.param_template_loaded_task_items))
                && params.containsKey(getString(R.string.param_current_tasks_type))) {
            int itemsType = params.getInt(getString(R.string.param_current_tasks_type));
            // Several task fragments receive the same update. Only the one whose type ordinal
            // matches takes the items.
            if (TransferType.values()[itemsType] != fragmentType) {
                // if items are for different view mode return.
                return;
            }

            // The list is cleared before the payload is checked. A null payload leaves it empty,
            // and the listener is not notified.
            displayableItems.clear();
            // if we have items.
            DocumentLists loaded =
                    (DocumentLists) params.getSerializable(
                            getString(R.string.param_template_loaded_task_items));
            if (loaded != null && loaded.getItems() != null) {
                displayableItems.addAll(loaded.getItems());
                // The listener is told about emptiness only when a payload arrived, even if that
                // payload holds zero items.
                displayChangeListener();
            }

            // trigger update of view with new data.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActionClicked(TaskHolder task, TaskItem.ActionButton actionButton) {
        switch (actionButton) {
            case PAUSE:
                sendEvent(task, OperationType.PAUSE);
                break;
            case RESUME:
                sendEvent(task, OperationType.RESUME);
                break;
            // STOP is sent as a CANCEL operation.
            case STOP:
                sendEvent(task, OperationType.CANCEL);
                break;
            default:
                break;
        }
    }

    /**
     * Created event to be sent and sends to dispatcher.
     *
     * @param taskHolder operation on which event is sent.
     * @param operation  which operation.
     */
    private void sendEvent(TaskHolder taskHolder, OperationType operation) {
        Bundle params = new Bundle();
        TransferCommand command = new TransferCommand(TransferCommand.CommandKind.CMD);

        command.setTaskHolder(taskHolder);
        command.setCommand(operation);

        // The command is stored under the string form of its kind, so the receiver must look it up
        // with the same key.
        params.putSerializable(command.getKind().toString(), command);
        EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
        // event id is derived from the operation id
        dispatcher.dispatchWithData(taskHolder.getOperationId() + 93, params);
    }

    public void setListChangeListener(ListChangeListener listChangeListener) {
        this.listChangeListener = listChangeListener;
    }

    public interface ListChangeListener {
        void onListChangeListener(boolean isEmpty, TransferType transferType);
    }

    /**
     * This reports whether this fragment's list is empty, tagged with its own type.
     */
    private void displayChangeListener() {
        if (displayableItems.size() > 0) {
            listChangeListener.onListChangeListener(false, fragmentType);
        } else {
            listChangeListener.onListChangeListener(true, fragmentType);
        }
    }
}
