package com.BelsaVex;

import android.animation.Animator;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.BelsaVex.customComponents.GfxUtils;
import com.BelsaVex.customComponents.SectionsPagerAdapter;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Just a regular activity that shows different widget customization options
 * organized on "screens" in a view pager.
 */
public class MainActivity extends Activity implements AdHelper.AdsListener {
    
    public static final String LOG_TAG = MainActivity.class.getSimpleName();
    
    public ViewPager mViewPager;

    ImageLoader imageLoader;

    SectionsPagerAdapter mSectionsPagerAdapter;

    public static int noWidgetsExpReqCode = 231;
    public static int expReqCode = 233;
    
    /** Indicates whether there is at least one active Analog Clock widget */
    boolean areAddedWidgets;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
    
    PagerTabStrip tabs;
    
    boolean mayFireAppStartInterstitial = true;
    
    /**
     * Fades out the splash view and, unless back was pressed meanwhile,
     * shows the start interstitial and loads the native and banner ads.
     */
    private void initLoading() {
        // consume clicks on the splash view while it is shown
        findViewById(R.id.splash).setOnClickListener(new View.OnClickListener() {
            // noop
            @Override
            public void onClick(View v) {
                
            }
        });
        // The splash stays fully visible for 3 s, then fades over 1 s; ads start only once the
        // fade has finished.
        findViewById(R.id.splash).animate().alpha(0.0f).setDuration(1000).setStartDelay(3000)
            .setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // do nothing
                    
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After back is pressed the exit interstitial is shown instead, so the start
                    // interstitial, native ads and banner are skipped and the splash is left in
                    // place.
                    if (!onBackClicked) {
                        AdHelper.getInstance(MainActivity.this).showStartInterstitial();
                        // Asks for 4 native ads, one for each fragment that nativeListen fills.
                        AdHelper.getInstance(MainActivity.this).initializeNativeAds(4, MainActivity.this);
                        AdHelper.getInstance(MainActivity.this)
                                .addBanner((RelativeLayout) findViewById(R.id.bannerR));
                        findViewById(R.id.splash).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // do nothing
                    
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // do nothing
                    
                }
                
            });
    }
    
    /**
     * Called when the activity is starting. This is where most initialization
     * should go.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GfxUtils.init(this);
        
        ComponentName thisWidget = new ComponentName(this,
                ClockyWidgetProvider.class);
        int[] widgetIds = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(thisWidget);
        
        // With no clock widget placed, the explanation screen is opened instead of the settings
        // and this activity closes right after.
        if (widgetIds.length < 1) {
            areAddedWidgets = false;
            Intent noWidgetsIntent = new Intent(this, ExplanationActivity.class);
            startActivity(noWidgetsIntent);
        } else {
            areAddedWidgets = true;
            // load app start interstitial
            AdHelper.getInstance(this).loadStartInterstitial();

            // show loading view
            initLoading();
        }
        
        // finish() does not stop onCreate, so the pager, tabs and image loader below are still set
        // up even when the activity is closing.
        if (!areAddedWidgets)
            finish();
        
        
        // Runs on every create, but the alarm is started only once, guarded by a stored first-run
        // flag.
        activateNotifications();

        
        // Create the adapter that will return a fragment for each of the
        // primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager(), this);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        
        tabs = (PagerTabStrip) findViewById(R.id.pager_title_strip);
        tabs.setTabIndicatorColor(getResources().getColor(R.color.tab_indicator_color));
        
        // The tab strip has no size until layout, so the text is sized in a posted runnable. The
        // sample text mixes capitals and descenders so the fitted size covers the full glyph
        // height. A third of that size is applied in pixels.
        tabs.post(new Runnable() {
             
            @Override
            public void run() {
                int tabSize = GfxUtils.findMaxFontSizeToFitWidth("ASDKpqgy", tabs.getWidth(), tabs.getHeight(), new Paint());
                tabs.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabSize / 3);
            }
        });
        tabs.setNonPrimaryAlpha(0.5f);
        
        // custom image loader config
        DisplayImageOptions.Builder imageLoaderBuilder = new DisplayImageOptions.Builder();

        // RGB_565 with a weak memory cache keeps bitmap memory low; images are stretched to the
        // exact view size.
        DisplayImageOptions options = imageLoaderBuilder.cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                this)
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache());
        
        ImageLoaderConfiguration config = builder.build();

		imageLoader = ImageLoader.getInstance();
		// The image loader singleton must be initialized before any fragment calls displayImage
		// for native ad icons.
		imageLoader.init(config);
        
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
    }


	@Override
	protected void onResume() {
		super.onResume();
		
		// Ads are reloaded on every resume, including the first one after onCreate.
		AdHelper.getInstance(this).onReload(AdHelper.LOAD_ALL);

		ComponentName thisWidget = new ComponentName(this,
				ClockyWidgetProvider.class);
		int[] widgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(
				thisWidget);

		// Closes the screen if the user removed every widget while it was in the background.
		if (widgetIds.length < 1)
			finish();
		
		prefs = getSharedPreferences((String) null, MODE_PRIVATE);
		// Restores the last tab saved in onPause; the default is tab 1.
		mViewPager.setCurrentItem(prefs.getInt(getString(R.string.key_CurrentTab), 1));
	}

	@Override
	protected void onPause() {
		super.onPause();
		prefs = getSharedPreferences((String) null, MODE_PRIVATE);
		editor = prefs.edit();
		editor.putInt(getString(R.string.key_CurrentTab),
				mViewPager.getCurrentItem());
		editor.apply();
		// Once the activity has been paused the start interstitial is no longer considered due.
		mayFireAppStartInterstitial = false;
	}
    
    /**
     * Click handler from the layout: shows the loading view, blocks clicks on the main view, fades
     * it out after 1 s, then shows the "onSet" interstitial and closes.
     */
    public void setAll(View v) {
    	
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		// attach noop listener on main
		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() { 
			// noop
			@Override
			public void onClick(View v) {
				
			}
		});
		findViewById(R.id.main).animate().alpha(0.0f).setDuration(1000).setStartDelay(1000)
    		.setListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					// do nothing
					
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// init ad on action
					AdHelper.getInstance(MainActivity.this).showInterstitalForActionName("onSet");
					 
					
					MainActivity.this.finish();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					// do nothing
					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					// do nothing
					
				}
    			
    		});
    	
    }
    
	
	boolean onBackClicked = false;
	@Override
	public void onBackPressed() {
		// The default back handling is not called, so back does not close the activity here. The
		// flag also stops the splash from starting ads.
		onBackClicked = true;
		AdHelper.getInstance(this).showAppExitInterstitial();
	}

    /**
     * Activates the notifications on the first run of the application
     */
    private void activateNotifications() {
        String KEY_FirstTimeRun = getString(R.string.key_FirstTimeRun);
        
        //Check if it is the first time that the OnCreate method run so that the alaram
        //is started.
        prefs = getSharedPreferences((String) null, MODE_PRIVATE);
        // The flag defaults to true, so the alarm starts the first time and the flag is then
        // cleared for good.
        if(prefs.getBoolean(KEY_FirstTimeRun, true)) {
            AlarmService alarmService = new AlarmService(this);
            alarmService.startAlarm();
            
        	editor = prefs.edit();
        	editor.putBoolean(KEY_FirstTimeRun, false);
        	editor.apply();
	    }
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == expReqCode) {
    	}
    }


	/**
	 * Called when native ads arrive. Ads are handed out in order to the skin, hands, digits and
	 * help fragments, stopping as soon as the list runs out. A fragment whose view is already
	 * built is updated now; otherwise it shows the ad when its view is created.
	 */
	@Override
	public void nativeListen() {
		ArrayList<NativeAd> ads = AdHelper.getInstance(this).getNativeAds();
		
		if (ads == null || ads.size() == 0)
			return;
		
		int adCounter = 0;
		
		// native on skin list fragment
		if ("YES".equalsIgnoreCase(getString(R.string.nativeAds))) {
				mSectionsPagerAdapter.skinListSectionFragment.nativeAd = ads.get(adCounter);
				if (mSectionsPagerAdapter.skinListSectionFragment.getView() != null && !mSectionsPagerAdapter.skinListSectionFragment.shownNativeAd)
					mSectionsPagerAdapter.skinListSectionFragment.updateNativeAdLayout();
				// move on to the next ad, stop when there are no more
				adCounter++;
				if (adCounter >= ads.size())
					return;
		}
		
		if ("YES".equalsIgnoreCase(getString(R.string.nativeAds))) {
			// native on hands list fragment
			mSectionsPagerAdapter.handsListSectionFragment.nativeAd = ads.get(adCounter);
			if (mSectionsPagerAdapter.handsListSectionFragment.getView() != null && !mSectionsPagerAdapter.handsListSectionFragment.shownNativeAd)
				mSectionsPagerAdapter.handsListSectionFragment.updateNativeAdLayout();
			// move on to the next ad, stop when there are no more
			adCounter++;
			if (adCounter >= ads.size())
				return;
		}
		
		if ("YES".equalsIgnoreCase(getString(R.string.nativeAds))) {
			// native on digits list fragment
			mSectionsPagerAdapter.digitsListSectionFragment.nativeAd = ads.get(adCounter);
			if (mSectionsPagerAdapter.digitsListSectionFragment.getView() != null && !mSectionsPagerAdapter.digitsListSectionFragment.shownNativeAd)
				mSectionsPagerAdapter.digitsListSectionFragment.updateNativeAdLayout();
			// move on to the next ad, stop when there are no more
			adCounter++;
			if (adCounter >= ads.size())
				return;
		}
		
		if ("YES".equalsIgnoreCase(getString(R.string.nativeAds))) {
			// native on help fragment
			mSectionsPagerAdapter.helpFragment.nativeAd = ads.get(adCounter);
			if (mSectionsPagerAdapter.helpFragment.getView() != null && !mSectionsPagerAdapter.helpFragment.shownNativeAd)
				mSectionsPagerAdapter.helpFragment.updateNativeAdLayout();
		}
		
		
	}
    
}
