/*
 * Shows a dialog with a single message that back and outside touches cannot close, sized to 40% of
 * the screen height, until dismiss is called. The object is built directly with the hosting
 * activity, and dismiss both closes the dialog and finishes this object.
 */
package com.talnenex.imhc_android.jcb.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnenex.imhc_android.R;

public class LoaderDialog extends Activity {

    private Activity context;

    private Dialog dialog;
    private Activity owner;
    private String message;

    public LoaderDialog(Activity context, String message)
    {
        this.context = context;
        this.message = message;
    }

    /**
     * Must follow show, which creates dialog and sets owner.
     */
    public void dismiss()
    {
        dialog.dismiss();
        this.owner.finish();
    }

    public void show()
    {
        this.owner = this;

        dialog = new Dialog(context);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only dismiss closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.jcb_dialog_loader);

        TextView label = (TextView)dialog.findViewById(R.id.textViewJCBLoaderDialogLabel);
        label.setText(message);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Only the height is changed, and the width keeps the copied window value. The int cast
        // truncates, so a 1200-pixel screen gives 480.
        lp.height = (int)(Resources.getSystem().getDisplayMetrics().heightPixels * 0.4);
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }
}
