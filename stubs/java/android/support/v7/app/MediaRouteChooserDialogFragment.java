// Stand-in for mediarouter-v7's MediaRouteChooserDialogFragment (not served): a DialogFragment holding the chooser.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;

public class MediaRouteChooserDialogFragment extends DialogFragment {
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;

    public MediaRouteSelector getRouteSelector() { return selector; }

    public void setRouteSelector(MediaRouteSelector selector) { this.selector = selector; }

    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteChooserDialog(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MediaRouteChooserDialog dialog = onCreateChooserDialog(getContext(), savedInstanceState);
        dialog.setRouteSelector(selector);
        return dialog;
    }
}
