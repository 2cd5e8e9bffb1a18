// Stand-in for the support library's AlertDialog and its Builder (not served by any registry
// reached here), over the framework dialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * In this stub the dialog extends the framework AlertDialog, unlike the support library, whose
 * AlertDialog extends AppCompatDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int messageId;
        private int positiveTextId;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (messageId != 0)
                dialog.setMessage(context.getText(messageId));
            if (positiveTextId != 0)
                dialog.setButton(BUTTON_POSITIVE, context.getText(positiveTextId), positiveListener);
            return dialog;
        }
    }
}
