/*
 * Supplies the five pages of the settings ViewPager and manages their framework fragments by hand.
 * The constructor builds or recovers one fragment per position and gives each list page the
 * preference key its picks go under. instantiateItem and destroyItem then add, attach or detach
 * those fragments inside one shared transaction, which finishUpdate commits and runs. The tag
 * "page" plus the position ties a page to its fragment across recreation.
 */
package com.BelsaVex.customComponents;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.BelsaVex.R;
import com.BelsaVex.fragments.AlarmSectionFragment;
import com.BelsaVex.fragments.HelpFragment;
import com.BelsaVex.fragments.ItemsListSectionFragment;

/**
 * The pages of the settings screen, in order: Alarm, Skin, Hands, Digits, Help. The pages are
 * framework fragments, so the adapter attaches and detaches them itself; a fragment that the
 * fragment manager restored is reused under its tag.
 */
public class SectionsPagerAdapter extends PagerAdapter {

    /**
     * Indexed like pages, so TITLES[i] names the fragment at position i; a position past 4 throws
     * here as it does in pages.
     */
    private static final int[] TITLES = { R.string.title_alarm, R.string.title_skin,
            R.string.title_hands, R.string.title_digits, R.string.title_help };

    /**
     * Public so that the activity and the tests can reach each list page directly.
     */
    public ItemsListSectionFragment skinListSectionFragment;
    public ItemsListSectionFragment handsListSectionFragment;
    public ItemsListSectionFragment digitsListSectionFragment;
    public HelpFragment helpFragment;

    private final FragmentManager fragmentManager;
    private final Context context;
    private final Fragment[] pages;
    /**
     * Open between a batch of instantiateItem or destroyItem calls and the finishUpdate that ends
     * the batch; null otherwise, so the next call begins a new one.
     */
    private FragmentTransaction transaction;

    public SectionsPagerAdapter(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        // A fresh fragment is built for every position even when a restored one is used in its
        // place; the unused one is never added to the manager.
        pages = new Fragment[] { restoredOr(0, new AlarmSectionFragment()),
                restoredOr(1, new ItemsListSectionFragment()),
                restoredOr(2, new ItemsListSectionFragment()),
                restoredOr(3, new ItemsListSectionFragment()), restoredOr(4, new HelpFragment()) };
        // Set on every construction, because a fragment the manager restored is a new instance
        // whose plain fields are not saved.
        skinListSectionFragment = itemsList(1, R.string.key_CurrentSkin);
        handsListSectionFragment = itemsList(2, R.string.key_CurrentHands);
        digitsListSectionFragment = itemsList(3, R.string.key_CurrentDigits);
        helpFragment = (HelpFragment) pages[4];
    }

    private Fragment restoredOr(int position, Fragment fresh) {
        // After recreation the fragment manager brings back the fragments it held, under their
        // tags; reusing them keeps one fragment per page instead of adding a new one over the old.
        Fragment restored = fragmentManager.findFragmentByTag("page" + position);
        return restored != null ? restored : fresh;
    }

    private ItemsListSectionFragment itemsList(int position, int keyResId) {
        ItemsListSectionFragment fragment = (ItemsListSectionFragment) pages[position];
        fragment.itemKey = context.getString(keyResId);
        return fragment;
    }

    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        Fragment fragment = pages[position];
        // A tag the manager already knows means the fragment was added before and only detached,
        // so attach brings its view back; otherwise it is added to the pager with its tag, for
        // example "page3" for Digits.
        if (fragmentManager.findFragmentByTag("page" + position) != null)
            transaction.attach(fragment);
        else
            transaction.add(container.getId(), fragment, "page" + position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        // Detach, unlike remove, keeps the fragment and its state in the manager and drops only
        // its view, so the same page can be attached again later.
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Allowing state loss keeps the commit from throwing when the pager updates after the
            // activity has saved its state.
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Runs the commit at once, so each fragment's view exists before the pager calls
            // isViewFromObject with it.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is its fragment's root view, which exists only after the transaction has
        // run.
        return ((Fragment) object).getView() == view;
    }
}
