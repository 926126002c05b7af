package com.selnobex.seagatemedia.business;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.selnobex.seagatemedia.business.listing.ListController;
import com.selnobex.seagatemedia.business.listing.StateContext;
import com.selnobex.seagatemedia.business.connectivity.ConnectionStateMachine;
import com.selnobex.seagatemedia.business.connectivity.NetworkSwitchHandler;
import com.selnobex.seagatemedia.business.connectivity.TaskScheduler;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityStateMachine;
import com.selnobex.seagatemedia.business.state.LoadingHandler;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class BusinessManager extends StateContext {
	public NetworkMonitor scanController;

	public ScanServiceConnector syncController;

	public final NotificationCenter fileController;

	public final BusinessLogicMisc itemController;

	public WifiNetworkController libraryController;

	public TransferManager statusController;

	public final ActionExecutor actionExecutor;

	public SourceHelper actionController;

	public BusinessServices gestureController;

	public ConnectionStateMachine transferController;

	public ConnectivityStateMachine playbackController;

	public ListController progressHandler;

	public final CloudSyncPresenter selectionController;

	public UiStateController playlistController;

	public AppState mediaState;

	public NetworkStateManager mediaHolder;

	public NasCredentialManager reservedState;

	public WanSessionManager reservedHolder;

	public TaskScheduler activeDialog;

	public TaskScheduler getActiveDialog() {
		return activeDialog;
	}

	public void setActiveDialog(TaskScheduler value) {
		activeDialog = value;
	}

	/**
	 * Notifies transferController first, then playbackController.
	 */
	public void stopControllers() {
		transferController.notifyHost();
		playbackController.notifyHost();
	}

	/**
	 * Handler() binds to the calling thread's Looper, so this constructor must run on a thread
	 * that has one. Both state machines share that handler.
	 */
	public BusinessManager(Context context) {
		super(context);
		Handler handler = new Handler();
		// These two are registered in the ServiceLocator before any controller is constructed.
		// mediaState and mediaHolder are also built before any controller receives this.
		reservedState = new NasCredentialManager();
		ServiceLocator.register(NasCredentialManager.class, reservedState);
		reservedHolder = new WanSessionManager();
		ServiceLocator.register(WanSessionManager.class, reservedHolder);
		mediaState = new AppState();
		mediaHolder = new NetworkStateManager();
		// Each controller receives this while construction is still under way. Fields assigned
		// further down, such as the two state machines, are still null at that point.
		playlistController = new UiStateController<>(this);
		ServiceLocator.register(LoadingHandler.class, playlistController);
		gestureController = new BusinessServices(this);
		scanController = new NetworkMonitor(this);
		syncController = new ScanServiceConnector(this);
		libraryController = new WifiNetworkController(this);
		actionController = new SourceHelper(this);
		statusController = new TransferManager(this);
		itemController = new BusinessLogicMisc(this);
		fileController = new NotificationCenter(this);
		actionExecutor = new ActionExecutor(this);
		selectionController = new CloudSyncPresenter(this);
		progressHandler = new NetworkSwitchHandler(this);
		// Registered under ListController.class, not under NetworkSwitchHandler.class.
		ServiceLocator.register(ListController.class, progressHandler);
		playbackController = new ConnectivityStateMachine(handler, this);
		transferController = new ConnectionStateMachine(handler, this);
	}

	/** The source helper, which keeps the pending connection to a drive. */
	public SourceHelper getConnectionManager() {
		return actionController;
	}

	@Override
	public String getString2(int strId) {
		return getContext().getString(strId);
	}

	@Override
	public Resources getResources2() {
		return getContext().getResources();
	}
}
