/*
 * Hosts the renew or recharge screen for one product kind, chosen by the intent's fragment_type
 * extra. onCreate picks the matching RenewFragment subclass and a short prefix. It records a
 * per-kind number in both the product_type shared preferences and StaticValue.PRODUCT_TYPE. It
 * then attaches the fragment and hands it the act name, this activity as touch listener,
 * productInfo and the prefix. The back key is routed through ActivityManager instead of the
 * default handling.
 */
package com.fenlevo.client.basicView;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fenlevo.client.Util.Log;
import com.fenlevo.client.buildSite.JzRenewFragment;
import com.fenlevo.client.cloud.CloudRenewFragment;
import com.fenlevo.client.db.DbRenewFragment;
import com.fenlevo.client.domain.DomainRenewFragment;
import com.fenlevo.client.email.EmailRenewFragment;
import com.fenlevo.client.host.VhRenewFragment;
import com.fenlevo.client.host.VpsRenewFragment;
import com.fenlevo.client.sms.SmsRenewFragment;
import com.fenlevo.staticvalue.ActivityManager;
import com.fenlevo.staticvalue.StaticValue;

public class RenewActivity extends BasicProductActivity{
	public static final int SMART_SITE = 1;
	public static final int STANDARD_SITE = 2;
	
	/**
	 * Set in onCreate to the subclass matching fragment_type; it stays null if the type matches no
	 * branch.
	 */
	protected RenewFragment fragment = null;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        System.out.println("back start");
        // Registers this activity with ActivityManager, whose finishActivity handles the back key
        // below.
        ActivityManager.getInstance().addActivity(this);
        
        String title = getIntent().getStringExtra("title");
        // mTitle comes from the base class and the title extra is optional, so the text is set
        // only when both exist.
        if (null != mTitle && null != title) {
	        mTitle.setText(title);
        }
        String fragmentType = getIntent().getStringExtra("fragment_type");
        Log.d("productType: " + fragmentType);
        // Each branch writes the same number twice, as a string under PRODUCT_TYPE in the private
        // product_type preferences and as an int in the static field; commit writes synchronously.
        // For example "vps" stores "3" and 3, creates VpsRenewFragment and uses prefix "vps".
        if ("vhost".equals(fragmentType)) {
	    	SharedPreferences.Editor editor = getSharedPreferences("product_type", Activity.MODE_PRIVATE).edit();
	    	editor.putString("PRODUCT_TYPE", "2");
	    	editor.commit();
	    	StaticValue.PRODUCT_TYPE = 2;
	    	fragment = new VhRenewFragment();
	    	mPrefix = "vh";
        } else if ("vps".equals(fragmentType)) {
	    	SharedPreferences.Editor editor = getSharedPreferences("product_type", Activity.MODE_PRIVATE).edit();
	    	editor.putString("PRODUCT_TYPE", "3");
	    	editor.commit();
	    	StaticValue.PRODUCT_TYPE = 3;
	    	fragment = new VpsRenewFragment();
	    	mPrefix = "vps";
        } else if ("bzjz".equals(fragmentType)) {
	    	SharedPreferences.Editor editor = getSharedPreferences("product_type", Activity.MODE_PRIVATE).edit();
	    	editor.putString("PRODUCT_TYPE", "5");
	    	editor.commit();
	    	StaticValue.PRODUCT_TYPE = 5;
	    	fragment = new JzRenewFragment();
	    	mPrefix = "bzjz";
        } else if ("znjz".equals(fragmentType)) {
	    	SharedPreferences.Editor editor = getSharedPreferences("product_type", Activity.MODE_PRIVATE).edit();
	    	editor.putString("PRODUCT_TYPE", "4");
	    	editor.commit();
	    	StaticValue.PRODUCT_TYPE = 4;
            fragment = new JzRenewFragment();
            mPrefix = "znjz";
        } else if ("db".equals(fragmentType)) {
	    	SharedPreferences.Editor editor = getSharedPreferences("product_type", Activity.MODE_PRIVATE).edit();
	    	editor.putString("PRODUCT_TYPE", "7");
	    	editor.commit();
	    	StaticValue.PRODUCT_TYPE = 7;
            fragment = new DbRenewFragment();
            mPrefix = "db";
        } else if ("mail".equals(fragmentType)) {
	    	SharedPreferences.Editor editor = getSharedPreferences("product_type", Activity.MODE_PRIVATE).edit();
	    	editor.putString("PRODUCT_TYPE", "6");
	    	editor.commit();
	    	StaticValue.PRODUCT_TYPE = 6;
            fragment = new EmailRenewFragment();
            mPrefix = "mail";
        } else if ("cloud".equals(fragmentType)) {
	    	SharedPreferences.Editor editor = getSharedPreferences("product_type", Activity.MODE_PRIVATE).edit();
	    	editor.putString("PRODUCT_TYPE", "8");
	    	editor.commit();
	    	StaticValue.PRODUCT_TYPE = 8;
            fragment = new CloudRenewFragment();
            mPrefix = "cloud";
        } else if ("domain".equals(fragmentType)) {
	    	SharedPreferences.Editor editor = getSharedPreferences("product_type", Activity.MODE_PRIVATE).edit();
	    	editor.putString("PRODUCT_TYPE", "0");
	    	editor.commit();
	    	StaticValue.PRODUCT_TYPE = 0;
            fragment = new DomainRenewFragment();
            // Domain uses prefix "d". RenweTask has no branch for it, so the renew call sends the
            // default sitename and years keys. sProductActMap has no "domain" entry, so
            // setProductType leaves mAct null.
            mPrefix = "d";
        } else if ("sms".equals(fragmentType)) {
            // SMS has no list screen on the home tab to reopen, so no product type is stored.
            fragment = new SmsRenewFragment();
            mPrefix = "sms";
        }
        
        // setProductType and initProductInfo only store values on the fragment (mAct, the touch
        // listener, productInfo, mPrefix), which its initView and RenweTask read later.
        setContent(fragment);
        fragment.setProductType(fragmentType);
        fragment.initProductInfo(this, productInfo, mPrefix);
    } 

    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("back listener");
		// The back key is consumed and never reaches the base class; every other key is passed on.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			System.out.println("back click");
			ActivityManager.getInstance().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
    public void onResume() {
        super.onResume();
    }


	@Override
	public void onStart() {
		super.onStart();
	}
}
