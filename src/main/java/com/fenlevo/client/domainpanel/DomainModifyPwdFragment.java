/*
 * Lets the user set a new domain password after entering it twice. The submit handler checks the
 * password and then its confirmation through CheckInputValue. A confirmation dialog then starts
 * ExeuteTask with the domain name and the new password. On success that task marks the domain as
 * logged out and calls showSucDialog, whose OK button opens the sliding menu of the host activity.
 */
package com.fenlevo.client.domainpanel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.Log;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class DomainModifyPwdFragment extends BasicPanelFragment {
	
	
	EditText mDomainNamePassword = null;
	EditText mDomainNamePasswordConfirm = null;
	private Button mSubmit = null;
	
	@Override
	protected void initView() {
		super.initView();
		
		mDomainNamePassword = (EditText)getActivity().findViewById(R.id.domain_pwd_input);
		mDomainNamePasswordConfirm = (EditText)getActivity().findViewById(R.id.domain_pwd_input_confirm);
		
		mSubmit = (Button) getActivity().findViewById(R.id.commit_btn);
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The password is checked before the confirmation, and either failure ends the
				// click without showing a dialog.
				if (!CheckInputValue.checkDomainPwd(getActivity(), mDomainNamePassword)) {
					Log.e("domain password error");
					return;
				}
				if (!CheckInputValue.checkPwdConfirm(getActivity(), mDomainNamePassword.getText().toString(), mDomainNamePasswordConfirm)) {
					return;
				}
				
				showConfirmDialog();
				
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_domain_modifypwd, null);
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	protected void showConfirmDialog() {
		new AlertDialog.Builder(dialogContext())
				.setTitle(2131361940)
				.setMessage(R.string.domain_MOPwd_tip)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// mDomainName is not declared here, so it comes from
								// BasicPanelFragment. Only the first password field is sent, since
								// the confirmation has already been matched against it.
								ExeuteTask task = new ExeuteTask(DomainModifyPwdFragment.this,
										DomainModifyPwdFragment.this.mDomainName.getText().toString(), mDomainNamePassword.getText().toString());
								task.execute();
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();
	}
	
	/**
	 * Pressing OK shows the sliding menu of the host (DomainModifyPwdActivity or MainActivity).
	 */
	protected void showSucDialog() {
		new AlertDialog.Builder(dialogContext())
		.setTitle(2131361940)
		.setMessage(R.string.domain_MOPwd_ok)
		.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {
					// The cast requires the host to be a SlidingFragmentActivity; any other host
					// throws ClassCastException here.
					public void onClick(DialogInterface dialog,
							int whichButton) {
						((SlidingFragmentActivity) getActivity()).showMenu();
					}
				}).create().show();
	}

}
