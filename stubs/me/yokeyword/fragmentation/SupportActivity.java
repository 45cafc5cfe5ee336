// Stand-in for Fragmentation's SupportActivity (me.yokeyword:fragmentation is not served by a registry): root and
// tab fragments and back handling, done with plain fragment-manager transactions.
package me.yokeyword.fragmentation;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class SupportActivity extends AppCompatActivity {

    /** Adds [toFragment] into the container as the first entry of the back stack. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction().add(containerId, (Fragment) toFragment, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    /** Adds sibling roots (tabs) into one container and shows the one at [showPosition]. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = (Fragment) toFragments[i];
            t.add(containerId, f, f.getClass().getName());
            if (i != showPosition) t.hide(f);
        }
        t.commitAllowingStateLoss();
    }

    /** Shows [showFragment] and hides the other fragments of its container. */
    public void showHideFragment(ISupportFragment showFragment) {
        Fragment show = (Fragment) showFragment;
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != show && f.getId() == show.getId() && !f.isHidden()) t.hide(f);
        }
        t.show(show).commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    public void post(Runnable runnable) {
        View decor = getWindow().getDecorView();
        decor.post(runnable);
    }

    /** Back that no fragment handled: pops while more than one fragment is stacked, else finishes. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden()) {
                if (((ISupportFragment) f).onBackPressedSupport()) return;
                break;
            }
        }
        onBackPressedSupport();
    }
}
