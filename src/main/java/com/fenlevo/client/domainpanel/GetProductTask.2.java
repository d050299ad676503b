package com.fenlevo.client.domainpanel;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Fetches the resolve records off the main thread, then hands them to the fragment on the main
 * thread.
 */
class GetProductTask extends AsyncTask<Integer, Void, String>
{
	final DomainResolveFragment fragment;

	HttpResponse response = null;

	private int retCode = 0;

	private JSONObject mRet = null;

	public GetProductTask(DomainResolveFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(Integer... arg0)
	{ // 执行后台耗时的方法
		InputStream inputStream = null;
		// Any status other than 200, or a null response, leaves mRet null, and onPostExecute then
		// shows the network error.
		this.response = NetworkJob.getInstance().queryDomainResolve();

		if (this.response != null)
		{
			retCode = response.getStatusLine().getStatusCode();

			Log.d("queryDomainResolve retCode: " + retCode);
			switch (retCode)
			{
			case 200:
				try
				{
					inputStream = NetworkJob.getInputStream(response);
					if (inputStream != null)
					{
						mRet = ParseXml2Json.parseXml(inputStream);
						Log.d("ret: " + mRet.toString());
					}
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
			// Case 200 has no break, so it falls through to here, which only ends the switch.
			default:
				break;
			}
		}
		else
		{
			Log.d("response is null");
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{ // 后台耗时方法执行完毕后的结果
			// With no activity, no toast can be shown, so the progress dialog is only dismissed.
			if (this.fragment.getActivity() == null)
			{
				this.fragment.mPgdManager.dismissLoginProgressDlg();
			}
			else
			{
				if(mRet != null)
				{
					try
					{
						// Records are applied only when returnvalue is true; otherwise returninfo
						// is put into the failure message.
						if(ParseXml2Json.isTrue(mRet.getString("returnvalue")))
						{
							this.fragment.mResolveObj = mRet;
							this.fragment.initProdutList();					
							Toast.makeText(fragment.getActivity(), R.string.get_info_sucess, Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(fragment.getActivity(), String.format(this.fragment.getString(R.string.get_info_fail), mRet.getString("returninfo")), Toast.LENGTH_LONG).show();
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					

				}
				else
				{
					Toast.makeText(this.fragment.getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
				}

				// Runs after every branch above, including a caught exception, so the dialog is
				// always closed.
				this.fragment.mPgdManager.dismissLoginProgressDlg();				
			}					
	}

	@Override
	protected void onPreExecute()
	{
		this.fragment.mPgdManager.showProgressDlg(this.fragment.getActivity(), this.fragment.getString(R.string.domain_resolve_ing));
	}
}
