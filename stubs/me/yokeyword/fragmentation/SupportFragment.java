// Stand-in for Fragmentation's SupportFragment (me.yokeyword:fragmentation is not served by a registry): start, pop,
// results and visibility callbacks, done with plain fragment-manager transactions.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

@SuppressWarnings("deprecation")
public class SupportFragment extends Fragment implements ISupportFragment {
    private boolean supportVisible;
    private int resultCode;
    private Bundle resultData;

    public SupportActivity getSupportActivity() {
        return (SupportActivity) getActivity();
    }

    /** Puts [toFragment] over this one in the same container, on the back stack. */
    public void start(ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        String tag = to.getClass().getName();
        getParentFragmentManager().beginTransaction().hide(this).add(getId(), to, tag).addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** Like start; when [toFragment] is popped, its result comes back to onFragmentResult. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        ((Fragment) toFragment).setTargetFragment(this, requestCode);
        start(toFragment);
    }

    /** Pops this fragment; popping the last one leaves the screen, as back does. */
    public void pop() {
        if (getParentFragmentManager().getBackStackEntryCount() > 1) {
            getParentFragmentManager().popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(requireActivity());
        }
    }

    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void dispatchVisible(boolean visible) {
        if (visible == supportVisible) return;
        supportVisible = visible;
        if (visible) onSupportVisible();
        else onSupportInvisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) dispatchVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) dispatchVisible(!hidden);
    }

    @Override
    public void onDestroy() {
        Fragment target = getTargetFragment();
        if (isRemoving() && target instanceof ISupportFragment) {
            ((ISupportFragment) target).onFragmentResult(getTargetRequestCode(), resultCode, resultData);
        }
        super.onDestroy();
    }
}
