/*
 * Shows a one-button message dialog built from the custom_dialog layout. showDialog inflates the
 * layout, puts the status text in it, wires OK to close the dialog, then shows it.
 */
package in.nic.rsgis.fairprice.action;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import in.nic.rsgis.fairprice.R;

public class CustomAlertDialog {
    /**
     * These static fields are overwritten by every call, so they only ever refer to the most
     * recent dialog's views.
     */
    private static TextView statusMsg;
    private static AppCompatButton okBtn;

    public static void showDialog(Context context, String status) {
        LayoutInflater li = LayoutInflater.from(context);

        View promptsView = li.inflate(R.layout.custom_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Back presses and taps outside do not close the dialog, so the OK button is the only way
        // out.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(promptsView);

        // create alert dialog
        final AlertDialog alert = alertDialogBuilder.create();

        statusMsg = (TextView) promptsView.findViewById(R.id.text_status);
        statusMsg.setText(status);

        okBtn = (AppCompatButton) promptsView.findViewById(R.id.prompt_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

        // show it
        alert.show();

    }
}
