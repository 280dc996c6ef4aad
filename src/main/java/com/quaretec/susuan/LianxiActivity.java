/*
 * Shows the activity_lianxi layout and adds no behaviour of its own.
 */
package com.quaretec.susuan;

import android.app.Activity;
import android.os.Bundle;

public class LianxiActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lianxi);
	}
}
