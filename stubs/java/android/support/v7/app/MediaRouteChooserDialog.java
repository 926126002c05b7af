// Stand-in for mediarouter-v7's MediaRouteChooserDialog (not served): a real AppCompatDialog showing the
// mr_chooser_dialog layout (a title and a list); subclasses fill the list.
package android.support.v7.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

public class MediaRouteChooserDialog extends AppCompatDialog {
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private final MediaRouter router;

    public MediaRouteChooserDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
        router = MediaRouter.getInstance(context);
    }

    public MediaRouteSelector getRouteSelector() { return selector; }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
        refreshRoutes();
    }

    /** A route is offered when it is enabled, not the phone itself, and matches the selector. */
    public boolean onFilterRoute(MediaRouter.RouteInfo route) {
        return !route.isDefault() && route.isEnabled() && route.matchesSelector(selector);
    }

    public void refreshRoutes() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.connectsdk.R.layout.mr_chooser_dialog);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshRoutes();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
