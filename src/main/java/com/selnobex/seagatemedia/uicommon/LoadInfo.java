/*
 * Carries the flags that describe one batch loaded into a scrolled list: the direction it came
 * from, whether it ends the list at the bottom or the top, whether the alphabet bar triggered it,
 * its label and its source arguments. There are no setters, so every value is fixed by whichever
 * constructor built the object. The two constructors differ only in whether momentsSectionPlay is
 * set.
 */
package com.selnobex.seagatemedia.uicommon;

import com.selnobex.seagatemedia.uicommon.args.ContentArguments;

import java.io.Serializable;

/**
 * Hold particulate informations about the load
 *
 */

public class LoadInfo implements Serializable {

    private Direction direction;
    private boolean isLastBottomBatch;
    private boolean isLastTopBatch;
    private boolean alphaBarUsed;
    /**
     * True if this is the first batch of the alpha letter
     */
    private boolean firstBatchOfALetter;
    private String label;
    /**
     * Java serialization of a LoadInfo succeeds only if this value is null or itself serializable.
     */
    private ContentArguments batchSource;
    /**
     * True if the load is for a moments section play
     */
    private boolean momentsSectionPlay;
    private boolean shouldPrefetchPreviousPage;
    private boolean shouldScrollUpForTopTappedLetter;

    /**
     * Leaves momentsSectionPlay at its default of false.
     */
    public LoadInfo(Direction direction, boolean isLastBottomBatch, boolean isLastTopBatch, boolean alphaBarUsed, boolean firstBatchOfALetter, boolean shouldPrefetchPreviousPage, boolean shouldScrollUpForTopTappedLetter, String label, ContentArguments batchSource) {
        this.direction = direction;
        this.isLastBottomBatch = isLastBottomBatch;
        this.isLastTopBatch = isLastTopBatch;
        this.alphaBarUsed = alphaBarUsed;
        this.firstBatchOfALetter = firstBatchOfALetter;
        this.label = label;
        this.batchSource = batchSource;
        this.shouldPrefetchPreviousPage = shouldPrefetchPreviousPage;
        this.shouldScrollUpForTopTappedLetter = shouldScrollUpForTopTappedLetter;
    }

    /**
     * The parameter order differs from the field order: the two "should" flags come before label
     * and batchSource, and momentsSectionPlay comes last.
     */
    public LoadInfo(Direction direction, boolean isLastBottomBatch, boolean isLastTopBatch, boolean alphaBarUsed, boolean firstBatchOfALetter, boolean shouldPrefetchPreviousPage, boolean shouldScrollUpForTopTappedLetter, String label, ContentArguments batchSource, boolean momentsSectionPlay) {
        this.direction = direction;
        this.isLastBottomBatch = isLastBottomBatch;
        this.isLastTopBatch = isLastTopBatch;
        this.alphaBarUsed = alphaBarUsed;
        this.firstBatchOfALetter = firstBatchOfALetter;
        this.label = label;
        this.batchSource = batchSource;
        this.momentsSectionPlay = momentsSectionPlay;
        this.shouldPrefetchPreviousPage = shouldPrefetchPreviousPage;
        this.shouldScrollUpForTopTappedLetter = shouldScrollUpForTopTappedLetter;
    }

    public Direction getDirection() {
        return direction;
    }

    public boolean isLastBottomBatch() {
        return isLastBottomBatch;
    }

    public boolean isLastTopBatch() {
        return isLastTopBatch;
    }

    public boolean isAlphaBarUsed() {
        return alphaBarUsed;
    }

    public boolean isFirstBatchOfALetter() {
        return firstBatchOfALetter;
    }

    public String getLabel() {
        return label;
    }

    public ContentArguments getBatchSource() {
        return batchSource;
    }

    public boolean isMomentsSectionPlay() {
        return momentsSectionPlay;
    }

    public boolean isShouldPrefetchPreviousPage() {
        return shouldPrefetchPreviousPage;
    }

    public boolean isShouldScrollUpForTopTappedLetter() {
        return shouldScrollUpForTopTappedLetter;
    }

    @Override
    public String toString() {
        // label and batchSource are left out of this text, so two batches that differ only in
        // those print the same.
        return "LoadInfo{" +
                "direction=" + direction +
                ", isLastBottomBatch=" + isLastBottomBatch +
                ", isLastTopBatch=" + isLastTopBatch +
                ", alphaBarUsed=" + alphaBarUsed +
                ", isMomentsSectionPlay=" + momentsSectionPlay +
                ", shouldScrollUpForTopTappedLetter=" + shouldScrollUpForTopTappedLetter +
                ", firstBatchOfALetter=" + firstBatchOfALetter +
                ", shouldPrefetchPreviousPage=" + shouldPrefetchPreviousPage +
                '}';
    }

    /**
     * The label holds the filter text the list was searched with.
     */
    public String getSearchCriteria() {
        // Reads the same field as getLabel, so the search criteria and the label can never differ.
        return label;
    }

    /**
     * The bottom batch flag is set on the last bottom batch, when no more pages follow.
     */
    public boolean isComplete() {
        // Reads the bottom flag only, so a batch that reached just the top of the list
        // (isLastTopBatch true, isLastBottomBatch false) still reports incomplete.
        return isLastBottomBatch;
    }

    public boolean isLastPage() {
        // Returns the same field as isComplete, so the two methods always agree.
        return isLastBottomBatch;
    }
}
