/*
 * Builds a tab host of three child activities, for password, DNS and resolve, tagged ONE, TWO and
 * THREE, and switches between them from a radio group. onCreate binds the radio buttons and
 * listener, then SetTabSpec adds the tabs and opens the first one. onCheckedChanged maps each
 * radio button id to a tab tag.
 */
package com.fenlevo.client.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.fenlevo.client.R;

public class DomainPanelActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{
	private TabHost mTabHost;
	private RadioGroup radioGroup;
	private RadioButton[] rb = new RadioButton[3];
	private TabWidget mTabWidget;  
	private int checkedId;
    View tab;
    /**
     * Each tab launches its activity from an Intent; the tags set here must match those
     * onCheckedChanged switches to.
     */
    private void SetTabSpec(){
    	Intent intent; 
        //dmodifypwd  
        intent = new Intent();
        intent.setClass(this,DomainModifyPwdActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec("ONE").setIndicator("password").setContent(intent));
        //ddns 
        intent = new Intent(this, DomainModifyDNSActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec("TWO").setIndicator("dns").setContent(intent));
        //dmodifyresolve
        intent = new Intent(this, DomainModifyResolveActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec("THREE").setIndicator("analyse").setContent(intent));
        mTabHost.setCurrentTab(0);
    }
	
	/**
	 * Click handler for the back button, which steps back through FirstGroupTab.group.
	 */
	public void btnBack(View view){
		FirstGroupTab.group.back();
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.radio_button0){
			mTabHost.setCurrentTabByTag("ONE");
		}else if(checkedId == R.id.radio_button1){
			mTabHost.setCurrentTabByTag("TWO");
		}else if(checkedId ==R.id.radio_button2){
			mTabHost.setCurrentTabByTag("THREE");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.domain_panel_main);
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);  
	    rb[0] = (RadioButton)findViewById(R.id.radio_button0);  
	    rb[1] = (RadioButton)findViewById(R.id.radio_button1); 
	    rb[2] = (RadioButton)findViewById(R.id.radio_button2);
	    radioGroup.setOnCheckedChangeListener(this); 
		
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		mTabWidget.setStripEnabled(false);
		mTabHost.setBackgroundResource(R.drawable.guide_bg);
		
	 	SetTabSpec();
	}
	
}
