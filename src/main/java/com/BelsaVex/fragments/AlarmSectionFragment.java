/*
 * Lets the user pick a time and a message and hand them to the system alarm app as one page of the
 * activity's view pager. onCreateView inflates the layout, sets the picker to the current hour,
 * enlarges the message text by a factor from findNewScale, and wires two buttons. The set button
 * calls SetAlarm, which shows an interstitial and then fires an alarm intent. The arrow button
 * moves the shared pager one page right and hides the keyboard.
 */
package com.BelsaVex.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.BelsaVex.AdHelper;
import com.BelsaVex.MainActivity;
import com.BelsaVex.R;
import com.BelsaVex.customComponents.AutoResizeTextView;
import com.BelsaVex.customComponents.GfxUtils;

import java.util.Calendar;

/**
 * Fragment used as one of the sections of the config activity.
 * It lets the user pick a time and a message and set a system alarm with them.
 */
public class AlarmSectionFragment extends Fragment {
    
    public static final String LOG_TAG = AlarmSectionFragment.class.getSimpleName();
    
    TimePicker tp;
    EditText alarmEditText;
	View rootView;
	LinearLayout alarmContainer;
	AutoResizeTextView setAlarmButton;
    
    public AlarmSectionFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_alarm, container, false);
        
        /*
         * Set the time picker to the current hour
         */
        
       tp = (TimePicker)rootView.findViewById(R.id.alarmTimePicker);
       // The picker follows the device's 12/24-hour setting and gets the current hour; the minute
       // is left at its default.
       tp.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
       Calendar cal = Calendar.getInstance();
       tp.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
       
       alarmEditText = (EditText)rootView.findViewById(R.id.alarmEditText);
       // A zero measure spec is UNSPECIFIED, so these views report their natural size before any
       // layout pass, which findNewScale reads.
       alarmEditText.measure(0, 0);
       
       alarmContainer = (LinearLayout) rootView.findViewById(R.id.alarmTimePickerContainer);
       alarmContainer.measure(0, 0);
       // rescale the message text to fit the container
       
       tp.measure(0, 0); 
       float newScale = findNewScale();
       float oldTextSize = alarmEditText.getTextSize();
       // getTextSize returns pixels, but setTextSize(float) takes scaled pixels, so the product is
       // divided by GfxUtils.scale before it is applied.
       float newTextSize = oldTextSize * newScale;
       alarmEditText.setTextSize(newTextSize / GfxUtils.scale);
      
       setAlarmButton = (AutoResizeTextView) rootView.findViewById(R.id.alarmBtn);
       setAlarmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetAlarm(tp.getCurrentHour(), tp.getCurrentMinute(), alarmEditText.getText().toString());
				
			}
		});
       
       rootView.findViewById(R.id.goRightButton).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				moveToRightTab();
				
			}

		});
       
       return rootView;
    }

    private void moveToRightTab() {
    	ViewPager viewPager = ((MainActivity)getActivity()).mViewPager;
    	 // The next index is clamped to the adapter's last page, so on the last page the pager
    	 // stays put.
    	 int curTab = viewPager.getCurrentItem();
    	 curTab++;
    	  
    	  if (curTab >= viewPager.getAdapter().getCount())
    		  curTab = viewPager.getAdapter().getCount() - 1;
    	  viewPager.setCurrentItem(curTab, true);
    	  // The message field may still hold focus after the page changes, so the soft keyboard is
    	  // closed through the focused view's window token.
    	  View view = this.getActivity().getCurrentFocus();
    	  if (view != null) {  
    	      InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	  }
		
	}

	/**
	 * Returns 80% of the smaller of two ratios: screen width to container width, and a target
	 * height to container height. For a 400x200 container on a 1080-wide screen, the largest
	 * aspect factor is 2 and targetHeight is 540, so both scales are 2.16. For 200x400, scaleX is
	 * 4.32 and scaleY is 1.08, so the result is 1.08.
	 */
	private float findNewScale()
    {
        float widthToHeight = ((float)alarmContainer.getMeasuredWidth()) / (float)alarmContainer.getMeasuredHeight();
        
        float heightToWidth = ((float)alarmContainer.getMeasuredHeight()) / ((float)alarmContainer.getMeasuredWidth());
        
        float biggestFactor = Math.max(widthToHeight, heightToWidth);
        
        float targetHeight = ((float)GfxUtils.screenWidth) / biggestFactor; 
        
       
        float scaleX = ((float) GfxUtils.screenWidth) / (float) alarmContainer.getMeasuredWidth();
        scaleX *= 0.8f;
        
        float scaleY = targetHeight / (float) alarmContainer.getMeasuredHeight();
        scaleY *= 0.8f;
        
        return Math.min(scaleX, scaleY);
        
    }
    
    private void rescaleTimePicker(TimePicker timePicker, float newScale) {
		
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    		timePicker.setScaleX(newScale);
    		timePicker.setScaleY(newScale);
    	}
		
	}

	/**
     * Sets the alarm on the device via system intent activity
     * @param hours
     *      Hours component of the alarm
     * @param minutes
     *      Minutes component of the alarm
     * @param msg
     *      Message shown with the alarm
     */
	void SetAlarm(int hours, int minutes, String msg){
        // Any exception, for example when no app handles ACTION_SET_ALARM, ends in a toast.
        // Because the interstitial call is inside the try, a failure there also skips the alarm
        // intent.
        try {
        	
        	 // init ad on action
    		AdHelper.getInstance(getActivity()).showInterstitalForActionName("onAlarm");
        	
        	Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            intent.putExtra(AlarmClock.EXTRA_MESSAGE, msg);
            
            intent.putExtra(AlarmClock.EXTRA_HOUR, hours);
            intent.putExtra(AlarmClock.EXTRA_MINUTES, minutes);
            
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), getString(R.string.set_alarm_error_string), Toast.LENGTH_LONG).show();
        }
    }
}
