/*
 * Shows a month calendar on a directional view pager whose pages are served by three reused
 * calendar cards. The pager starts at page 498, which leaves room to page either way. On each page
 * change, the code first compares the new position with mCurrentIndex to decide the direction. It
 * then tells the card at position mod 3 to slide up or down. The card reports its new month
 * through changeDate, which writes the year and month into the heading. measureDirection must run
 * before updateCalendarView, because the latter reads mDirection and then resets it.
 */
package mtx.andorid.mtxschool.attendmanager.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mtx.andorid.R;
import mtx.andorid.mtxschool.attendmanager.adapter.CalendarViewAdapter;
import mtx.andorid.mtxschool.attendmanager.entity.DateEntity;
import mtx.andorid.mtxschool.weight.CalendarCard;

public class CalendarFragment extends Fragment {

    /**
     * 定义手势动作 上滑动，下滑动，无
     */
    public enum SlideDirection {
        UP, DOWN, NO_SLIDE
    }

    // 滑动方向
    private SlideDirection mDirection;
    private TextView currentMonthTV;
    private DirectionalViewPager directionalViewPager;
    private CalendarViewAdapter<CalendarCard> cardAdapter;
    private CalendarCard[] mRotateCard;
    private int mCurrentIndex;

    /**
     * A new fragment for each caller, so no caller shares another's state.
     */
    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        directionalViewPager = (DirectionalViewPager) rootView.findViewById(R.id.calendar_view_pager);
        currentMonthTV = (TextView) rootView.findViewById(R.id.current_month_tv);

        // Must match the start page set in setViewPager; otherwise the first page change is
        // measured from the wrong index and may pick the wrong direction.
        mCurrentIndex = 498;// 当前的Index
        mRotateCard = new CalendarCard[3];// 循环使用的3个卡片
        for (int i = 0; i < mRotateCard.length; i++) {
            // Cell taps are ignored; only a month change on any card updates the shared heading.
            mRotateCard[i] = new CalendarCard(getActivity(), new CalendarCard.onCardListener() {
                @Override
                public void cellClick() {
                }

                @Override
                public void changeDate(DateEntity date) {
                    // The month is shown exactly as getMonth returns it, with no offset added.
                    currentMonthTV.setText(date.getYear() + "年" + (date.getMonth()) + "月");
                }
            });// 初始化日期卡片
        }
        cardAdapter = new CalendarViewAdapter<>(mRotateCard);

        setViewPager();
        return rootView;
    }

    private void setViewPager() {
        directionalViewPager.setAdapter(cardAdapter);
        // updateCalendarView picks cards by position mod 3, so page 498 maps to card 0 and a move
        // to page 499 slides card 1.
        directionalViewPager.setCurrentItem(498);
        directionalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                measureDirection(position);
                updateCalendarView(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 计算滑动方向
     */
    private void measureDirection(int position) {

        // An equal position leaves mDirection as it was: NO_SLIDE after any earlier update, or
        // null before the first one. In both cases no card is moved.
        if (position > mCurrentIndex) {
            mDirection = SlideDirection.UP;

        } else if (position < mCurrentIndex) {
            mDirection = SlideDirection.DOWN;
        }
        mCurrentIndex = position;

    }

    /**
     * 更新日历视图
     */
    private void updateCalendarView(int position) {

        // Reads the cards back from the adapter, so the index below uses the adapter's array
        // rather than the one built in onCreateView.
        mRotateCard = cardAdapter.getAllItems();
        if (mDirection == SlideDirection.UP) {
            mRotateCard[position % mRotateCard.length].upSlide();
        } else if (mDirection == SlideDirection.DOWN) {
            mRotateCard[position % mRotateCard.length].downSlide();
        }
        // Reset so that a later call with an unchanged position does not repeat this slide.
        mDirection = SlideDirection.NO_SLIDE;
    }
}
