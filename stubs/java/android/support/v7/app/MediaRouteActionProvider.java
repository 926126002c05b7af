// Stand-in for mediarouter-v7's MediaRouteActionProvider (not served): a support ActionProvider whose action
// view is the MediaRouteButton made by onCreateMediaRouteButton().
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {
    private MediaRouteSelector mSelector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();
    private MediaRouteButton mButton;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public MediaRouteSelector getRouteSelector() { return mSelector; }

    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
        if (mButton != null) mButton.setRouteSelector(selector);
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mDialogFactory = factory;
        if (mButton != null) mButton.setDialogFactory(factory);
    }

    public MediaRouteButton getMediaRouteButton() { return mButton; }

    public MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }

    @Override
    public View onCreateActionView() {
        mButton = onCreateMediaRouteButton();
        mButton.setRouteSelector(mSelector);
        return mButton;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return mButton != null && mButton.showDialog();
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }
}
