package com.BelsaVex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells how to put the clock widget on the home screen. Opened when no widget is placed and
 * from the Help tab.
 */
public class ExplanationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows only a fixed layout and keeps no state.
        setContentView(R.layout.activity_explanation);
    }
}
