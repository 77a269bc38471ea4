/*
 * Runs a swipeable intro of full-screen images with a row of dot indicators, then opens
 * LoginActivity. The page image views are built once into views and served by the inner adapter.
 * The dots are inflated to match GUIDE_IMAGES and tagged with their index. Dot taps and page
 * changes both lead into setCurDot, which keeps mCurrentIndex. The scroll-state handler uses
 * isScrolled to tell a drag past the last page apart from a normal swipe.
 */
package mtx.andorid.mtxschool.usermanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;

public class GuidanceActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	private static final int[] GUIDE_IMAGES = { R.drawable.guide_1,
			R.drawable.guide_2, R.drawable.guide_3 };

	private List<ImageView> views;

	private ViewPager mPager;

	private int mCurrentIndex;

	private ImageView[] dots;

	/**
	 * This is cleared when a drag starts and set when the pager settles. At idle it is false only
	 * if the last drag ended with no settling, as when the user pulls past the final page.
	 */
	private boolean isScrolled ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidance);

		views = new ArrayList<ImageView>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		for (int pic : GUIDE_IMAGES) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(mParams);
            iv.setImageResource(pic);
			views.add(iv);
		}
		
		mPager = (ViewPager) findViewById(R.id.guide_pager);
		GuidePagerAdapter mAdapter = new GuidePagerAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);

		initDots();


	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.guide_pager_indicators);
		dots = new ImageView[GUIDE_IMAGES.length];
		LayoutInflater inflater = getLayoutInflater();

		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			ImageView iv = (ImageView)inflater.inflate(R.layout.view_guidance_indicator, ll, false);
			iv.setEnabled(true);
			iv.setOnClickListener(this);
			iv.setTag(i);
			dots[i] = iv;
			ll.addView(iv);
		}
		// mCurrentIndex starts at 0, so the first dot is marked as current.
		dots[mCurrentIndex].setImageResource(R.drawable.guide_dot_black);
	}
	
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public ImageView instantiateItem(ViewGroup container, int position) {
            // The same ImageView objects are reused for each page. destroyItem removes them from
            // the container, so they have no parent when they are added again.
            ImageView pagerView = views.get(position);
			container.addView(pagerView);
			return pagerView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
	
	private void setCurrentPage(int position) {
		if (position < 0 || position >= GUIDE_IMAGES.length)
			return;
		mPager.setCurrentItem(position);
	}
	
	private void setCurDot(int position) {
		// Out-of-range positions and the dot that is already current are ignored, so the swap
		// below never sets and clears the same dot.
		if (position < 0 || position > GUIDE_IMAGES.length - 1
				|| mCurrentIndex == position) {
			return;
		}

		dots[position].setImageResource(R.drawable.guide_dot_black);
		dots[mCurrentIndex].setImageResource(R.drawable.guide_dot_white);
		mCurrentIndex = position;

	}
	
	@Override
	public void onClick(View v) {
		// The tag holds the dot index set in initDots. setCurrentPage moves the pager, whose
		// onPageSelected also calls setCurDot; whichever of the two calls runs second finds the
		// dot already current and does nothing.
		int position = (Integer)v.getTag();
		setCurrentPage(position);
		setCurDot(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		/**
		 * 滑动状态 state==1 表示正在拖动，state==2 表示松手后正在自动滑向目标页，state==0 表示空闲。
		 */
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:// 空闲
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			// With 3 pages, trying to swipe past index 2 gives DRAGGING then IDLE with no
			// SETTLING, so isScrolled stays false and login opens. Arriving at index 2 by a swipe
			// or a dot tap passes through SETTLING, so the user stays on that page.
			if (mPager.getCurrentItem() == mPager.getAdapter().getCount() - 1 && !isScrolled){
				Intent intent =new Intent(GuidanceActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:// 开始拖动
			isScrolled = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:// 松手后自动滑动
			isScrolled = true;
			break;
		}
	}
}
