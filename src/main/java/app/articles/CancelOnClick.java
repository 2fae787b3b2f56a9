package app.articles;

import android.content.DialogInterface;

import org.solnorix.protocapp.MainActivity;

public class CancelOnClick implements DialogInterface.OnClickListener {
    public CancelOnClick(MainActivity.DialogHost dialogHost) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
