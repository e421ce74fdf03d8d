package viewHelpers;

import android.support.v4.view.ViewPager;

/**
 * Makes the pager circular: a drag past the last page goes to the first one, and a drag back
 * before the first page goes to the last one.
 */
public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {

    private final ViewPager mViewPager;
    private int mCurrentPosition;
    private int mScrollState;

    public CircularViewPagerHandler(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag that ends without settling moved no page: the pager was held at one of its ends.
        if (state == ViewPager.SCROLL_STATE_IDLE && mScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
            // With a single page, lastPosition is 0, so the first branch runs and sets the page
            // that is already shown.
            int lastPosition = mViewPager.getAdapter().getCount() - 1;
            if (mCurrentPosition == 0) {
                // Without smooth scroll the pager jumps straight to the page and does not animate
                // past the pages in between.
                mViewPager.setCurrentItem(lastPosition, false);
            } else if (mCurrentPosition == lastPosition) {
                mViewPager.setCurrentItem(0, false);
            }
        }
        // This is set after the check, so the check compares the new state with the previous one.
        mScrollState = state;
    }
}
