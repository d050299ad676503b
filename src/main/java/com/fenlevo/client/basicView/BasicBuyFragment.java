/*
 * Base buy screen for one product. It reads a product JSON whose keys all carry a type prefix and
 * takes from it an id, a name, rooms, operating-system names and duration/price pairs. It writes
 * the name and price into views, then binds spinners whose choices land in the mSelected fields.
 * initProductInfo depends on initView having found the widgets; if it has not, the null checks
 * skip those views. Buy clicks go to onClick, which is empty here. setBuyConfirm can replay that
 * click, and showBuyConfirmDialog starts a BasicBuyTask only after the user confirms.
 */
package com.fenlevo.client.basicView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicBuyFragment extends Fragment implements View.OnClickListener {
	protected ArrayAdapter mMonthsAdapter;
	protected ArrayAdapter mOssAdapter;
	protected ArrayAdapter mRoomsAdapter;
	protected ArrayAdapter mYearsAdapter;
	protected CheckBox mCbTerm = null;
	protected TextView mTvTerm = null;
	public ScrollView mScroll = null;
	public TextView mProductName = null;
	public TextView mPrice = null;
	private TextView mUserBalance = null;
	protected Button mBuyNow = null;

	public String mProductId = "";
	protected EditText mPwd = null;
	protected EditText mPwdConfirm = null;
	protected Spinner mYears = null;
	/**
	 * Durations parsed from the price list, in parse order. Both the year spinner and the month
	 * spinner use this list.
	 */
	protected ArrayList mTimesArray = new ArrayList();
	protected Spinner mMonths = null;
	protected ArrayList mMonthsArray = new ArrayList();
	protected Spinner mRooms = null;
	protected ArrayList mRoomsArray = new ArrayList();
	/**
	 * Maps each room label shown in the spinner to the room value that is stored in mSelectedRoom.
	 */
	protected Map mRoomsMap = new HashMap();
	protected Spinner mOss = null;
	protected ArrayList mOsArray = new ArrayList();
	public ProgressDialogManager mPgdManager = null;
	/**
	 * Defaults used when the matching spinner is absent or its list is empty. initSpinner replaces
	 * them with the first parsed entry.
	 */
	protected String mSelectedMonth = "3";
	protected String mSelectedYear = "1";
	protected String mSelectedRoom = "G001";
	protected String mSelectedOs = "";
	protected JSONObject productInfo = null;

	protected String productName = null;
	protected String productPrice = null;
	/**
	 * Prepended to every JSON key that is read. For example, the prefix "vps" reads "vpsproid",
	 * "vpsname" and "vpsbuy".
	 */
	protected String mPrefix = null;
	/**
	 * Set by setBuyConfirm before it clicks the buy button, so a click handler can tell a
	 * confirmed click from a first one.
	 */
	protected boolean mBuyConfirmed = false;
	public String bandwidth = null;
	public String memorySize = null;
	public String cloudTag = null;
	public static HashMap<String, String> hsPrice;
	public static String buyPrices;

	/**
	 * Returns true when the layout has no terms checkbox. Otherwise, while the box is unchecked,
	 * it shows a toast and returns false.
	 */
	protected boolean checkAgreeTerm() {
		boolean result = true;
		if (mCbTerm == null) {
			return result;
		}
		if (!mCbTerm.isChecked()) {
			Toast.makeText(this.getActivity(), R.string.agree_term_tip,
					Toast.LENGTH_LONG).show();
			return false;
		}

		return result;
	}

	/**
	 * Every key is built as prefix plus field name. A missing required key (proid, name, buy, and
	 * for cloud also bandwidth and memorysize) throws JSONException. That exception is caught, so
	 * fields read after the failing key keep their earlier values. The views and spinners are
	 * still filled from whatever was parsed.
	 */
	public void initProductInfo(View.OnTouchListener listener, JSONObject json,
			String prefix) {
		this.productInfo = json;
		Log.d("productInfo: " + json);
		this.mPrefix = prefix;
		try {
			this.mProductId = json.getString(new StringBuilder()
					.append(this.mPrefix).append("proid").toString());
			Log.d("mProductId: " + mProductId);
			this.productName = json.getString(new StringBuilder()
					.append(this.mPrefix).append("name").toString());
			// rooms are ";"-separated "value,label" pairs, keyed by label
			if (json.has(this.mPrefix + "jifang")) {
				// For "G001,North;G002,South" the map becomes North→G001 and South→G002. A part
				// without a comma is skipped.
				String str = json.getString(this.mPrefix + "jifang");
				if (str != null) {
					String[] parts = str.split(";");
					if (parts != null) {
						for (String part : parts) {
							String[] items = part.split(",");
							if (items != null && items.length > 1) {
								this.mRoomsMap.put(items[1], items[0]);
							}
						}
					}
				}
			}
			if (json.has(this.mPrefix + "os")) {
				String str = json.getString(this.mPrefix + "os");
				if (str != null) {
					// Comma-separated OS names, kept in order for the OS spinner.
					String[] parts = str.split(",");
					if (parts != null) {
						for (String part : parts) {
							mOsArray.add(part);
						}
					}
				}
			}
			// Only the "cloud" prefix reads bandwidth and memorysize. Any other prefix shows the
			// whole product name.
			if ("cloud".equals(this.mPrefix)) {
				this.bandwidth = json.getString(new StringBuilder()
						.append(this.mPrefix).append("bandwidth").toString());
				this.memorySize = json.getString(new StringBuilder()
						.append(this.mPrefix).append("memorysize").toString());

				if (this.mProductName != null) {
					// The part after the first comma; a name without a comma is taken whole.
					String[] parts = this.productName.split(",");
					this.cloudTag = parts.length > 1 ? parts[1] : this.productName;
				}
			} else {
				cloudTag = productName;
			}
			
			StringBuilder price = new StringBuilder();

			// The "vps" prefix uses the per-month pattern. Both patterns take the price first and
			// the duration second.
			String pricePattern = "vps".equals(this.mPrefix) ? getString(
					R.string.product_list_item_price_vps_month) : getString(
					R.string.product_list_item_price);
			// buyPrices and hsPrice are static, so every instance of this fragment shares the last
			// product's prices.
			buyPrices = json.getString(this.mPrefix + "buy");
			Log.d("price: " + buyPrices);

			// prices are ";"-separated "duration,price" pairs
			if (buyPrices != null) {
				String[] prices = buyPrices.split(";");
				hsPrice = new HashMap();
				if (prices != null) {
					// For "1,100;3,280", hsPrice becomes {1=100, 3=280} and mTimesArray gets 1 and
					// 3. The text becomes pattern(100, "") + "; " + pattern(280, "3") + "; ",
					// since a duration of 1 is shown without a number.
					for (String entry : prices) {
						String[] pair = entry.split(",");
						// An entry without a comma has no price, so it adds nothing to the map,
						// the text or the durations.
						if ((pair == null) || (pair.length <= 1)) {
							continue;
						}

						hsPrice.put(pair[0], pair[1]);
						String num = "1".equals(pair[0]) ? "" :pair[0];
						price.append(String.format(pricePattern, new Object[] { pair[1], num }));
						price.append("; ");
						this.mTimesArray.add(pair[0]);
					}
					System.out.println(new StringBuilder().append(hsPrice)
							.append("   hs").toString());
				}
			}
			// No valid pair was found (for example a bare "100"), so the raw buy string is
			// formatted as the price with an empty duration.
			if (price.length() == 0) {
				this.productPrice = String.format(pricePattern, new Object[]{buyPrices,""});
			} else {
				this.productPrice = price.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The caller's touch listener also receives touches on the scrollable content. The
		// activity passes itself here, so its gesture detector sees swipes over the form.
		if (this.mScroll != null) {
			this.mScroll.setOnTouchListener(listener);
			this.mScroll.setLongClickable(true);
		}

		if (this.mProductName != null) {
			this.mProductName.setText(this.cloudTag);
		}

		if (this.mPrice != null) {
			this.mPrice.setText(this.productPrice);
			System.out.println(new StringBuilder()
					.append(this.productPrice).append("productPrice")
					.toString());
		}

		// Spinners are bound last, once rooms, OS names and durations have all been collected.
		initSpinner();
	}

	/**
	 * Looks up each spinner in the activity. A spinner is bound only when both its view and its
	 * list exist; otherwise its default selection stays. Each spinner's initial selection is the
	 * first parsed entry of its list.
	 */
	protected void initSpinner() {
		Log.d("initSpinner");
		this.mRooms = ((Spinner) getActivity().findViewById(R.id.sp_rooms));
		if ((mRooms != null) && (mRoomsMap.size() > 0)) {
			// The spinner shows labels; a choice is turned back into the room value through
			// mRoomsMap.
			mRoomsArray.addAll(mRoomsMap.keySet());
			Log.d("set room spinner: " + this.mRoomsArray.toString());
			this.mSelectedRoom = ((String) this.mRoomsMap.get(this.mRoomsArray
					.get(0)));
			Collections.sort(this.mRoomsArray);
			mRoomsAdapter = new ArrayAdapter(
					getActivity(),
					android.R.layout.simple_spinner_item,
					this.mRoomsArray);
			mRoomsAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mRooms.setAdapter(mRoomsAdapter);
			mRooms
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView parent,
								View view, int pos, long id) {
							Log.d("select room: "
									+ (String) mRoomsArray.get(pos)
									+ ", value: "
									+ (String) mRoomsMap.get(mRoomsArray
											.get(pos)));
							mSelectedRoom = ((String) mRoomsMap
									.get(mRoomsArray.get(pos)));
							parent.setVisibility(View.VISIBLE);
						}

						public void onNothingSelected(AdapterView parent) {
						}
					});
		}

		Log.d("times: " + this.mTimesArray.toString());
		this.mYears = ((Spinner) getActivity().findViewById(R.id.sp_time));

		if ((mYears != null) && (mTimesArray.size() > 0)) {
			this.mSelectedYear = ((String) this.mTimesArray.get(0));
			Log.d("set years spinner: " + this.mTimesArray.toString());
			
			mYearsAdapter = new ArrayAdapter(
					getActivity(),
					android.R.layout.simple_spinner_item,
					this.mTimesArray);
			mYearsAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mYears.setAdapter(mYearsAdapter);

			this.mYears
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView parent,
								View view, int pos, long id) {
							mSelectedYear = ((String) mTimesArray.get(pos));
							Log.d("select Year: " + mSelectedYear);
							parent.setVisibility(View.VISIBLE);
						}

						public void onNothingSelected(AdapterView parent) {
						}
					});
		}

		mMonths = ((Spinner) getActivity().findViewById(R.id.sp_month));
		// The month spinner shares mTimesArray with the year spinner, so both offer the same
		// durations.
		if ((mMonths != null) && (mTimesArray.size() > 0)) {
			this.mSelectedMonth = ((String) this.mTimesArray.get(0));
			Log.d("set months spinner: " + this.mTimesArray.toString());
			
			mMonthsAdapter = new ArrayAdapter(
					getActivity(),
					android.R.layout.simple_spinner_item,
					this.mTimesArray);
			mMonthsAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mMonths.setAdapter(mMonthsAdapter);

			this.mMonths
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView parent,
								View view, int pos, long id) {
							mSelectedMonth = ((String) mTimesArray
									.get(pos));
							Log.d("select Month: " + mSelectedMonth);
							parent.setVisibility(View.VISIBLE);
						}

						public void onNothingSelected(AdapterView parent) {
						}
					});
		}

		this.mOss = ((Spinner) getActivity().findViewById(2131034451));
		// The default OS is the first name in the list.
		if ((mOss != null) && (mOsArray.size() > 0)) {
			this.mSelectedOs = ((String) this.mOsArray.get(0));
			Log.d("set os spinner: " + this.mTimesArray.toString());
			mOssAdapter = new ArrayAdapter(
					getActivity(),
					android.R.layout.simple_spinner_item,
					this.mOsArray);
			mOssAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mOss.setAdapter(mOssAdapter);

			this.mOss.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView parent, View view,
						int pos, long id) {
					mSelectedOs = ((String) mOsArray.get(pos));
					Log.d("select os: " + mSelectedOs);
					parent.setVisibility(View.VISIBLE);
				}

				public void onNothingSelected(AdapterView parent) {
				}
			});
		}
	}

	/**
	 * Finds widgets in the hosting activity's view hierarchy, not in the fragment's own root, so
	 * the activity layout must already contain them. The buy button is the only widget used
	 * without a null check.
	 */
	protected void initView() {
		this.mUserBalance = ((TextView) getActivity().findViewById(
				R.id.tvBalanceValue));
		this.mPrice = ((TextView) getActivity().findViewById(R.id.price));
		this.mPwd = ((EditText) getActivity().findViewById(R.id.etPwd));
		this.mPwdConfirm = ((EditText) getActivity().findViewById(
				R.id.etPwdConfirm));
		this.mProductName = ((TextView) getActivity().findViewById(
				R.id.product_name));
		this.mScroll = ((ScrollView) getActivity().findViewById(
				R.id.buy_content));
		this.mCbTerm = ((CheckBox) getActivity().findViewById(R.id.cb_term));
		this.mTvTerm = ((TextView) getActivity().findViewById(R.id.tv_term));

		if ((this.mCbTerm != null) && (this.mTvTerm != null)) {
			// Tapping the label text toggles the checkbox, so the whole terms line acts as one
			// control.
			this.mTvTerm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCbTerm.toggle();
				}
			});
		}

		this.mBuyNow = ((Button) getActivity().findViewById(R.id.buy_button));
		// Buy clicks are routed to this fragment's onClick.
		this.mBuyNow.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before the views are set up, so a task finishing later can dismiss its dialog.
		this.mPgdManager = new ProgressDialogManager();
		initView();

		// The balance string from the NetworkJob singleton is formatted into the user_money text.
		if ((getActivity() != null) && (this.mUserBalance != null)) {
			String balance = NetworkJob.getInstance().getUserBalance();
			this.mUserBalance.setText(String.format(
					getString(R.string.user_money), new Object[] { balance }));
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Records the confirmation and, when it is true, replays a click on the buy button, which
	 * reaches onClick. It needs initView to have run, because mBuyNow is used directly.
	 */
	public void setBuyConfirm(boolean buyConfirm) {
		this.mBuyConfirmed = buyConfirm;
		if (this.mBuyConfirmed)
			this.mBuyNow.performClick();
	}

	/**
	 * The task runs only when OK is pressed; Cancel just closes the dialog. An AsyncTask can
	 * execute only once, so each dialog needs a fresh task.
	 */
	protected void showBuyConfirmDialog(final BasicBuyTask task) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.alert_dialog_title);
		builder.setMessage(R.string.confirm_buy_content);
		builder.setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						task.execute(new Integer[0]);
					}
				});
		builder.setNegativeButton(R.string.cancel_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * Keeps the fragment it was created for. doInBackground returns null here. onPostExecute runs
	 * on the main thread: it asks NetworkJob to refresh user info, then dismisses the login
	 * progress dialog only when the fragment is no longer attached, catching any failure from that
	 * call.
	 */
	public static class BasicBuyTask extends
			AsyncTask<Integer, Integer, String> {
		private final BasicBuyFragment fragment;

		protected BasicBuyTask(BasicBuyFragment fragment) {
			this.fragment = fragment;
		}

		protected String doInBackground(Integer[] params) {
			return null;
		}

		protected void onPostExecute(String result) {
			NetworkJob.getInstance().startGetUserInfoTask();
			if (fragment.getActivity() == null) {
				Log.e("getActivity is null");
				try {
					fragment.mPgdManager.dismissLoginProgressDlg();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
