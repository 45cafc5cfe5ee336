// Stand-in for Fragmentation's ISupportFragment (me.yokeyword:fragmentation is not served by a registry).
package me.yokeyword.fragmentation;

import android.os.Bundle;

/** A fragment that takes part in the support stack: visibility, back and result callbacks. */
public interface ISupportFragment {
    void onSupportVisible();

    void onSupportInvisible();

    /** True when the fragment handled back itself. */
    boolean onBackPressedSupport();

    void setFragmentResult(int resultCode, Bundle bundle);

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    void post(Runnable runnable);
}
