/*
 * Shows a ten-tab screen in which each tab hosts a separate activity, and opens on the tab whose
 * index arrives in the "about" intent extra. onCreate works in a fixed order: it fetches the
 * TabHost, adds the tabs and selects the start tab, attaches a change listener and runs it once by
 * hand, then sets tab widths and backgrounds. On every change the listener repaints all tab
 * indicators. It also guards tab "0": while NetworkJob still reports the default user name, it
 * jumps back to lastTabTag and offers a login dialog. Tab tags are the strings "0" to "9",
 * matching their indices.
 */
package com.fenlevo.client.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.staticvalue.ActivityManager;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.fenlevo.staticvalue.StaticValue;

import java.util.ArrayList;
import java.util.List;

public class UserMainActivity extends TabActivity{
	
	/**
	 * Obtained in initView, which must run before initTabHost adds tabs to it.
	 */
	TabHost m_TabHost;
	Button upButton;
	Button nextButton;
	/**
	 * Indicator row of m_TabHost, read only after all ten tabs exist so its child count is ten.
	 */
	TabWidget tabWidget; 
	/**
	 * Scratch reference reused by the listener's repaint loop; it carries nothing between calls.
	 */
	View tab; 
	/**
	 * Tag the guard falls back to when tab "0" is refused; it starts as the start tab and then
	 * follows each change to tabs "1" to "9".
	 */
	String lastTabTag;
	/**
	 * Index read from the "about" extra; values 0 to 9 pick a tab, and setTabWidget also uses it
	 * to choose which indicator to paint as selected.
	 */
	int startTab; 
	/**
	 * Gets one icon view per tab from composeLayout, in the order the tabs are added.
	 */
	public List imageList= new ArrayList();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermain);
		ActivityManager.getInstance().addActivity(this);

		// getExtras returns null when the launching intent carries no extras, so callers must
		// supply one; a bundle without "about" yields 0 and opens tab "0".
		Bundle bundleExtras = getIntent().getExtras();
		startTab = bundleExtras.getInt("about");
		lastTabTag = String.valueOf(startTab);
		
		initView();
		initTabHost();
		
		// Fetched after initTabHost, when every indicator has been added.
		tabWidget = m_TabHost.getTabWidget();
		tabWidget.setStripEnabled(false);
		
		OnTabChangeListener loginCheck = new OnTabChangeListener(){
			
			public void onTabChanged(String tabId) {
				
				// Index i equals the tab index, so only the current tab gets the selected drawable
				// and every other tab gets the plain one.
				for(int i =0 ;i<tabWidget.getChildCount();i++)
	    		{
					tab = tabWidget.getChildAt(i);
	    			if(m_TabHost.getCurrentTab()==i){
	    				tab.setBackgroundDrawable(getResources().getDrawable(
	    		       		R.drawable.tab_select));
	    			}else{
	    				tab.setBackgroundDrawable(getResources().getDrawable(
	    		       		R.drawable.tab_container));
	    			}
	    		}

				if(tabId.equals("0")){
					// The user counts as logged out while the shown name equals the default
					// placeholder name.
					boolean notLoggedIn = NetworkJob.getInstance().getUserShowName().equals(StaticValue.mDefaultName);
					if(notLoggedIn){
						// Switching back fires this listener again for lastTabTag, which repaints
						// the indicators for that tab. When lastTabTag is itself "0", as when the
						// activity opens on tab 0, the tab is already current, so nothing changes
						// and the dialog shows over tab "0".
						m_TabHost.setCurrentTabByTag(lastTabTag);
						new AlertDialog.Builder(UserMainActivity.this)
						.setTitle(R.string.sys_dlg_title)
						.setMessage(R.string.sys_dlg_content_login)
						.setPositiveButton(R.string.sys_dlg_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface di,
									int which) {
								// Login opens on top; this activity stays underneath.
								Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
								startActivity(intent);
							}
						})
						.setNegativeButton(R.string.sys_dlg_btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface di,
									int which) {
								// Declining login closes the whole tab screen.
								finish();
							}
						}).create().show();
					}
				} else if(tabId.equals("1")){
					// Each unguarded tab records itself, so a later refused visit to tab "0"
					// returns to it.
					lastTabTag = "1";
				} else if(tabId.equals("2")){
					lastTabTag = "2";
				} else if(tabId.equals("3")){
					lastTabTag = "3";
				} else if(tabId.equals("4")){
					lastTabTag = "4";
				} else if(tabId.equals("5")){
					lastTabTag = "5";
				} else if(tabId.equals("6")){
					lastTabTag = "6";
				} else if(tabId.equals("7")){
					lastTabTag = "7";
				} else if(tabId.equals("8")){
					lastTabTag = "8";
				} else if(tabId.equals("9")){
					lastTabTag = "9";
				}
				
			}
		};
		m_TabHost.setOnTabChangedListener(loginCheck);
		// The starting tab was chosen before the listener was set, so it is checked here.
		loginCheck.onTabChanged(m_TabHost.getCurrentTabTag());
		
		// Runs last, so its backgrounds replace the ones the listener just painted; it marks
		// startTab as selected.
		setTabWidget();
	}

	/**
	 * Adds the ten tabs in tag order "0" to "9", each backed by an Intent for its activity and an
	 * indicator built by composeLayout, then selects the start tab. Because tabs are added in tag
	 * order, each tag also equals the tab's index.
	 */
	private void initTabHost() {

		Intent intent_group = new Intent();
		intent_group.setClass(UserMainActivity.this, FirstGroupTab.class);
		
		TabSpec tabSpec_group = m_TabHost.newTabSpec("0")
			.setIndicator(composeLayout("我的产品", R.drawable.icon_my))
			.setContent(intent_group);
		m_TabHost.addTab(tabSpec_group);

		Intent intent_one = new Intent();
		// The domain tab starts with an empty search term.
		intent_one.putExtra("Domain_Search", "");
		intent_one.setClass(UserMainActivity.this,
				DomainMain.class);
		
		TabSpec tabSpec_one = m_TabHost.newTabSpec("1")
			.setIndicator(composeLayout("域名注册", R.drawable.icon_domain_register))
			.setContent(intent_one);
		m_TabHost.addTab(tabSpec_one);

		Intent intent_two = new Intent();
		intent_two.setClass(UserMainActivity.this, VirtualHostActivity.class);
		TabSpec tabSpec_two = m_TabHost.newTabSpec("2")
			.setIndicator(composeLayout("虚拟主机", R.drawable.icon_host))
			.setContent(intent_two);
		m_TabHost.addTab(tabSpec_two);

		Intent intent_three = new Intent();
		intent_three.setClass(UserMainActivity.this,
		ZnjzActivity.class);
		TabSpec tabSpec_three = m_TabHost.newTabSpec("3")
			.setIndicator(composeLayout("智能建站", R.drawable.znjz))
			.setContent(intent_three);
		m_TabHost.addTab(tabSpec_three);

		Intent intent_four = new Intent();
		intent_four.setClass(UserMainActivity.this, BzjzActivity.class);
		TabSpec tabSpec_four = m_TabHost.newTabSpec("4")
			.setIndicator(composeLayout("标准建站", R.drawable.icon_bzjz))
			.setContent(intent_four);
		m_TabHost.addTab(tabSpec_four);

		Intent intent_vpshost = new Intent();
		intent_vpshost.setClass(UserMainActivity.this, VPSHostActivity.class);
		TabSpec tabSpec_vps = m_TabHost.newTabSpec("5")
			.setIndicator(composeLayout("vps主机", R.drawable.icon_vps))
			.setContent(intent_vpshost);
		m_TabHost.addTab(tabSpec_vps);

		Intent intent_email = new Intent();
		intent_email.setClass(UserMainActivity.this, EmailActivity.class);
		TabSpec tabSpec_email = m_TabHost.newTabSpec("6")
			.setIndicator(composeLayout("企业邮局", R.drawable.icon_email))
			.setContent(intent_email);
		m_TabHost.addTab(tabSpec_email);

		Intent intent_db = new Intent();
		intent_db.setClass(UserMainActivity.this, DbActivity.class);
		TabSpec tabSpec_db = m_TabHost.newTabSpec("7")
			.setIndicator(composeLayout("数据库", R.drawable.icon_db))
			.setContent(intent_db);
		m_TabHost.addTab(tabSpec_db);

		Intent intent_cloud = new Intent();
		intent_cloud.setClass(UserMainActivity.this, CloudActivity.class);
		TabSpec tabSpec_cloud = m_TabHost.newTabSpec("8")
			.setIndicator(composeLayout("云主机", R.drawable.icon_cloud))
			.setContent(intent_cloud);
		m_TabHost.addTab(tabSpec_cloud);
		
		Intent intent_dommianpanel = new Intent();
		intent_dommianpanel.setClass(UserMainActivity.this, DomainPanelActivity.class);	
		TabSpec tabSpec_dommianpanel = m_TabHost.newTabSpec("9")
				.setIndicator(composeLayout("域名面板", R.drawable.icon_domain_panel))
				.setContent(intent_dommianpanel);
		m_TabHost.addTab(tabSpec_dommianpanel);

		// Each case selects the tab with the same index; a startTab outside 0 to 9 matches no case
		// and leaves whichever tab the host selected while tabs were added.
		switch (startTab) {
		  case 0:
		    m_TabHost.setCurrentTab(0); 
		    break; 
		  case 1:
			m_TabHost.setCurrentTab(1); 
		    break; 
		  case 2:
			m_TabHost.setCurrentTab(2); 
		    break;
		  case 3:
			m_TabHost.setCurrentTab(3); 
		    break;
		  case 4:
			m_TabHost.setCurrentTab(4); 
		    break;
		  case 5:
			m_TabHost.setCurrentTab(5); 
		    break;
		  case 6:
			m_TabHost.setCurrentTab(6); 
		    break;
		  case 7:
			m_TabHost.setCurrentTab(7); 
		    break;
		  case 8:
			m_TabHost.setCurrentTab(8); 
		    break;
		  case 9:
			m_TabHost.setCurrentTab(9); 
		    break;
		}
	}

	private void initView() {
		m_TabHost = getTabHost();
	}
	
	private void setTabWidget(){
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab is a fifth of the screen width, so five indicators fill the screen; at 1080
		// pixels each tab is 216 wide and the ten tabs span 2160 pixels.
		int tabWidth = dm.widthPixels/5;
		for(int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).getLayoutParams().width = tabWidth;
			// The start tab is painted selected; every other tab gets the plain background and is
			// made clickable.
			if(i == startTab){
				tabWidget.getChildAt(i).setBackgroundResource(
						R.drawable.tab_select);
			} else {
				tabWidget.getChildAt(i).setBackgroundResource(
						R.drawable.tab_container);
				tabWidget.getChildAt(i).setClickable(true);
			}
		}
	}

	/**
	 * Builds a tab indicator: an icon on top with a 5-pixel top margin, then a centred,
	 * single-line white label at size 10, both stretched to the indicator width.
	 */
	public View composeLayout(String strLabel, int id) {

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView imageView = new ImageView(this);
		// Every call adds one entry, so calls outside initTabHost would make the list longer than
		// the tab count.
		imageList.add(imageView);
		imageView.setImageResource(id);
		LinearLayout.LayoutParams LayoutParams1 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutParams1.setMargins(0, 5, 0, 0);
		layout.addView(imageView, LayoutParams1);

		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		textView.setText(strLabel);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(10);
		LinearLayout.LayoutParams LayoutParams2 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(textView, LayoutParams2);

		return layout;
	}
	
}
