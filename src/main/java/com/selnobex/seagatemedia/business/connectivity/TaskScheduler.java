/*
 * Runs the startup tasks for the active device and checks whether its server can be reached. The
 * constructor fills three static lists: main, additional and info tasks. All main tasks start
 * together, and each completion re-executes any unfinished, idle main task until every one reports
 * completed. Then the finish listener fires and the additional tasks start. After that, completed
 * tasks that have a timeout are re-posted on the main-thread handler, giving periodic runs that
 * can be paused, resumed or cancelled. Static helpers probe UPnP hosts directly, or send an async
 * status request for Tappin and Cumulus devices, and report to the caller's callback and the list
 * controller.
 */
package com.selnobex.seagatemedia.business.connectivity;

import android.os.Handler;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.PingManager;
import com.selnobex.seagatemedia.business.startup.tasks.ApTransitionTask;
import com.selnobex.seagatemedia.business.startup.tasks.BatteryStatsTask;
import com.selnobex.seagatemedia.business.startup.tasks.CastIpTask;
import com.selnobex.seagatemedia.business.startup.tasks.CloudLinkTask;
import com.selnobex.seagatemedia.business.startup.tasks.ConnectionStateTask;
import com.selnobex.seagatemedia.business.startup.tasks.DatabaseInfoTask;
import com.selnobex.seagatemedia.business.startup.tasks.DeviceInfoTask;
import com.selnobex.seagatemedia.business.startup.tasks.SettingsTask2;
import com.selnobex.seagatemedia.business.startup.tasks.FirmwareCheckTask;
import com.selnobex.seagatemedia.business.startup.tasks.FirmwareVersionTask;
import com.selnobex.seagatemedia.business.startup.tasks.MediaListTask;
import com.selnobex.seagatemedia.business.startup.tasks.OperationListTask;
import com.selnobex.seagatemedia.business.startup.tasks.PollingTask;
import com.selnobex.seagatemedia.business.startup.tasks.RegisterClientTask;
import com.selnobex.seagatemedia.business.startup.tasks.ScannerStatusTask;
import com.selnobex.seagatemedia.business.startup.tasks.ServerConfigTask;
import com.selnobex.seagatemedia.business.startup.tasks.ServerFileListTask;
import com.selnobex.seagatemedia.business.startup.tasks.ServerStatusTask;
import com.selnobex.seagatemedia.business.startup.tasks.ServiceStateTask;
import com.selnobex.seagatemedia.business.startup.tasks.SettingsTask;
import com.selnobex.seagatemedia.business.startup.tasks.StartupTask;
import com.selnobex.seagatemedia.business.startup.tasks.StorageInfoTask;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request.impl.HostStatusRequest;
import com.selnobex.seagatemedia.data.request.impl.TappinStatusRequest;
import com.selnobex.seagatemedia.data.stream.StreamProxy;
import com.selnobex.seagatemedia.data.task.ResponseListener;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.jni.ResponsibleRoofThread;
import com.selnobex.seagatemedia.network.jni.WanJniDiscovery;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.TappinDevice;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Only the handler, the BusinessManager and the finish listener belong to an instance; the task
 * lists and the periodic map are static, so they are shared by every scheduler.
 */
public class TaskScheduler
{
    /**
     * The one status request in flight for remote checks; startDiscovery replaces it and
     * stopDiscovery clears it, both under the class lock.
     */
    private static ApiRequest discoveryTask;

    // Set when the running status request is stopped, so late responses are ignored
    private static boolean cancelled;

    /**
     * Tasks placed on the periodic schedule, each mapped to the Runnable last posted for it so
     * that pausePeriodicCalls can remove exactly that callback; access is guarded by locking the
     * map itself.
     */
    private static final HashMap<StartupTask, Runnable> periodicTasks = new HashMap<StartupTask, Runnable>();

    /**
     * Startup tasks that must all report completed before the finish listener fires; the list is
     * emptied once they have, which switches MainTaskCallback into periodic mode.
     */
    private static final List<StartupTask> mainTasks = new Vector<StartupTask>();

    /**
     * Started only after every main task completes, and then only the tasks whose isRequired
     * returns true.
     */
    private static List<StartupTask> additionalTasks = new Vector<StartupTask>();

    /**
     * Tasks whose joint completion triggers onInfoReady; the list is cleared after that happens.
     */
    private static List<StartupTask> infoTasks = new Vector<StartupTask>();

    /**
     * Bound to the context's main looper, so periodic re-executions are posted to the UI thread.
     */
    private Handler mainHandler;

    private BusinessManager application;

    private FinishListener finishListener;

    /**
     * Creates fresh task instances and records through setDependencies which tasks each one
     * depends on. It then refills the static lists, so constructing a second scheduler discards
     * the tasks of any earlier one.
     */
    public TaskScheduler( final BusinessManager application )
    {
        this.application = application;

        mainHandler = new Handler( application.getContext().getMainLooper() );

        FirmwareCheckTask firmwareCheckTask = new FirmwareCheckTask( application );
        OperationListTask opListTask = new OperationListTask( application );
        ApTransitionTask apTransitionTask = new ApTransitionTask( application );
        ServerFileListTask serverFileListTask = new ServerFileListTask( application );
        SettingsTask2 settingsTask = new SettingsTask2( application );
        DeviceInfoTask deviceInfoTask = new DeviceInfoTask( application );
        ConnectionStateTask connectionStateTask = new ConnectionStateTask( application );
        SettingsTask storageInfoTasks = new SettingsTask( application );
        FirmwareVersionTask firmwareVersionTask = new FirmwareVersionTask( application );
        ServerStatusTask serverStatusTask = new ServerStatusTask( application );

        // The operation list depends on the firmware check, and the next four tasks depend on
        // both, so these two tasks form the base of the main chain.
        opListTask.setDependencies( new Vector<StartupTask>( Arrays.asList( firmwareCheckTask ) ) );
        apTransitionTask.setDependencies( new Vector<StartupTask>( Arrays.asList( firmwareCheckTask, opListTask ) ) );
        serverFileListTask.setDependencies( new Vector<StartupTask>( Arrays.asList( firmwareCheckTask, opListTask ) ) );
        settingsTask.setDependencies( new Vector<StartupTask>( Arrays.asList( firmwareCheckTask, opListTask ) ) );
        deviceInfoTask.setDependencies( new Vector<StartupTask>( Arrays.asList( firmwareCheckTask, opListTask ) ) );
        connectionStateTask.setDependencies( new Vector<StartupTask>( Arrays.asList( firmwareCheckTask, opListTask ) ) );

        // The SettingsTask held as storageInfoTasks depends on the connection state task; both are
        // placed in the info list, not the main list.
        storageInfoTasks.setDependencies( new Vector<StartupTask>( Arrays.asList( connectionStateTask ) ) );
        storageInfoTasks.setDependencies( new Vector<StartupTask>( Arrays.asList( connectionStateTask ) ) );

        // The static lists and the app state outlive any single scheduler, so they are cleared
        // before being refilled.
        mainTasks.clear();
        additionalTasks.clear();
        infoTasks.clear();
        application.appState.clear();
        application.appState.setSelectedItem( null );

        mainTasks.add( firmwareCheckTask );
        mainTasks.add( opListTask );
        // In extended mode, the main list also waits on the firmware version and server status
        // tasks, and the server file list moves to the additional list. In that mode startup can
        // finish before the file list has loaded.
        if ( application.sourceHelper.isExtendedMode() )
        {
            mainTasks.add( firmwareVersionTask );

            // The server status task waits only on the firmware check, not on the operation list.
            serverStatusTask.setDependencies( new Vector<StartupTask>( Arrays.asList( firmwareCheckTask ) ) );

            mainTasks.add( serverStatusTask );
        }
        mainTasks.add( apTransitionTask );
        if ( application.sourceHelper.isExtendedMode() )
        {
            additionalTasks.add( serverFileListTask );
        }
        else
        {
            mainTasks.add( serverFileListTask );
        }
        mainTasks.add( settingsTask );
        mainTasks.add( deviceInfoTask );

        additionalTasks.add( new MediaListTask( application ) );
        additionalTasks.add( new ScannerStatusTask( application ) );
        additionalTasks.add( new ServerConfigTask( application ) );
        additionalTasks.add( new StorageInfoTask( application ) );
        additionalTasks.add( new ServiceStateTask( application ) );
        additionalTasks.add( new RegisterClientTask( application ) );
        additionalTasks.add( new CastIpTask( application ) );
        additionalTasks.add( new DatabaseInfoTask( application ) );

        // Battery stats are skipped in limited mode; the mode is read from the BusinessManager
        // registered with ServiceLocator, not from the constructor argument.
        if ( !ServiceLocator.get( BusinessManager.class ) .sourceHelper.isLimitedMode() )
        {
            additionalTasks.add( new BatteryStatsTask( application ) );
        }

        CloudLinkTask cloudLinkTask = new CloudLinkTask( application );
        PollingTask pollingTask = new PollingTask( application );

        // Polling depends on the cloud link task, and both run as additional tasks.
        pollingTask.setDependencies( new Vector<StartupTask>( Arrays.asList( cloudLinkTask ) ) );

        additionalTasks.add( cloudLinkTask );
        additionalTasks.add( pollingTask );

        infoTasks.add( connectionStateTask );
        infoTasks.add( storageInfoTasks );
    }

    /**
     * Only a task that reports both a timeout and isRequired is re-posted; any other task stops
     * after this completion. MainTaskCallback calls this once mainTasks is empty, so each later
     * completion of a qualifying task schedules its next run, forming a loop.
     */
    private void scheduleIfReady( final StartupTask task )
    {
        if ( task.hasTimeout() && task.isRequired() )
        {
            schedulePeriodic( task );
        }
    }

    private void schedulePeriodic( final StartupTask task )
    {
        // Each run executes the task with a new MainTaskCallback; while mainTasks stays empty, its
        // completion comes back to scheduleIfReady.
        Runnable timedCall = new Runnable()
        {
            @Override
            public void run()
            {
                task.execute( new MainTaskCallback() );
            }
        };

        // The map keeps only the most recent Runnable for each task, replacing any earlier entry
        // for the same task.
        synchronized ( periodicTasks )
        {
            periodicTasks.put( task, timedCall );
        }

        // getTimeout is passed as the postDelayed delay in milliseconds; for example, a timeout of
        // 5000 re-runs the task about five seconds after it completed.
        mainHandler.postDelayed( timedCall, task.getTimeout() );
    }

    /**
     * Every main task is started at once. Ordering comes only from the recorded dependencies and
     * from MainTaskCallback re-executing tasks that are neither completed nor running.
     */
    public void startMainTasks()
    {
        for ( StartupTask t : mainTasks )
        {
            t.execute( new MainTaskCallback() );
        }
    }

    /**
     * Cancels each main task but leaves the list intact.
     */
    public synchronized void stopMainTasks()
    {
        for ( StartupTask t : mainTasks )
        {
            t.cancel();
        }
    }

    /**
     * Main tasks are cancelled first. Then the queued periodic Runnables are removed from the
     * handler before the periodic tasks themselves are cancelled. Finally the additional tasks and
     * the status request are stopped and PingManager is reset.
     */
    public synchronized void stopAll()
    {
        stopMainTasks();
        pausePeriodicCalls();
        cancelPeriodicCalls();
        cancelAdditionalTasks();
        stopDiscovery();
        PingManager.reset();
    }

    /**
     * Cancels every task that was ever scheduled periodically, but leaves its handler callback and
     * map entry in place; stopAll removes the callbacks first by calling pausePeriodicCalls.
     */
    public synchronized void cancelPeriodicCalls()
    {
        AppLogger.getInstance().log( Level.INFO, "-----Cancel periodic calls.." );
        synchronized ( periodicTasks )
        {
            for ( StartupTask task : periodicTasks.keySet() )
            {
                task.cancel();
            }
        }
    }

    /**
     * Cancels every additional task, including tasks that never started because isRequired was
     * false.
     */
    private synchronized void cancelAdditionalTasks()
    {
        AppLogger.getInstance().log( Level.INFO, "-----Canceling additional tasks.." );
        for ( StartupTask task : additionalTasks )
        {
            task.cancel();
        }
    }

    /**
     * Each required additional task runs with a MainTaskCallback. Because mainTasks was just
     * cleared, their completions go to scheduleIfReady.
     */
    private void startAdditionalTasks()
    {
        AppLogger.getInstance().log( Level.INFO, "-----Starting additional tasks.." );
        for ( StartupTask t : additionalTasks )
        {
            if ( t.isRequired() )
            {
                t.execute( new MainTaskCallback() );
            }
        }
    }

    /**
     * Runs the required info tasks. If the list is empty or no task is required, onInfoReady fires
     * at once, so the UI controller is still notified.
     */
    public void startInfoTasks()
    {
        AppLogger.getInstance().log( Level.INFO, "-----Starting info tasks.." );
        boolean hasRun = false;
        for ( StartupTask t : infoTasks )
        {
            if ( t.isRequired() )
            {
                hasRun = true;
                t.execute( new InfoTaskCallback() );
            }
        }

        if ( !hasRun )
        {
            application.uiStateController.onInfoReady();
        }
    }

    /**
     * Removes the pending Runnables from the handler without clearing the map, so
     * resumePeriodicCalls can still find the tasks.
     */
    public void pausePeriodicCalls()
    {
        AppLogger.getInstance().log( Level.INFO, "-----Pausing periodic calls.." );
        synchronized ( periodicTasks )
        {
            for ( Map.Entry<StartupTask, Runnable> e : periodicTasks.entrySet() )
            {
                mainHandler.removeCallbacks( e.getValue() );
            }
        }
    }

    /**
     * Runs each periodic task immediately instead of after its timeout; its completion then
     * re-posts it through scheduleIfReady.
     */
    public void resumePeriodicCalls()
    {
        AppLogger.getInstance().log( Level.INFO, "-----Resuming periodic calls.." );
        synchronized ( periodicTasks )
        {
            for ( Map.Entry<StartupTask, Runnable> e : periodicTasks.entrySet() )
            {
                e.getKey().execute( new MainTaskCallback() );
            }
        }
    }

    /** Another connection state took over: every task of this scheduler stops. */
    public void dismiss()
    {
        stopAll();
    }

    /**
     * Stops only the pending periodic posts; running tasks and any status request continue.
     */
    public void suspend()
    {
        pausePeriodicCalls();
    }

    /**
     * Re-runs the info tasks. If the list was cleared after an earlier completion, this fires
     * onInfoReady immediately.
     */
    public void reload()
    {
        startInfoTasks();
    }

    public void setFinishListener( FinishListener listener )
    {
        this.finishListener = listener;
    }

    /**
     * Picks a check by the active device's type. A device other than Cumulus without a URL fails
     * at once. A UPnP device gets a host probe, 2500 ms when isProbePing is set and 10000 ms
     * otherwise. A Tappin device, or a Cumulus device with needReconnect false, gets a status
     * request. A Cumulus device with needReconnect true is first reconnected on a worker thread.
     * With no active device, or any other type that has a URL, nothing happens and the callback is
     * never called.
     */
    public static void checkServerReachable( final ServerCheckCallback callback, boolean isProbePing, boolean needReconnect )
    {
        BusinessManager application = ServiceLocator.get( BusinessManager.class ) ;

        final Device2 value = application.appState.getActiveDevice();

        // This path passes false to onServerUnreachable, whereas a failed probe or status request
        // passes true.
        if ( value != null && !( value instanceof CumulusDevice ) && value.getUrl() == null )
        {
            AppLogger.getInstance().log( Level.WARNING, "Host is NULL for device: " );
            if ( callback != null )
            {
                callback.onServerChecked( false );
            }
            ServiceLocator.get( BusinessManager.class ) .listController.onServerUnreachable( false );
        }
        else if ( value instanceof UPnPDevice )
        {
            // A malformed URL is swallowed and leaves url null; checkHostReachable treats the null
            // host as empty and reports it unreachable.
            URL url = null;
            try
            {
                url = new URL( value.getUrl() );
            }
            catch ( Exception e )
            {
            }

            // The wrapper runs on the probe thread, or on the calling thread when the host is
            // empty. It answers the caller's callback first and the list controller second.
            checkHostReachable( url != null ? url.getHost() : null, isProbePing ? 2500 : 10000, new ServerCheckCallback()
            {
                @Override
                public void onServerChecked( boolean successful )
                {
                    if ( callback != null )
                    {
                        callback.onServerChecked( successful );
                    }

                    if ( successful )
                    {
                        AppLogger.getInstance().log( Level.INFO, "UPnP Host is reachable" );
                        ServiceLocator.get( BusinessManager.class ) .listController.onServerReachable();
                    }
                    else
                    {
                        AppLogger.getInstance().log( Level.WARNING, "UPnP Host is NOT reachable" );
                        ServiceLocator.get( BusinessManager.class ) .listController.onServerUnreachable( true );
                    }
                }
            } );
        }
        else if ( value instanceof TappinDevice || value instanceof CumulusDevice )
        {
            PingManager.reset();
            if ( value instanceof CumulusDevice )
            {
                if ( needReconnect )
                {
                    reconnectRemote( callback, value );
                }
                else
                {
                    startDiscovery( callback, value );
                }
            }
            else
            {
                startDiscovery( callback, value );
            }
        }
    }

    /**
     * On a ResponsibleRoofThread worker, this disconnects WanJniDiscovery if it is connected,
     * starts it again and connects to the device. If the result is online and has a URL, its data
     * is copied into the active device and the proxy, if any, receives the new URL. Otherwise the
     * list controller is told the server is unreachable and the proxy receives null. Because value
     * is cast to CumulusDevice, any other device type ends in the catch branch.
     */
    private static void reobtainActiveConnection( final BusinessManager application, final Device2 value,
            final StreamProxy streamProxy )
    {
        AppLogger.getInstance()
                .log( Level.INFO, "onServerUnreachable Re-Obtain connection data for Active device" );
        new ResponsibleRoofThread()
        {
            @Override
            public void safeRun()
            {
                WanJniDiscovery wanJniDiscovery = WanJniDiscovery.getInstance();

                try
                {
                    // A failed disconnect is only logged, so the reconnect below is still
                    // attempted.
                    if ( wanJniDiscovery.isConnected() )
                    {
                        wanJniDiscovery.disconnect();
                    }
                }
                catch ( Exception e )
                {
                    AppLogger
                            .getInstance()
                            .logException( Level.WARNING,
                                    "onServerUnreachable WanJniDiscovery Re-Obtain connection data - disconnect fail", e );
                }

                try
                {
                    wanJniDiscovery.start();
                    CumulusDevice d = wanJniDiscovery.connect( (CumulusDevice)value );

                    // Success requires the connected device to be online and to have a URL; if
                    // either is missing, the case counts as unreachable.
                    if ( d.isOnline() && d.getUrl() != null )
                    {
                        ( (CumulusDevice)value ).copyFrom( d );
                        application.listController.onServerRecovered( FailureReason.unreachable );
                        if ( streamProxy != null )
                        {
                            streamProxy.onUrlObtained( d.getUrl() );
                        }
                    }
                    else
                    {
                        AppLogger.getInstance()
                                .log( Level.WARNING, "onServerUnreachable Error - Remote Cumulus is NOT reachable" );
                        application.listController.onServerUnreachable( false );
                        if ( streamProxy != null )
                        {
                            streamProxy.onUrlObtained( (String)null );
                        }
                    }
                }
                catch ( Exception e )
                {
                    AppLogger.getInstance().logException( Level.WARNING,
                            "onServerUnreachable WanJniDiscovery Re-Obtain connection data - fail", e );
                    application.listController.onServerUnreachable( false );
                    if ( streamProxy != null )
                    {
                        streamProxy.onUrlObtained( (String)null );
                    }
                }
            }
        }.start();
    }

    /**
     * Reconnects without a stream proxy, so results reach only the list controller.
     */
    public static void reconnectActiveDevice( final BusinessManager application, final Device2 value )
    {
        reobtainActiveConnection( application, value, null );
    }

    /**
     * Reconnects the current active device and hands the resulting URL, or null on failure, to the
     * given proxy.
     */
    public static void reconnectFromData( final StreamProxy streamProxy )
    {
        BusinessManager application = ServiceLocator.get( BusinessManager.class ) ;

        final Device2 value = application.appState.getActiveDevice();
        reobtainActiveConnection( application, value, streamProxy );
    }

    /**
     * Resolves and probes the host on a new thread, reporting false on any IOException, including
     * a failed name lookup. A null or empty host reports false right away on the caller's thread.
     */
    private static void checkHostReachable( final String host, final int timeout, final ServerCheckCallback callback )
    {
        if ( !TextUtils.isEmpty( host ) )
        {
            new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        callback.onServerChecked( InetAddress.getByName( host ).isReachable( timeout ) );
                    }
                    catch (IOException e)
                    {
                        callback.onServerChecked( false );
                    }
                }
            } )
            {
            }.start();
        }
        else
        {
            callback.onServerChecked( false );
        }
    }

    /**
     * Reconnects the Cumulus device on a worker thread as reobtainActiveConnection does, and sends
     * a reconnect event to both analytics trackers. On success it hands over to startDiscovery, so
     * the status request that follows answers the callback. On failure it answers false and
     * reports unreachable with false.
     */
    private static void reconnectRemote( final ServerCheckCallback callback, final Device2 value )
    {
        AppLogger.getInstance().log( Level.INFO, "Re-Obtain connection data for Active device" );
        new ResponsibleRoofThread()
        {
            @Override
            public void safeRun()
            {
                WanJniDiscovery wanJniDiscovery = WanJniDiscovery.getInstance();

                try
                {
                    if ( wanJniDiscovery.isConnected() )
                    {
                        wanJniDiscovery.disconnect();
                    }
                }
                catch ( Exception e )
                {
                    AppLogger.getInstance().logException( Level.WARNING,
                            "WanJniDiscovery Re-Obtain connection data - disconnect fail", e );
                }

                try
                {
                    wanJniDiscovery.start();
                    CumulusDevice d = wanJniDiscovery.connect( (CumulusDevice)value );

                    // A null result, an offline device or a missing URL all take the failure
                    // branch.
                    if ( d != null && d.isOnline() && d.getUrl() != null )
                    {
                        ServiceLocator.get( TrackerHolder.class ) .getPrimaryTracker().send(
                                new HitBuilders.EventBuilder().setCategory( "Remote Access (Cumulus)" )
                                        .setAction( "Reconnect" ).setLabel( "Success" ).build() );
                        Answers.getInstance().logCustom(new CustomEvent("Remote Access (Cumulus)")
                                .putCustomAttribute("Reconnect", "Success"));
                        ( (CumulusDevice)value ).copyFrom( d );
                        startDiscovery( callback, value );
                    }
                    else
                    {
                        ServiceLocator.get( TrackerHolder.class ) .getPrimaryTracker().send(
                                new HitBuilders.EventBuilder().setCategory( "Remote Access (Cumulus)" )
                                        .setAction( "Reconnect" ).setLabel( "Failed" ).build() );
                        Answers.getInstance().logCustom(new CustomEvent("Remote Access (Cumulus)")
                                .putCustomAttribute("Reconnect", "Failed"));
                        if ( callback != null )
                        {
                            callback.onServerChecked( false );
                        }
                        AppLogger.getInstance().log( Level.WARNING, "Error - Remote Cumulus is NOT reachable" );
                        ServiceLocator.get( BusinessManager.class ) .listController.onServerUnreachable( false );
                    }
                }
                catch ( Exception e )
                {
                    AppLogger.getInstance().logException( Level.WARNING, "WanJniDiscovery Re-Obtain connection data - fail", e );
                    if ( callback != null )
                    {
                        callback.onServerChecked( false );
                    }
                    ServiceLocator.get( BusinessManager.class ) .listController.onServerUnreachable( false );
                }
            }
        }.start();
    }

    /**
     * Setting cancelled before stopping makes isCurrentDiscovery drop any response still delivered
     * for the stopped request; with no active request, nothing changes.
     */
    private static synchronized void stopDiscovery()
    {
        if ( discoveryTask != null )
        {
            cancelled = true;
            discoveryTask.stop();
            discoveryTask = null;
        }
    }

    /**
     * A response counts only if it belongs to the request still stored in discoveryTask and no
     * stop has happened since. The identity check also drops replies from a replaced request after
     * a newer start has reset cancelled.
     */
    private static synchronized boolean isCurrentDiscovery( final ApiRequest request )
    {
        return !cancelled && discoveryTask == request;
    }

    /**
     * Replaces any running status request with a new one: a TappinStatusRequest with no URL for
     * Tappin devices, or a HostStatusRequest on the device URL for any other device. Locking the
     * class, as stopDiscovery and isCurrentDiscovery also do, keeps the request swap and the flag
     * change together.
     */
    private static synchronized void startDiscovery( final ServerCheckCallback callback, final Device2 value )
    {
        stopDiscovery();

        // Reset after stopDiscovery has set it, so responses to the new request are accepted.
        cancelled = false;

        if ( value instanceof TappinDevice )
        {
            discoveryTask = new TappinStatusRequest( null );
        }
        else
        {
            discoveryTask = new HostStatusRequest( value.getUrl() );
        }
        // Captured so the listener compares its own request with whatever discoveryTask holds when
        // a response arrives.
        final ApiRequest request = discoveryTask;
        discoveryTask.addListener( new ResponseListener()
        {
            public void onResponseReceived( int requestId, Object response )
            {
                handleSuccess( requestId, (ApiResponse)response );
            }

            public void error( int requestId, Object response )
            {
                handleError( requestId, (ApiResponse)response );
            }

            public void timeout( int requestId, Object response )
            {
                handleTimeout( requestId, (ApiResponse)response );
            }

            public void handleSuccess( int requestId, ApiResponse response )
            {
                if ( isCurrentDiscovery( request ) )
                {
                    // The callback hears isSuccess first; the list controller then gets
                    // onServerReachable, or onServerUnreachable with true.
                    boolean success = response.isSuccess();
                    if ( callback != null )
                    {
                        callback.onServerChecked( success );
                    }

                    if ( success )
                    {
                        AppLogger.getInstance().log( Level.INFO, "Remote Host  is reachable" );
                        ServiceLocator.get( BusinessManager.class ) .listController.onServerReachable();
                    }
                    else
                    {
                        AppLogger.getInstance().log( Level.WARNING, "Remote Host is NOT reachable" );
                        ServiceLocator.get( BusinessManager.class ) .listController.onServerUnreachable( true );
                    }
                }
            }

            public void handleTimeout( int requestId, ApiResponse response )
            {
                if ( isCurrentDiscovery( request ) )
                {
                    if ( callback != null )
                    {
                        callback.onServerChecked( false );
                    }

                    AppLogger.getInstance().log( Level.WARNING, "Timeout - Remote Host  is NOT reachable" );
                    ServiceLocator.get( BusinessManager.class ) .listController.onServerUnreachable( true );
                }
            }

            public void handleError( int requestId, ApiResponse response )
            {
                if ( isCurrentDiscovery( request ) )
                {
                    // A service-unavailable error still answers the callback with true, but the
                    // list controller receives onServerZombie instead of onServerUnreachable.
                    if ( response.isServiceUnavailable() )
                    {
                        if ( callback != null )
                        {
                            callback.onServerChecked( true );
                        }

                        AppLogger.getInstance().log( Level.WARNING, "Error - Remote Host is ZOMBIE" );
                        ServiceLocator.get( BusinessManager.class ) .listController.onServerZombie( false );
                    }
                    else
                    {
                        if ( callback != null )
                        {
                            callback.onServerChecked( false );
                        }

                        AppLogger.getInstance().log( Level.WARNING, "Error - Remote Host  is NOT reachable" );
                        ServiceLocator.get( BusinessManager.class ) .listController.onServerUnreachable( true );
                    }
                }
            }
        } );
        // The request is started only after the listener is attached.
        discoveryTask.executeTaskAsync();
    }

    /**
     * Fired once, when every main task has completed, just before the additional tasks start.
     */
    public interface FinishListener
    {
        public void onFinished();
    }

    /**
     * Receives the result of a reachability check; it may be called on a worker thread.
     */
    public interface ServerCheckCallback
    {
        public void onServerChecked( boolean reachable );
    }

    /**
     * On each info task completion, re-executes any info task that is neither completed nor
     * running and counts the completed ones. When all are complete, it clears the list and fires
     * onInfoReady. A completion that arrives after the clear does nothing.
     */
    private class InfoTaskCallback implements StartupTask.TaskCallback
    {
        @Override
        public void finished( StartupTask task )
        {
            AppLogger.getInstance().log( Level.INFO, "-----Completed " + task.getClass().getSimpleName() );

            if ( infoTasks.size() > 0 )
            {
                int finished = 0;
                // With the two info tasks, if the connection state task finishes while the
                // settings task is idle, the settings task is executed and finished is 1 of 2; the
                // settings task's own completion then brings the count to 2.
                for ( StartupTask t : infoTasks )
                {
                    if ( !t.isCompleted() )
                    {
                        if ( !t.isRunning() )
                        {
                            t.execute( new InfoTaskCallback() );
                        }
                    }
                    else
                    {
                        finished++;
                    }
                }

                if ( infoTasks.size() == finished )
                {
                    infoTasks.clear();
                    application.uiStateController.onInfoReady();
                }
            }
        }
    }

    /**
     * Counts completions over the main list in the same way as InfoTaskCallback. Once that list is
     * empty, every completion, whether from an additional task or a periodic one, goes to
     * scheduleIfReady instead.
     */
    private class MainTaskCallback implements StartupTask.TaskCallback
    {
        @Override
        public void finished( StartupTask task )
        {
            AppLogger.getInstance().log( Level.INFO, "-----Completed " + task.getClass().getSimpleName() );
            if ( mainTasks.size() > 0 )
            {
                int finished = 0;
                for ( StartupTask t : mainTasks )
                {
                    // An incomplete main task that is not running is executed again each time any
                    // main task finishes. In normal mode, with six main tasks, finished reaches 6
                    // only when all six report completed; extended mode has seven.
                    if ( t.isCompleted() == false )
                    {
                        if ( !t.isRunning() )
                        {
                            t.execute( new MainTaskCallback() );
                        }
                    }
                    else
                    {
                        finished++;
                    }
                }

                if ( mainTasks.size() == finished )
                {
                    // Clearing comes before onFinished and startAdditionalTasks, so completions
                    // from additional tasks take the scheduleIfReady path.
                    mainTasks.clear();
                    finishListener.onFinished();
                    startAdditionalTasks();
                }
            }
            else
            {
                scheduleIfReady( task );
            }
        }
    }
}
