/*
 * Shows the help page with buttons for the explanation screen, a store link and the previous page,
 * plus an optional native ad slot. The activity stores an ad in nativeAd from its native-ads
 * callback. If the ad is already set when onCreateView runs, the slot is filled there. Otherwise
 * the slot and its divider lines are hidden, and the activity calls updateNativeAdLayout later if
 * the view exists and shownNativeAd is still false.
 */
package com.BelsaVex.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BelsaVex.ExplanationActivity;
import com.BelsaVex.MainActivity;
import com.BelsaVex.R;
import com.BelsaVex.customComponents.AutoResizeTextView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment {
    
    public static final String LOG_TAG = HelpFragment.class.getSimpleName();
    
    View rootView;
    
    public HelpFragment() {
    }
    
    public boolean shownNativeAd = false;
    public NativeAd nativeAd = null;
    
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_help, container, false);
        
        rootView.findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				final Intent intent = new Intent(HelpFragment.this.getActivity(), ExplanationActivity.class);
	    		// The explanation screen is started through the activity with
	    		// MainActivity.expReqCode, so any result goes to the activity's onActivityResult,
	    		// not to this fragment.
	    		HelpFragment.this.getActivity().startActivityForResult(intent, MainActivity.expReqCode);
 				
 			}
 		 });
        
        rootView.findViewById(R.id.more_apps_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
		    	intent.setData(Uri.parse(getString(R.string.more_apps)));
		    	HelpFragment.this.startActivity(intent);
			}
		});
        
        rootView.findViewById(R.id.goLeftButton).setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				moveToLeftTab();
				
			}
		});
        
        if (nativeAd != null) {
			updateNativeAdLayout();
		} else {
			rootView.findViewById(R.id.nativeAdContainerR).setVisibility(View.GONE);
			rootView.findViewById(R.id.topLineV).setVisibility(View.GONE);
			rootView.findViewById(R.id.bottomLineV).setVisibility(View.GONE);
		}
        
        return rootView;
    }
    
    private void moveToLeftTab() {
    	ViewPager viewPager = ((MainActivity)getActivity()).mViewPager;
   	 	// The previous index is clamped to 0, so on the first page the pager stays put.
   	 	int curTab = viewPager.getCurrentItem();
   	 	curTab--;
   	  
   		if (curTab < 0) {
   			curTab = 0;
   		}
   	  viewPager.setCurrentItem(curTab, true);
		
	}
    
    
	/**
	 * Needs both rootView and nativeAd to be set, so it can only run after onCreateView and after
	 * the activity has assigned an ad.
	 */
	public void updateNativeAdLayout() {
		
		RelativeLayout adRL = (RelativeLayout) this.rootView.findViewById(R.id.nativeAdContainerR);
		
		
		ImageView coverI = (ImageView) adRL.findViewById(R.id.nativeAdI);
        // A failed icon load is only logged, and the title and call-to-action are still filled in.
        try {
        	//Download and display the ad icon.
            ImageLoader.getInstance().displayImage(this.nativeAd.getAdIcon().getUrl(), coverI);
        } catch (Exception e) {
        	Log.i(LOG_TAG, "Greska pri ucitavanju nativa ad slicice!");
        }
        
        AutoResizeTextView titleTV = (AutoResizeTextView)adRL.findViewById(R.id.nativeTitleT);
		titleTV.setText(this.nativeAd.getAdTitle());
		
		AutoResizeTextView getTV = (AutoResizeTextView)adRL.findViewById(R.id.nativeGetT);
		getTV.setText(this.nativeAd.getAdCallToAction());
		
		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(titleTV);
		clickableViews.add(getTV);
		clickableViews.add(coverI);
		// Registers the container for impressions and makes the title, call-to-action and icon the
		// clickable parts.
		this.nativeAd.registerViewForInteraction(adRL, clickableViews);
		
		AdChoicesView adChoicesView = new AdChoicesView(getActivity(), this.nativeAd, true);
		RelativeLayout adChoicesContainer = (RelativeLayout)adRL.findViewById(R.id.mustIncludeViewContainer1R);
		if (adChoicesView != null) {
			// The container is cleared first, so a repeated call does not stack a second AdChoices
			// view.
			adChoicesContainer.removeAllViews();
			adChoicesContainer.addView(adChoicesView);
		}
		
		// Setting this flag stops the activity's callback from rebuilding a slot that is already
		// shown.
		shownNativeAd = true;
		
		adRL.setVisibility(View.VISIBLE);
		this.rootView.findViewById(R.id.topLineV).setVisibility(View.VISIBLE);
		this.rootView.findViewById(R.id.bottomLineV).setVisibility(View.VISIBLE);
	}
    
    
}
