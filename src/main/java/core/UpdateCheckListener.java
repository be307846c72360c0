/*
 * Receives update info from the activity's app update manager and, only when an update is
 * available and the immediate type is allowed, starts the immediate flow through the activity's
 * updateManager. REQUEST_UPDATE is the request code the flow's result returns under; any other
 * info does nothing.
 */
package core;

import android.content.IntentSender;

import com.alrevia.alrevia.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Starts the immediate update flow when the store reports an available update.
 */
public class UpdateCheckListener implements OnSuccessListener<AppUpdateInfo> {
    static final int REQUEST_UPDATE = 2;
    private final MainActivity activity;

    public UpdateCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            // If the flow's intent cannot be sent, the exception is dropped and the app continues
            // without an update prompt.
            try {
                activity.updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_UPDATE);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }
}
