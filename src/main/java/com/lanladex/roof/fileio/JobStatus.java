/*
 * Mutable bean describing one job: identity, type, creation time, element and size counters,
 * state, the item in progress and its errors. Every field has a plain getter and setter, and
 * nothing is validated or derived; for example, nbDone is never checked against nbElements. The
 * no-argument constructor leaves reference fields null and numeric fields zero, so readers must
 * expect a null type, state or errors.
 */
package com.lanladex.roof.fileio;

public class JobStatus {
    private String id;
    private String name;
    private JobType type;
    private long creationDate;
    /**
     * nbElements/nbDone count elements and totalSize/sizeDone measure size. A progress fraction
     * such as sizeDone / totalSize must guard against totalSize being zero, which is its value
     * after the no-argument constructor.
     */
    private long nbElements;
    private long nbDone;
    private long totalSize;
    private long sizeDone;
    private JobState state;
    private String currentItem;
    private JobErrors errors;

    public JobStatus() {
    }

    /**
     * Several parameters share type long, so swapping for example nbElements and totalSize still
     * compiles; match the declared order.
     */
    public JobStatus(String id, String name, JobType type, long creationDate, long nbElements, long nbDone, long totalSize, long sizeDone, JobState state, String currentItem, JobErrors errors) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.creationDate = creationDate;
        this.nbElements = nbElements;
        this.nbDone = nbDone;
        this.totalSize = totalSize;
        this.sizeDone = sizeDone;
        this.state = state;
        this.currentItem = currentItem;
        this.errors = errors;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JobType getType() {
        return this.type;
    }

    public void setType(JobType type) {
        this.type = type;
    }

    public long getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public long getNbElements() {
        return this.nbElements;
    }

    public void setNbElements(long nbElements) {
        this.nbElements = nbElements;
    }

    public long getNbDone() {
        return this.nbDone;
    }

    public void setNbDone(long nbDone) {
        this.nbDone = nbDone;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getSizeDone() {
        return this.sizeDone;
    }

    public void setSizeDone(long sizeDone) {
        this.sizeDone = sizeDone;
    }

    public JobState getState() {
        return this.state;
    }

    public void setState(JobState state) {
        this.state = state;
    }

    public String getCurrentItem() {
        return this.currentItem;
    }

    public void setCurrentItem(String currentItem) {
        this.currentItem = currentItem;
    }

    public JobErrors getErrors() {
        return this.errors;
    }

    public void setErrors(JobErrors errors) {
        this.errors = errors;
    }
}
