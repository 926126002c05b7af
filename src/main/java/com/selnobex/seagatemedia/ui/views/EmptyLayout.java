/*
 * Empty-state view that reveals an action button a set delay after it is attached (10000 ms unless
 * changed). A java.util.Timer fires on its own thread and posts a Runnable to the UI Handler, and
 * that Runnable shows the button and fades it in. reset cancels both stages and hides the button,
 * and it runs on detach. The button's visibility is saved and restored with the view state through
 * SavedState.
 */
package com.selnobex.seagatemedia.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selnobex.goflexsatellite.R;

import java.util.Timer;
import java.util.TimerTask;

public class EmptyLayout extends RelativeLayout {

    /**
     * This Handler binds to the thread that builds the view, so updateViews runs there.
     */
    private final Handler handler = new Handler();

    /** Delay in milliseconds before the action button is shown. */
    private int actionDelay;

    private Button buttonAction;

    private Timer actionTimer;

    private Runnable updateViews;

    private View displacementView;

    {
        // The instance initializer runs before every constructor body, so all four constructors
        // get this 10-second default and the runnable.
        actionDelay = 10000;

        updateViews = new Runnable() {
            @Override
            public void run() {
                setButtonVisible(true);
                // Alpha is set to 0 before the animation so the button fades from transparent to
                // opaque instead of appearing at once.
                buttonAction.setAlpha(0);
                buttonAction.animate().alpha(1);
            }
        };
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public EmptyLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EmptyLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttonAction = (Button) findViewById(R.id.buttonAction);
        displacementView = findViewById(R.id.displacement_view);
    }

    public void setActionTitle(int stringId) {
        buttonAction.setText(stringId);
    }

    /**
     * Only timers scheduled later use the new delay. Because scheduling happens on attach, set it
     * before attaching or reschedule afterwards.
     */
    public void setActionDelay(int actionDelay) {
        this.actionDelay = actionDelay;
    }

    public void setActionListener(OnClickListener listener) {
        buttonAction.setOnClickListener(listener);
    }

    public void reset() {
        // Cancelling the timer stops a task that has not fired yet. removeCallbacks then drops a
        // runnable the task already posted but that has not run yet.
        if (actionTimer != null) {
            actionTimer.cancel();
        }
        handler.removeCallbacks(updateViews);
        setButtonVisible(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts a fresh countdown from zero.
        scheduleTroubleshootingShow();
    }

    public void scheduleTroubleshootingShow() {
        // Each call creates a new Timer, which has its own thread. actionTimer keeps only this
        // latest one, and that is the timer reset cancels.
        actionTimer = new Timer();
        TimerTask timerRating = new TimerTask() {

            @Override
            public void run() {
                // The task runs on the Timer thread, and views must be changed on the UI thread,
                // so the work is posted to the handler.
                handler.post(updateViews);
            }
        };
        actionTimer.schedule(timerRating, actionDelay);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Despite its name, isEmpty holds whether the action button is currently visible.
        boolean isEmpty = buttonAction.getVisibility() == VISIBLE;
        return new SavedState(superState, isEmpty);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state coming from onSaveInstanceState above.
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Only a visible button is restored, without the fade. A hidden state leaves the current
        // visibility as it is.
        if (ss.isActionVisible()) {
            setButtonVisible(true);
        }
    }

    /**
     * The optional displacement view is INVISIBLE (keeps its space) while the button shows, and
     * GONE when the button is hidden.
     */
    private void setButtonVisible(boolean value) {
        if (value) {
            buttonAction.setVisibility(VISIBLE);
            if (displacementView != null) {
                displacementView.setVisibility(INVISIBLE);
            }
        } else {
            buttonAction.setVisibility(GONE);
            if (displacementView != null) {
                displacementView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    /**
     * Carries the button-visible flag across state saving, written to the parcel as an int (1 or
     * 0).
     */
    public static class SavedState extends BaseSavedState {

        private boolean actionVisible;

        SavedState(Parcelable superState, boolean isEmpty) {
            super(superState);
            this.actionVisible = isEmpty;
        }

        private SavedState(Parcel in) {
            super(in);
            this.actionVisible = (in.readInt() != 0);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(actionVisible ? 1 : 0);
        }

        boolean isActionVisible() {
            return actionVisible;
        }

        @Override
        public String toString() {
            String str = "EmptyLayout.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this)) + " actionVisible="
                    + actionVisible;
            return str + "}";
        }

        /**
         * Parcelable needs CREATOR to rebuild SavedState from a parcel, via the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
