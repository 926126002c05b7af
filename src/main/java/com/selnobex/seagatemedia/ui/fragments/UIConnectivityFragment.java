/*
 * Renders a connection diagram and status message for the current network and media-server state.
 * onViewCreated binds the diagram nodes, link images and message views into fields.
 * onTemplateChanged then copies ints, strings and the active Device2 from a Bundle into fields and
 * maps the NetworkStatus to one UIConnState; for some statuses the network type, a
 * direct-connection test or the concurrency flag also decide. It passes that state to
 * setUIConnState, which rewrites texts, icons, link backgrounds and visibilities from those
 * fields, so the fields must be filled before it runs. After the mapping, a fixed set of statuses
 * also hides the showcase of the current screen.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.ui.ShowcaseManager;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.uicommon.NetworkSpeeds;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class UIConnectivityFragment extends BaseFragment {

	private View separator;
	/**
	 * True only when activeDevice is a UPnPDevice for which isLocalNas and isLocalCumulus both
	 * return false. setUIConnState uses it to pick the sw device icons over the nas icons for the
	 * device node.
	 */
	boolean isWirelessSMS;
	/**
	 * Strings copied from the template bundle. connectedNetwork labels the far node in the
	 * disconnect and concurrent states, and networkToConnectTo labels it in the join state.
	 * mobileNetworkSpeed starts empty and changes only when the bundle carries a speed code, so a
	 * bundle without one keeps the last label.
	 */
	private String connectedNetwork, networkToConnectTo, mobileNetworkSpeed = "";
	/**
	 * Device taken from the template, or null when none is set; several mappings test for null.
	 * Its name fills the device node and most messages.
	 */
	private Device2 activeDevice;
	/**
	 * Restored from an ordinal in the bundle. Equality with NetworkType.Mobile switches labels and
	 * icons between the mobile speed and the Wi-Fi name.
	 */
	private NetworkType networkType;
	private TextView messageText, leftTextView, middleTextView, rightTextView, messageDetail;

	/**
	 * The diagram reads left to right: the phone model in leftTextView, detailedLink1, an optional
	 * middle node (middleImageView and middleTextView), detailedLink2, and the right node.
	 * Single-hop states hide detailedLink2 and the middle node.
	 */
	private ImageView detailedLink1, detailedLink2;

	private ImageView rightImageView;
	private ImageView middleImageView;
	/**
	 * Holds a placeholder until the first template with a connection status overwrites it with the
	 * bundle's string, which may be null; isDirectConnection checks for null or empty before
	 * comparing.
	 */
	private String wifiName = "No Wifi";

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}

	/**
	 * Inflates without attaching to container, because the fragment framework adds the returned
	 * view itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_ui_connectivity, container, false);
	}

	/**
	 * Binds every view that setUIConnState writes to. setUIConnState dereferences these fields
	 * without checks, so it must only run after this method.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout detailedView = ((LinearLayout)getView().findViewById(R.id.detailedView));
		LinearLayout detailedText = ((LinearLayout)getView().findViewById(R.id.detailedText));
		separator = getView().findViewById(R.id.separator);
		LinearLayout messagingZone = ((LinearLayout)getView().findViewById(R.id.messagingZone));
		messageText = (TextView)getView().findViewById(R.id.messageText);
		messageDetail = (TextView)getView().findViewById(R.id.messageDetail);

		// The four containers are made visible here, whatever visibility the layout XML declares
		// for them.
		detailedView.setVisibility(View.VISIBLE);
		detailedText.setVisibility(View.VISIBLE);
		separator.setVisibility(View.VISIBLE);
		messagingZone.setVisibility(View.VISIBLE);

		detailedLink1 = (ImageView) getView().findViewById(R.id.detailedLink1);
		detailedLink2 = (ImageView) getView().findViewById(R.id.detailedLink2);

		middleImageView = (ImageView) getView().findViewById(R.id.middleImageView);
		rightImageView = (ImageView) getView().findViewById(R.id.rightImageView);
		leftTextView = (TextView) getView().findViewById(R.id.leftTextView);
		middleTextView = (TextView) getView().findViewById(R.id.middleTextView);
		rightTextView = (TextView) getView().findViewById(R.id.rightTextView);
	}

	/**
	 * Acts only when the bundle carries the connection-status key; any other template change
	 * leaves fields and display untouched. All values are stored in fields first, because
	 * setUIConnState and isDirectConnection read them from fields rather than from the bundle.
	 */
	@Override
	protected void onTemplateChanged(Bundle context) {
		super.onTemplateChanged(context);

		if (context.containsKey(getString(R.string.param_template_connection_status))) {
			// Enums travel as ordinals. An ordinal outside NetworkType's range throws
			// ArrayIndexOutOfBoundsException, and a missing key reads as 0, which selects the
			// first constant.
			int networkTypeInt = context.getInt(getResources().getString(
					R.string.param_template_network_type));
			networkType = NetworkType.values()[networkTypeInt];
			NetworkStatus networkStatus;
			int connStatusInt = context.getInt(getResources().getString(
					R.string.param_template_connection_status));
			wifiName = context.getString(getResources().getString(R.string.param_template_wifi_name));
			activeDevice = (Device2) context.getSerializable(getResources().getString(
					R.string.param_template_active_device));
			// instanceof is false for null, so with no device the flag is false. Likewise, a
			// UPnPDevice whose isLocalNas returns true gives false, and the nas icons are shown.
			isWirelessSMS = activeDevice instanceof UPnPDevice && !((UPnPDevice) activeDevice).isLocalNas() && !((UPnPDevice) activeDevice).isLocalCumulus();
			connectedNetwork = context.getString(getResources().getString(
					R.string.param_template_connected_network));
			networkToConnectTo = context.getString(getResources().getString(
					R.string.param_template_network_to_connect_to));
			// Defaults to -1 when the key is absent, which the check below treats as no speed
			// given. Any other value indexes NetworkSpeed.values() and must be in range.
			int networkSpeedCode = context.getInt(
					getResources().getString(R.string.param_template_mobile_network_speed), -1);

			if(networkSpeedCode != -1 ) {
				// The label becomes the mobile node's text and the speed argument of the mobile
				// messages.
				mobileNetworkSpeed = MediaUtils2.getNetworkSpeedLabel(NetworkSpeeds.NetworkSpeed.values()[networkSpeedCode]);
			}

			// Concurrency is read once here for the mapping; setUIConnState reads it again for its
			// own branches.
			BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
			boolean isConcurrentConnection = businessManager.sourceHelper.isConcurrentConnection();

			// Each listed status selects exactly one UIConnState. The default case selects none
			// and leaves the previous display in place.
			networkStatus = NetworkStatus.values()[connStatusInt];
			switch (networkStatus) {
				case OFF:
					setUIConnState(UIConnState.NO_WIFI_NO_MOBILE);
					break;
				case CONNECTED_VIA_MOBILE:
					setUIConnState(UIConnState.NO_WIFI_ONLY_MOBILE);
					break;
				case MOBILE_REMOTE_ACCESS_NOT_AVAILABLE:
					setUIConnState(UIConnState.MOBILE_NO_REMOTE_ACCESS);
					break;
				case NETWORK_SCANNING_IN_PROGRESS:
					setUIConnState(UIConnState.SCANNING_NETWORK);
					break;
				case NO_SMS_DISCOVERED:
					setUIConnState(UIConnState.NO_SMS_DISCOVERED);
					break;
				case CONNECTING_TO_MEDIA_SERVER:
					// On mobile the through-router variant is always chosen, without the direct
					// test. Off mobile, a Wi-Fi name that equals the device name selects the
					// direct variant.
					if (networkType == NetworkType.Mobile) {
						setUIConnState(UIConnState.ESTABLISHING_COMMUNICATION_THROUGH_ROUTER_OR_MOBILE);
					} else {
						if (isDirectConnection()) {
							setUIConnState(UIConnState.ESTABLISHING_COMMUNICATION_DIRECTLY);
						} else {
							setUIConnState(UIConnState.ESTABLISHING_COMMUNICATION_THROUGH_ROUTER_OR_MOBILE);
						}
					}
					break;
				case AP_SINGLE:
					setUIConnState(UIConnState.CONNECTED_AP);
					break;
				// The concurrent layout is used only when sourceHelper also reports a concurrent
				// connection; otherwise the status is drawn as a single access-point link.
				case AP_CONCURRENT:
					if (isConcurrentConnection) {
						setUIConnState(UIConnState.CONNECTED_CONCURRENT);
					} else {
						setUIConnState(UIConnState.CONNECTED_AP);
					}
					break;
				case AP_UNSTABLE_DISCONNECT:
					setUIConnState(UIConnState.DISCONNECT_INSTABILITY);
					break;
				case AP_UNSTABLE_JOIN:
					setUIConnState(UIConnState.JOIN_INSTABILITY);
					break;
				// There are three outcomes. A known device with concurrency gives the
				// connected-through-router state. A known device without concurrency gives
				// UNREACHABLE_SMS_THROUGH_ROUTER. No device gives the plain router or mobile link.
				case ROUTER_OR_MOBILE_NETWORK_SCANNED:
					if (activeDevice != null && isConcurrentConnection) {
						setUIConnState(UIConnState.CONNECTED_TO_SMS_THROUGH_ROUTER_OR_MOBILE);
					} else if (activeDevice != null) {
						setUIConnState(UIConnState.UNREACHABLE_SMS_THROUGH_ROUTER);
					} else {
						setUIConnState(UIConnState.CONNECTED_TO_ROUTER_OR_MOBILE);
					}
					break;
				case CONNECTED_TO_MEDIA_SERVER:
					setUIConnState(UIConnState.CONNECTED_TO_SMS_THROUGH_ROUTER_OR_MOBILE);
					break;
				// For this status and the next three, isDirectConnection chooses between the
				// direct variant, which hides the middle node, and the THROUGH_ROUTER variant,
				// which shows it.
				case UNREACHABLE_MEDIA_SERVER:
					if (isDirectConnection()) {
						setUIConnState(UIConnState.UNREACHABLE_SMS);
					} else {
						setUIConnState(UIConnState.UNREACHABLE_SMS_THROUGH_ROUTER);
					}
					break;
				case PINGING_UNREACHABLE_MEDIA_SERVER:
					if (isDirectConnection()) {
						setUIConnState(UIConnState.PINGING_UNREACHABLE_SMS);
					} else {
						setUIConnState(UIConnState.PINGING_UNREACHABLE_SMS_THROUGH_ROUTER);
					}
					break;
				case ZOMBIE_MEDIA_SERVER:
					if (isDirectConnection()) {
						setUIConnState(UIConnState.ZOMBIE_SMS);
					} else {
						setUIConnState(UIConnState.ZOMBIE_SMS_THROUGH_ROUTER);
					}
					break;
				case SERVER_POTENTIAL_HEALTH_CHECK:
					if (isDirectConnection()) {
						setUIConnState(UIConnState.HDD_OR_DB_NOT_READY_YET);
					} else {
						setUIConnState(UIConnState.HDD_OR_DB_NOT_READY_YET_THROUGH_ROUTER);
					}
					break;
				default:
					break;
			}
			// Only these connection states (by ordinal) hide the showcase of the current screen
			switch (networkStatus.ordinal()) {
				// Matching is by ordinal, so these numbers follow NetworkStatus's declaration
				// order; inserting or reordering constants there changes which statuses hide the
				// showcase. This runs after setUIConnState, whose SCANNING_NETWORK branch also
				// hides it.
				case 0:
				case 4:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
					// The null check ensures hideForActivity is only called with a screen.
					if (BaseActivity.getCurrentScreen() != null) {
						ShowcaseManager showcaseManager = ServiceLocator.get(ShowcaseManager.class);
						showcaseManager.hideForActivity(BaseActivity.getCurrentScreen());
					}
					break;
				default:
					break;
			}

		}
	}


	/**
	 * True when wifiName is non-empty, a device is set, the device name equals wifiName exactly
	 * (the comparison is case-sensitive), and networkStateManager does not report a cumulative
	 * scan. For example, wifiName "Box" with device name "Box" and a non-cumulative scan gives
	 * true, while the same names during a cumulative scan give false. Callers use the result to
	 * choose between direct and through-router states.
	 */
	private boolean isDirectConnection(){
		BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
		boolean isScanCumulative = businessManager.networkStateManager.isScanCumulative();
		return !TextUtils.isEmpty(wifiName) && activeDevice != null && wifiName.equals(activeDevice.getName()) && !isScanCumulative;
	}

	/**
	 * Display states. Each constant selects one branch of setUIConnState, which fixes the diagram
	 * layout, icons and message texts. Each _THROUGH_ROUTER constant differs from its unsuffixed
	 * counterpart in showing the middle node and both links.
	 */
	public enum UIConnState {
		NO_WIFI_NO_MOBILE, NO_WIFI_ONLY_MOBILE,
		MOBILE_NO_REMOTE_ACCESS,
		SCANNING_NETWORK,
		ESTABLISHING_COMMUNICATION_DIRECTLY,
		ESTABLISHING_COMMUNICATION_THROUGH_ROUTER_OR_MOBILE,
		CONNECTED_AP, CONNECTED_CONCURRENT,
		JOIN_INSTABILITY, DISCONNECT_INSTABILITY,
		NO_SMS_DISCOVERED,
		CONNECTED_TO_ROUTER_OR_MOBILE,
		CONNECTED_TO_SMS_THROUGH_ROUTER_OR_MOBILE,
		UNREACHABLE_SMS, PINGING_UNREACHABLE_SMS, ZOMBIE_SMS,HDD_OR_DB_NOT_READY_YET,
		UNREACHABLE_SMS_THROUGH_ROUTER,
		PINGING_UNREACHABLE_SMS_THROUGH_ROUTER,
		ZOMBIE_SMS_THROUGH_ROUTER,
		HDD_OR_DB_NOT_READY_YET_THROUGH_ROUTER
	}

	/**
	 * Rebuilds the diagram and message for one state from the fields set by onTemplateChanged.
	 * Before the switch it resets the shared parts: the left text becomes the phone model, the
	 * detail line is hidden and the main text turns black. Each branch then sets only what its
	 * state needs. Branches set visibility explicitly because an earlier state may have hidden the
	 * same views.
	 */
	private void setUIConnState(UIConnState uiConnState) {
		boolean isMobileNetworkActive = networkType == NetworkType.Mobile;
		BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
		boolean isConcurrentConnection = businessManager.sourceHelper.isConcurrentConnection();
		leftTextView.setText(Build.MODEL);
		messageDetail.setVisibility(View.GONE);
		messageText.setTextColor(getResources().getColor(R.color.black));

		switch (uiConnState) {
			// A single animated link runs from the phone to the device's Wi-Fi node. This state is
			// only chosen after isDirectConnection returned true, which guarantees activeDevice is
			// non-null for the name read below.
			case ESTABLISHING_COMMUNICATION_DIRECTLY:
				detailedLink2.setVisibility(View.GONE);
				middleImageView.setVisibility(View.GONE);
				middleTextView.setVisibility(View.GONE);
				// The background is set before getBackground is cast, so the cast sees this
				// resource. The resource must be an AnimationDrawable or the cast throws
				// ClassCastException; start() plays its frames. The same pattern recurs in the
				// branches below.
				detailedLink1.setBackgroundResource(R.drawable.establishing_communication);
				detailedLink1.setVisibility(View.VISIBLE);
				((AnimationDrawable) detailedLink1.getBackground()).start();
				rightTextView.setText(wifiName);
				rightTextView.setVisibility(View.VISIBLE);
				rightImageView.setImageResource(R.drawable.conn_sw);
				rightImageView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_info, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.establishing_comm_with_sms), activeDevice.getName()));
				break;
			// Join shows a paused link to the Wi-Fi node, then an animated link towards
			// networkToConnectTo, with the Wi-Fi-off note in the detail line.
			case JOIN_INSTABILITY:
				detailedLink2.setVisibility(View.VISIBLE);
				middleImageView.setVisibility(View.VISIBLE);
				middleTextView.setVisibility(View.VISIBLE);
				detailedLink1.setBackgroundResource(R.drawable.conn_paused_link_black);
				detailedLink1.setVisibility(View.VISIBLE);
				middleTextView.setText(wifiName);
				middleImageView.setImageResource(R.drawable.conn_sw);
				detailedLink2.setBackgroundResource(R.drawable.establishing_communication);
				((AnimationDrawable) detailedLink2.getBackground()).start();
				rightImageView.setImageResource(R.drawable.web);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(networkToConnectTo);
				rightTextView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_info, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.conn_connecting_sw_to_router), wifiName, networkToConnectTo));
				messageDetail.setVisibility(View.VISIBLE);
				messageDetail.setText(R.string.conn_wifi_off_message);
				break;
			// Disconnect uses the join layout with an alive first link and connectedNetwork as the
			// far node, and shows no detail line.
			case DISCONNECT_INSTABILITY:
				detailedLink2.setVisibility(View.VISIBLE);
				middleImageView.setVisibility(View.VISIBLE);
				middleTextView.setVisibility(View.VISIBLE);
				detailedLink1.setBackgroundResource(R.drawable.alive);
				detailedLink1.setVisibility(View.VISIBLE);
				middleTextView.setText(wifiName);
				middleImageView.setImageResource(R.drawable.conn_sw);
				detailedLink2.setBackgroundResource(R.drawable.establishing_communication);
				((AnimationDrawable) detailedLink2.getBackground()).start();
				rightImageView.setImageResource(R.drawable.web);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(connectedNetwork);
				rightTextView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_info, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.conn_disconnecting_sw), wifiName, connectedNetwork));
				break;
			// A single access-point link from the phone to the Wi-Fi node.
			case CONNECTED_AP:
				detailedLink2.setVisibility(View.GONE);
				middleImageView.setVisibility(View.GONE);
				middleTextView.setVisibility(View.GONE);
				detailedLink1.setBackgroundResource(R.drawable.alive);
				detailedLink1.setVisibility(View.VISIBLE);
				rightTextView.setText(wifiName);
				rightTextView.setVisibility(View.VISIBLE);
				rightImageView.setImageResource(R.drawable.conn_sw);
				rightImageView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_info, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.connected_to_sms_concurrently1), Build.MODEL, wifiName));
				break;
			// Both links are alive, with the Wi-Fi node in the middle and connectedNetwork on the
			// right. The main message uses the same format and arguments as CONNECTED_AP.
			case CONNECTED_CONCURRENT:
				detailedLink2.setVisibility(View.VISIBLE);
				middleImageView.setVisibility(View.VISIBLE);
				middleTextView.setVisibility(View.VISIBLE);
				detailedLink1.setBackgroundResource(R.drawable.alive);
				detailedLink1.setVisibility(View.VISIBLE);
				middleTextView.setText(wifiName);
				middleImageView.setImageResource(R.drawable.conn_sw);
				detailedLink2.setBackgroundResource(R.drawable.alive);
				rightImageView.setImageResource(R.drawable.web);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(connectedNetwork);
				rightTextView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_info, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.connected_to_sms_concurrently1), Build.MODEL, wifiName));
				break;
			// Nothing is connected: an off link, the unknown-Wi-Fi icon and a red error message.
			// wifiName here is whatever the last template carried.
			case NO_WIFI_NO_MOBILE:
				detailedLink2.setVisibility(View.GONE);
				middleImageView.setVisibility(View.GONE);
				middleTextView.setVisibility(View.GONE);
				detailedLink1.setBackgroundResource(R.drawable.conn_off_link);
				detailedLink1.setVisibility(View.VISIBLE);
				rightImageView.setImageResource(R.drawable.conn_unknown_wifi);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(wifiName);
				rightTextView.setVisibility(View.VISIBLE);
				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_error, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.not_connected_to_wifi), Build.MODEL));
				messageText.setTextColor(getResources().getColor(R.color.red));
				break;
			// Scanning hides the showcase itself, in addition to the ordinal check in
			// onTemplateChanged. On mobile with speed label S, the right node shows the mobile
			// icon and S, and a red data warning appears below. Off mobile, it shows the
			// unknown-Wi-Fi icon and wifiName.
			case SCANNING_NETWORK:
				if (BaseActivity.getCurrentScreen() != null) {
					ShowcaseManager showcaseManager = ServiceLocator.get(ShowcaseManager.class);
					showcaseManager.hideForActivity(BaseActivity.getCurrentScreen());
				}
				detailedLink2.setVisibility(View.GONE);
				middleImageView.setVisibility(View.GONE);
				middleTextView.setVisibility(View.GONE);
				detailedLink1.setBackgroundResource(R.drawable.network_scanning);
				detailedLink1.setVisibility(View.VISIBLE);
				((AnimationDrawable) detailedLink1.getBackground()).start();

				rightImageView.setImageResource(isMobileNetworkActive?R.drawable.conn_mobile:R.drawable.conn_unknown_wifi);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(isMobileNetworkActive?mobileNetworkSpeed:wifiName);
				rightTextView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_info, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.scanning_the_network), isMobileNetworkActive?mobileNetworkSpeed:wifiName));

				if (isMobileNetworkActive) {
					messageDetail.setVisibility(View.VISIBLE);
					messageDetail.setTextColor(getResources().getColor(R.color.red));
					messageDetail.setText(R.string.mobile_data_warning_message);
				}
				break;
			// Two hops: an alive link to the router or mobile node, then an animated link to the
			// device. CONNECTING_TO_MEDIA_SERVER leads here on mobile, or off mobile when the
			// direct test fails.
			case ESTABLISHING_COMMUNICATION_THROUGH_ROUTER_OR_MOBILE:
				detailedLink2.setVisibility(View.VISIBLE);
				middleTextView.setVisibility(View.VISIBLE);
				middleImageView.setVisibility(View.VISIBLE);
				detailedLink1.setBackgroundResource(R.drawable.alive);
				detailedLink1.setVisibility(View.VISIBLE);
				middleImageView.setImageResource(isMobileNetworkActive?R.drawable.conn_mobile:R.drawable.web);
				middleTextView.setText(isMobileNetworkActive?mobileNetworkSpeed:wifiName);
				detailedLink2.setBackgroundResource(R.drawable.establishing_communication);
				((AnimationDrawable) detailedLink2.getBackground()).start();
				// isWirelessSMS picks the sw icon, otherwise the nas icon. The same choice recurs
				// in later branches, with zombie icons in the zombie and health-check states.
				rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_sw : R.drawable.conn_nas);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(activeDevice.getName());
				rightTextView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_info, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.establishing_comm_with_sms), activeDevice.getName()));

				if (isMobileNetworkActive) {
					messageDetail.setVisibility(View.VISIBLE);
					messageDetail.setTextColor(getResources().getColor(R.color.red));
					messageDetail.setText(R.string.mobile_data_warning_message);
				}
				break;
			// Both mobile states share one branch; MOBILE_NO_REMOTE_ACCESS only changes the detail
			// line.
			case NO_WIFI_ONLY_MOBILE:
			case MOBILE_NO_REMOTE_ACCESS:
				// With no device, or with a concurrent connection, only the phone and its mobile
				// node are drawn. Otherwise a two-hop diagram with a broken second link marks the
				// device unreachable. For example, a set device with isConcurrentConnection false
				// takes the else branch.
				if (activeDevice == null || isConcurrentConnection) {
					detailedLink2.setVisibility(View.GONE);
					middleImageView.setVisibility(View.GONE);
					middleTextView.setVisibility(View.GONE);
					detailedLink1.setBackgroundResource(R.drawable.conn_off_link);
					detailedLink1.setVisibility(View.VISIBLE);
					rightImageView.setImageResource(R.drawable.conn_mobile);
					rightImageView.setVisibility(View.VISIBLE);
					rightTextView.setText(mobileNetworkSpeed);
					rightTextView.setVisibility(View.VISIBLE);
					messageText.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_conn_info, 0, 0, 0);
					messageText.setText(String.format(getString(R.string.connected_to_mobile), Build.MODEL, mobileNetworkSpeed));

					if (uiConnState == UIConnState.MOBILE_NO_REMOTE_ACCESS) {
						messageDetail.setVisibility(View.VISIBLE);
						messageDetail.setTextColor(getResources().getColor(R.color.red));
						messageDetail.setText(R.string.conn_actions_mobile_no_remote_device_found);
					}
				} else {
					detailedLink2.setVisibility(View.VISIBLE);
					middleImageView.setVisibility(View.VISIBLE);
					middleTextView.setVisibility(View.VISIBLE);
					detailedLink1.setVisibility(View.VISIBLE);
					rightImageView.setVisibility(View.VISIBLE);
					rightTextView.setVisibility(View.VISIBLE);

					detailedLink1.setBackgroundResource(R.drawable.alive);
					middleTextView.setText(isMobileNetworkActive?mobileNetworkSpeed:wifiName);
					middleImageView.setImageResource(isMobileNetworkActive?R.drawable.conn_mobile:R.drawable.web);
					detailedLink2.setBackgroundResource(R.drawable.conn_broken_link);
					rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_sw : R.drawable.conn_nas);
					rightTextView.setText(activeDevice.getName());

					messageText.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_conn_error, 0, 0, 0);
					messageText.setText(String.format(getString(R.string.media_server_unreachable), activeDevice.getName()));
					messageText.setTextColor(getResources().getColor(R.color.red));

					if (uiConnState == UIConnState.MOBILE_NO_REMOTE_ACCESS) {
						messageDetail.setVisibility(View.VISIBLE);
						messageDetail.setTextColor(getResources().getColor(R.color.red));
						messageDetail.setText(R.string.conn_actions_mobile_no_remote_device_found);
					} else {
						messageDetail.setVisibility(View.VISIBLE);
						messageDetail.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ic_conn_info, 0, 0, 0);
						messageDetail.setTextColor(getResources().getColor(R.color.black));
						messageDetail.setText(String.format(getString(R.string.connected_to_mobile), Build.MODEL, mobileNetworkSpeed));
					}
				}
				break;
			// Both links are alive through the router or mobile node. The main message picks the
			// mobile or router template and passes the speed label or wifiName as its third
			// argument. CONNECTED_TO_MEDIA_SERVER maps here with no device check.
			case CONNECTED_TO_SMS_THROUGH_ROUTER_OR_MOBILE:
				detailedLink2.setVisibility(View.VISIBLE);
				middleImageView.setVisibility(View.VISIBLE);
				middleTextView.setVisibility(View.VISIBLE);
				detailedLink1.setBackgroundResource(R.drawable.alive);
				detailedLink1.setVisibility(View.VISIBLE);
				middleTextView.setText(isMobileNetworkActive?mobileNetworkSpeed:wifiName);
				middleImageView.setImageResource(isMobileNetworkActive?R.drawable.conn_mobile:R.drawable.web);
				detailedLink2.setBackgroundResource(R.drawable.alive);
				rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_sw : R.drawable.conn_nas);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(activeDevice.getName());
				rightTextView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_info, 0, 0, 0);
				messageText.setText(isMobileNetworkActive?String.format(
						getString(R.string.connected_to_sms_trough_mobile), Build.MODEL,
						activeDevice.getName(),mobileNetworkSpeed):String.format(
						getString(R.string.connected_to_sms_trough_router), Build.MODEL,
						activeDevice.getName(), wifiName));
				if (isMobileNetworkActive) {
					messageDetail.setVisibility(View.VISIBLE);
					messageDetail.setTextColor(getResources().getColor(R.color.red));
					messageDetail.setText(R.string.mobile_data_warning_message);
				}
				break;
			// The direct variants from here to HDD_OR_DB_NOT_READY_YET hide detailedLink1 and the
			// middle node, leaving detailedLink2 as the only link before the device node. The
			// THROUGH_ROUTER variants further down show all three.
			case UNREACHABLE_SMS:
				detailedLink1.setVisibility(View.GONE);
				middleImageView.setVisibility(View.GONE);
				middleTextView.setVisibility(View.GONE);
				detailedLink2.setBackgroundResource(R.drawable.conn_broken_link);
				detailedLink2.setVisibility(View.VISIBLE);
				rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_sw : R.drawable.conn_nas);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(activeDevice.getName());
				rightTextView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_error, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.media_server_unreachable), activeDevice.getName()));
				messageText.setTextColor(getResources().getColor(R.color.red));

				break;
			// Pinging uses an animated link, an info icon and black text instead of the error
			// styling of the unreachable state.
			case PINGING_UNREACHABLE_SMS:
				detailedLink1.setVisibility(View.GONE);
				middleImageView.setVisibility(View.GONE);
				middleTextView.setVisibility(View.GONE);
				detailedLink2.setBackgroundResource(R.drawable.network_pinging);
				detailedLink2.setVisibility(View.VISIBLE);
				((AnimationDrawable) detailedLink2.getBackground()).start();
				rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_sw : R.drawable.conn_nas);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(activeDevice.getName());
				rightTextView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_info, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.pinging_unreachable_media_server), activeDevice.getName()));
				messageText.setTextColor(getResources().getColor(R.color.black));
				break;
			// The zombie and health-check states keep an alive link but use the zombie device
			// icons and red error text; only their message format differs.
			case ZOMBIE_SMS:
				detailedLink1.setVisibility(View.GONE);
				middleImageView.setVisibility(View.GONE);
				middleTextView.setVisibility(View.GONE);
				detailedLink2.setBackgroundResource(R.drawable.alive);
				detailedLink2.setVisibility(View.VISIBLE);
				rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_zombie_sw : R.drawable.conn_zombie_nas);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(activeDevice.getName());
				rightTextView.setVisibility(View.VISIBLE);
				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_error, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.media_server_zombie1), activeDevice.getName()));
				messageText.setTextColor(getResources().getColor(R.color.red));
				break;
			case HDD_OR_DB_NOT_READY_YET:
				detailedLink1.setVisibility(View.GONE);
				middleImageView.setVisibility(View.GONE);
				middleTextView.setVisibility(View.GONE);
				detailedLink2.setBackgroundResource(R.drawable.alive);
				detailedLink2.setVisibility(View.VISIBLE);
				rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_zombie_sw : R.drawable.conn_zombie_nas);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(activeDevice.getName());
				rightTextView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_error, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.media_server_health_check), activeDevice.getName()));
				messageText.setTextColor(getResources().getColor(R.color.red));
				break;
			// The detail line depends on the network. On mobile it repeats the mobile-connection
			// message with an info icon. Off mobile it gives the nas-unreachable detail with the
			// device name and wifiName.
			case UNREACHABLE_SMS_THROUGH_ROUTER:
				detailedLink2.setVisibility(View.VISIBLE);
				middleImageView.setVisibility(View.VISIBLE);
				middleTextView.setVisibility(View.VISIBLE);
				detailedLink1.setVisibility(View.VISIBLE);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setVisibility(View.VISIBLE);

				detailedLink1.setBackgroundResource(R.drawable.alive);
				middleTextView.setText(isMobileNetworkActive?mobileNetworkSpeed:wifiName);
				middleImageView.setImageResource(isMobileNetworkActive?R.drawable.conn_mobile:R.drawable.web);
				detailedLink2.setBackgroundResource(R.drawable.conn_broken_link);
				rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_sw : R.drawable.conn_nas);
				rightTextView.setText(activeDevice.getName());

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_error, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.media_server_unreachable), activeDevice.getName()));
				messageText.setTextColor(getResources().getColor(R.color.red));
				messageDetail.setVisibility(View.VISIBLE);
				messageDetail.setTextColor(getResources().getColor(R.color.black));

				if (isMobileNetworkActive) {
					messageDetail.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_conn_info, 0, 0, 0);
					messageDetail.setText(String.format(getString(R.string.connected_to_mobile), Build.MODEL, mobileNetworkSpeed));
				} else {
					messageDetail.setText(String.format(getString(R.string.nas_unreachable_detail), activeDevice.getName(),
							isMobileNetworkActive?mobileNetworkSpeed:wifiName));
				}
				break;
			// Same two-hop layout as the unreachable state, but with an animated pinging second
			// link and an informational black message.
			case PINGING_UNREACHABLE_SMS_THROUGH_ROUTER:
				detailedLink2.setVisibility(View.VISIBLE);
				middleImageView.setVisibility(View.VISIBLE);
				middleTextView.setVisibility(View.VISIBLE);
				detailedLink1.setVisibility(View.VISIBLE);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setVisibility(View.VISIBLE);

				detailedLink1.setBackgroundResource(R.drawable.alive);
				middleTextView.setText(isMobileNetworkActive?mobileNetworkSpeed:wifiName);
				middleImageView.setImageResource(isMobileNetworkActive?R.drawable.conn_mobile:R.drawable.web);
				detailedLink2.setBackgroundResource(R.drawable.network_pinging);
				((AnimationDrawable) detailedLink2.getBackground()).start();
				rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_sw : R.drawable.conn_nas);
				rightTextView.setText(activeDevice.getName());
				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_info, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.pinging_unreachable_media_server), activeDevice.getName()));
				messageText.setTextColor(getResources().getColor(R.color.black));
				break;
			// Two hops with both links alive; the zombie device icon and red text carry the
			// problem instead of a broken link.
			case ZOMBIE_SMS_THROUGH_ROUTER:
				detailedLink2.setVisibility(View.VISIBLE);
				middleImageView.setVisibility(View.VISIBLE);
				middleTextView.setVisibility(View.VISIBLE);
				detailedLink1.setVisibility(View.VISIBLE);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setVisibility(View.VISIBLE);

				detailedLink1.setBackgroundResource(R.drawable.alive);
				middleTextView.setText(isMobileNetworkActive?mobileNetworkSpeed:wifiName);
				middleImageView.setImageResource(isMobileNetworkActive?R.drawable.conn_mobile:R.drawable.web);
				detailedLink2.setBackgroundResource(R.drawable.alive);
				rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_zombie_sw : R.drawable.conn_zombie_nas);
				rightTextView.setText(activeDevice.getName());

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_error, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.media_server_zombie1), activeDevice.getName()));
				messageText.setTextColor(getResources().getColor(R.color.red));
				break;
			case HDD_OR_DB_NOT_READY_YET_THROUGH_ROUTER:
				detailedLink2.setVisibility(View.VISIBLE);
				middleImageView.setVisibility(View.VISIBLE);
				middleTextView.setVisibility(View.VISIBLE);
				detailedLink1.setBackgroundResource(R.drawable.alive);
				detailedLink1.setVisibility(View.VISIBLE);
				middleTextView.setText(isMobileNetworkActive?mobileNetworkSpeed:wifiName);
				middleImageView.setImageResource(isMobileNetworkActive?R.drawable.conn_mobile:R.drawable.web);
				detailedLink2.setBackgroundResource(R.drawable.alive);
				rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_zombie_sw : R.drawable.conn_zombie_nas);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(activeDevice.getName());
				rightTextView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_error, 0, 0, 0);
				messageText.setText(String.format(getString(R.string.media_server_health_check), activeDevice.getName()));
				messageText.setTextColor(getResources().getColor(R.color.red));
				break;
			// The unreachable-device diagram with a warning detail line is used only when a device
			// is known and the connection is not concurrent. Otherwise the phone links straight to
			// the network node, and the main message carries the warning icon.
			case NO_SMS_DISCOVERED:
				if (activeDevice != null && !isConcurrentConnection) {
					detailedLink2.setVisibility(View.VISIBLE);
					middleImageView.setVisibility(View.VISIBLE);
					middleTextView.setVisibility(View.VISIBLE);
					detailedLink1.setVisibility(View.VISIBLE);
					rightImageView.setVisibility(View.VISIBLE);
					rightTextView.setVisibility(View.VISIBLE);

					detailedLink1.setBackgroundResource(R.drawable.alive);
					middleTextView.setText(isMobileNetworkActive?mobileNetworkSpeed:wifiName);
					middleImageView.setImageResource(isMobileNetworkActive?R.drawable.conn_mobile:R.drawable.web);
					detailedLink2.setBackgroundResource(R.drawable.conn_broken_link);
					rightImageView.setImageResource(isWirelessSMS ? R.drawable.conn_sw : R.drawable.conn_nas);
					rightTextView.setText(activeDevice.getName());

					messageText.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_conn_error, 0, 0, 0);
					messageText.setText(String.format(getString(R.string.media_server_unreachable), activeDevice.getName()));
					messageText.setTextColor(getResources().getColor(R.color.red));

					messageDetail.setVisibility(View.VISIBLE);
					messageDetail.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_conn_warning, 0, 0, 0);
					messageDetail.setText(String.format(getString(R.string.no_sms_found),
							isMobileNetworkActive?mobileNetworkSpeed:wifiName));
				} else {
					detailedLink2.setVisibility(View.GONE);
					middleImageView.setVisibility(View.GONE);
					middleTextView.setVisibility(View.GONE);
					detailedLink1.setBackgroundResource(R.drawable.alive);
					detailedLink1.setVisibility(View.VISIBLE);
					rightImageView.setImageResource(R.drawable.web);
					rightImageView.setVisibility(View.VISIBLE);
					rightTextView.setText(isMobileNetworkActive?mobileNetworkSpeed:wifiName);
					rightTextView.setVisibility(View.VISIBLE);

					messageText.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_conn_warning, 0, 0, 0);
					messageText.setText(String.format(getString(R.string.no_sms_found),
							isMobileNetworkActive?mobileNetworkSpeed:wifiName));
				}
				break;
			// One link to the router or mobile node. On mobile the message uses the speed label
			// and adds the red data warning; off mobile it names the Wi-Fi network.
			case CONNECTED_TO_ROUTER_OR_MOBILE:
				detailedLink2.setVisibility(View.GONE);
				middleImageView.setVisibility(View.GONE);
				middleTextView.setVisibility(View.GONE);
				detailedLink1.setBackgroundResource(R.drawable.alive);
				detailedLink1.setVisibility(View.VISIBLE);
				rightImageView.setImageResource(isMobileNetworkActive?R.drawable.conn_mobile:R.drawable.web);
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setText(isMobileNetworkActive?mobileNetworkSpeed:wifiName);
				rightTextView.setVisibility(View.VISIBLE);

				messageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_conn_info, 0, 0, 0);
				messageText.setText(isMobileNetworkActive?String.format(getString(R.string.connected_to_mobile), Build.MODEL, mobileNetworkSpeed)
						:String.format(getString(R.string.connected_to_wifi), Build.MODEL, wifiName));
				if (isMobileNetworkActive) {
					messageDetail.setVisibility(View.VISIBLE);
					messageDetail.setTextColor(getResources().getColor(R.color.red));
					messageDetail.setText(R.string.mobile_data_warning_message);
				}
				break;
		}
	}
}
