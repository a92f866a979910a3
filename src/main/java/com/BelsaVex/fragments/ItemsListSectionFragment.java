/*
 * Builds a scrolling list of selectable item rows, whose images are chosen by itemKey: skins,
 * digits or hands. Rows past the unlocked count show a lock image and open a notice instead of
 * selecting. A native ad row is inserted after the rows that start unlocked. A chosen row's
 * 1-based number is stored in SharedPreferences under itemKey, the highlight is refreshed, and a
 * broadcast is sent to the widget provider. rootView, currentItem and scrollY are shared across
 * the lifecycle callbacks, and itemKey and nativeAd must be set before onCreateView runs.
 */
package com.BelsaVex.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.BelsaVex.AdHelper;
import com.BelsaVex.ClockyWidgetProvider;
import com.BelsaVex.MainActivity;
import com.BelsaVex.R;
import com.BelsaVex.customComponents.AutoResizeTextView;
import com.BelsaVex.customComponents.GfxUtils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemsListSectionFragment extends Fragment {
	
	/**
	 * Both the preference key for the chosen number and the selector of the image family; a null
	 * value throws on the equalsIgnoreCase calls in onCreateView.
	 */
	public String itemKey;
	
	/**
	 * Set true only by updateNativeAdLayout; nativeAd is only displayed if it is non-null when the
	 * view is created.
	 */
	public boolean shownNativeAd = false;
	public NativeAd nativeAd = null;

	SharedPreferences prefs;
	/**
	 * 1-based item number, compared against the row tags set in onCreateView.
	 */
	int currentItem = 1;
	
	View rootView;
	
	/**
	 * Static, so it is decoded once and shared by every instance; it is set as the image drawable,
	 * not the background, so recycleBitmaps never recycles it.
	 */
	static BitmapDrawable lockDrawable=null;
	
	/**
	 * -1 means no position has been saved yet; onPause fills it and scrollToLastSavedPosition
	 * reads it.
	 */
	int scrollY = -1;
	
	int numOfUnlockedItems;
	
	public static final String LOG_TAG = "ItemsListSectFrag";
	
	@Override
	public void onDestroyView() {
		// Bitmaps are recycled before super so rootView and its children are still reachable.
		recycleBitmaps();
		
	    super.onDestroyView();
	}
	
	private void recycleBitmaps() {
		ViewGroup itemsList = (ViewGroup)rootView.findViewById(R.id.items_list);
    	for (int i=0; i<itemsList.getChildCount(); i++) {
    		// Children without an itemImage view are skipped by the null check.
    		ImageView iv = (ImageView)itemsList.getChildAt(i).findViewById(R.id.itemImage);
    		if (iv != null) {
    			Drawable drawable = iv.getBackground();
    			if(drawable instanceof BitmapDrawable){
    				((BitmapDrawable)drawable).getBitmap().recycle();
    				iv.setImageBitmap(null);
    			}
    		}    		
    	}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_items_list, container, false);
		
		View goLeftButton = rootView.findViewById(R.id.goLeftButton);
		if (goLeftButton != null) {
			goLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveToNeighbourTab(false);			
				}
			});
		}
		
		View goRightButton = rootView.findViewById(R.id.goRightButton);
		if (goRightButton != null) {
			goRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveToNeighbourTab(true);			
				}
			});
		}
		
		//fix sizes:
		RelativeLayout.LayoutParams params =
		    new RelativeLayout.LayoutParams(GfxUtils.screenWidth * 3/5, GfxUtils.screenHeight);
		// Width is 3/5 of the screen, multiplied before dividing so integer division loses little:
		// 1080 gives 648.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootView.findViewById(R.id.tab).setLayoutParams(params);
		
		// Same preference file as selectItem, so the stored choice is read back here.
		prefs = getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE);
        // With nothing stored, item 1 is selected.
        currentItem = prefs.getInt(itemKey, 1);

		int totalNumOfSkins = getResources().getInteger(R.integer.total_num_of_skins);
		int startNumOfUnlockedSkins = getResources().getInteger(R.integer.start_num_of_unlocked_skins);
		numOfUnlockedItems = prefs.getInt(getString(R.string.key_NumOfUnlockedSkins),
										  startNumOfUnlockedSkins); //default to 'startNumOfUnlockedSkins' when nothing is stored yet
		// Clamps a stored unlock count larger than the number of items, so the lock test below
		// stays in range.
		if (numOfUnlockedItems>totalNumOfSkins) {
			numOfUnlockedItems = totalNumOfSkins;
		}
		
		View selectedItem = null;
        
		LinearLayout itemsList = (LinearLayout) rootView.findViewById(R.id.items_list);
    	
    	View.OnClickListener unlockedOnClickListener = new View.OnClickListener() {    		
    		@Override
    		public void onClick(View v) {
    			selectItem(v);
    		}
    	};
    	
    	View.OnClickListener lockedOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showAlertUnlocked(v.getContext());
            }
        };
        
        BitmapFactory.Options bmpOptions=null;
        // On small screens images decode at half width and height; null options elsewhere mean
        // full size.
        if (GfxUtils.isSmallScreen) {
        	bmpOptions=new BitmapFactory.Options();
        	bmpOptions.inSampleSize=2;
        	bmpOptions.inJustDecodeBounds=false;
        }   
        
    	for (int i=0; i<totalNumOfSkins; i++) {
    		// The ad row is always inserted once, just before the first initially locked index:
    		// with a start count of 4, rows 0 to 3 come first, then the ad row. It is hidden later
    		// when there is no ad.
    		if (i==startNumOfUnlockedSkins) {
    			//add native ads here
    			View adRow = inflater.inflate(R.layout.layout_native_ads, itemsList, false);
    			itemsList.addView(adRow);
    		}

    		// Keys other than the three checked keep this name. For skins and digits the
    		// transparent-background slot also uses it; otherwise index 2 gives "skin3" or
    		// "brojke3", and hands give "skin3_hands".
    		String resName = "skin5icon"; // default
    		if (itemKey.equalsIgnoreCase(getString(R.string.key_CurrentSkin))) {
    			// i==getResources().getInteger(R.integer.transparent_background_order_num)-1) is for transparent bg:
    			resName =
    				(i==getResources().getInteger(R.integer.transparent_background_order_num)-1) ?
    						"skin5icon" : 
    						"skin" + (i+1);
    		}
			else if (itemKey.equalsIgnoreCase(getString(R.string.key_CurrentDigits)))
				resName =
    				(i==getResources().getInteger(R.integer.transparent_background_order_num)-1) ?
    						"skin5icon" : 
    						"brojke"+(i+1);
			else if (itemKey.equalsIgnoreCase(getString(R.string.key_CurrentHands)))
				resName = "skin"+(i+1)+"_hands";
    		int imageResId = getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
    		
	    	// Inflated with attachToRoot false so the parent's layout params apply while the row
	    	// is added manually below.
	    	View item = inflater.inflate(R.layout.layout_item_row, itemsList, false);
	    	
	    	//fix sizes:
	    	RelativeLayout.LayoutParams paramsIv=
	    		new RelativeLayout.LayoutParams(GfxUtils.screenWidth * 3/5, GfxUtils.screenWidth * 3/5);
			paramsIv.addRule(RelativeLayout.CENTER_IN_PARENT);
			item.findViewById(R.id.itemImage).setLayoutParams(paramsIv);
	    	
	    	//update item image:
	    	item.findViewById(R.id.itemImage).setBackgroundDrawable(
	    		new BitmapDrawable(getResources(),
	    				BitmapFactory.decodeResource(getResources(), imageResId, bmpOptions)));
	    	
	    	if (i<numOfUnlockedItems) {
	    		// Only unlocked rows get a tag, so updateListSelection can never highlight a
	    		// locked row.
	    		item.setTag(i+1); //item numbers start from 1 (but indexes from 0)
	    		item.setOnClickListener(unlockedOnClickListener);
	    	}
	    	else {
	    		//item is locked:
	    		if (lockDrawable==null) {
	    			lockDrawable = new BitmapDrawable(getResources(),
		    				BitmapFactory.decodeResource(getResources(), R.drawable.zakljucana_bg, bmpOptions));
	    		}	    	
	    		((ImageView)item.findViewById(R.id.itemImage)).setImageDrawable(lockDrawable);
	    		item.setOnClickListener(lockedOnClickListener);
	    	}
	    		    	
	    	itemsList.addView(item);
	    	
	    	//determine selected item:
	    	if (i==currentItem-1) {
	    		selectedItem = item;
	    	}
    	}
    	
    	//update ad layout:
    	if (nativeAd!=null) {
    		// With no ad, the ad container and its two divider lines are hidden.
    		updateNativeAdLayout();    		
    	}
    	else {
    		rootView.findViewById(R.id.nativeAdContainerR).setVisibility(View.GONE);
    		rootView.findViewById(R.id.topLineV).setVisibility(View.GONE);
    		rootView.findViewById(R.id.bottomLineV).setVisibility(View.GONE);
    	}
    	
    	//scroll to selected item and update it:
    	scrollToSelectedItem(selectedItem);	       
    	// Both scrolls are posted to the same view and run in order, so a saved position, when
    	// present, overrides the centring on the selected row.
    	scrollToLastSavedPosition();
    	updateListSelection();
    				
		return rootView;
	}
	
	/**
	 * Needs a non-null nativeAd and an inflated rootView.
	 */
	public void updateNativeAdLayout() {
		RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.nativeAdContainerR);

		//update layout with ad data:
		ImageView iconI = (ImageView) container.findViewById(R.id.nativeAdI);
		// A failure loading the icon is only logged, so the title and button are still filled.
		try {
			ImageLoader.getInstance().displayImage(nativeAd.getAdIcon().getUrl(), iconI);
		} catch (Exception e) {
			Log.i(LOG_TAG, "Greska pri ucitavanju nativa ad slike!");
		}
		
		AutoResizeTextView adTitle = (AutoResizeTextView) container.findViewById(R.id.nativeTitleT);
		adTitle.setText(nativeAd.getAdTitle());
		
		AutoResizeTextView buttonAd = (AutoResizeTextView) container.findViewById(R.id.nativeGetT);
		buttonAd.setText(nativeAd.getAdCallToAction());
		
		// Registers the whole container as the ad's clickable area.
		nativeAd.registerViewForInteraction(container);
		
		View adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
		RelativeLayout adChoicesContainer = (RelativeLayout) container.findViewById(R.id.mustIncludeViewContainer1R);
		if (adChoicesView != null) {
		    adChoicesContainer.addView(adChoicesView);
		}
		
		// The container and dividers become visible only after all ad fields are set.
		shownNativeAd = true;	
		container.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.topLineV).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.bottomLineV).setVisibility(View.VISIBLE);
	}
	
	private void selectItem(View v) {
		// The interstitial request comes before the choice is saved.
		AdHelper.getInstance(getActivity()).showInterstitalForActionName("onSelect");
				
		//store selected item into preferences:
		prefs = getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	// Safe to cast because only unlocked rows, which carry an Integer tag, use this listener.
    	currentItem = (Integer)v.getTag();  
    	editor.putInt(itemKey, currentItem);
    	// apply writes asynchronously; the in-memory field is already updated for
    	// updateListSelection.
    	editor.apply();
    	
    	//update current item selection:
    	updateListSelection();
    			
		//send broadcast to send information to update widget immediately:
	    Intent updateIntent = new Intent(getActivity(), ClockyWidgetProvider.class);
	    // Explicit broadcast to the widget provider class so the widget can redraw with the new
	    // choice.
	    getActivity().sendBroadcast(updateIntent);
	}
	
	private void moveToNeighbourTab(boolean next) {
		// Requires the hosting activity to be MainActivity.
		ViewPager viewPager = ((MainActivity)getActivity()).mViewPager;
		int currentTab = viewPager.getCurrentItem();
		if (next)
			currentTab++;
		else
			currentTab--;
		
		// Clamps to the adapter range: with 3 tabs, pressing right on tab 2 gives 3, clamped back
		// to 2, so the pager stays put.
		if (currentTab>=viewPager.getAdapter().getCount()) {
			currentTab = viewPager.getAdapter().getCount()-1;
		}
		else if (currentTab<0) {
			currentTab = 0;
		}
		
		viewPager.setCurrentItem(currentTab, true);
	}
	
	private void updateListSelection() {
		LinearLayout itemsList = (LinearLayout) rootView.findViewById(R.id.items_list);
		int numOfChildren = itemsList.getChildCount();
		for (int i=0; i<numOfChildren; i++) {
			View child = itemsList.getChildAt(i);
			// Only children with the id item are restyled; every other child keeps its background.
			if (child.getId() == R.id.item) {
				// Untagged rows and rows whose number differs from currentItem get the transparent
				// background.
				if (child.getTag()!=null && Integer.parseInt(child.getTag().toString())==currentItem) {
					child.setBackgroundResource(R.color.selected_skin_color);
				}
				else {
					child.setBackgroundResource(R.color.transparent_color);	    					    					
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		// The read is posted, so it runs on a later pass of the main thread; the value survives
		// view recreation while this fragment instance lives.
		rootView.findViewById(R.id.tab).post( new Runnable() {
			public void run() {
				//save scroll position:
				if (rootView!=null)
					scrollY = rootView.findViewById(R.id.tab).getScrollY();
			}
		});
		
		super.onPause();
	}
	
	private void scrollToSelectedItem(final View selectedView) {
		rootView.findViewById(R.id.tab).post( new Runnable() {
		    public void run() {
		        // Posted so layout has finished and getTop returns real values. The row is
		        // centred: top 900, viewport 1000 and row 400 give 900 - 300 = 600.
		        int newTargetY = selectedView.getTop();
		        int canvasHeight = 
		        	rootView.findViewById(R.id.tab).getBottom() - rootView.findViewById(R.id.tab).getTop();
		        int selViewHeight = selectedView.getBottom() - selectedView.getTop(); 
		        newTargetY -= (canvasHeight - selViewHeight)/2;
		        // Rows near the top would give a negative offset, so it is clamped to 0.
		        if (newTargetY<0) newTargetY = 0;
		        rootView.findViewById(R.id.tab).scrollTo(selectedView.getLeft(), newTargetY);
		    }
		});
	}
	
	private void scrollToLastSavedPosition() {
		// Skipped while no position has been saved.
		if (scrollY>=0) {
			rootView.findViewById(R.id.tab).post( new Runnable() {
			    public void run() {
			        // Only the vertical position is restored; the current horizontal scroll is
			        // kept.
			        rootView.findViewById(R.id.tab).scrollTo(rootView.findViewById(R.id.tab).getScrollX(), scrollY);
			    }
			});
		}
	}
	
	private void showAlertUnlocked(Context context) {
		// Not cancelable, so only the positive button closes it; the button does nothing beyond
		// dismissing.
		new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.alert_title_notice))
        .setMessage(context.getString(R.string.alert_message_background_locked))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
            	//do nothing
            }
        })
        .setCancelable(false)
        .setIcon(R.drawable.ic_launcher)
         .show();
	}

}
