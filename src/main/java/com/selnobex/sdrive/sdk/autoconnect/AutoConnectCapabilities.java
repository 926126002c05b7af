/*
 * Describes which connection routes a device offers and which of them may be tried. Both are int
 * bit sets built from the FLAG_BIT constants, stored alongside the device's LAN address, public
 * address and port. AutoConnectJNI.getConnectCapabilities fills an instance from native results,
 * and AutoConnectJNI.autoconnect reads it back. As a Parcelable, an instance can also be passed
 * between Android components.
 */
package com.selnobex.sdrive.sdk.autoconnect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AutoConnectCapabilities implements Parcelable {

    /**
     * Names returned by getCapabilitieslist, one for each of the four route bits below.
     */
    public static final String STRING_CONNECTION_DIRECT = "DIRECT";
    public static final String STRING_CONNECTION_RELAY = "RELAY";
    public static final String STRING_CONNECTION_ICED = "ICE";
    public static final String STRING_CONNECTION_LAN = "LAN";

    public static final int FLAG_BIT_CONNECTION_NONE = 0;
    public static final int FLAG_BIT_CONNECTION_DIRECT = 1 << 0;
    public static final int FLAG_BIT_CONNECTION_RELAY = 1 << 1;
    public static final int FLAG_BIT_CONNECTION_ICED = 1 << 2;
    public static final int FLAG_BIT_CONNECTION_LAN = 1 << 3;
    // every bit except LAN
    public static final int FLAG_BIT_CONNECTION_ALLREMOTE = 247;
    /**
     * All eight low bits are set, so every defined route is allowed.
     */
    public static final int FLAG_BIT_CONNECTION_AUTOSELECT = 255;


    /**
     * Zero means nothing is known, and getCapabilitieslist then returns an empty list.
     */
    private int capabilities = 0;
    /**
     * AutoConnectJNI.autoconnect passes this unchanged to the native call; nothing in this class
     * tests it against capabilities.
     */
    private int mask = FLAG_BIT_CONNECTION_AUTOSELECT;
    private String lanIp;
    private String publicIp;
    private int publicPort = 0;
    /**
     * set the bit flags of the connection types the device supports
     */
    public void setCapabilities(int capabilities) {
        this.capabilities = capabilities;
    }
    
    public int getCapabilities(){
         return capabilities;
    }
    
    /**
     * which capabilities to use. FLAG_BIT_CONNECTION_AUTOSELECT as default
     */
    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public void setLanIp(String lanIp){
        this.lanIp = lanIp;
    }

    public String getLanIp(){
        return lanIp;
    }
    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public void setPublicPort(int publicPort) {
        this.publicPort = publicPort;
    }

    public int getPublicPort() {
        return publicPort;
    }

    /**
     * Tests the four known bits in a fixed order: DIRECT, RELAY, ICE, LAN. For example,
     * capabilities 5 (1 plus 4) yields DIRECT then ICE. Bits above LAN are ignored, so a value of
     * 16 passes the zero check but still gives an empty list.
     */
    public List<String> getCapabilitieslist() {
        List<String> list = new ArrayList<>();
        if (capabilities == 0) {
            return list;// No known capabilities
        }
        if ((capabilities & FLAG_BIT_CONNECTION_DIRECT) != 0) { // can use direct
            list.add(STRING_CONNECTION_DIRECT);
        } 
        if ((capabilities & FLAG_BIT_CONNECTION_RELAY) != 0) { // can use relay
            list.add(STRING_CONNECTION_RELAY);
        }
        if ((capabilities & FLAG_BIT_CONNECTION_ICED) != 0) { // can use ICE
            list.add(STRING_CONNECTION_ICED);
        } 
        if ((capabilities & FLAG_BIT_CONNECTION_LAN) != 0) { // can use LAN
            list.add(STRING_CONNECTION_LAN);
        } 
        return list;
    }
    
    @Override
    public String toString() {
        return "AutoConnectCapabilities [capabilities=" + capabilities + ", mask=" + mask + 
                ", lanIp=" + lanIp +", publicIp=" + publicIp + ", publicPort=" + publicPort+"]";
    }

    public AutoConnectCapabilities() {
        super();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering a
     * field must change both methods together. Either IP string may come back null.
     */
    protected AutoConnectCapabilities(Parcel in) {
        capabilities = in.readInt();
        mask = in.readInt();
        lanIp = in.readString();
        publicIp = in.readString();
        publicPort = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the one the Parcel constructor reads back.
        dest.writeInt(capabilities);
        dest.writeInt(mask);
        dest.writeString(lanIp);
        dest.writeString(publicIp);
        dest.writeInt(publicPort);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoConnectCapabilities> CREATOR 
                                        = new Parcelable.Creator<AutoConnectCapabilities>() {
        @Override
        public AutoConnectCapabilities createFromParcel(Parcel in) {
            return new AutoConnectCapabilities(in);
        }

        @Override
        public AutoConnectCapabilities[] newArray(int size) {
            return new AutoConnectCapabilities[size];
        }
    };
}
