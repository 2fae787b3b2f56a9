/*
 * Dialog button listener that calls cancel on the clicked dialog, so any cancel listener set on
 * that dialog also runs.
 */
package app.articles;

import android.content.DialogInterface;

import org.solnorix.protocapp.MainActivity;

public class DismissOnClick implements DialogInterface.OnClickListener {
    public DismissOnClick(MainActivity.PurchaseNotCompletedDialogHost dialogHost) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
