/*
 * Holds the SMS purchase form. onClick checks the site name, password, password confirmation and
 * terms in that order and stops at the first failure. Only then does it pass a BuyTask, built from
 * the entered values and mProductId, to showBuyConfirmDialog. showFailDialog calls getUserBalance
 * on the shared NetworkJob and shows the server's message. Its button finishes the host activity.
 */
package com.fenlevo.client.sms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.basicView.BasicBuyFragment;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;

public class BuyFragment extends BasicBuyFragment {
	public TextView mProductNum = null;
	protected EditText mUserName = null;
	
	/**
	 * Filled by BuyTask on its background thread with siteName and time pairs.
	 */
	ArrayList nameValuePairs;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are looked up through the activity, so they exist only after the layout is
		// attached. Both are null before onActivityCreated.
		mUserName = (EditText)getActivity().findViewById(R.id.edit_siteName);
		mProductNum = (TextView)getActivity().findViewById(R.id.tv_productNum);
	}
	
	@Override
	public void onClick(View v) {
		if (!CheckInputValue.checkUserName(getActivity(), mUserName)) {
			Log.e("site name valid");
			return;
		}
		if (!CheckInputValue.checkUserPwd(getActivity(), null, mPwd)) {
			Log.e("password name valid");
			return;
		}
		if (!CheckInputValue.checkPwdConfirm(getActivity(), mPwd.getText().toString(), mPwdConfirm)) {
			Log.e("password confirm valid");
			return;
		}
		if (!checkAgreeTerm()) {
			return;
		}
		// The text is read when the task is built, so later edits in the confirm dialog are not
		// sent.
		showBuyConfirmDialog(new BuyTask(this, mUserName.getText()
				.toString(), mPwd.getText().toString(), mProductId));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sms_fragment_buy, null);
	}

	public void showFailDialog(String info) {
		NetworkJob.getInstance().getUserBalance();
		String messageFormat = getString(R.string.string_dialog_fail_message);
		// The server's info string is inserted into the string_dialog_fail_message format.
		String errorMsg = String.format(messageFormat, info);
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.string_dialog_fail_title)
				.setMessage(errorMsg)
				.setPositiveButton(R.string.string_dialog_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								BuyFragment.this.getActivity().finish();
							}
						}).create();
		alertDialog.show();
	}

}
