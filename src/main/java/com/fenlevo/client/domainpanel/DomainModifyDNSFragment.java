/*
 * Loads and edits the six DNS server entries of the logged-in domain. onActivityCreated fetches
 * the current list through GetProductTask only when NetworkJob reports a domain login. That task
 * stores the returned array in mDnsArray and calls initProdutDnsList to fill the six inputs. The
 * submit button asks for confirmation, then ModifyTask sends the domain name and all six fields,
 * and on success showSucDialog offers a refresh that fetches the list again. Both tasks use this
 * fragment's package-visible fields and progress manager directly.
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
import com.fenlevo.client.network.NetworkJob;

import org.json.JSONArray;
import org.json.JSONException;

public class DomainModifyDNSFragment extends BasicPanelFragment {

	/**
	 * Holds the most recent fetch task; each refreshList call replaces it.
	 */
	GetProductTask mTask = null;

	EditText mDns1 = null;
	EditText mDns2 = null;
	EditText mDns3 = null;
	EditText mDns4 = null;
	EditText mDns5 = null;
	EditText mDns6 = null;
	
	Button mSubmit = null;

	/**
	 * Set by GetProductTask from the "dnsrecord" array of the reply, just before initProdutDnsList
	 * runs.
	 */
	protected JSONArray mDnsArray = null;
	

	/**
	 * Fills the inputs by index 0 to 5. With fewer than six entries, getString throws at the first
	 * missing index, so earlier inputs get the new text and the rest keep their old text. For
	 * example, a four-entry array fills dns1 to dns4 and leaves dns5 and dns6 as they were.
	 */
	final void initProdutDnsList() {
		try {
			mDns1.setText(mDnsArray.getString(0));
			mDns2.setText(mDnsArray.getString(1));
			mDns3.setText(mDnsArray.getString(2));
			mDns4.setText(mDnsArray.getString(3));
			mDns5.setText(mDnsArray.getString(4));
			mDns6.setText(mDnsArray.getString(5));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	final void refreshList() {
		// Skipped when the fragment is detached, because the task's callbacks use getActivity().
		if (getActivity() != null) {
			mTask = new GetProductTask(this);
			mTask.execute();
		}
	}
	
	@Override
	protected void initView() {
		super.initView();

		mDns1 = (EditText) getActivity().findViewById(R.id.edit_dns1);

		mDns2 = (EditText) getActivity().findViewById(R.id.edit_dns2);

		mDns3 = (EditText) getActivity().findViewById(R.id.edit_dns3);

		mDns4 = (EditText) getActivity().findViewById(R.id.edit_dns4);

		mDns5 = (EditText) getActivity().findViewById(R.id.edit_dns5);

		mDns6= (EditText) getActivity().findViewById(R.id.edit_dns6);
		
		mSubmit = (Button) getActivity().findViewById(R.id.commit_btn);
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showConfirmDialog();
			}
		});
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetches only when logged in to a domain; otherwise the inputs stay empty until a later
		// refresh.
		if(NetworkJob.getInstance().isDomainLogin())
			refreshList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_dns_modify, null);
	}

	public void showConfirmDialog() {
		new AlertDialog.Builder(dialogContext())
				.setTitle(2131361940)
				.setMessage(R.string.domain_DNS_zc_tip)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// All six fields are sent as typed, empty ones included;
								// mDomainName is not declared here, so it comes from
								// BasicPanelFragment.
								ModifyTask task = new ModifyTask(
										DomainModifyDNSFragment.this,
										mDomainName.getText().toString(),
										mDns1.getText().toString(),
										mDns2.getText().toString(),
										mDns3.getText().toString(),
										mDns4.getText().toString(),
										mDns5.getText().toString(),
										mDns6.getText().toString());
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

	
	public void showSucDialog() {
		new AlertDialog.Builder(dialogContext())
				.setTitle(2131361940)
				.setMessage(R.string.domain_DNS_xg_tip_ok)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// After a successful update, OK reloads the list from the server
								// into the inputs.
								refreshList();
							}
						}).create().show();
	}
}
