/*
 * Hosts a product buy fragment. onCreate builds the header bar, hides the action bar and soft
 * keyboard, and takes the title from the product JSON in the intent, or from a plain title extra
 * when there is no JSON. onStart passes the parsed JSON and key prefix to the fragment's
 * initProductInfo and registers itself as touch listener, so the gesture detector sees touches on
 * both the container and the fragment's scroll view. A left-to-right fling closes the screen, and
 * two dialog helpers report whether the purchase succeeded or failed.
 */
package com.fenlevo.client.basicView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicProductActivity extends SherlockFragmentActivity
  implements GestureDetector.OnGestureListener, View.OnTouchListener
{
  /**
   * Intent extra keys. onCreate reads the same strings directly.
   */
  public static final String FRAGMENT_TYPE = "fragment_type";
  public static final String PRODUCT_INFO = "product_info";
  public static final String TITLE = "title";
  /**
   * Key prefix for the product JSON. It builds the title keys and is passed on to the fragment.
   */
  protected String mPrefix = null;
  protected String mErrorMsg = null;

  protected JSONObject productInfo = null;
  protected String title = null;
  protected FrameLayout mBack = null;
  protected TextView mTitle = null;
  protected LinearLayout mLlAction = null;
  protected TextView mTvAction = null;
  protected BasicBuyFragment fragment = null;
  /**
   * Receives the events forwarded by onTouch and calls back into this activity's OnGestureListener
   * methods.
   */
  private GestureDetector mGestureDetector = new GestureDetector(this);
  private static final int FLING_MIN_DISTANCE = 200;
  private static final int FLING_MIN_VELOCITY = 400;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_content);

    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.hide();
    }
    LinearLayout mLlContainer = (LinearLayout)findViewById(R.id.llcontainer);
    mLlContainer.setOnTouchListener(this);
    // Long-clickable, so the container keeps receiving the rest of the touch stream that the
    // gesture detector needs.
    mLlContainer.setLongClickable(true);
    this.mBack = ((FrameLayout)findViewById(R.id.back));
    this.mBack.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        BasicProductActivity.this.finish();
      }
    });
    this.mLlAction = ((LinearLayout)findViewById(R.id.llActionContainer));
    this.mTvAction = ((TextView)findViewById(R.id.tvActionName));
    this.mTitle = ((TextView)findViewById(R.id.buying_product));

    this.mLlAction.setVisibility(View.GONE);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    // If the JSON fails to parse, productInfo stays null and the title falls through to the plain
    // title extra below.
    if (getIntent().getStringExtra("product_info") != null) {
      try {
        this.productInfo = new JSONObject(getIntent().getStringExtra("product_info"));
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }

    if (this.productInfo != null)
        try {
          // The type field is preferred for the title, and the name is used when type is absent.
          // If neither is present, the title stays null.
          if (this.productInfo.has(new StringBuilder().append(this.mPrefix).append("type").toString()))
          {
            this.title = String.format(getString(R.string.product_buy_title, new Object[] { this.productInfo
              .getString(new StringBuilder().append(this.mPrefix).append("type").toString()) }));
          }
          else if (this.productInfo.has(new StringBuilder().append(this.mPrefix).append("name").toString()))
          {
            this.title = String.format(getString(R.string.product_buy_title, new Object[] { this.productInfo
              .getString(new StringBuilder().append(this.mPrefix).append("name").toString()) }));
          }

        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      else {
        this.title = getIntent().getStringExtra("title");
        Log.d(new StringBuilder().append("title: ").append(this.title).toString());
      }

    // With no title view or no title, the header keeps its layout text.
    if ((this.mTitle == null) || (this.title == null)) return;
    this.mTitle.setText(this.title);
  }

  public boolean onDown(MotionEvent e) {
    return false;
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    if (e1 != null)
    {
      // Closes on a left-to-right swipe longer than 200 px with horizontal speed over 400 px/s.
      if ((e2 != null) && 
        (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
        finish();
      }
    }
    return false;
  }

  public void onLongPress(MotionEvent e) {
  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    return false;
  }

  public void onShowPress(MotionEvent e) {
  }

  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  public void onStart()
  {
    super.onStart();
    // The product info is pushed on every start, and only when a fragment has been assigned.
    if (this.fragment != null)
      this.fragment.initProductInfo(this, this.productInfo, this.mPrefix);
  }

  /**
   * Passes every event to the gesture detector and returns false, so the touched view still
   * handles it.
   */
  public boolean onTouch(View view, MotionEvent event)
  {
    this.mGestureDetector.onTouchEvent(event);

    return false;
  }

  /**
   * Replaces whatever fragment is in the container. commit schedules the change rather than
   * applying it immediately.
   */
  public void setContent(Fragment fragment)
  {
    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
  }

  protected void setTitle(String title) {
    this.mTitle.setText(title);
  }

  /**
   * The error text is formatted into the buy_fail_error string. OK only closes the dialog; Cancel
   * also finishes the activity.
   */
  public void showFailDialog(String errorStr)
  {
    this.mErrorMsg = String.format(getString(R.string.buy_fail_error), new Object[] { errorStr });
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.alert_dialog_title);
    builder.setMessage(this.mErrorMsg);
    builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
      }
    });
    builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        BasicProductActivity.this.finish();
      }
    });
    builder.create().show();
  }

  /**
   * Confirming the success message finishes the activity.
   */
  public void showSucDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.alert_dialog_title);
    builder.setMessage(R.string.buy_suc);
    builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        BasicProductActivity.this.finish();
      }
    });
    builder.create().show();
  }
}
