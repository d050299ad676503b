/*
 * Collects the registration details for buying one domain and submits the purchase.
 * onActivityCreated binds every view through initView, shows the balance held by NetworkJob, and
 * starts GetPriceTask. That task fills hsPrice, mPrice and mTimesArray, then rebuilds the years
 * spinner through initSpinner. Chinese-text fields fill their pinyin counterparts when they lose
 * focus, and the submit button runs a fixed chain of CheckInputValue checks before
 * showBuyConfirmDialog starts DomainBuyTask. DomainBuyTask writes nameValuePairs back into this
 * fragment and, on the UI thread, calls one of the three result dialogs at the end of this class.
 */
package com.fenlevo.client.domain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.Pinyin4j;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.Util.Util;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

public class DomainBuyFragment extends Fragment{
	public static final String DOMAIN_NAME = "domain";
	public ScrollView sv_domain_buy=null;

	private TextView mUserBalance = null;
    private Spinner mCountrySpinner = null;

    /**
     * Keys are the country names listed in the spinner, and values are the codes stored in
     * d_owner_country. mCountryList holds the keys in sorted order, so a spinner position indexes
     * straight into it.
     */
    Map mCountryMap = null;
    ArrayList<String> mCountryList = new ArrayList<String>();
    private ArrayAdapter mCountryAdapter;
    protected ProgressDialogManager mPgdManager = null;
	protected Spinner mYears = null;
	/**
	 * Year choices for mYears. initSpinner loads them from R.array.registration_years only while
	 * the list is empty, and GetPriceTask replaces them with the years listed in the price reply.
	 */
	protected ArrayList<String> mTimesArray = new ArrayList<String>();
	protected ArrayAdapter mYearsAdapter;

	/**
	 * Must be set before onActivityCreated. initView copies it into d_name, and both GetPriceTask
	 * and the confirm dialog read the domain back from that view, not from this field.
	 */
	public String domainName = null;
	TextView d_name;
	TextView d_price;
	/**
	 * Text shown in d_price. It stays null if the price reply is missing or malformed, and then
	 * GetPriceTask leaves both d_price and the years spinner untouched.
	 */
	String mPrice = null;
	/**
	 * Maps a years string to a price string, both taken from the price reply. showFailDialog looks
	 * it up by the period that was bought.
	 */
	public HashMap hsPrice;

	/**
	 * The years string sent with the purchase. initSpinner defaults it to the first choice, and
	 * the spinner listener replaces it.
	 */
	String d_period;
	EditText d_password;
	EditText d_password_confirm;
	EditText d_dns1;
	EditText d_dns2;
	EditText d_owner;
	EditText d_owner_zh;
	EditText d_owner_ln;
	EditText d_owner_ln_zh;
	EditText d_owner_fn;
	EditText d_owner_fn_zh;
	/**
	 * Holds the country code from mCountryMap, not the name shown in the spinner.
	 */
	String d_owner_country;
	EditText d_owner_province;
	EditText d_owner_province_zh;
	EditText d_owner_city;
	EditText d_owner_city_zh;
	EditText d_owner_street;
	EditText d_owner_street_zh;
	EditText d_owner_zip;
	EditText d_owner_telC;
	EditText d_owner_telA;
	EditText d_owner_telN;
	EditText d_owner_telE;
	EditText d_owner_faxC;
	EditText d_owner_faxA;
	EditText d_owner_faxN;
	EditText d_owner_faxE;
	EditText d_owner_email;

	Button mSubmit = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent. The views are later found through getActivity().findViewById
		// rather than through this returned view.
		return inflater.inflate(R.layout.activity_domain_buy, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPgdManager =new ProgressDialogManager();

        // Must run before the lines below: it binds mUserBalance, which the balance check needs,
        // and it fills d_name, which GetPriceTask reads on its background thread.
        initView();
    	if(getActivity()!=null && mUserBalance!=null){
    		String balance =  NetworkJob.getInstance().getUserBalance();
    		mUserBalance.setText(String.format(getString(R.string.user_balance_fmt),balance));
    	}
    	new GetPriceTask(this).execute();
	}


	/**
	 * Rebuilds the years adapter from mTimesArray. Trace: initView first calls this with an empty
	 * list, so the resource years are loaded. GetPriceTask then clears the list, adds the reply's
	 * years, for example "1" and "2", and calls this again; the list is non-empty, so the adapter
	 * shows just 1 and 2. If the reply had no valid entries, the list is left empty and the
	 * resource years are loaded again.
	 */
	final void initSpinner(){
        if(mTimesArray.size()==0){
        	String[] years= getResources().getStringArray(R.array.registration_years);
            final  int len = years.length;
            mTimesArray.clear();
            for(int i = 0; i < len; i++){
            	mTimesArray.add(years[i]);
            }
        }
        mYears = (Spinner)getActivity().findViewById(R.id.buy_registration_years);
        if(mYears!=null && mTimesArray.size()>0){
        	// Defaults the period to the first choice, so a purchase made without touching the
        	// spinner still sends a value.
        	d_period = mTimesArray.get(0);
        	Log.d("set years spinner: "+mTimesArray.toString());
        	mYearsAdapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item, mTimesArray);
        	mYearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	mYears.setAdapter(mYearsAdapter);

        	mYears.setOnItemSelectedListener(new OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                	 d_period = mTimesArray.get(position);
                	 Log.d("select Year: "+d_period);
                	 parent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }
	}

	/**
	 * Fills et_en with the pinyin of et_zh's trimmed text; an empty source leaves et_en unchanged.
	 * The converted string is split on ';' and only the first piece is written, so when it holds
	 * several readings only one is kept.
	 */
	final void convertZHtoEN(EditText et_zh,EditText et_en){
	    	String zh_et_str ;
	    	if(et_zh.getText()!=null && et_zh.getText().toString().length()>0){
				zh_et_str = et_zh.getText().toString().trim();
				Log.d("zh_et str: "+zh_et_str);
				zh_et_str = Pinyin4j.makeStringByStringSet(Pinyin4j.getPinyin(zh_et_str));
				Log.d("zh_et to en: "+zh_et_str);
				if( zh_et_str!=null){
					String[] str = zh_et_str.split(";");
					if(str!=null){
						et_en.setText(str[0]);
					}
				}
	    	}
	    }

	public void initView(){
		mUserBalance = (TextView) getActivity().findViewById(R.id.user_balance);
		d_name = (TextView) getActivity().findViewById(R.id.d_name);
		d_name.setText(domainName);
		d_price = (TextView) getActivity().findViewById(R.id.d_price);
		d_password = (EditText) getActivity().findViewById(R.id.d_password);
		d_password_confirm = (EditText) getActivity().findViewById(R.id.d_password_confirm);

		initSpinner();
		d_dns1 = (EditText) getActivity().findViewById(R.id.d_dns1);
		d_dns2 = (EditText) getActivity().findViewById(R.id.d_dns2);
		d_owner = (EditText) getActivity().findViewById(R.id.d_owner);
		d_owner_zh = (EditText) getActivity().findViewById(R.id.d_owner_zh);
		// Unlike the other _zh listeners, the name split below runs whenever focus changes, on
		// both gaining and losing focus. The pinyin conversion of the full name runs only when
		// focus is lost.
		d_owner_zh.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					convertZHtoEN(d_owner_zh,d_owner);
				}
				// first character is taken as the last name, the rest as the first name
				String zh_str = d_owner_zh.getText().toString();
				// Needs at least two characters. For "ABC", the last name becomes "A" and the
				// first name "BC", and each part is then converted into its own pinyin field. A
				// single character is neither split nor copied.
				if(zh_str!=null && zh_str.length()>1){
					d_owner_ln_zh.setText( zh_str.substring(0,1));
					d_owner_fn_zh.setText( zh_str.substring(1));
					convertZHtoEN(d_owner_ln_zh,d_owner_ln);
					convertZHtoEN(d_owner_fn_zh, d_owner_fn);
				}

		}});

		d_owner_ln = (EditText) getActivity().findViewById(R.id.d_owner_ln);
		d_owner_ln_zh = (EditText) getActivity().findViewById(R.id.d_owner_ln_zh);
		d_owner_ln_zh.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					convertZHtoEN(d_owner_ln_zh,d_owner_ln);
				}
		}});
		d_owner_fn = (EditText) getActivity().findViewById(R.id.d_owner_fn);
		d_owner_fn_zh = (EditText) getActivity().findViewById(R.id.d_owner_fn_zh);
		d_owner_fn_zh.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					convertZHtoEN(d_owner_fn_zh,d_owner_fn);
				}
		}});
		d_owner_province = (EditText) getActivity().findViewById(R.id.d_owner_province);
		d_owner_province_zh = (EditText) getActivity().findViewById(R.id.d_owner_province_zh);
		d_owner_province_zh.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					convertZHtoEN(d_owner_province_zh,d_owner_province);
				}
		}});
		d_owner_city = (EditText) getActivity().findViewById(R.id.d_owner_city);
		d_owner_city_zh = (EditText) getActivity().findViewById(R.id.d_owner_city_zh);
		d_owner_city_zh.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					convertZHtoEN(d_owner_city_zh,d_owner_city);
				}
		}});
		d_owner_street = (EditText) getActivity().findViewById(R.id.d_owner_street);
		d_owner_street_zh = (EditText) getActivity().findViewById(R.id.d_owner_street_zh);
		d_owner_street_zh.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					convertZHtoEN(d_owner_street_zh,d_owner_street);
				}
		}});
		d_owner_zip = (EditText) getActivity().findViewById(R.id.d_owner_zip);
		d_owner_telC = (EditText) getActivity().findViewById(R.id.d_owner_telC);
		// When the phone country code field loses focus with non-empty text, that text is copied
		// into the fax country code. The user can still edit the fax field afterwards, and the fax
		// value is validated on its own at submit.
		d_owner_telC.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View v, boolean inFocus) {
				if(!inFocus && d_owner_telC.getText()!=null){
					String telStr = d_owner_telC.getText().toString();
					if(!"".equals(telStr))
						d_owner_faxC.setText(telStr);
	            }

			}
		});
		d_owner_telA = (EditText) getActivity().findViewById(R.id.d_owner_telA);
		// Same copy as above, for the area code into the fax area code.
		d_owner_telA.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View v, boolean inFocus) {
				if(!inFocus && d_owner_telA.getText()!=null){
					String telStr = d_owner_telA.getText().toString();
					if(!"".equals(telStr))
						d_owner_faxA.setText(telStr);
	            }

			}
		});
		d_owner_telN = (EditText) getActivity().findViewById(R.id.d_owner_telN);
		d_owner_telE = (EditText) getActivity().findViewById(R.id.d_owner_telE);
		d_owner_faxC = (EditText) getActivity().findViewById(R.id.d_owner_faxC);
		d_owner_faxA = (EditText) getActivity().findViewById(R.id.d_owner_faxA);
		d_owner_faxN = (EditText) getActivity().findViewById(R.id.d_owner_faxN);
		d_owner_faxE = (EditText) getActivity().findViewById(R.id.d_owner_faxE);

		d_owner_email = (EditText) getActivity().findViewById(R.id.d_owner_email);

		sv_domain_buy= (ScrollView)getActivity().findViewById(R.id.sv_domain_buy);
        mCountrySpinner = (Spinner)getActivity().findViewById(R.id.buy_domain_country);
        // Lists are appended, not replaced, so mCountryList holds whatever it held before plus
        // these keys. The sort fixes the order that positions map to.
        mCountryMap = Util.getCountries(getActivity());
        mCountryList.addAll(mCountryMap.keySet());
        Collections.sort(mCountryList);
        mCountryAdapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item, mCountryList);
        mCountryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(mCountryAdapter);
        // The default choice is the last country in sorted order, not the first.
        mCountrySpinner.setSelection( mCountryList.size()-1,true);
        // Assigned directly because the selection listener is attached only after this selection
        // is made.
        d_owner_country = (String) mCountryMap.get(mCountryList.get( mCountryList.size()-1));
        mCountrySpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            	d_owner_country = (String) mCountryMap.get(mCountryList.get(position));
            	Log.d("select country: "+mCountryList.get(position)+", code: "+d_owner_country);
                parent.setVisibility(View.VISIBLE);
            }
            @Override
			public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        mSubmit = (Button) getActivity().findViewById(R.id.domain_buy_submit);
        // Runs the checks in a fixed order and returns at the first failure, so at most one field
        // is reported per press. The confirmation dialog opens only when every check passes.
        mSubmit.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(!CheckInputValue.check64Str(getActivity(),getString(R.string.domain_owner_pass),d_password)){
					Log.e("d_password invalid");
					return;
				}
				if(!CheckInputValue.checkPwdConfirm(getActivity(),d_password.getText().toString(),d_password_confirm)){
					Log.e("d_password_confirm invalid");
					return;
				}
				if(!CheckInputValue.check64Str(getActivity(),getString(R.string.domain_owner_dns1),d_dns1)){
					Log.e("d_dns1 invalid");
					return;
				}
				if(!CheckInputValue.check64Str(getActivity(),getString(R.string.domain_owner_dns2),d_dns2)){
					Log.e("d_dns2 invalid");
					return;
				}

				// The Chinese fields are checked before their pinyin counterparts. The pinyin
				// fields are checked separately because they were filled automatically but can
				// still be edited by hand.
				if(!CheckInputValue.checkChinese64Str(getActivity(),getString(R.string.domain_owner_field_name),d_owner_zh)){
					Log.e("d_owner_zh invalid");
					return;
				}
				if(!CheckInputValue.checkChinese20Str(getActivity(),getString(R.string.domain_owner_field_ln),d_owner_ln_zh)){
					Log.e("d_owner_ln_zh invalid");
					return;
				}
				if(!CheckInputValue.checkChinese20Str(getActivity(),getString(R.string.domain_owner_field_fn),d_owner_fn_zh)){
					Log.e("d_owner_fn_zh invalid");
					return;
				}
				if(!CheckInputValue.checkChinese64Str(getActivity(),getString(R.string.domain_owner_field_province),d_owner_province_zh)){
					Log.e("d_owner_province_zh invalid");
					return;
				}
				if(!CheckInputValue.checkChinese64Str(getActivity(),getString(R.string.domain_owner_field_city),d_owner_city_zh)){
					Log.e("d_owner_city_zh invalid");
					return;
				}
				if(!CheckInputValue.checkChinese64Str(getActivity(),getString(R.string.domain_owner_field_street),d_owner_street_zh)){
					Log.e("d_owner_street_zh invalid");
					return;
				}

				if(!CheckInputValue.check64Str(getActivity(),getString(R.string.domain_owner_field_name),d_owner)){
					Log.e("d_owner invalid");
					return;
				}
				if(!CheckInputValue.check20Str(getActivity(),getString(R.string.domain_owner_field_ln),d_owner_ln)){
					Log.e("d_owner_ln invalid");
					return;
				}
				if(!CheckInputValue.check20Str(getActivity(),getString(R.string.domain_owner_field_fn),d_owner_fn)){
					Log.e("d_owner_fn invalid");
					return;
				}
				if(!CheckInputValue.check64Str(getActivity(),getString(R.string.domain_owner_field_province),d_owner_province)){
					Log.e("d_owner_province invalid");
					return;
				}
				if(!CheckInputValue.check64Str(getActivity(),getString(R.string.domain_owner_field_city),d_owner_city)){
					Log.e("d_owner_city invalid");
					return;
				}
				if(!CheckInputValue.check64Str(getActivity(),getString(R.string.domain_owner_field_street),d_owner_street)){
					Log.e("d_owner_street invalid");
					return;
				}

				if(!CheckInputValue.check10Number(getActivity(),getString(R.string.domain_owner_field_zipcode),d_owner_zip)){
					Log.e("d_owner_zip invalid");
					return;
				}
				if(!CheckInputValue.check1to3Number(getActivity(),getString(R.string.domain_owner_field_phoneC),d_owner_telC)){
					Log.e("d_owner_telC invalid");
					return;
				}
				if(!CheckInputValue.check3to4or0Number(getActivity(),getString(R.string.domain_owner_field_phoneA),d_owner_telA)){
					Log.e("d_owner_telA invalid");
					return;
				}
				if(!CheckInputValue.check7to8or11Number(getActivity(),getString(R.string.domain_owner_field_phoneN),d_owner_telN)){
					Log.e("d_owner_telN invalid");
					return;
				}
				if(!CheckInputValue.check0to5Number(getActivity(),getString(R.string.domain_owner_field_phoneE),d_owner_telE)){
					Log.e("d_owner_telE invalid");
					return;
				}

				// The fax fields use the same length rules as the matching phone fields above.
				if(!CheckInputValue.check1to3Number(getActivity(),getString(R.string.domain_owner_field_faxC),d_owner_faxC)){
					Log.e("d_owner_faxC invalid");
					return;
				}
				if(!CheckInputValue.check3to4or0Number(getActivity(),getString(R.string.domain_owner_field_faxA),d_owner_faxA)){
					Log.e("d_owner_faxA invalid");
					return;
				}
				if(!CheckInputValue.check7to8or11Number(getActivity(),getString(R.string.domain_owner_field_faxN),d_owner_faxN)){
					Log.e("d_owner_faxN invalid");
					return;
				}
				if(!CheckInputValue.check0to5Number(getActivity(),getString(R.string.domain_owner_field_faxE),d_owner_faxE)){
					Log.e("d_owner_faxE invalid");
					return;
				}

				if(!CheckInputValue.checkEmailFormat(getActivity(),d_owner_email)){
					Log.e("d_owner_email invalid");
					return;
				}

				showBuyConfirmDialog();
			}});
	}

	/**
	 * Raw list of NameValuePair, filled by DomainBuyTask in doInBackground in this order:
	 * siteName, years, time. showFailDialog depends on that order.
	 */
	ArrayList nameValuePairs;

	/**
	 * Nothing is sent until the positive button is pressed. Cancel only closes the dialog, and the
	 * form keeps its values.
	 */
	public void showBuyConfirmDialog(){
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle(
				R.string.system).setMessage(R.string.domain_buy_confirm).setPositiveButton(
				R.string.domain_buy_button_confirm,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// Every value is read when the button is pressed, so edits made before
						// confirming are included. The arguments are positional and must stay in
						// the same order as the DomainBuyTask constructor parameters. d_period and
						// d_owner_country come from the spinners, not from text fields.
						new DomainBuyTask(DomainBuyFragment.this,
								d_name.getText().toString(),
								d_password.getText().toString(),
								d_period,
								d_dns1.getText().toString(),
								d_dns2.getText().toString(),
								d_owner.getText().toString(),
								d_owner_zh.getText().toString(),
								d_owner_ln.getText().toString(),
								d_owner_ln_zh.getText().toString(),
								d_owner_fn.getText().toString(),
								d_owner_fn_zh.getText().toString(),
								d_owner_country,
								d_owner_province.getText().toString(),
								d_owner_province_zh.getText().toString(),
								d_owner_city.getText().toString(),
								d_owner_city_zh.getText().toString(),
								d_owner_street.getText().toString(),
								d_owner_street_zh.getText().toString(),
								d_owner_zip.getText().toString(),
								d_owner_telC.getText().toString(),
								d_owner_telA.getText().toString(),
								d_owner_telN.getText().toString(),
								d_owner_telE.getText().toString(),
								d_owner_faxC.getText().toString(),
								d_owner_faxA.getText().toString(),
								d_owner_faxN.getText().toString(),
								d_owner_faxE.getText().toString(),
								d_owner_email.getText().toString()
								).execute();

					}}).setNegativeButton(
				R.string.domain_buy_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dlg.show();
	}

	public void showFailDialog(String error) {
		NetworkJob mNetworkJob=NetworkJob.getInstance();
		String balance =  mNetworkJob.getUserBalance();

		// Index 1 is the "years" pair added by DomainBuyTask, so this looks up the price of the
		// period just requested. For example, years "2" reads hsPrice.get("2").
		String price = (String)hsPrice.get(((NameValuePair)nameValuePairs.get(1)).getValue());
		// The server's reply string is inserted into the recharge message.
		String fmtString = String.format(getString(R.string.domain_buy_recharge), error);
		final AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.system).setMessage(fmtString)
				.setPositiveButton(R.string.domain_buy_button_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming closes the hosting activity, leaving the purchase
								// screen.
								getActivity().finish();
							}
						}).create();
		dlg.show();
	}

	public void showErrorDialog(String error) {
		// Unlike the success and credit-failure dialogs, confirming here only closes the dialog,
		// so the user stays on the form to change the input and submit again.
		String fmtString = String.format(getString(R.string.fmt_domain_no), error);
		final AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.system).setMessage(fmtString)
				.setPositiveButton(R.string.domain_buy_button_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dlg.show();
	}

	public void showSucDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.system).setMessage(R.string.domain_reg_success)
				.setPositiveButton(R.string.domain_buy_button_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// After a successful registration, confirming closes the hosting
								// activity.
								getActivity().finish();
							}
						}).create();
		dlg.show();
	}
}
