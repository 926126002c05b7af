/*
 * Holds a job error count alongside a list of JobError entries. The two fields are set
 * independently, so count is not derived from the list's size and may differ from it.
 */
package com.lanladex.roof.fileio;

import java.util.List;

public class JobErrors {
    private long count;
    private List<JobError> errors;

    public JobErrors() {
    }

    public JobErrors(long count, List<JobError> errors) {
        this.count = count;
        this.errors = errors;
    }

    public long getCount() {
        return this.count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public List<JobError> getErrors() {
        return this.errors;
    }

    public void setErrors(List<JobError> errors) {
        this.errors = errors;
    }
}
