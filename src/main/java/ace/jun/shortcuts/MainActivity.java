/*
 * Main screen of the app. On creation it registers itself and the shared context with
 * AppController, sets up a banner and an interstitial ad, and checks overlay permission. Three
 * tabs come from a ViewPager whose adapter builds a SectionFragment per position; each fragment
 * inflates one shared layout and shows only its own section. The tabs exist only after
 * initViewPager runs, and until then pagerAdapter is null and onResume skips its refresh. Activity
 * results are routed by request code, and ads follow the activity lifecycle.
 */
package ace.jun.shortcuts;

import ace.jun.cloud.FirebaseSignHelper;
import ace.jun.ads.AppController;
import ace.jun.tool.AppLog;
import ace.jun.tool.PermissionChecker;
import ace.jun.tool.Utils;
import app.options.view.ActiveSetView;
import app.options.view.DataBackupView;
import app.options.view.FASetView;
import app.options.view.OptionSetView;
import app.options.view.TabSetView;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends android.support.v7.app.AppCompatActivity {

    private AdView bannerAd;
    private boolean interstitialShown;
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    private InterstitialAd interstitialAd;
    private AdRequest interstitialRequest;
    private FirebaseSignHelper.ActivityResultListener resultHandler;

    /**
     * Forwards handled configuration changes to the active-area settings view. It also rebuilds
     * the area layout, posted on the decor view with a 300 ms delay so it runs after the new
     * configuration has been applied.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (AppController.activeSetView != null) {
            AppController.activeSetView.onConfigurationChanged(newConfig);
        }
        if (AppController.areaView != null) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppController.initAreaLayout();
                }
            }, 300);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.logDebug("MainActivity", "onCreate");
        // AppController keeps this static reference to the current activity.
        AppController.mainActivity = this;

        AppController.initContext();

        setContentView(R.layout.activity_main);
        // The result is null if the layout has no adView; every banner method checks for null
        // before use.
        bannerAd = (AdView) findViewById(R.id.adView);
        loadBannerAd();
        initInterstitialAd();


        PermissionChecker.getInstance(getApplicationContext()).checkOverlayPermission();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // super saves the fragment state and the bundle is then cleared, so the fragment manager
        // restores no fragments after recreation.
        outState.clear();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logDebug("MainActivity", "onResume");
        // The refresh runs only while AppController.initialized is false. Because getItemPosition
        // returns POSITION_NONE, it makes the pager rebuild every page.
        if (this.pagerAdapter != null && !AppController.initialized)
            this.pagerAdapter.notifyDataSetChanged();
        // Coming back to this screen ends the accessibility and overlay checks that run while the
        // user is in system settings.
        AppController.stopAccessCheck();
        PermissionChecker.getInstance(getApplicationContext()).stopOverlayCheck();
        resumeBannerAd();


    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.logDebug("MainActivity", "onPause");
        pauseBannerAd();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        AppLog.logDebug("MainActivity", "onDestroy");
        releaseAds();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logDebug("requestCode", "" + requestCode);

        // Request codes 1000 to 1002 go to AppController.shortcutPicker. Any other code goes to the
        // registered handler, or to the default handling when none is set.
        if (1002 == requestCode || 1000 == requestCode || 1001 == requestCode) {
            AppController.shortcutPicker.onActivityResult(requestCode, resultCode, data);
        } else if (resultHandler != null) {
            resultHandler.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Replaces any earlier handler; passing null restores the default handling.
     */
    public void setResultHandler(FirebaseSignHelper.ActivityResultListener resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void resumeBannerAd() {
        if (bannerAd != null)
            bannerAd.resume();
    }

    public void pauseBannerAd() {
        if (bannerAd != null)
            bannerAd.pause();
    }

    /**
     * Destroys the banner and both native ads and drops the interstitial references. Nulling each
     * field makes a second call skip objects that are already destroyed.
     */
    public void releaseAds() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd.setVisibility(View.GONE);
            bannerAd = null;
        }
        if(AppController.firstNativeAd !=null)
        {
            AppController.firstNativeAd.destroy();
            AppController.firstNativeAd = null;
        }
        if(AppController.secondNativeAd !=null)
        {
            AppController.secondNativeAd.destroy();
            AppController.secondNativeAd = null;
        }
        interstitialAd = null;
        interstitialRequest = null;
    }

    public void loadBannerAd() {
        if (bannerAd != null) {
            AppLog.logDebug("MainActivity", "loadBannerAd");
            bannerAd.setVisibility(View.VISIBLE);
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("0EF9024ED1F285AC3BED8AA2B7044CEE")
                    .addTestDevice("19004D9A935BD96A609F1F747E73C4F4")
                    .addTestDevice("43FAAEDE341B159E7D3DC267FA6DAB01")
                    .addTestDevice("A2319E8123D8E45A4AC1AFABD0849E43")
                    .addTestDevice("C8BF7EC84FC3731BA2B0CAC889EFEB45")
                    .addTestDevice("5F93F2EFA5C7A95CA8F085EBC9FB064A")
                    .addTestDevice("D9BA8F022483231DF4D6EB8B182C6F10")
                    .addTestDevice("C7701E67BDD8591FACB48B71CE06CF50")
                    .addTestDevice("9C0223CFFCF106898326D77E41E3DF16")
                    .build();

            bannerAd.loadAd(adRequest);
        }
    }

    public void initInterstitialAd() {
        AppLog.logDebug("MainActivity", "initBigAd");
        interstitialAd = new InterstitialAd(this);


        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialRequest = new AdRequest.Builder()
                .addTestDevice("0EF9024ED1F285AC3BED8AA2B7044CEE")
                .addTestDevice("19004D9A935BD96A609F1F747E73C4F4")
                .addTestDevice("43FAAEDE341B159E7D3DC267FA6DAB01")
                .addTestDevice("A2319E8123D8E45A4AC1AFABD0849E43")
                .addTestDevice("C8BF7EC84FC3731BA2B0CAC889EFEB45")
                .addTestDevice("5F93F2EFA5C7A95CA8F085EBC9FB064A")
                .addTestDevice("D9BA8F022483231DF4D6EB8B182C6F10")
                .addTestDevice("C7701E67BDD8591FACB48B71CE06CF50")
                .addTestDevice("9C0223CFFCF106898326D77E41E3DF16")
                .build();

        // Loading starts at creation so isLoaded can already be true the first time the option tab
        // is selected. If it is not yet loaded then, that visit shows no ad.
        interstitialAd.loadAd(interstitialRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AppLog.logDebug("ads", "CLOSE");
                AppController.hideProgressDialog();
                super.onAdClosed();
            }
        });

    }

    /**
     * Must run after setContentView, because it looks up R.id.container and R.id.tabs.
     * setupWithViewPager builds one tab per page and takes the tab titles from getPageTitle.
     */
    public void initViewPager() {
        AppLog.logDebug("MainActivity", "initviewpager");
        pagerAdapter = new MainActivity.SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {

                // Index 1 is the option tab. The interstitial is shown at most once per activity
                // instance, and only when interstitialAd.isLoaded() returns true. A progress dialog
                // appears first and is hidden by the ad listener.
                if (index == 1) {
                    AppLog.logWarning("onPageSelected", "TABS");
                    if (interstitialAd != null && !interstitialShown)
                        if (interstitialAd.isLoaded()) {
                            AppController.showProgress(getString(R.string.dia_loading));
                            AppLog.logWarning("onPageSelected", "show");
                            interstitialAd.show();
                            interstitialShown = true;
                        }

                }
                // Index 2 is the active-area tab. The area guide opens on each visit for as long
                // as the guide_area preference reads false.
                if (index == 2) {
                    boolean guideShown = Utils.getBooleanPref(getApplicationContext(), "guide_area");
                    if (!guideShown) {
                        AppController.showGuideArea();
                    }
                }

            }
        });
    }

    /**
     * Each instance inflates fragment_main, which holds all three section views, and shows only
     * the view for its section number. The number is the adapter position plus one, 1 to 3; any
     * other value leaves the views as inflated and initialises nothing.
     */
    public static class SectionFragment extends Fragment {


        private ActiveSetView areaView;
        private View contentView;
        private View activeSetView;
        private View optionSetView;
        private View tabsView;

        /**
         * These equal getItem's position plus one, so position 0 gives SECTION_SET and position 2
         * gives SECTION_ACTIVE_AREA.
         */
        private final int SECTION_SET = 1;
        private final int SECTION_OPTION = 2;
        private final int SECTION_ACTIVE_AREA = 3;

        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }


        /**
         * Inflates only when a cached view is missing, so a fragment that is reattached reuses the
         * same contentView.
         */
        private void initViews(LayoutInflater inflater, ViewGroup container) {
            AppLog.logDebug("MainActivity", "initViews");
            if (contentView == null || activeSetView == null || optionSetView == null || tabsView == null) {
                contentView = inflater.inflate(R.layout.fragment_main, container, false);
                activeSetView = contentView.findViewById(R.id.activeset);
                optionSetView = contentView.findViewById(R.id.optionset);
                tabsView = contentView.findViewById(R.id.tabs);

            }
        }


        private void initAreaSetView(View v) {
            AppLog.logDebug("MainActivity", "initAreaSetView");
            // Built once per fragment and published as AppController.activeSetView, so the activity's
            // onConfigurationChanged can reach it.
            if (areaView == null) {
                // Built around the shared AppController.areaView, so the settings view acts on the
                // same area that onConfigurationChanged rebuilds.
                areaView = new ActiveSetView(v, AppController.areaView);
                AppController.activeSetView = areaView;
            }
        }

        /**
         * Builds new option views on every call, so each onCreateView for this section reloads
         * them. The second native ad is attached only when its view has no parent, because an
         * Android view can belong to only one parent at a time.
         */
        private void initOptionSetView(View v) {
            AppLog.logDebug("MainActivity", "initOptionSetView");
            FASetView faSetView = new FASetView(v);
            OptionSetView optionSetView = new OptionSetView(v);
            DataBackupView dataBackupView = new DataBackupView(v);
            faSetView.loadAsync();
            optionSetView.loadAsync();
            dataBackupView.init();
            if (AppController.secondNativeAdView.getParent() == null) {
                AppLog.logDebug("MainActivity", "FT.native_2");
                AppController.loadNativeAdInto(v);

            }
        }

        private void setSection(int section) {
            AppLog.logDebug("MainActivity", "setView");
            AppLog.logDebug("MainActivity", "section" + section);
            switch (section) {
                case SECTION_SET:
                    tabsView.setVisibility(View.VISIBLE);
                    activeSetView.setVisibility(View.GONE);
                    optionSetView.setVisibility(View.GONE);

                    initTabSetView(contentView);
                    break;

                case SECTION_OPTION:
                    tabsView.setVisibility(View.GONE);
                    activeSetView.setVisibility(View.GONE);
                    optionSetView.setVisibility(View.VISIBLE);

                    initOptionSetView(contentView);
                    break;

                case SECTION_ACTIVE_AREA:
                    activeSetView.setVisibility(View.VISIBLE);
                    optionSetView.setVisibility(View.GONE);
                    tabsView.setVisibility(View.GONE);

                    initAreaSetView(contentView);

                    break;
                default:
                    break;
            }
        }

        private void initTabSetView(View v) {
            AppLog.logDebug("MainActivity", "initTabSetView");

            TabSetView setView = new TabSetView(v);
            setView.load();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            initViews(inflater, container);
            // The section number comes from the arguments set in newInstance.
            setSection(getArguments().getInt("section_number"));

            return contentView;
        }


    }


    /**
     * A {@link FragmentPagerAdapter} that will provide fragments for each of the sections.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return SectionFragment.newInstance(position + 1);

        }

        @Override
        public int getCount() {
            // Three pages: set, option and active area, matching the titles below and
            // SectionFragment's sections 1 to 3.
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as stale on notifyDataSetChanged.
            // FragmentPagerAdapter then reattaches the same fragment instances, which run
            // onCreateView again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.section_set);
                case 1:
                    return getString(R.string.section_option);
                case 2:
                    return getString(R.string.section_activearea);


            }
            // Positions outside 0 to 2 have no title.
            return null;
        }


    }
}
