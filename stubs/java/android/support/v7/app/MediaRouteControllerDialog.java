// Stand-in for mediarouter-v7's MediaRouteControllerDialog (not served): a real AppCompatDialog showing the
// selected route's name, a disconnect button and the subclass's media control view.
package android.support.v7.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MediaRouteControllerDialog extends AppCompatDialog {
    private final MediaRouter router;
    private final MediaRouter.RouteInfo route;

    public MediaRouteControllerDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
        router = MediaRouter.getInstance(context);
        route = router.getSelectedRoute();
    }

    public MediaRouter.RouteInfo getRoute() { return route; }

    public View onCreateMediaControlView(Bundle savedInstanceState) { return null; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.connectsdk.R.layout.mr_controller_material_dialog_b);
        TextView name = (TextView) findViewById(com.connectsdk.R.id.mr_name);
        if (name != null) name.setText(route.getName());
        View disconnect = findViewById(android.R.id.button2);
        if (disconnect != null) disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                router.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                dismiss();
            }
        });
        View control = onCreateMediaControlView(savedInstanceState);
        FrameLayout panel = (FrameLayout) findViewById(com.connectsdk.R.id.mr_default_control);
        if (panel != null && control != null) {
            panel.addView(control);
            panel.setVisibility(View.VISIBLE);
        }
    }
}
