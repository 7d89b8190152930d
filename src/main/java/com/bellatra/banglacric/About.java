/*
 * Shows the about screen from the lay_about layout and holds no state.
 */
package com.bellatra.banglacric;

import android.app.Activity;
import android.os.Bundle;

public class About extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_about);
	}
}
