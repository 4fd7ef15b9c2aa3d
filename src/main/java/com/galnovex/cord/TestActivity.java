/*
 * Minimal SummerActivity subclass that names its context and adds nothing to creation or
 * initialization.
 */
package com.galnovex.cord;

import android.os.Bundle;

import com.draveto.summer.core.SummerActivity;

public class TestActivity extends SummerActivity {

	@Override
	public String getContextName() {
		return "TestActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onInit(Bundle bundle) {
	}

}
