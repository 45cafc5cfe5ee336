// Stand-in for a Fragmentation-style dialog base (me.yokeyword:fragmentation is not served by a registry).
package me.yokeyword.fragmentation;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

@SuppressWarnings("deprecation")
public class SupportDialogFragment extends DialogFragment {
    private int resultCode;
    private Bundle resultData;

    /** The hosting activity, null while the dialog is not attached. */
    public SupportActivity getSupportActivity() {
        return (SupportActivity) getActivity();
    }

    /** The result reaches the target fragment, if one was set, when the dialog is dismissed. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment target = getTargetFragment();
        if (target instanceof ISupportFragment) {
            ((ISupportFragment) target).onFragmentResult(getTargetRequestCode(), resultCode, resultData);
        }
    }
}
