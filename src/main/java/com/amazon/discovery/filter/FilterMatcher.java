package com.amazon.discovery.filter;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TransportUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks a device and service description against a discovery filter map keyed by
 * ServiceIdentifier, Channels, Proximity and SameAccount, and picks transports in preferred order.
 */
public class FilterMatcher {
    private final static String TAG = "FilterMatcher";
    private final Map<String, String> originalFilter;

    private final Map<String, String> filter;

    public FilterMatcher(@NotNull Map<String, String> filter) {
        // Two copies are kept: originalFilter keeps the caller's channel names, while filter holds
        // normalized names used for matching, equals and hashCode. A null map throws from the
        // HashMap constructor.
        this.originalFilter = new HashMap<String, String>(filter);
        this.filter = new HashMap<String, String>(filter);
        if (this.filter.containsKey("Channels")) {
            this.filter.put("Channels", normalizeChannels(this.filter.get("Channels")));
        }
    }

    // We should now return "inet" rather than "LOCAL_NETWORK".
    private static String normalizeChannels(String channels) {
        // Matches LOCAL_NETWORK only as a whole comma-separated token and replaces only the first
        // one, e.g. "bt,LOCAL_NETWORK" becomes "bt,inet".
        return (channels != null) ?  channels.replaceFirst("(^|,)LOCAL_NETWORK(,|$)", "$1inet$2") : channels;
    }

    /**
     * Returns true if the filters in both filter matchers are the same.
     * This does not compare the original filter maps given in the constructor.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FilterMatcher)) {
            return false;
        }
        FilterMatcher otherFilterMatcher = (FilterMatcher) other;
        // Uses the normalized map, so filters given "LOCAL_NETWORK" and "inet" are equal.
        return filter.equals(otherFilterMatcher.filter);

    }

    @Override
    public int hashCode() {
        return filter.hashCode();
    }

    public Map<String, String> getOriginalFilter() {
        // This is the stored copy taken at construction, not a fresh one.
        return originalFilter;
    }

    public String getServiceIdentifier() {
        return filter.get("ServiceIdentifier");
    }

    @NotNull
    public List<String> getActiveTransports() {
        return getActiveTransportsFromChannels();
    }

    @NotNull
    private List<String> getActiveTransportsFromChannels() {
        // If filter does not include Channels, parseChannels() will return Collections.emptyList().
        List<String> filterTransports = parseChannels(filter.get("Channels"));
        Log.debug(TAG, String.format("getActiveTransportsFromChannels gets channels: %s", filterTransports));
        // parseChannels returns a new list when non-empty, so removeAll leaves the filter map
        // untouched. Example: "inet,bt" gives [bt].
        if (filterTransports != null && !filterTransports.isEmpty()) {
            // Do not return the local transports
            filterTransports.removeAll(localTransports);
        }
        return filterTransports;
    }

    /**
     * @return true if there is at least one active search transport in the filter and there are no local discovery transports in the filter.
     */
    public boolean isActiveSearchOnly() {
        // If filter does not include Channels, parseChannels() will return Collections.emptyList().
        List<String> filterTransports = parseChannels(filter.get("Channels"));
        Log.debug(TAG, String.format("isActiveSearchOnly gets channels: %s", filterTransports));
        boolean isActiveSearchOnly = false;

        if (filterTransports != null && !filterTransports.isEmpty()) {
            // Return true if the input transports have no local transport
            isActiveSearchOnly = !filterTransports.removeAll(localTransports);
        }
        return isActiveSearchOnly;
    }

    /**
     * @return true if there is a PROXIMITY filter or a non-local transport. Returns false
     * if there is no filter or there are only local discovery transports.
     */
    public boolean isProximityFiltered() {
        boolean isProximityFiltered = false;
        if (filter.containsKey("Proximity")) {
            isProximityFiltered = true;
        } else {
            // if no proximity , see whether non-local transports exists
            List<String> filterTransports = getActiveTransportsFromChannels();
            // Channels made only of inet and cloud count as not proximity filtered.
            isProximityFiltered = (filterTransports != null && !filterTransports.isEmpty());
        }
        return isProximityFiltered;
    }


    public boolean requiresSameAccount() {
        String value = filter.get("SameAccount");
        Log.debug(TAG, String.format("requiresSameAccount gets filter %s", value));
        if (StringUtil.isEmpty(value)) {
            return false;
        }
        // Only "true", in any case, gives true; any other text is false.
        return Boolean.valueOf(value);
    }

    /**
     * Check if the device and description matches the filter. If so, filter tells us which
     * transports to use to talk with the device.
     * @param device the device we want to check
     * @param description the description to check (may be null)
     * @return the transports we should use to talk with the device
     */
    public FilterResult passesFilter(Device device, Description description) {
        return passesFilterWithExplorer(device, description, null /* any / unknown explorer */);
    }

    // Return the transports to use in the "preferred" order.
    public FilterResult passesFilterWithExplorer(Device device, Description description, String explorerId) {
        Log.debug(TAG, String.format("passesFilter: Filter: %s, Device: %s, Description: %s, Explorer id: %s",
                                           filter,
                                           WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device),
                                           description,
                                           explorerId));
        // Every early return leaves passed false and transports null.
        FilterResult result = new FilterResult();
        if (device == null) {
            return result;
        }

        // Order matters: description, then account, then transports; the first failure stops the
        // check.
        if (!containsDescription(description)) {
            Log.debug(TAG, "passesFilter, failed description test");
            return result;
        }
        if (!passesSameAccount(device)) {
            Log.debug(TAG, "passesFilter, failed same account test");
            return result;
        }
        List<String> transports = getAllowedTransports(device, explorerId);
        if (transports == null) {  // null means we cannot find a good transport for this device
            Log.debug(TAG, "passesFilter, failed proximity or transports test");
            return result;
        } else {
            // An empty transports list with passed true means no transport restriction, such as a
            // local device or no Channels.
            result.passed = true;
            result.transports = transports;
            Log.debug(TAG, String.format("passesFilter, returning: %b, %s", result.passed, result.transports));
            return result;
        }
    }

    // returns the transports we should use talk to the device.
    // null means we cannot find a good transport for this device
    List<String> getAllowedTransports(Device device, String explorerId) {
        // Proximity wins over Channels; when it is present, Channels are not consulted.
        if (filter.containsKey("Proximity")) {
            return getProximityTransports(device, explorerId);
        } else {
            return getTransportsForDevice(device, explorerId);
        }
    }

    List<String> getProximityTransports(Device device, String explorerId) {
        if (WhisperLinkUtil.isLocalDevice(device)) {
            // The local device always passes with no transport restriction.
            return Collections.emptyList();
        }
        String proximity = filter.get("Proximity");
        Log.debug(TAG, String.format("passesFilter, found proximity: %s, pass in explorerId: %s", proximity, explorerId));
        // Reached when the Proximity key is present with a null value.
        if (proximity == null) {
            return Collections.emptyList();
        } else if (isSpecificProximity(proximity)) {
            // Any proximity other than ANYWHERE requires inet: the explorer must map to inet, or
            // without an explorer the device must have an inet route.
            if (explorerId != null) {
                if ("inet".equals(TransportUtil.getTransportIdByExplorerId(explorerId))) {
                    return toList("inet");
                } else {
                    return null;
                }
            } else {
                if (getDeviceConnectedTransports(device).contains("inet")) {
                    return toList("inet");
                } else {
                    return null;
                }
            }
        } else if ("ANYWHERE".equals(proximity)) {
            return Collections.emptyList();
        }
        Log.warning(TAG,
                String.format("Proximity %s is not supported yet.", proximity.toString()));
        return null;
    }

    private boolean isSpecificProximity(String proximity) {
        return proximity != null && !"ANYWHERE".equals(proximity);
    }

    // returns null if no transport can be used to talk with the device.
    List<String> getTransportsForDevice(Device device, String explorerId) {
        if (WhisperLinkUtil.isLocalDevice(device)) {
            return Collections.emptyList();
        }
        // check transport
        // If filter does not include Channels, parseChannels() will return Collections.emptyList().
        List<String> filterTransports = parseChannels(filter.get("Channels"));
        Log.debug(TAG, String.format("passesTransports, found filter transports: %s, pass in explorerId: %s", filterTransports, explorerId));
        if (filterTransports != null && !filterTransports.isEmpty()) {
            // Return the transports included in the filter
            if (explorerId == null) {
                // With no explorer, the first ready device route also in the filter goes first. If
                // none is found, prependTransport returns null and the device fails.
                return prependTransport(findReadyTransport(device, filterTransports), filterTransports);
            } else {
                String filterTransport = TransportUtil.getTransportIdByExplorerId(explorerId);
                Log.debug(TAG, String.format("passesTransports, converted filter transport id: %s", filterTransport));
                if (filterTransports.contains(filterTransport)) {
                    // Example: filter [inet,bt] with an explorer mapped to bt gives [bt,inet].
                    return prependTransport(filterTransport, filterTransports);
                } else {
                    return null;
                }
            }
        }
        // no transports in the filter return empty transports
        return Collections.emptyList();
    }

    private List<String> toList(String... strings) {
        List<String> newList = new ArrayList<String>();
        for (String string : strings) {
            newList.add(string);
        }
        return newList;
    }

    private List<String> prependTransport(String transport, List<String> originalFilterTransports) {
        if (StringUtil.isEmpty(transport)) {
            // Null or empty transport maps to null, meaning no usable transport.
            return null;
        }

        // Works on a copy so the caller's list keeps its order.
        List<String> result = new ArrayList<String>(originalFilterTransports);
        result.remove(transport);  // remove it from its current location
        result.add(0, transport);  // and put at the beginning
        return result;
    }

    private List<String> parseChannels(String channelsValue) {
        if (StringUtil.isEmpty(channelsValue)) {
            return Collections.emptyList();
        }

        // Entries are not trimmed, so "inet, bt" yields " bt". The result is a mutable list so
        // callers can call removeAll.
        return new ArrayList<String>(Arrays.asList(channelsValue.split(",")));
    }

    private boolean containsDescription(Description description) {
        String sid = getServiceIdentifier();
        Log.debug(TAG, String.format("containsDescription, found filter sid: %s, pass in description:%s",
                sid, description));
        // With no ServiceIdentifier, any description passes, including null.
        if (sid == null) {
            return true;
        } else if (description == null) {
            return false;
        } else {
            return sid.equals(description.sid);
        }
    }

    private boolean passesSameAccount(Device device) {
        // Without SameAccount every device passes; with it, the device's hinted auth level must
        // equal 1337.
        if (requiresSameAccount()) {
            return 1337 == WhisperLinkUtil.getHintedAuthLevel(device);
        }
        return true;
    }

    private static Set<String> getDeviceConnectedTransports(Device device) {
        if (device == null || device.getRoutesSize() == 0) {
            Log.debug(TAG, String.format(
                    "getDeviceConnectedTransports: returning empty transports for Device:%s",
                    WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device)));
            return Collections.emptySet();
        } else {
            Log.debug(TAG, String.format("getDeviceConnectedTransports: Device:%s, Transports:%s",
                    WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device), device.getRoutes().keySet()));
            // Returns the routes map's key set directly.
            return device.getRoutes().keySet();
        }
    }

    private static String findReadyTransport(Device device, List<String> filterTransports) {
        if (device == null || device.getRoutesSize() == 0) {
            return null;
        }
        Set<String> originalSet = device.getRoutes().keySet();
        // Order follows the device's route map, not the filter's channel order.
        for (String transport : originalSet) {
            if (filterTransports.contains(transport)) {
                if (isTransportReady(transport)) {
                    return transport;
                }
            }
        }
        return null;
    }

    private static boolean isTransportReady(String transport) {
        PlatformManager platformManager = PlatformManager.getPlatformManager();
        // Without a platform manager no transport counts as ready.
        if (platformManager == null) {
            Log.error(TAG, "isTransportReadyForConnection getting null platform manager");
            return false;
        }
        boolean isTransportReady;
        // Transports in localTransports (inet and cloud) are treated as ready without a check;
        // other transports need an external channel factory reporting ready.
        if (!isNonLocalTransport(transport)) {
            isTransportReady = true;
        } else {
            TExternalCommunicationChannelFactory factory = platformManager.getExternalChannel(transport);
            isTransportReady = factory != null && factory.isChannelReady();
        }
        return isTransportReady;
    }

    private static boolean isNonLocalTransport(String transport) {
        return transport == null ? false : !localTransports.contains(transport);
    }

    /**
     * Fixed-size list; only read through contains and removeAll.
     */
    static protected final List<String> localTransports = Arrays.asList("inet", "cloud");

    /**
     * Defaults describe a failed match.
     */
    public static class FilterResult {
        public boolean passed = false;
        public List<String> transports = null;
    }
}
