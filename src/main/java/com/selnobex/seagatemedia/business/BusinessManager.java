/*
 * Creates and owns the business-layer controllers as public fields, handing each one this manager
 * so they can reach one another through it. The constructor fixes the build order, registers some
 * objects in ServiceLocator for lookup by type, and gives both connection state machines one
 * shared Handler. Strings and resources are served from the context returned by getContext().
 */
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
	public NetworkMonitor networkMonitor;

	public ScanServiceConnector scanServiceConnector;

	public final NotificationCenter notificationCenter;

	public final BusinessLogicMisc businessLogicMisc;

	public WifiNetworkController wifiNetworkController;

	public TransferManager transferManager;

	public final ActionExecutor actionExecutor;

	public SourceHelper sourceHelper;

	public BusinessServices businessServices;

	public ConnectionStateMachine connectionStateMachine;

	public ConnectivityStateMachine connectivityStateMachine;

	public ListController listController;

	public final CloudSyncPresenter cloudSyncPresenter;

	public UiStateController uiStateController;

	public AppState appState;

	public NetworkStateManager networkStateManager;

	public NasCredentialManager nasCredentialManager;

	public WanSessionManager wanSessionManager;

	public TaskScheduler taskScheduler;

	public TaskScheduler getTaskScheduler() {
		return taskScheduler;
	}

	public void setTaskScheduler(TaskScheduler value) {
		taskScheduler = value;
	}

	/**
	 * Notifies connectionStateMachine first, then connectivityStateMachine.
	 */
	public void stopControllers() {
		connectionStateMachine.notifyHost();
		connectivityStateMachine.notifyHost();
	}

	public BusinessManager(Context context) {
		super(context);
		// new Handler() binds to the calling thread's Looper, so the constructor must run on a
		// thread that has one; both state machines share this Handler.
		Handler handler = new Handler();
		// These two are registered in the ServiceLocator before any controller is constructed.
		// appState and networkStateManager are also built before any controller receives this.
		nasCredentialManager = new NasCredentialManager();
		ServiceLocator.register(NasCredentialManager.class, nasCredentialManager);
		wanSessionManager = new WanSessionManager();
		ServiceLocator.register(WanSessionManager.class, wanSessionManager);
		appState = new AppState();
		networkStateManager = new NetworkStateManager();
		// Registered under LoadingHandler, so ServiceLocator lookups for that type return this
		// controller.
		uiStateController = new UiStateController<>(this);
		ServiceLocator.register(LoadingHandler.class, uiStateController);
		// Each controller from here on receives this while later fields are still null, so a
		// constructor that reads sibling fields sees only those assigned above it.
		businessServices = new BusinessServices(this);
		networkMonitor = new NetworkMonitor(this);
		scanServiceConnector = new ScanServiceConnector(this);
		wifiNetworkController = new WifiNetworkController(this);
		sourceHelper = new SourceHelper(this);
		transferManager = new TransferManager(this);
		businessLogicMisc = new BusinessLogicMisc(this);
		notificationCenter = new NotificationCenter(this);
		actionExecutor = new ActionExecutor(this);
		cloudSyncPresenter = new CloudSyncPresenter(this);
		// listController is a NetworkSwitchHandler, registered under ListController before either
		// state machine exists.
		listController = new NetworkSwitchHandler(this);
		ServiceLocator.register(ListController.class, listController);
		// The state machines are built last, so every other field is already assigned when they
		// receive this; connectivityStateMachine is created before connectionStateMachine.
		connectivityStateMachine = new ConnectivityStateMachine(handler, this);
		connectionStateMachine = new ConnectionStateMachine(handler, this);
	}

	/** The source helper, which keeps the pending connection to a drive. */
	public SourceHelper getConnectionManager() {
		return sourceHelper;
	}

	@Override
	public String getString(int strId) {
		// Overrides StateContext by reading from the context returned by getContext(), as
		// getResources does below.
		return getContext().getString(strId);
	}

	@Override
	public Resources getResources() {
		return getContext().getResources();
	}
}
