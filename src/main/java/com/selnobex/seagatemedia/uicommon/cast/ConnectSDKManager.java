/*
 * Wraps Connect SDK discovery and one selected cast device, and turns the device's asynchronous
 * callbacks into cached state that UI code can poll. Selecting a device resets the play state,
 * builds capability and service flags from the device's services, attaches deviceListener and
 * connects. onDeviceReady then reads and subscribes to the volume, while failures and disconnects
 * clear the flags and the selection. Once media has been launched, updateMediaLauncher subscribes
 * to play-state changes, and position, duration and volume are served from fields that async
 * replies refresh. Device events and play-state changes are forwarded to the registered
 * ConnectSDKManagerListener instances.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.CapabilityFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.FixedFireTVDiscoveryProvider;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.discovery.provider.ZeroconfDiscoveryProvider;
import com.connectsdk.service.AirPlayService;
import com.connectsdk.service.CastFireTVService;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.DeviceService.PairingType;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaControl.DurationListener;
import com.connectsdk.service.capability.MediaControl.PlayStateStatus;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.MediaPlayer.MediaLaunchObject;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.VolumeControl.VolumeListener;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.android.gms.cast.MediaInfo;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.cast.listeners.ConnectSDKManagerListener;
import com.selnobex.seagatemedia.util.MediaUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/* This class manages Connect SDK integration.
 * 
 * It instantiates device discovery services, connects to push device, fetches push device state changes,
 * controls playback and provides methods to be used by UI classes.
 * */
public class ConnectSDKManager {

    private static final String TAG = "ConnectSDKManager";
    private final Context mContext;
    private final DiscoveryManager mDiscoveryManager;
    private final CastLaunchManager mCastLaunchManager;
    /**
     * Device chosen by selectDevice or by the picker dialog; null when nothing is selected, and
     * cleared by disconnectInternal and connectFailed.
     */
    private ConnectableDevice mSelectedDevice;
    /**
     * Session stored by setCurrentLaunchSession; closeCurrentSession closes it and drops the
     * reference.
     */
    private LaunchSession mCurrentLaunchSession;
    /**
     * Result of the latest media launch, passed in through updateMediaLauncher. Its mediaControl
     * drives seek, play/pause, position and duration, so those calls do nothing while this is
     * null.
     */
    private MediaPlayer.MediaLaunchObject mCurrentMediaLauncher;
    /**
     * Observers told of device events and play-state changes, notified in the order they were
     * added.
     */
    private List<ConnectSDKManagerListener> mListeners = new ArrayList<ConnectSDKManagerListener>();
    /**
     * Created lazily and then reused for every play/pause command; see
     * getPlayPauseControlsResponseListener.
     */
    private PlayPauseControlsResponseListener playPauseControlsResponseListener;

    /**
     * Wall-clock time of the last position sample. A value of 0 means there is no live sample, and
     * then the position is not extrapolated.
     */
    private long mLastPositionUpdate;
    /**
     * Minimum gap of 5000 ms between position queries while playing.
     */
    private static final long UPDATE_INTERVAL = 5 * 1000;
    /**
     * Last known playback position in milliseconds. seek writes its target here, and estimates add
     * elapsed wall-clock time to it.
     */
    private long mCastDeviceLastPosition;
    /**
     * Cached media duration; 0 or less means unknown and makes getMediaDuration query the device
     * again.
     */
    private long mCastDeviceLastDuration;
    /**
     * Device volume in the range 0 to 1; -1 means not yet read, and setVolume ignores calls until
     * a value arrives.
     */
    private float mCurrentVolume = -1;
    /**
     * True from a seek request until its reply. While it is set, position estimates are frozen and
     * position replies are dropped.
     */
    private boolean isSeeking;
    /**
     * True while a local volume change is pending, so that subscription updates do not overwrite
     * it.
     */
    private boolean isSettingVolume;
    /**
     * Time of the latest setVolume call; each reply compares its own stamp with this value.
     */
    private long mLastVolumeSetTimeStamp;
    /**
     * Play state mirrored from the device. It is Unknown after selection or disconnect, and null
     * before any device has been selected.
     */
    private PlayStateStatus mCurrentPlayStateStatus;

    /**
     * Keeps the application context rather than the caller's, so the manager can outlive an
     * Activity. Under unit testing, DiscoveryManager is initialised but no providers or filters
     * are set up.
     */
    public ConnectSDKManager(Context context, CastLaunchManager castLaunchManager) {
        mContext = context.getApplicationContext();
        mCastLaunchManager = castLaunchManager;

        // DiscoveryManager is a singleton that has to be initialised with a context before
        // getInstance is used.
        DiscoveryManager.init(mContext);
        mDiscoveryManager = DiscoveryManager.getInstance();

        if (!SMApplication.isUnitTesting) {
            
            // Pairing is turned off before the providers are registered. After that, a capability
            // filter on video, audio and image playback is applied to discovery.
            mDiscoveryManager.setPairingLevel(DiscoveryManager.PairingLevel.OFF);
            registerAllCastDiscoveryProviders();
            

            CapabilityFilter filter = new CapabilityFilter();
            filter.addCapabilities(MediaPlayer.Play_Video, MediaPlayer.Play_Audio,
                    MediaPlayer.Display_Image);

            mDiscoveryManager.setCapabilityFilters(filter);
            
        }

    }
    
	/**
	 * Maps each service class to the protocol that finds it: SSDP for WebOS, Netcast, the custom
	 * DLNA service, DIAL and Roku; Zeroconf for AirPlay; a Fire TV provider for CastFireTVService.
	 * findService later matches these same classes on a connected device.
	 */
	private void registerAllCastDiscoveryProviders() {
		if (mDiscoveryManager != null) {
        
	        mDiscoveryManager.registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
	        mDiscoveryManager.registerDeviceService(NetcastTVService.class, SSDPDiscoveryProvider.class);
	        mDiscoveryManager.registerDeviceService(CustomDLNAService.class, SSDPDiscoveryProvider.class);
	        mDiscoveryManager.registerDeviceService(DIALService.class, SSDPDiscoveryProvider.class);
	            mDiscoveryManager.registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
	        mDiscoveryManager.registerDeviceService(AirPlayService.class, ZeroconfDiscoveryProvider.class);
	        mDiscoveryManager.registerDeviceService(CastFireTVService.class, FixedFireTVDiscoveryProvider.class);
		}
	}
	
	

    /**
     * Both start and stop are skipped when the app runs under unit tests or automation, so no scan
     * starts in those modes.
     */
    public void startDiscovery() {
        if (!SMApplication.isUnitTesting && !SMApplication.isAutomation) {
            mDiscoveryManager.start();
            AppLogger.getInstance().logWithDetail(Level.WARNING, TAG, "Connect SDK SCAN: startDiscovery");
        }
    }

    public void stopDiscovery() {
        if (!SMApplication.isUnitTesting && !SMApplication.isAutomation) {
            mDiscoveryManager.stop();
            AppLogger.getInstance().logWithDetail(Level.WARNING, TAG, "Connect SDK SCAN: stopDiscovery");
        }
    }

    public DiscoveryManager getDiscoveryManager() {
        return mDiscoveryManager;
    }

    /**
     * Listeners are appended without a duplicate check, so a listener added twice receives each
     * event twice.
     */
    public void addManagerListener(ConnectSDKManagerListener listener) {
        mListeners.add(listener);
    }

    public void removeManagerListener(ConnectSDKManagerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect who is notified.
     */
    public List<ConnectSDKManagerListener> getConnectSDKManagerListenerListeners() {
        return mListeners;
    }

    /**
     * Only stores the state. Callers that need observers informed call playerStateChanged
     * themselves.
     */
    public void updateCurrentPlayStateStatus(PlayStateStatus newState) {
        mCurrentPlayStateStatus = newState;
    }

    /**
     * The device must not be null. The play state is reset and the flags are computed from the
     * services the device already lists, all before connecting. The listener is attached before
     * connect() so that onDeviceReady and onConnectionFailed reach registerSuccess and
     * connectFailed.
     */
    public void selectDevice(ConnectableDevice device) {
    	//set new status to unknown 
    	updateCurrentPlayStateStatus(PlayStateStatus.Unknown);
    	mSelectedDevice = device;
    	updateCastDeviceTrueCapabilitiesAndServices();
        mSelectedDevice.addListener(deviceListener);
        mSelectedDevice.connect();
        Toast.makeText(
                mContext,
                String.format(
                        mContext.getResources().getString(
                                R.string.establishing_comm_with_sms),
                        mSelectedDevice.getFriendlyName()),
                Toast.LENGTH_SHORT).show();
    }

    public ConnectableDevice getConnectedDevice() {
        return mSelectedDevice;
    }
    
	/**
	 * Null until updateMediaLauncher has received a launch result.
	 */
	public MediaControl getMediaControl() {
		if (mCurrentMediaLauncher != null) {
			return mCurrentMediaLauncher.mediaControl;
		}
		return null;
	}

    /**
     * Capability flags are cleared even when no device is selected. With a device, the steps run
     * in this order: forget volume and position, close the launch manager's sessions and the
     * current session, then unsubscribe and disconnect.
     */
    public void disconnect() {
    	resetCastDeviceTrueCapabilitiesAndServices();
        if (mSelectedDevice != null) {
        	resetPlayInfo(true);
            mCastLaunchManager.closeSessions();
            closeCurrentSession();
            disconnectInternal();
        }
    }

    /**
     * mSelectedDevice must be non-null here. The listener is removed before disconnect(), so this
     * manager does not also handle the disconnect through deviceListener. Observers are told here
     * instead, but only if the device was still connected.
     */
    private void disconnectInternal() {
        if (mSelectedDevice.getCapability(MediaControl.class) != null) {
        	mSelectedDevice.getCapability(MediaControl.class).subscribePlayState(null);
        }
        mSelectedDevice.removeListener(deviceListener);
        if (mSelectedDevice.isConnected()) {
            mSelectedDevice.disconnect();
            for (ConnectSDKManagerListener listener : mListeners) {
                listener.onDeviceDisconnected(mSelectedDevice);
            }
        }
        mSelectedDevice = null;
        updateCurrentPlayStateStatus(PlayStateStatus.Unknown);
    }
    
    /**
     * Flags cached by updateCastDeviceTrueCapabilitiesAndServices for the selected device. They
     * are false until a device is selected and after each reset.
     */
    private boolean hasStartAndEndCapability;
    private boolean hasPlayPauseCapability;
    private boolean hasSeekCapability;
    private boolean hasPrevCapability;
    private boolean hasNextCapability;
    private boolean hasPlayStateCapability;
    private boolean hasPlayStateSubscribeCapability;
    private boolean hasPlayAudioCapability;
    private boolean hasPlayVideoCapability;
    private boolean hasPlayImageCapability;
    private boolean hasPlayListCapability;
    private boolean isCustomDLNAService;
    private boolean isAirPlayService;
    private boolean isRokuService;
    private boolean isWebOSService;
    private boolean isNetCastService;
    private boolean isDLNAService;
    private boolean isDIALService;
    private boolean isFireTVService;    
    
    
	/**
	 * Runs on disconnect, on a failed connection, at connection end, and at the start of each
	 * recompute.
	 */
	private void resetCastDeviceTrueCapabilitiesAndServices() {
            hasStartAndEndCapability = false;
            hasPlayPauseCapability = false;
            hasSeekCapability = false;
            hasPrevCapability = false;
            hasNextCapability = false;
            hasPlayStateCapability = false;
            hasPlayStateSubscribeCapability = false;
            hasPlayAudioCapability = false;
            hasPlayVideoCapability = false;
            hasPlayImageCapability = false;
            hasPlayListCapability = false;
    
            isCustomDLNAService = false;
            isAirPlayService = false;
            isRokuService = false;
            isWebOSService = false;
            isNetCastService = false;
            isDLNAService = false;
            isDIALService = false;
            isFireTVService = false;
	}
	

    /**
     * Called when the app initiates device connection.
     */
    
	private void updateCastDeviceTrueCapabilitiesAndServices() {
		// clear all true capabilities and services values
		resetCastDeviceTrueCapabilitiesAndServices();
		// Reads mSelectedDevice, so callers must assign it first. Service flags are filled before
		// capability flags because several capability checks read isWebOSService(),
		// isAirPlayService() and the other service getters.
		ConnectableDevice device = getConnectedDevice();
        
            isCustomDLNAService = isCustomDLNAServiceInternal(device);
            isAirPlayService = isAirPlayServiceInternal(device);
            isRokuService = isRokuServiceInternal(device);
            isWebOSService = isWebOSServiceInternal(device);
            isNetCastService = isNetCastServiceInternal(device);
            isDLNAService = isDLNAServiceInternal(device);
            isDIALService = isDIALServiceInternal(device);
            isFireTVService = isFireTVServiceInternal(device);
    
            hasStartAndEndCapability = hasStartAndEndCapabilityInternal(device);
            hasPlayPauseCapability = hasPlayPauseCapabilityInternal(device);
            hasSeekCapability = hasSeekCapabilityInternal(device);
            hasPrevCapability = hasPrevCapabilityInternal(device);
            hasNextCapability = hasNextCapabilityInternal(device);
            hasPlayStateCapability = hasPlayStateCapabilityInternal(device);
            hasPlayStateSubscribeCapability = hasPlayStateSubscribeCapabilityInternal(device);
            hasPlayAudioCapability = hasPlayAudioCapabilityInternal(device);
            hasPlayVideoCapability = hasPlayVideoCapabilityInternal(device);
            hasPlayImageCapability = hasPlayImageCapabilityInternal(device);
            hasPlayListCapability = hasPlayListCapabilityInternal(device);
    
            // Both log calls read the fields just set, so they must stay after both groups of
            // assignments.
            logServices(device);
            logCapabilities(device);
	}
	


    /**
     * Passing false keeps the known volume when only the media changes, as updateMediaLauncher
     * does; disconnect passes true to return the volume to -1.
     */
    private void resetPlayInfo(boolean resetVolume) {
        if (resetVolume) {
            mCurrentVolume = -1;
        }
        mLastPositionUpdate = 0;
        mCastDeviceLastPosition = 0;
        mCastDeviceLastDuration = 0;
    }

	
	/**
	 * Runs from onDeviceReady. The volume is read once and then subscribed to. A failed read or
	 * subscription sets 0 rather than -1, which still lets setVolume work, starting from 0.
	 */
	void registerSuccess(ConnectableDevice device) {
        Log.d(TAG + "2ndScreenAPP", "successful register");
        if (mSelectedDevice.getCapability(VolumeControl.class) != null) {
            mSelectedDevice.getCapability(VolumeControl.class).getVolume(
                    new VolumeListener() {
                        @Override
                        public void onSuccess(Float volume) {
                            // The first successful read replaces the -1 placeholder and so enables
                            // setVolume.
                            mCurrentVolume = volume;
                            AppLogger.getInstance().logMessage(Level.INFO,  "getVolume onSuccess: " + mCurrentVolume);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                            mCurrentVolume = 0;
                            AppLogger.getInstance().logWithDetail(Level.SEVERE, TAG, "getVolume onError: " + mCurrentVolume);
                        }
                    });

            mSelectedDevice.getCapability(VolumeControl.class).subscribeVolume(
                    new VolumeListener() {
                        @Override
                        public void onSuccess(Float volume) {
                            // Device reports are ignored while a local change is pending, so an
                            // update that arrives before the device confirms the new level cannot
                            // replace it.
                            if (!isSettingVolume) {
                                mCurrentVolume = volume;
                            }
                            AppLogger.getInstance().logWithDetail(Level.INFO, TAG, "subscribeVolume onSuccess: " + mCurrentVolume);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                            mCurrentVolume = 0;
                            AppLogger.getInstance().logWithDetail(Level.SEVERE, TAG, "subscribeVolume onError: " + mCurrentVolume);
                        }
                    });
        }
        Toast.makeText(
                mContext,
                String.format(
                        mContext.getResources().getString(
                                R.string.connected_to),
                        device.getFriendlyName()),
                Toast.LENGTH_SHORT).show();
	}
	
    /**
     * Clears the flags and drops the device. onConnectionFailed notifies observers after this
     * returns. The play state is left unchanged.
     */
    void connectFailed(ConnectableDevice device) {
    	resetCastDeviceTrueCapabilitiesAndServices();
        if (mSelectedDevice != null) {
            mSelectedDevice.removeListener(deviceListener);
            mSelectedDevice.disconnect();
            mSelectedDevice = null;
        }
    }
    
	/**
	 * The passed device is detached here, then disconnect() clears the rest. deviceListener
	 * notifies observers afterwards.
	 */
	void connectEnded(ConnectableDevice device) {
		resetCastDeviceTrueCapabilitiesAndServices();
        
		if (device != null) {
            device.removeListener(deviceListener);
        }
        disconnect();
	}

	public PlayStateStatus getPlaybackStatus() {
		return mCurrentPlayStateStatus;
	}
	
	/**
	 * Returns -1 while the volume is unknown, otherwise a value from 0 to 1.
	 */
	public double getVolume() {
		return mCurrentVolume;
	}

	/**
	 * volume is a relative step, not an absolute level. It is added to the cached value, rounded
	 * to four decimals and clamped to 0..1; for example, 0.98 + 0.05 = 1.03 becomes 1. Nothing
	 * happens without a device or while the volume is still -1. The cached value changes even when
	 * the device has no VolumeControl.
	 */
	public void setVolume(float volume) {
		if (mSelectedDevice != null && mCurrentVolume != -1) {
			mCurrentVolume += volume;
			mCurrentVolume = new BigDecimal(mCurrentVolume).setScale(4,
					BigDecimal.ROUND_HALF_UP).floatValue();
			if (mCurrentVolume < 0) {
				mCurrentVolume = 0;
			} else if (mCurrentVolume > 1) {
				mCurrentVolume = 1;
			}
			AppLogger.getInstance().logWithDetail(Level.INFO, TAG, "setVolume: " + mCurrentVolume);
			// Marks a change as pending and stamps it. Only the reply whose stamp matches the
			// latest call clears the flag.
			isSettingVolume = true;
            mLastVolumeSetTimeStamp = System.currentTimeMillis(); 
			if (mSelectedDevice.getCapability(VolumeControl.class) != null) {
				mSelectedDevice.getCapability(VolumeControl.class).setVolume(
						mCurrentVolume,
						new CustomResponseListener(mLastVolumeSetTimeStamp));
			}
		}
	}
	
    /**
     * Returns a position in milliseconds, or -2 when there is no device or launch or no estimate
     * is possible. Queries are asynchronous, so a reply only affects later calls.
     */
    public int getCurrentMediaPosition() {
        if (mSelectedDevice != null && mCurrentMediaLauncher != null) {
        	
            // While playing, a query is sent at most once every UPDATE_INTERVAL, or right away
            // when nothing is known yet.
            if (shouldSyncPosition() && 
            		mCurrentPlayStateStatus == PlayStateStatus.Playing && 
            		mSelectedDevice.hasCapability(MediaControl.Position)) {

            	// The estimate is folded in and the time is restamped before the query is sent.
            	// Repeated calls made while the query is pending therefore send no further query
            	// within 5000 ms.
            	if (mLastPositionUpdate > 0) {
            		mCastDeviceLastPosition = getEstimatedPosition();
					mLastPositionUpdate = System.currentTimeMillis();
            	}
				
            	mCurrentMediaLauncher.mediaControl
						.getPosition(new MediaControl.PositionListener() {
							@Override
							public void onSuccess(Long position) {
								// A reply that lands during a seek is dropped so it cannot pull
								// the position back to its value from before the seek.
								if (!isSeeking) {
									mCastDeviceLastPosition = position;
									mLastPositionUpdate = System
											.currentTimeMillis();
								}
							}
							@Override
							public void onError(ServiceCommandError error) {
								if (!isSeeking) {
									// A failed query keeps the last estimate. When a sample exists,
									// the time is stamped again, so the next sync waits a full interval.
									if (mLastPositionUpdate > 0) {
										mCastDeviceLastPosition = getEstimatedPosition();
										mLastPositionUpdate = System
												.currentTimeMillis();
									}
								}
							}
						});
            }
            
            // In Paused, in Buffering, or in any known state without a live sample, the position
            // is frozen. A live estimate is stored and the stamp cleared, so time spent paused is
            // not added later; for example, 40000 sampled 3000 ms before the pause is returned as
            // 43000 from then on.
            if (mCurrentPlayStateStatus == PlayStateStatus.Paused ||
            	mCurrentPlayStateStatus == PlayStateStatus.Buffering ||
            	(mCurrentPlayStateStatus != PlayStateStatus.Unknown && mLastPositionUpdate == 0)) {
            	if (mLastPositionUpdate > 0) {
            		mCastDeviceLastPosition = getEstimatedPosition();
            		mLastPositionUpdate = 0;
            	}
            	return (int) mCastDeviceLastPosition;
            } else if (mCurrentPlayStateStatus == PlayStateStatus.Finished) {
            	return getMediaDuration();
            } else {
            	// Playing with a live sample is extrapolated. The Unknown state without a sample
            	// falls through to -2.
            	if (mLastPositionUpdate > 0) {
            		return (int) getEstimatedPosition();
            	}
            }
            
        }
        return -2;
    }

	/**
	 * Adds the wall-clock time since the last sample to the last position; for example, 30000
	 * sampled 2000 ms ago gives 32000. During a seek the stored target is returned unchanged.
	 */
	private long getEstimatedPosition() {
		if (isSeeking) {
			return mCastDeviceLastPosition;
		}
		return mCastDeviceLastPosition + (System.currentTimeMillis() - mLastPositionUpdate);
	}

    /**
     * Returns the cached duration, or -2 without a device, a launch or the Duration capability.
     * While the cache is 0 or less, a query is sent and the current value, usually 0, is returned;
     * the reply fills the cache for later calls.
     */
    public int getMediaDuration() {
        if (mSelectedDevice != null && mCurrentMediaLauncher != null &&
        		mSelectedDevice.hasCapability(MediaControl.Duration)) {
        	if (mCastDeviceLastDuration <= 0) {
				mCurrentMediaLauncher.mediaControl
						.getDuration(new DurationListener() {
							@Override
							public void onSuccess(Long duration) {
								mCastDeviceLastDuration = duration.intValue();
							}
							@Override
							public void onError(ServiceCommandError error) {
								mCastDeviceLastDuration = 0;
							}
						});
            } 
        	return (int) mCastDeviceLastDuration;
        }
        return -2;
    }
    
	/**
	 * True when neither position nor duration is known, or when more than UPDATE_INTERVAL has
	 * passed since the last stamp, and no seek is pending. A stamp of 0 always counts as expired.
	 */
	private boolean shouldSyncPosition() {
		return ((mCastDeviceLastPosition <= 0 && mCastDeviceLastDuration <= 0) ||
				(mLastPositionUpdate + UPDATE_INTERVAL < System.currentTimeMillis())) && !isSeeking;
	}

    /**
     * isSeeking is set before the request so that position replies and estimates cannot move the
     * position during the seek. Either reply clears the flag and then forwards to listener, which
     * may be null.
     */
    public void seek(int msec, final ResponseListener<Object> listener) {
        if (mSelectedDevice != null && mCurrentMediaLauncher != null) {
        	isSeeking = true;
        	mCurrentMediaLauncher.mediaControl.seek(msec, new ResponseListener<Object>() {
				@Override
				public void onSuccess(Object object) {
					isSeeking = false;
					if (listener != null) {
						listener.onSuccess(object);
					}
				}

				@Override
				public void onError(ServiceCommandError error) {
					isSeeking = false;
					if (listener != null) {
						listener.onError(error);
					}
				}
			});
        	// Stores the target and clears the stamp, so until a new sample arrives the position
        	// reported in a known state is msec itself.
        	mCastDeviceLastPosition = msec;
        	mLastPositionUpdate = 0;
        }
    }
    
	/**
	 * Only Playing and Paused act: Playing sends pause, Paused sends play, and the default case
	 * ignores every other state. The shared response listener applies the target state on success
	 * and restores the earlier one on error, then notifies observers.
	 */
	public synchronized void  togglePlayback() {
		if (mSelectedDevice != null && mCurrentMediaLauncher != null) {

            int currentStateInt = MediaUtils
                    .playStateToCode(mCurrentPlayStateStatus);
			switch (mCurrentPlayStateStatus) {
			case Playing:
				// pause playback
				int pauseResponseStateInt = MediaUtils
						.playStateToCode(PlayStateStatus.Paused);
				mCurrentMediaLauncher.mediaControl
						.pause(getPlayPauseControlsResponseListener(
								currentStateInt, pauseResponseStateInt));
				break;
			case Paused:
				// start playback
				int startResponseStateInt = MediaUtils
						.playStateToCode(PlayStateStatus.Playing);
				mCurrentMediaLauncher.mediaControl
						.play(getPlayPauseControlsResponseListener(
								currentStateInt, startResponseStateInt));
				break;
			default:
				// do not do anything for all other cases
				break;
			}
		}
	}


    /**
     * Returns one reused instance, and each call overwrites its pair of states. A reply still
     * pending from an earlier call therefore applies the newest pair.
     */
    protected synchronized PlayPauseControlsResponseListener getPlayPauseControlsResponseListener(
            int playBackStateBeforeResponse, int desiredPlaybackState) {
        if (playPauseControlsResponseListener == null) {
        	playPauseControlsResponseListener = new PlayPauseControlsResponseListener(
                    playBackStateBeforeResponse, desiredPlaybackState);
        } else {
        	playPauseControlsResponseListener.setPlaybackStates(
                    playBackStateBeforeResponse, desiredPlaybackState);
        }
        return playPauseControlsResponseListener;
    }
    
    /**
     * Delegates to CastLaunchManager for the last media info it knows; returns null when no launch
     * manager was given.
     */
    public MediaInfo getRemoteMediaInformation() {
        return mCastLaunchManager != null ? mCastLaunchManager
                .getLastKnownMediaInfo() : null;
    }
	
	/**
	 * Builds the dialog without showing it; the caller shows it. Picking an item follows the same
	 * steps as selectDevice.
	 */
	public AlertDialog getPickerDialog(Activity activity) {
		DevicePicker picker = new DevicePicker(activity);
		return picker.getPickerDialog("Device List",
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						// Like selectDevice, this path resets the play state and recomputes
						// the capability flags for the new device.
						updateCurrentPlayStateStatus(PlayStateStatus.Unknown);
						mSelectedDevice = (ConnectableDevice) adapterView
								.getItemAtPosition(i);
						updateCastDeviceTrueCapabilitiesAndServices();
						mSelectedDevice.addListener(deviceListener);
						mSelectedDevice.connect();
						Toast.makeText(
								mContext,
								String.format(
										mContext.getResources().getString(
												R.string.establishing_comm_with_sms),
										mSelectedDevice.getFriendlyName()),
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
    /**
     * Both buttons have null handlers, so either one only dismisses the dialog.
     */
    public AlertDialog getPairingDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("Pairing with TV")
                .setMessage(
                        "Please confirm the connection on your TV")
                .setPositiveButton("Okay", null)
                .setNegativeButton("Cancel", null).create();
    }
    
	public void closeCurrentSession() {
		closeCurrentSession(null);
	}

	/**
	 * A stored session is closed with the given listener, and the reference is dropped at once
	 * without waiting for the reply. Without a session, a non-null listener gets onSuccess(null)
	 * immediately, so callers can chain work either way.
	 */
	public void closeCurrentSession(ResponseListener responseListener) {
		if (mCurrentLaunchSession != null) {
			mCurrentLaunchSession.close(responseListener);
			mCurrentLaunchSession = null;
		} else if (responseListener != null) {
			responseListener.onSuccess(null);
		}
	}

	public void setCurrentLaunchSession(LaunchSession currentLaunchSession) {
		mCurrentLaunchSession = currentLaunchSession;
	}

	/**
	 * Drops the old play-state subscription and the position and duration cache, keeping the
	 * volume, before adopting the new launch. A null launcher only clears the old one.
	 */
	public void updateMediaLauncher(MediaLaunchObject mediaLauncher) {
		unregisterFromMediaControl();
		resetPlayInfo(false);
		mCurrentMediaLauncher = mediaLauncher;
		if (mCurrentMediaLauncher != null && mCurrentMediaLauncher.mediaControl != null) {
			// subscribe to the player status
			mCurrentMediaLauncher.mediaControl
					.subscribePlayState(new MediaControl.PlayStateListener() {
						@Override
						public void onSuccess(PlayStateStatus playStateStatus) {
							// Each reported state is stored and then sent to every observer.
							updateCurrentPlayStateStatus(playStateStatus);
							for (ConnectSDKManagerListener listener : mListeners) {
								listener.playerStateChanged(mCurrentPlayStateStatus);
							}
						}

						// When the play-state subscription fails, the code falls back in order:
						// send play and assume Playing; if that fails, ask for the state once; if
						// that also fails, map the error code.
						@Override
						public void onError(ServiceCommandError serviceCommandError) {

							mCurrentMediaLauncher.mediaControl.play(new ResponseListener<Object>() {
								@Override
								public void onSuccess(Object o) {
									updateCurrentPlayStateStatus(PlayStateStatus.Playing);
									for (ConnectSDKManagerListener listener : mListeners) {
										listener.playerStateChanged(mCurrentPlayStateStatus);
									}
								}

								@Override
								public void onError(ServiceCommandError serviceCommandError) {	
								mCurrentMediaLauncher.mediaControl.getPlayState(new MediaControl.PlayStateListener() {
									@Override
									public void onSuccess(PlayStateStatus playStateStatus) {
										updateCurrentPlayStateStatus(playStateStatus);
										for (ConnectSDKManagerListener listener : mListeners) {
											listener.playerStateChanged(mCurrentPlayStateStatus);
										}
									}

									@Override
									public void onError(ServiceCommandError serviceCommandError) {

										// UNAUTHORIZED and INTERNAL_SERVER_ERROR are treated as
										// Paused and any other code as Playing; observers are
										// notified after the mapping.
										ErrorCode2 code = ErrorCode2.fromCode(serviceCommandError.getCode());
										switch (code) {
											case UNAUTHORIZED:
												updateCurrentPlayStateStatus(PlayStateStatus.Paused);
												break;
											case INTERNAL_SERVER_ERROR:
												updateCurrentPlayStateStatus(PlayStateStatus.Paused);
												break;
											default:
												updateCurrentPlayStateStatus(PlayStateStatus.Playing);
										}
										for (ConnectSDKManagerListener listener : mListeners) {
											listener.playerStateChanged(mCurrentPlayStateStatus);
										}

									}
								});
								}
							});
						}
					});
		}
	}

    /**
     * Handles each device event first, then forwards it to observers. The failure, disconnect and
     * ready handlers act on mSelectedDevice, not on the device passed in.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {

        @Override
        public void onPairingRequired(ConnectableDevice device,
                DeviceService service, PairingType pairingType) {
            for(ConnectSDKManagerListener listener : mListeners) {
                listener.onPairingRequired(device, service, pairingType);
            }
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device,
                ServiceCommandError error) {
            Log.d(TAG + "2ndScreenAPP", "onConnectFailed");
            // connectFailed detaches and disconnects the device before observers are notified.
            connectFailed(mSelectedDevice);
            for(ConnectSDKManagerListener listener : mListeners) {
                listener.onConnectionFailed(device, error);
            }
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            Log.d(TAG + "2ndScreenAPP", "Device Disconnected");
            // connectEnded clears the selection before observers hear of the disconnect.
            connectEnded(mSelectedDevice);
            for(ConnectSDKManagerListener listener : mListeners) {
                listener.onDeviceDisconnected(device);
            }
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            // registerSuccess starts volume tracking before observers are told the device is
            // ready.
            registerSuccess(mSelectedDevice);
            for(ConnectSDKManagerListener listener : mListeners) {
                listener.onDeviceReady(device);
            }
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device,
                List<String> added, List<String> removed) {
            for(ConnectSDKManagerListener listener : mListeners) {
                listener.onCapabilityUpdated(device, added, removed);
            }
        }
    };
    
    /**
     * Holds the two states as integer codes from MediaUtils.playStateToCode and converts them back
     * with convertPlayerStateToPlayStateStatus when a reply arrives.
     */
    protected class PlayPauseControlsResponseListener implements
            ResponseListener<Object> {

        
    	private int playbackStateBeforeControl;
        private int playbackStateNext;

        public PlayPauseControlsResponseListener(int playBackStateBeforeResponse,
                int desiredPlaybackState) {
            this.playbackStateBeforeControl = playBackStateBeforeResponse;
            this.playbackStateNext = desiredPlaybackState;
        }
        
        public void setPlaybackStates(int playBackStateBeforeResponse,
                int desiredPlaybackState) {
            this.playbackStateBeforeControl = playBackStateBeforeResponse;
            this.playbackStateNext = desiredPlaybackState;
        }

        @Override
        public void onSuccess(Object responseObject) {
            // Success adopts the requested state.
            updateCurrentPlayStateStatus(PlayStateStatus
                    .convertPlayerStateToPlayStateStatus(playbackStateNext));
            for (ConnectSDKManagerListener listener : mListeners) {
                listener.playerStateChanged(mCurrentPlayStateStatus);
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            // An error puts back the state held before the command.
            updateCurrentPlayStateStatus(PlayStateStatus
                    .convertPlayerStateToPlayStateStatus(playbackStateBeforeControl));
            for (ConnectSDKManagerListener listener : mListeners) {
                listener.playerStateChanged(mCurrentPlayStateStatus);
            }
        }
    }

    public boolean isConnected() {
        ConnectableDevice connectableDevice = getConnectedDevice();
        // True only when a device is selected and that device reports itself connected.
        return connectableDevice != null && connectableDevice.isConnected();
    }
    
    private synchronized void unregisterFromMediaControl() {
        if (mCurrentMediaLauncher != null) {
        	// Passing null to subscribePlayState drops the subscription on the current launch's
        	// control.
        	mCurrentMediaLauncher.mediaControl.subscribePlayState(null);
        }
    }
    
    /**
     * Each volume request gets one of these carrying its call's stamp, so a reply to an older
     * request leaves isSettingVolume alone. For example, with calls at t=100 and t=250, the reply
     * for 100 finds 250 stored and does nothing, while the reply for 250 clears the flag.
     */
    private class CustomResponseListener implements ResponseListener<Object> {

    	private final long mTimeStamp;


		public CustomResponseListener(long timeStamp) {
			mTimeStamp = timeStamp;
		}

		@Override
		public void onSuccess(Object object) {
			if (mLastVolumeSetTimeStamp == mTimeStamp) {
				isSettingVolume = false;
			}
		}

		@Override
		public void onError(ServiceCommandError error) {
			if (mLastVolumeSetTimeStamp == mTimeStamp) {
				isSettingVolume = false;
			}
		}
	}
    
    /**
     * These getters return flags cached at selection and do not query the device. They read false
     * before a device is selected and after a disconnect or failed connection.
     */
    public boolean hasStartAndEndCapability() {
        return hasStartAndEndCapability;
    }

    public boolean hasPlayPauseCapability() {
        return hasPlayPauseCapability;
    }

    public boolean hasSeekCapability() {
        return hasSeekCapability;
    }

    public boolean hasPrevCapability() {
        return hasPrevCapability;
    }

    public boolean hasNextCapability() {
        return hasNextCapability;
    }

    public boolean hasPlayStateCapability() {
        return hasPlayStateCapability;
    }
    
    public boolean hasPlayStateSubscribeCapability(){
    	return hasPlayStateSubscribeCapability;
    }
    
    public boolean hasPlayAudioCapability() {
        return hasPlayAudioCapability;
    }

    public boolean hasPlayVideoCapability() {
        return hasPlayVideoCapability;
    }

    public boolean hasPlayImageCapability() {
        return hasPlayImageCapability;
    }

    public boolean hasPlayListCapability() {
        return hasPlayListCapability;
    }        
    
    /**
     * Determine start and end capability using media control duration and
     * position capabilities. Only WebOS, AirPlay and FireTV services are
     * trusted for these capabilities.
     */
    private boolean hasStartAndEndCapabilityInternal(ConnectableDevice device) {
		return device != null &&
                device.hasCapability(MediaControl.Duration) &&
                device.hasCapability(MediaControl.Position) && 
                (isWebOSService() || isAirPlayService() || isFireTVService());
	}
    
    
    /**
     * Determine pause/resume capability using media control play and pause
     * capabilities. Only WebOS, Roku and FireTV services are trusted for
     * these capabilities.
     */
    private boolean hasPlayPauseCapabilityInternal(ConnectableDevice device) {
		return device != null && 
				device.hasCapability(MediaControl.Play) && 
				device.hasCapability(MediaControl.Pause) &&
				(isWebOSService() || isRokuService() || isFireTVService());
	}
   
    /**
     * Seek is reported only for AirPlay or Fire TV devices that list MediaControl.Seek.
     */
    private boolean hasSeekCapabilityInternal(ConnectableDevice device) {
		return device != null && device.hasCapability(MediaControl.Seek) &&
				(isAirPlayService() || isFireTVService());
	}
    
    /**
     * Previous and next are reported only when the device lists the command and has none of the
     * WebOS, custom DLNA, AirPlay or Roku services.
     */
    private boolean hasPrevCapabilityInternal(ConnectableDevice device) {
        return device != null && device.hasCapability(PlaylistControl.Previous) && 
            !isWebOSService() && !isCustomDLNAService()  && !isAirPlayService() && !isRokuService();
    }
    
    private boolean hasNextCapabilityInternal(ConnectableDevice device) {
        return device != null && device.hasCapability(PlaylistControl.Next) && 
            !isWebOSService() && !isCustomDLNAService() && !isAirPlayService() && !isRokuService();
    }

    private boolean hasPlayStateCapabilityInternal(ConnectableDevice device) {
        return device != null && device.hasCapability(MediaControl.PlayState);
    }
    
    public boolean hasPlayStateSubscribeCapabilityInternal(ConnectableDevice device){
        return device != null && device.hasCapability(MediaControl.PlayState_Subscribe);
    }

    private boolean hasPlayAudioCapabilityInternal(ConnectableDevice device) {
        return device != null && device.hasCapability(MediaPlayer.Play_Audio);
    }

    private boolean hasPlayVideoCapabilityInternal(ConnectableDevice device) {
        return device != null && device.hasCapability(MediaPlayer.Play_Video);
    }

    private boolean hasPlayImageCapabilityInternal(ConnectableDevice device) {
        return device != null && device.hasCapability(MediaPlayer.Display_Image);
    }

    /**
     * Playlists need the Play_Playlist capability, a PlaylistControl implementation and the custom
     * DLNA service, all three together.
     */
    private boolean hasPlayListCapabilityInternal(ConnectableDevice device) {
        return device != null && device.hasCapability(MediaPlayer.Play_Playlist)
                && device.getCapability(PlaylistControl.class) != null
                && isCustomDLNAService();
    }    
	
	/**
     * @return the isAirPlayService
     */
    public boolean isAirPlayService() {
        return isAirPlayService;
    }

	/**
     * @return the isRokuService
     */
    public boolean isRokuService() {
        return isRokuService;
    }

	/**
     * @return the isWebOSService
     */
    public boolean isWebOSService() {
        return isWebOSService;
    }

	/**
     * @return the isNetCastService
     */
    public boolean isNetCastService() {
        return isNetCastService;
    }

	/**
     * @return the isDLNAService
     */
    public boolean isDLNAService() {
        return isDLNAService;
    }

	/**
     * @return the isDIALService
     */
    public boolean isDIALService() {
        return isDIALService;
    }

	/**
     * @return the isFireTVService
     */
    public boolean isFireTVService() {
        return isFireTVService;
    }

	/**
     * @return the isCustomDLNAService
     */
    public boolean isCustomDLNAService() {
        return isCustomDLNAService;
    } 
    
    /**
     * Each of these checks one service class through findService. The results are cached in the
     * matching service flag fields.
     */
    private boolean isCustomDLNAServiceInternal(ConnectableDevice device) {
    	return findService(device, CustomDLNAService.class);
    }
    
    private boolean isAirPlayServiceInternal(ConnectableDevice device) {
    	return findService(device, AirPlayService.class);
    }
    
    private boolean isRokuServiceInternal(ConnectableDevice device) {
    	return findService(device, RokuService.class);
    }
    
    private boolean isWebOSServiceInternal(ConnectableDevice device) {
    	return findService(device, WebOSTVService.class);
    }
    
    private boolean isNetCastServiceInternal(ConnectableDevice device) {
    	return findService(device, NetcastTVService.class);
    }
    
    private boolean isDLNAServiceInternal(ConnectableDevice device) {
    	return findService(device, DLNAService.class);
    }
    
    private boolean isDIALServiceInternal(ConnectableDevice device) {
    	return findService(device, DIALService.class);
    }
    
    private boolean isFireTVServiceInternal(ConnectableDevice device) {
    	return findService(device, CastFireTVService.class);
    }
    
	/**
	 * Returns true if the device has a service of exactly the given class.
	 */
	private synchronized boolean findService(ConnectableDevice device,
			Class<? extends DeviceService> classz) {
		// The comparison uses ==, so a subclass of classz does not match. A null device, a null
		// service list or an exception while iterating gives false.
		boolean result = false;
		try {
			if (device != null && device.getServices() != null) {
				for (DeviceService service : device.getServices()) {
					if (service.getClass() == classz) {
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			// Ignore it
		}
		return result;
	}
	
	
	/**
	 * Copies the flags into locals and writes them as one log line; nothing is logged for a null
	 * device.
	 */
	private void logCapabilities(ConnectableDevice device) {
        if (device != null) {
            boolean hasStartAndEndCapability = this.hasStartAndEndCapability;
            boolean hasPlayPauseCapability = this.hasPlayPauseCapability;
            boolean hasSeekCapability = this.hasSeekCapability;
            boolean hasPrevCapability = this.hasPrevCapability;
            boolean hasNextCapability = this.hasNextCapability;
            boolean hasPlayStateCapability = this.hasPlayStateCapability;
            boolean hasPlayStateSubscribeCapability = this.hasPlayStateSubscribeCapability;
            boolean hasPlayAudioCapability = this.hasPlayAudioCapability; 
            boolean hasPlayVideoCapability = this.hasPlayVideoCapability; 
            boolean hasPlayImageCapability = this.hasPlayImageCapability; 
            boolean hasPlayListCapability = this.hasPlayListCapability;
            
            AppLogger.getInstance().logWithDetail(Level.WARNING, TAG, "-------- LG Connected Cast Device - True Capabilities > " + 
            		" - hasStartAndEndCapability: " + hasStartAndEndCapability + 
            		" - hasPlayPauseCapability: " + hasPlayPauseCapability + 
            		" - hasSeekCapability: " + hasSeekCapability + 
            		" - hasPrevCapability: " + hasPrevCapability + 
            		" - hasNextCapability: " + hasNextCapability + 
            		" - hasPlayStateCapability: " + hasPlayStateCapability + 
                    " - hasPlayStateSubscribeCapability: " + hasPlayStateSubscribeCapability +
            		" - hasPlayAudioCapability: " + hasPlayAudioCapability + 
            		" - hasPlayVideoCapability: " + hasPlayVideoCapability + 
            		" - hasPlayImageCapability: " + hasPlayImageCapability + 
                    " - hasPlayListCapability: " + hasPlayListCapability +
            		" -  --------");
        }
    }
    
	/**
	 * Uses the same pattern as logCapabilities, applied to the service flags.
	 */
	private void logServices(ConnectableDevice device) {
        if (device != null) {
            boolean isCustomDLNAService = this.isCustomDLNAService;
            boolean isAirPlayService = this.isAirPlayService;
            boolean isRokuService = this.isRokuService;
            boolean isWebOSService = this.isWebOSService;
            boolean isNetCastService = this.isNetCastService;
            boolean isDLNAService = this.isDLNAService;
            boolean isDIALService = this.isDIALService;
            boolean isFireTVService = this.isFireTVService;

            AppLogger.getInstance().logWithDetail(Level.WARNING, TAG, "-------- LG Connected Cast Device - Services > " + 
            		" - isCustomDLNAService: " + isCustomDLNAService + 
            		" - isAirPlayService: " + isAirPlayService + 
            		" - isRokuService: " + isRokuService + 
            		" - isWebOSService: " + isWebOSService + 
            		" - isNetCastService: " + isNetCastService + 
            		" - isDLNAService: " + isDLNAService + 
            		" - isDIALService: " + isDIALService + 
            		" - isFireTVService: " + isFireTVService +
            		" -  --------");
       }
    }

}
