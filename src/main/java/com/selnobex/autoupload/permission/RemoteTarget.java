/*
 * Holds one remote upload destination as four mutable strings (name, type, URL and path) that are
 * compared by value.
 */
package com.selnobex.autoupload.permission;

public class RemoteTarget {
    private String remoteName;
    private String remoteType;
    private String remoteUrl;
    private String remotePath;

    /**
     * Leaves every field null; such a target needs a name before equals or hashCode is used, since
     * both dereference remoteName.
     */
    public RemoteTarget() {
    }

    public RemoteTarget(String remoteName, String remoteType, String remoteUrl, String remotePath) {
        this.remoteName = remoteName;
        this.remoteType = remoteType;
        this.remoteUrl = remoteUrl;
        this.remotePath = remotePath;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(String remoteType) {
        this.remoteType = remoteType;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    public boolean equals(Object o) {
        // Equal means all four fields match. URL, type and path treat two nulls as equal, but
        // remoteName is dereferenced directly, so it must be non-null on the receiver.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemoteTarget remoteTarget = (RemoteTarget) o;

        if (remoteUrl != null ? !remoteUrl.equals(remoteTarget.remoteUrl) : remoteTarget.remoteUrl != null)
            return false;
        if (!remoteName.equals(remoteTarget.remoteName)) return false;
        if (remoteType != null ? !remoteType.equals(remoteTarget.remoteType) : remoteTarget.remoteType != null)
            return false;
        return !(remotePath != null ? !remotePath.equals(remoteTarget.remotePath) : remoteTarget.remotePath != null);
    }

    @Override
    public int hashCode() {
        // Folds the fields together by multiplying by 31 at each step, with a null field adding 0,
        // so targets that equals accepts always get the same hash.
        int result = remoteName.hashCode();
        result = 31 * result + (remoteType != null ? remoteType.hashCode() : 0);
        result = 31 * result + (remoteUrl != null ? remoteUrl.hashCode() : 0);
        result = 31 * result + (remotePath != null ? remotePath.hashCode() : 0);
        return result;
    }
}
