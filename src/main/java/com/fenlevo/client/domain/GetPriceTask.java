/*
 * Requests the price list for the domain shown in fragment.d_name and turns the reply into the
 * fragment's price text, the hsPrice map and its year choices. The request runs in the background;
 * parsing and view updates run in onPostExecute on the UI thread, which ends by rebuilding the
 * years spinner and dismissing the progress dialog.
 */
package com.fenlevo.client.domain;

import android.os.AsyncTask;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class GetPriceTask extends AsyncTask<Integer, String, String> {
	final DomainBuyFragment fragment;
	JSONObject response = null;

	public GetPriceTask(DomainBuyFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(Integer... params) {
		// Reads the domain from the view that initView filled, so this task must start after
		// initView.
		response = NetworkJob.getInstance().getDomainPrice(fragment.d_name.getText().toString());
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (fragment.getActivity() == null) {
			fragment.mPgdManager.dismissLoginProgressDlg();
			return;
		}
    	if (response != null) {
    		try {
    			StringBuilder sb = new StringBuilder();
    			Log.d("response: "+response);
    			String str = response.getString("returninfo");
    			Log.d("price: "+str);
    			String forStr=fragment.getString(R.string.fmt_1year_price);
    			if(str!=null){
    				// The initSpinner year list is dropped here even if no entry parses. In that
    				// case the next initSpinner reloads the resource years.
    				fragment.mTimesArray.clear();
    				// entries are "years,price" separated by ';'
    				String [] priceArray= str.split(";");
    				fragment.hsPrice =new HashMap();
        			if(priceArray!=null){
        				for(String price:priceArray){
        					String [] p=price.split(",");
        					// Entries without a comma are skipped. For "1,55;2,100", hsPrice
        					// becomes {1=55, 2=100} and the year choices become 1 and 2.
        					if(p!=null && p.length>1){
        						fragment.hsPrice.put(p[0], p[1]);
        						
        						// A one-year entry passes an empty string as the second format
        						// argument, and other entries pass their year count.
        						if("1".equals(p[0]))
        							sb.append(String.format(forStr, p[1],""));
        						else
        						sb.append(String.format(forStr, p[1],p[0]));
        						
        						sb.append("; ");
        						fragment.mTimesArray.add(p[0]);
        					}	
        				}
        				System.out.println(fragment.hsPrice+"   hs");
        			}
        			
    			}
    			// When no entry parsed, the whole returninfo text is put into the format as the
    			// price.
    			if (sb.length() == 0) {
    				fragment.mPrice = String.format(forStr, str, "");
    			} else {
    				fragment.mPrice = sb.toString();
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
		}
    	// The price text and the spinner are updated only when some price text exists, so a failed
    	// request keeps the year choices that initView loaded.
    	if(fragment.mPrice!=null){
    		fragment.d_price.setText(fragment.mPrice);
    		fragment.initSpinner();
    	}
    	
		fragment.mPgdManager.dismissLoginProgressDlg();
	}

	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showProgressDlg(fragment.getActivity(),fragment.getString(R.string.fmt_get_price));
	}
}
