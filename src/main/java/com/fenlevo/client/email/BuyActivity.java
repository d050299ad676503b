/*
 * Hosts the email purchase screen: onCreate reads the "fragment_type" extra, sets mPrefix to
 * "mail" and picks BuyFragment before super.onCreate, then passes that fragment to setContent.
 */
package com.fenlevo.client.email;

import android.content.Intent;
import android.os.Bundle;

import com.fenlevo.client.basicView.BasicProductActivity;

public class BuyActivity extends BasicProductActivity {
	public static final int GROUP_EMAIL = 1;
	public static final int ENT_EMAIL = 2;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

		int fragmentType = intent.getIntExtra("fragment_type", this.GROUP_EMAIL);

        // GROUP_EMAIL is not a case, so it, ENT_EMAIL and any other value all reach the default
        // branch.
        switch (fragmentType){
            case ENT_EMAIL:
		    default:
			    mPrefix = "mail";
			    fragment = new BuyFragment();
		    	break;
		}
        
		super.onCreate(savedInstanceState);
		setContent(fragment);
	}

    @Override
    public void onResume() {
        super.onResume();
    }
}
