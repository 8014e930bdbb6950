/*
 * Displays a swipeable welcome pager with a TabLayout that draws one dot per page.
 * WelcomeScreenSlidePagerAdapter reports NUMBER_OF_PAGES pages and builds a new
 * WelcomeScreen_fragment1 for every position, so raising the count alone would repeat the same
 * fragment.
 */
package activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.zenlario.ZenlaRio.R;

import fragments.WelcomeScreen_fragment1;

public class WelcomeScreen extends FragmentActivity {

    private final int NUMBER_OF_PAGES = 1;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.layout_activity_welcomescreen );

        mViewPager = (ViewPager) findViewById( R.id.welcomeScreenViewPager );
        mPagerAdapter = new WelcomeScreenSlidePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter( mPagerAdapter );

        TabLayout tabLayout = (TabLayout) findViewById( R.id.welcomeScreenTabDots );
        // Passing true turns on auto-refresh, so the dots follow any change to the adapter's page
        // count.
        tabLayout.setupWithViewPager( mViewPager, true );

    }

    private class WelcomeScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public WelcomeScreenSlidePagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int position ) {
            // The position is ignored, and each request yields a fresh fragment instance.
            return new WelcomeScreen_fragment1();
        }

        @Override
        public int getCount() {
            return NUMBER_OF_PAGES;
        }
    }
}
