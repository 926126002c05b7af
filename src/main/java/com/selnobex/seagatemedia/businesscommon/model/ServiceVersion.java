package com.selnobex.seagatemedia.businesscommon.model;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * Description: Media service version class. GSON is using
 * object definition to deserialize necessary values.
 * </p>
 */
public class ServiceVersion {
    /**
     * Name of service.
     */
    @SerializedName("name")
    private String name;

    /**
     * Service revision.
     */
    @SerializedName("revisionAPI")
    private float revisionAPI;

    /**
     * Backward compatible revision.
     */
    @SerializedName("compatibleRevision")
    private float compatibleRevision;

    /**
     * Constructor.
     *
     * @param name Name of service
     */
    public ServiceVersion(String name) {
        this.name = name;
    }

    /**
     * Constructor.
     *
     * @param name               Name of service
     * @param rev                Revision
     * @param compatibleRevision Backward compatible revision
     */
    public ServiceVersion(String name, float rev, float compatibleRevision) {
        this(name);
        this.revisionAPI = rev;
        this.compatibleRevision = compatibleRevision;
    }

    /**
     * Gets name of service.
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Get service revision.
     *
     * @return float
     */
    public float getRevisionAPI() {
        return revisionAPI;
    }

    /**
     * Default equals comparison method.
     *
     * @param o Arbitrary object
     * @return <b>true</b> if equals, else <b>false</b>.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // The getClass() check above makes this cast safe and keeps subclasses unequal.
        ServiceVersion that = (ServiceVersion) o;

        // Float.compare treats NaN as equal to NaN and treats 0.0f and -0.0f as different, unlike
        // ==.
        if (Float.compare(that.revisionAPI, revisionAPI) != 0) {
            return false;
        }
        if (Float.compare(that.compatibleRevision, compatibleRevision) != 0) {
            return false;
        }
        // Two null names count as equal.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    /**
     * It generates hash code integer for this object.
     *
     * @return int
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // -0.0f != +0.0f is false, so both zeros hash to 0. Equals still tells them apart, which
        // keeps the hash contract.
        result = 31 * result + (revisionAPI != +0.0f ? Float.floatToIntBits(revisionAPI) : 0);
        result = 31 * result + (compatibleRevision != +0.0f ? Float.floatToIntBits(
                compatibleRevision) : 0);
        return result;
    }
}
