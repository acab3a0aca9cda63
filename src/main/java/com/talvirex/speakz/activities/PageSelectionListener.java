/*
 * Keeps the four tab buttons in step with the pager. When a page is selected it hides the
 * keyboard, paints the matching button in the active colour and the other three in the normal
 * colour, then tells the adapter its data changed. Position 0 is search, 1 facebook, 2 phone
 * contacts and 3 nearby, the same mapping the fragment's onClick uses to move the pager.
 */
package com.talvirex.speakz.activities;

import android.support.v4.view.ViewPager;

import com.talvirex.speakz.R;

class PageSelectionListener implements ViewPager.OnPageChangeListener {
    /**
     * Reaches the fragment through setup.fragment, so onCreateView must have bound its buttons and
     * adapter before any page change.
     */
    final PageListenerSetup setup;

    PageSelectionListener(PageListenerSetup setup) {
        this.setup = setup;

    }

    /**
     * Scroll progress is ignored; only a completed selection updates the buttons.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setup.fragment.activity.hideKeyboard();
        // A position outside 0 to 3 matches no case and leaves every button colour as it was.
        switch (position) {
            case 0:
                setup.fragment.searchButton.
                        setBackgroundColor(setup.fragment.getResources().getColor
                                (R.color.active_search_fb__red));

                setup.fragment.facebookButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));
                setup.fragment.phoneContactsButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));

                setup.fragment.nearbyButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));

                break;

            case 1:
                setup.fragment.searchButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));

                setup.fragment.facebookButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.active_search_fb__red));
                setup.fragment.phoneContactsButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));

                setup.fragment.nearbyButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));
                break;


            // For example, position 2 makes phoneContactsButton active_search_fb__red and leaves
            // search, facebook and nearby at normal_search_fb_red.
            case 2:
                setup.fragment.searchButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));

                setup.fragment.facebookButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));
                setup.fragment.phoneContactsButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.active_search_fb__red));

                setup.fragment.nearbyButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));
                break;

            case 3:
                setup.fragment.searchButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));

                setup.fragment.facebookButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));
                setup.fragment.phoneContactsButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.normal_search_fb_red));

                setup.fragment.nearbyButton.
                        setBackgroundColor(setup.fragment.getResources().getColor(R.color.active_search_fb__red));
                break;

        }
        // This runs for every selection, even one that matched no case; notifyDataSetChanged asks
        // the pager to recheck its pages.
        setup.fragment.pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Scroll state changes are ignored as well.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
