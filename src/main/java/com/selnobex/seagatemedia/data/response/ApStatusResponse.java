/*
 * Turns the device's access-point status reply into enum fields: AP mode, AP transition, last
 * result and last operation, plus captive-portal presence and detection state. Every key is
 * optional and is read only when the reply succeeded and carries a "data" object, so an absent key
 * leaves its field as it was. The AP result and the captive-portal result use the same
 * integer-to-Result mapping. A failed result while in single mode also sends a wrong-password
 * event to whichever screen is current.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.businesscommon.types.ConnectAction;
import com.selnobex.seagatemedia.businesscommon.types.DetectionState;
import com.selnobex.seagatemedia.businesscommon.types.ExecutionMode;
import com.selnobex.seagatemedia.businesscommon.types.Result;
import com.selnobex.seagatemedia.businesscommon.types.TaskProgress;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.BusEvents.UiEvent;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;

public class ApStatusResponse extends ApiResponse {

    private ExecutionMode apMode;
    private TaskProgress apTransition;
    /**
     * Set from a raw code: 0 gives SUCCESS, -1 gives UNDEFINED, and any other value gives FAILURE.
     */
    private Result lastResultCode;
    private ConnectAction lastOperation;
    private DetectionState captivePortalPresent;
    private TaskProgress captivePortalTransition;
    private Result captivePortalResultCode;

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);

        // Reads "data" straight from the reply rather than through getData, and only after
        // super.parseResponse has set the success state.
        if (isSuccess() && responseObject.has("data")) {
            JsonObject data = responseObject.getAsJsonObject("data");
            // ap-mode is read before ap-state so that the single-mode check below sees this
            // reply's mode; if the key is absent, apMode keeps its earlier value.
            if (data.has("ap-mode")) {
                apMode = ExecutionMode.fromValue(data.getAsJsonPrimitive("ap-mode").getAsInt());
            }
            if (data.has("ap-state")) {
                JsonObject obj = data.getAsJsonObject("ap-state");
                if (obj.has("transition")) {
                    apTransition = TaskProgress.fromValue(obj.getAsJsonPrimitive("transition").getAsInt());
                }
                if (obj.has("lastResultCode")) {
                    int intVal = obj.getAsJsonPrimitive("lastResultCode").getAsInt();
                    // For example, a code of 3 falls through to the last branch and becomes
                    // FAILURE.
                    if (intVal == 0) {
                        lastResultCode = Result.SUCCESS;
                    }

                    else if (intVal == -1) {
                        lastResultCode = Result.UNDEFINED;
                    }

                    else lastResultCode = Result.FAILURE;

                    if (apMode == ExecutionMode.SINGLE && lastResultCode == Result.FAILURE) {   //obtained wrong password
                        // The event is sent only when a screen is current; with no activity, the
                        // failure is just recorded.
                        BaseActivity activity = BaseActivity.getCurrentScreen();
                        if (activity != null) {
                            activity.dispatchUiEvent(UiEvent.UI_WRONG_CONCURENT_PASSWORD, null);
                        }
                    }
                }

                if (obj.has("lastOperation")) {
                    // Read as a string, unlike the integer-coded fields around it.
                    lastOperation = ConnectAction.fromValue(obj.getAsJsonPrimitive("lastOperation").getAsString());
                }
            }
            if (data.has("captive-portal-present")) {
                captivePortalPresent = DetectionState.fromValue(data.getAsJsonPrimitive("captive-portal-present").getAsInt());
            }
            if (data.has("captive-portal-detection")) {
                JsonObject obj = data.getAsJsonObject("captive-portal-detection");
                if (obj.has("transition")) {
                    captivePortalTransition = TaskProgress.fromValue(obj.getAsJsonPrimitive("transition").getAsInt());
                }
                if (obj.has("lastResultCode")) {
                    int intVal = obj.getAsJsonPrimitive("lastResultCode").getAsInt();
                    // Same mapping as the AP result: 0 gives SUCCESS, -1 gives UNDEFINED, and
                    // anything else gives FAILURE.
                    if (intVal == 0) {
                        captivePortalResultCode = Result.SUCCESS;
                    }
                    else if (intVal == -1) {
                        captivePortalResultCode = Result.UNDEFINED;
                    }
                    else captivePortalResultCode = Result.FAILURE;
                }
            }
        }
    }

    public ExecutionMode getApMode() {
        return apMode;
    }

    public TaskProgress getApTransition() {
        return apTransition;
    }

    public Result getLastResultCode() {
        return lastResultCode;
    }

    public ConnectAction getLastOperation() {
        return lastOperation;
    }
}
