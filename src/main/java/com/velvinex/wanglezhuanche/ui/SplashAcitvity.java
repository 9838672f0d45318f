/*
 * Entry screen that forwards straight to MainActivity: onCreate sets the layout, starts
 * MainActivity with clear-top and single-top flags, and finishes itself. showGuidePager, when
 * called, shows a ViewPager with one GuideFragment per image from ImagePageAdapter.
 * NavigaterPageIndex dots are kept in step by onPageSelected, and FixedSpeedScroller slows the
 * page change.
 */
package com.velvinex.wanglezhuanche.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Scroller;

import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.ui.fragment.GuideFragment;
import com.velvinex.wanglezhuanche.ui.view.NavigaterPageIndex;

import java.lang.reflect.Field;

/**
 * 引导页
 */
public class SplashAcitvity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * The array order is the page order, and its length sets the page count, the number of
     * indicator dots and which page counts as last.
     */
    private static int[] images = {R.drawable.splash1, R.drawable.splash2};

    private NavigaterPageIndex indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared and that
        // instance receives the intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    private void showGuidePager() {
        indicator = (NavigaterPageIndex) findViewById(R.id.splash_page_indicator);
        indicator.initPageIndex(images.length);
        indicator.setVisibility(View.VISIBLE);
        ViewPager pager = (ViewPager) findViewById(R.id.splash_pager);
        pager.setVisibility(View.VISIBLE);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(new ImagePageAdapter(getSupportFragmentManager()));
        findViewById(R.id.splash_guide_navigater).setVisibility(View.VISIBLE);
        // Reflection swaps ViewPager's private mScroller for the fixed-duration scroller; any
        // failure is swallowed and the pager keeps its default speed.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(SplashAcitvity.this);
            mScroller.set(pager, scroller);
        } catch (Exception e) {

        }
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // With two images, position 0 shows the dots and marks dot 0, while position 1, the last
        // page, hides the dots because that page carries the next button.
        if (position < images.length - 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.changePageIndex(position);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    private class ImagePageAdapter extends FragmentPagerAdapter {

        ImagePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for a page whose fragment is not already held
            // by the fragment manager.
            GuideFragment fragment = new GuideFragment();
            fragment.loadImage(images[position]);
            // Only the final page gets the next button.
            if (position == images.length - 1) {
                fragment.showNextBtn();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return (images != null) ? images.length : 0;
        }
    }

    /**
     * 控制ViewPage速度
     */
    public class FixedSpeedScroller extends Scroller {

        /**
         * Every scroll lasts 800 ms, whatever duration ViewPager asks for.
         */
        private int mDuration = 800; // 时间越长，速度越慢。

        FixedSpeedScroller(Context context) {
            super(context);
        }

        /**
         * Both overloads pass mDuration in place of the caller's duration.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
