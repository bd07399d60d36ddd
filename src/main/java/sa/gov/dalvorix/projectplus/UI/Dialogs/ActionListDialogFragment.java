package sa.gov.dalvorix.projectplus.UI.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import sa.gov.dalvorix.projectplus.R;

/**
 * Lists what can be done with an attached image: view it (0), replace it (1) or remove it (2).
 * The choice goes to the host activity, which implements Listener.
 */
public class ActionListDialogFragment extends DialogFragment {

    private Listener listener;

    public interface Listener {
        void onActionClicked(int action);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] actions = {getString(R.string.action_view), getString(R.string.action_replace), getString(R.string.action_remove)};
        return new AlertDialog.Builder(getActivity())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onActionClicked(which);
                    }
                })
                .create();
    }
}
