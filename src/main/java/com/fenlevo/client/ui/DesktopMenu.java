/*
 * Builds the home screen and wires each control to the screen it opens. Grid cells open
 * UserMainActivity with the cell's position, the search button opens DomainMain with the typed
 * text, the menu button opens MainActivity and the hotline opens AboutActivity. onCreate starts
 * two background tasks. One joins the news titles into the marquee text. The other downloads each
 * banner image and then appends one clickable ImageView per banner to the list the pager adapter
 * reads, so the carousel has no pages until that task finishes.
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.fenlevo.client.MainActivity;
import com.fenlevo.client.R;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen: the ten product tabs, a domain search box, the news ticker, the carousel, the
 * sliding-menu screen and the hotline.
 */
public class DesktopMenu extends Activity {
	/**
	 * Ten cell pictures, matched by index to desktop_grid_names; this array's length sets the cell
	 * count, so the names array is read at indices 0 to 9.
	 */
	private static final int[] GRID_PICS = { R.drawable.desktop_grid_normal_pic1, R.drawable.desktop_grid_normal_pic2,
			R.drawable.desktop_grid_normal_pic3, R.drawable.desktop_grid_normal_pic4, R.drawable.desktop_grid_normal_pic5,
			R.drawable.desktop_grid_normal_pic6, R.drawable.desktop_grid_normal_pic7, R.drawable.desktop_grid_normal_pic8,
			R.drawable.desktop_grid_normal_pic9, R.drawable.desktop_grid_normal_pic10 };

	private AlwaysMarqueeTextView mNews = null;
	private ViewPager mCarousel = null;
	/**
	 * Carousel pages, added only in CarouselTask.onPostExecute on the main thread; the adapter's
	 * count and its pages both come from this list.
	 */
	private List<View> mCarouselViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desktop_menu);

		String[] names = getResources().getStringArray(R.array.desktop_grid_names);
		List<Map<String, Object>> cells = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < GRID_PICS.length; i++) {
			Map<String, Object> cell = new HashMap<String, Object>();
			// These keys match the from array given to SimpleAdapter, which binds ItemImage to
			// R.id.ItemImage and ImageText to R.id.ImageText in R.layout.item.
			cell.put("ItemImage", GRID_PICS[i]);
			cell.put("ImageText", names[i]);
			cells.add(cell);
		}
		GridView grid = (GridView) findViewById(R.id.desktop_grid);
		grid.setAdapter(new SimpleAdapter(this, cells, R.layout.item, new String[] { "ItemImage", "ImageText" },
				new int[] { R.id.ItemImage, R.id.ImageText }));
		// Cell n opens tab n of UserMainActivity.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(DesktopMenu.this, UserMainActivity.class).putExtra("about", position));
			}
		});

		final EditText search = (EditText) findViewById(R.id.desktop_search_input);
		findViewById(R.id.desktop_search_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends the typed text as Domain_Search with flag true; the menu button below
				// sends an empty Domain_Search with flag false.
				startActivity(new Intent(DesktopMenu.this, DomainMain.class)
						.putExtra("Domain_Search", search.getText().toString()).putExtra("flag", true));
			}
		});
		findViewById(R.id.desktop_menu_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(DesktopMenu.this, MainActivity.class)
						.putExtra("Domain_Search", "").putExtra("flag", false));
			}
		});
		findViewById(R.id.desktop_bottom_telephone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(DesktopMenu.this, AboutActivity.class));
			}
		});

		mNews = (AlwaysMarqueeTextView) findViewById(R.id.desktop_news);
		mCarousel = (ViewPager) findViewById(R.id.desktop_carousel);
		mCarousel.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mCarouselViews.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mCarouselViews.get(position));
				return mCarouselViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view; it stays in mCarouselViews and is added again when the
				// page comes back.
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		new NewsTask().execute();
		new CarouselTask().execute();
	}

	/** Puts the news titles into the ticker. */
	class NewsTask extends AsyncTask<Integer, Integer, ArrayList> {
		@Override
		protected ArrayList doInBackground(Integer... params) {
			return NetworkJob.getInstance().getNewsInfor();
		}

		@Override
		protected void onPostExecute(ArrayList news) {
			// On null the ticker keeps its current text.
			if (news == null) {
				return;
			}
			StringBuilder titles = new StringBuilder();
			for (Object item : news) {
				// Each title is followed by four spaces, so titles A and B give "A    B    ", and
				// trim removes the trailing gap.
				titles.append(((Map) item).get("newstitle")).append("    ");
			}
			mNews.setText(titles.toString().trim());
		}
	}

	/** Fetches each banner's image; a tap on a banner opens its link. */
	class CarouselTask extends AsyncTask<Integer, Integer, List<Bitmap>> {
		/**
		 * Set in doInBackground and read in onPostExecute; image i belongs to banner i because
		 * both lists follow the same order.
		 */
		private ArrayList mBanners = null;

		@Override
		protected List<Bitmap> doInBackground(Integer... params) {
			List<Bitmap> images = new ArrayList<Bitmap>();
			mBanners = NetworkJob.getInstance().getLunboInfor();
			// With no banner list the task returns an empty list, so onPostExecute adds no pages
			// and never reads mBanners.
			if (mBanners != null) {
				for (Object banner : mBanners) {
					// Images download one after another on the background thread, and whatever
					// getNewsImage returns is added, so the indices stay aligned with the banners.
					images.add(NetworkJob.getInstance().getNewsImage((String) ((Map) banner).get("lunboImgUrl")));
				}
			}
			return images;
		}

		@Override
		protected void onPostExecute(List<Bitmap> images) {
			for (int i = 0; i < images.size(); i++) {
				// Copied into a final local so each listener opens its own banner's link.
				final String link = (String) ((Map) mBanners.get(i)).get("lunboUrl");
				ImageView image = new ImageView(DesktopMenu.this);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageBitmap(images.get(i));
				image.setContentDescription((String) ((Map) mBanners.get(i)).get("lunboTitle"));
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					}
				});
				mCarouselViews.add(image);
			}
			// Tells the pager that the page count changed so the new banners are shown.
			mCarousel.getAdapter().notifyDataSetChanged();
		}
	}
}
