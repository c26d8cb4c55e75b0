/*
 * Shows the app's screens in one ViewPager whose adapter maps each pager position to a fragment
 * and takes the page count and tab titles from titles. Positions 0 to 3 each get their own
 * fragment, and every other position falls through to Menu2, so with five titles index 4 is the
 * videos screen. Only the page on screen is resumed, because the adapter is built with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
 */
package com.talvelor.whatsapp_retriver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The five screens in one pager, each under its title.
 */
public class MainActivity extends AppCompatActivity {
    ViewPager viewpager;
    /**
     * The array's length sets the page count, so a sixth title would add a page that getItem also
     * fills with Menu2 unless a new case is added.
     */
    static final String[] titles = {"Messages", "Deleted media", "Statuses", "Wallpapers", "Videos"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewpager = findViewById(R.id.pager);
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new msgFragment();
                    case 1:
                        return new mediaFragment();
                    case 2:
                        return new status();
                    case 3:
                        return new wallpaper_viewpager();
                    default:
                        return new Menu2();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // position stays below titles.length because getCount returns that same length.
                return titles[position];
            }
        });
    }
}
