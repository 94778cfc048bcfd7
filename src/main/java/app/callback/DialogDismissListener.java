/*
 * Click handler that dismisses the AlertDialog it was built with, whichever view is clicked.
 */
package app.callback;

import android.app.AlertDialog;
import android.view.View;

import com.dortatro.cain.activity.MainActivity;

public class DialogDismissListener implements View.OnClickListener{
    public final AlertDialog dialog;
    public DialogDismissListener(MainActivity activity, final AlertDialog dialog){
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v){
        dialog.dismiss();
    }
}
