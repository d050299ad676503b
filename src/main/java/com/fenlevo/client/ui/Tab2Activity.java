/*
 * Empty activity; onCreate only calls the base class and sets no content view.
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.os.Bundle;

public class Tab2Activity extends Activity {
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
    }
}
