/*
 * Builds a titleless dialog from the loading layout and exposes it with its message view, so
 * callers set the text, cancelability and showing themselves, as LocationsActivity.refresh does.
 */
package core;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.alrevia.alrevia.R;

public class LoadingDialog {
    public final Dialog dialog;
    public final TextView message;

    public LoadingDialog(Activity activity) {
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_loading);
        this.message = this.dialog.findViewById(R.id.loadingMessage);
    }
}
