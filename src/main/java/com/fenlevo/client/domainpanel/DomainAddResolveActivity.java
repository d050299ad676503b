/*
 * Uses one form both to add and to edit a resolve record. With no "resolve_info" extra it adds a
 * record of the type from FRAGMENT_TYPE. Otherwise it parses that JSON record, fills the form and
 * locks every field except the destination. Tapping submit starts SaveTask, which copies the field
 * texts when it is built, calls NetworkJob on a background thread and then, on the main thread,
 * reports success, the server's reason or a network error.
 */
package com.fenlevo.client.domainpanel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.basicView.BasicProductActivity;
import com.fenlevo.client.network.NetworkJob;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a resolve record of the type in "fragment_type", or changes the destination of the record
 * in "resolve_info"; a saved record makes the lists reload through "refresh_list".
 */
public class DomainAddResolveActivity extends BasicProductActivity {
	/**
	 * Non-null only when editing; doInBackground uses it to choose between add and edit, and to
	 * send the old destination.
	 */
	private JSONObject mRecord = null;
	private String mType = null;
	private EditText mHostName = null;
	private Spinner mNet = null;
	private EditText mDest = null;
	private EditText mPriority = null;
	private ProgressDialogManager mPgdManager = new ProgressDialogManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.domain_add_resolve, (ViewGroup) findViewById(R.id.container));
		mHostName = (EditText) findViewById(R.id.resolve_hostname);
		mNet = (Spinner) findViewById(R.id.resolve_net);
		mDest = (EditText) findViewById(R.id.resolve_dest);
		mPriority = (EditText) findViewById(R.id.resolve_priority);

		// When editing, the record's own dtype replaces this value.
		mType = getIntent().getStringExtra(FRAGMENT_TYPE);
		String info = getIntent().getStringExtra("resolve_info");
		if (info != null) {
			// Only the destination of a record can be changed.
			try {
				mRecord = new JSONObject(info);
				mType = mRecord.getString("dtype");
				mHostName.setText(mRecord.getString("dname"));
				// The spinner position doubles as the net id: dnetid n selects item n, and
				// SaveTask sends the selected position back as the net id.
				mNet.setSelection(mRecord.getInt("dnetid"));
				mDest.setText(mRecord.getString("ddest"));
				mPriority.setText(mRecord.optString("dpriority"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mHostName.setEnabled(false);
			mNet.setEnabled(false);
			mPriority.setEnabled(false);
			setTitle(mType);
		}
		// Only MX records show the priority field.
		mPriority.setVisibility(DomainResolveFragment.ADD_MX.equals(mType) ? View.VISIBLE : View.GONE);

		findViewById(R.id.resolve_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new SaveTask().execute();
			}
		});
	}

	class SaveTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Field initialisers run when the task is constructed on the main thread, so the
		 * background thread works on copies of the texts and never touches the views.
		 */
		private String mHost = mHostName.getText().toString();
		private String mNetId = String.valueOf(mNet.getSelectedItemPosition());
		private String mNewDest = mDest.getText().toString();
		private String mPriorityStr = mPriority.getText().toString();

		@Override
		protected void onPreExecute() {
			mPgdManager.showWaitProgressDlg(DomainAddResolveActivity.this);
		}

		@Override
		protected String doInBackground(Integer... params) {
			if (mRecord == null) {
				return NetworkJob.getInstance().DomainAddResolve(mType, mHost, mNetId, mNewDest, mPriorityStr);
			}
			// An edit names the record by type, host, net and its old ddest from the parsed JSON,
			// and sends the new destination to replace it.
			return NetworkJob.getInstance().DomainEditResolve(mType, mHost, mNetId,
					mRecord.optString("ddest"), mNewDest);
		}

		@Override
		protected void onPostExecute(String result) {
			mPgdManager.dismissLoginProgressDlg();
			// TRUE marks success. Any other non-null string is the server's reason, shown through
			// resolve_save_failed. Null means there was no answer.
			if (NetworkJob.TRUE.equals(result)) {
				Toast.makeText(DomainAddResolveActivity.this, R.string.resolve_saved, Toast.LENGTH_LONG).show();
				sendBroadcast(new Intent(DomainResolveFragment.REFRESH_LIST));
				// Only success closes the screen; after a failure the form stays open for another
				// try.
				finish();
			} else if (result != null) {
				Toast.makeText(DomainAddResolveActivity.this,
						getString(R.string.resolve_save_failed, result), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(DomainAddResolveActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
