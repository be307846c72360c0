/*
 * Builds a titleless dialog from the message layout and exposes its title, message, details and
 * three buttons as fields. Callers fill in the text, attach click handlers and show dialog
 * themselves; the constructor only looks the views up.
 */
package core;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alrevia.alrevia.R;

/**
 * A dialog with a title, a message, optional details and up to three buttons; the details and
 * the buttons stay hidden until the caller shows them.
 */
public class MessageDialog {
    public final Dialog dialog;
    public final TextView title;
    public final TextView message;
    public final TextView details;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final Button tertiaryButton;

    public MessageDialog(Activity activity) {
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_message);
        // The views are looked up after setContentView, because before it findViewById has no
        // layout to search and would return null.
        this.title = this.dialog.findViewById(R.id.dialogTitle);
        this.message = this.dialog.findViewById(R.id.dialogMessage);
        this.details = this.dialog.findViewById(R.id.dialogDetails);
        this.primaryButton = this.dialog.findViewById(R.id.dialogPrimary);
        this.secondaryButton = this.dialog.findViewById(R.id.dialogSecondary);
        this.tertiaryButton = this.dialog.findViewById(R.id.dialogTertiary);
    }
}
