/*
 * Shows the domain login form and starts a LoginTask once both fields are filled. initView finds
 * the inputs through the host activity, prefills the domain name from the shared preferences and
 * wires the submit button. LoginTask reads mDomainName and mDomainNamePassword again when it
 * finishes. onResume uses mDomainName, so it relies on initView having run first.
 */
package com.fenlevo.client.domainpanel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlevo.client.R;

public class DomainLoginFragment extends BasicPanelFragment{
	
	private static int sPos = 0;
	private static String sTitle = null;
	
	/**
	 * The position and title are stored in static fields, so the values are shared by every
	 * instance of this fragment.
	 */
	public static void setNextView(int pos, String title) {
		sPos = pos;
		sTitle = title;
	}

	EditText mDomainName = null;
	EditText mDomainNamePassword = null;
	private Button mSubmit = null;
	
	@Override
	protected void initView() {
		super.initView();
		
		// Views are looked up through getActivity(), so the layout must already be attached to the
		// activity when initView runs.
		mDomainName = (EditText)getActivity().findViewById(R.id.domain_name_input);
		mDomainName.setText(mSharedPreference.getDomainName());
		mDomainNamePassword = (EditText)getActivity().findViewById(R.id.domain_pwd_input);
		
		mSubmit = (Button) getActivity().findViewById(R.id.commit_btn);
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An empty domain or an empty password shows a tip and sends nothing; text made
				// only of spaces counts as filled.
				if(mDomainName.getText() == null || "".equals(mDomainName.getText().toString()) ||
						mDomainNamePassword.getText() == null || "" .equals(mDomainNamePassword.getText().toString())) {
					Toast.makeText(getActivity(), R.string.domain_pwd_tip, Toast.LENGTH_LONG).show();
					return;
				}
				// The domain name is saved before the login is tried, so it is prefilled next time
				// even if the login fails.
				mSharedPreference.setDomainName(mDomainName.getText().toString());
				
				String domain = mDomainName.getText().toString();
				String password = mDomainNamePassword.getText().toString();
				LoginTask task = new LoginTask(DomainLoginFragment.this, domain, password);
				task.execute();
				
			}
		});
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_domain_login, null);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mDomainName.getWindowToken(), 0);
		
		mDomainName.clearFocus();
		mDomainNamePassword.clearFocus();
	}

}
