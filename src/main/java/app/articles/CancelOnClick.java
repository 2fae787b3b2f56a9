/*
 * Dialog button listener that cancels whichever dialog delivered the click, whatever button id was
 * pressed.
 */
package app.articles;

import android.content.DialogInterface;

import org.solnorix.protocapp.MainActivity;

public class CancelOnClick implements DialogInterface.OnClickListener {
    public CancelOnClick(MainActivity.BuyDialogHost dialogHost) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
