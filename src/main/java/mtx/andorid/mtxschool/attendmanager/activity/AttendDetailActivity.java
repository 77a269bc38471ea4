/*
 * Shows one day's attendance records in a ViewPager and changes that day through swipes, the minus
 * and plus buttons, or a date picker. Three list views are recycled for every page: page p shows
 * detailLists[p % 3], and the calendar holds the day of page mCurrentIndex. load fetches the day
 * before, on or after the calendar's day, depending on whether the page lies left of, at or right
 * of mCurrentIndex. A background poller waits for the current slot to load, then shows or hides
 * the empty view on the UI thread.
 */
package mtx.andorid.mtxschool.attendmanager.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.attendmanager.adapter.AttendDetailListAdapter;
import mtx.andorid.mtxschool.attendmanager.adapter.AttendDetailPagerAdapter;
import mtx.andorid.mtxschool.attendmanager.fragment.AttendDetailListView;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

/**
 * @description 考勤明细
 * @package mtx.andorid.mtxschool.attendmanager.activity
 * @file AttendDetailActivity.java
 */
public class AttendDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener , View.OnClickListener ,
        DatePickerDialog.OnDateSetListener, ActionBarWeight.ActionBarClickListener {

    //显示当前星期几
    @ViewInject(R.id.current_week_day_tv)
    private TextView currentWeekDay;
    //显示年月日
    @ViewInject(R.id.current_month_day_tv)
    private TextView currentMonthDay;

    @ViewInject(R.id.action_bar)
    private ActionBarWeight actionbar;

    //考勤信息列表
    private AttendDetailListView[] detailLists ;

    /**
     * One adapter per list view, each over its own list from data, so the three slots never share
     * rows.
     */
    private AttendDetailListAdapter[] listAdapters ;

    /**
     * Raw array of lists; element i backs listAdapters[i].
     */
    private List[] data;
    //当前是周几
    private String[] weekOfDays = {"","星期天","星期一","星期二","星期三","星期四","星期五","星期六"};
    //是否加载的数据没有记录
    @ViewInject(R.id.empty)
    private View emptyView;
    //减
    @ViewInject(R.id.desc_slide)
    private ImageView descSlide;
    // 加
    @ViewInject(R.id.add_slide)
    private ImageView addSlide;

    @ViewInject(R.id.attend_detail_view_pager)
    private ViewPager attendViewPager;

    private AttendDetailPagerAdapter adapter;

    private Calendar calendar;

    /**
     * Time of the last accepted day change. Buttons and page swipes share it, so a second change
     * less than 200 ms after the previous one is rejected.
     */
    private long lastClick=0;
    private long nowClick=0;

    /**
     * Set by measureDirection while the entered slot is being fetched again, so the empty view
     * stays hidden until the poller judges it.
     */
    private boolean isReloading=false;
    /**
     * Pager position of the page whose day the calendar holds.
     */
    private int mCurrentIndex;


    /**
     * Runs on its own thread and checks the slot at mCurrentIndex every 100 ms until it reports
     * loaded. It then hands over to the handler, so views are changed only on the UI thread. It
     * reads mCurrentIndex on each pass, so it follows a page change made while it waits.
     */
    private Runnable showEmptyRunnable=new Runnable(){
        @Override
        public void run() {
        while (!detailLists[mCurrentIndex%detailLists.length].isLoaded()){
            try {
                Thread.sleep(100);
                LogUtils.d("sleep 100...");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        showEmptyHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Created on the UI thread, so handleMessage runs there and may change the empty view's
     * visibility.
     */
    private Handler showEmptyHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(detailLists[mCurrentIndex%detailLists.length].isLoadEmpty()){
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_detail);
        ViewUtils.inject(this);
        detailLists = new AttendDetailListView[3];
        listAdapters = new AttendDetailListAdapter[detailLists.length];
        // Three slots, one per list view. With mCurrentIndex 500, pages 499, 500 and 501 map to
        // slots 1, 2 and 0.
        data = new ArrayList[3];
        for(int i = 0; i < detailLists.length; i++){
            data[i] = new ArrayList<>();
            detailLists[i] = new AttendDetailListView(this);
            listAdapters[i] = new AttendDetailListAdapter(this,data[i]);
            detailLists[i].setAdapter(listAdapters[i]);
        }
        //start far from 0 so the pager can scroll both ways
        mCurrentIndex=500;
        calendar=Calendar.getInstance();
        // setCurrentItem(500) is called before the page listener is registered, so the initial
        // jump is not handled as a swipe.
        adapter = new AttendDetailPagerAdapter<AttendDetailListView>(detailLists);
        attendViewPager.setAdapter(adapter);
        attendViewPager.setCurrentItem(mCurrentIndex);
        attendViewPager.setOnPageChangeListener(this);
        loadCurrentDay();
        currentMonthDay.setOnClickListener(this);
        actionbar.setActionBarListener(this);
        descSlide.setOnClickListener(this);
        addSlide.setOnClickListener(this);

    }

    /**
     * 加载当前日的,附近日的考勤数据
     */
    private void loadCurrentDay(){
        // DAY_OF_WEEK runs from 1 for Sunday to 7, which is why weekOfDays starts with an empty
        // entry. MONTH is zero-based, hence the +1.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekOfDay = calendar.get(Calendar.DAY_OF_WEEK);
        currentWeekDay.setText(weekOfDays[weekOfDay]);
        currentMonthDay.setText(year+"年"+month+"月"+day+"日");
        // Refetches the current day and both neighbours. With the calendar on the 10th and
        // mCurrentIndex 500, slot 2 gets the 10th, slot 1 the 9th and slot 0 the 11th.
        load(mCurrentIndex);
        load(mCurrentIndex-1);
        load(mCurrentIndex+1);
        // A new poller thread is started for every reload.
        new Thread(showEmptyRunnable).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.desc_slide:
                nowClick = System.currentTimeMillis();
                // Within 200 ms of the last change the click only shows a toast, and the calendar
                // stays where it was.
                if( (nowClick-lastClick)<200){
                    Toast.makeText(this,"您滑的太快了",Toast.LENGTH_SHORT).show();
                    break;
                }
                lastClick = nowClick;
                // The buttons move the calendar but not the pager, so mCurrentIndex keeps its
                // value and its three slots are refetched for the new day.
                calendar.add(Calendar.DAY_OF_MONTH,-1);
                loadCurrentDay();
                break;
            case R.id.current_month_day_tv:
                // DatePickerDialog also counts months from zero, so Calendar.MONTH is passed in
                // unchanged.
                DatePickerDialog datePickerDialog=new DatePickerDialog(this,this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.add_slide:
                nowClick = System.currentTimeMillis();
                if( (nowClick-lastClick)<200){
                    Toast.makeText(this,"您滑的太快了",Toast.LENGTH_SHORT).show();
                    break;
                }
                lastClick = nowClick;
                calendar.add(Calendar.DAY_OF_MONTH,1);
                loadCurrentDay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeftClick(View v) {
        //do nothing
    }
    @Override
    public void onCenterClick(View v) {
        //do nothing
    }

    @Override
    public void onRightClick(View v) {
        DatePickerDialog datePickerDialog=new DatePickerDialog(this,this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Sets only the year, month and day. The page index is unchanged, and loadCurrentDay
        // refetches the three slots around it.
        calendar.set(year, monthOfYear, dayOfMonth);
        loadCurrentDay();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.d("current position :"+position);
        nowClick = System.currentTimeMillis();
        // A page selected within 200 ms of the last move is not processed: the calendar and
        // mCurrentIndex are left unchanged, and the pager goes back to the page they show.
        if(!(nowClick-lastClick<200)){
            lastClick=nowClick;
            measureDirection(position);
        }else if(position!=mCurrentIndex){
            Toast.makeText(this,"您滑的太快了",Toast.LENGTH_SHORT).show();
            attendViewPager.setCurrentItem(mCurrentIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called for each accepted page change. If the entered slot has not loaded, it is fetched
     * while mCurrentIndex still points at the old page, so load resolves it to the neighbouring
     * day. Example: moving from page 500 on the 10th to page 501 calls load(501) for the 11th. The
     * calendar then moves to the 11th, mCurrentIndex becomes 501, and load(502) fetches the 12th
     * into slot 1.
     */
    private void measureDirection(int position){
        isReloading=false;
        if(!detailLists[position%detailLists.length].isLoaded()){
            LogUtils.d(" reload -->"+position);
            isReloading=true;
            load(position);
            new Thread(showEmptyRunnable).start();
         }
            // While a reload is in flight, the empty view is hidden rather than judged from the
            // slot's previous state; showEmptyRunnable judges it once the slot has loaded.
            if(detailLists[position%detailLists.length].isLoadEmpty()
                    &&!isReloading){
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
            }

        // Only the direction counts: a position above mCurrentIndex moves one day forward, and any
        // other position moves one day back.
        if(position>mCurrentIndex){//向前滑动
            calendar.add(Calendar.DAY_OF_MONTH,1);
            mCurrentIndex=position;
            // Refetches the slot beyond the new page, since that view still holds the day from
            // three pages away.
            load(position+1);
        }else{//向后滑
            calendar.add(Calendar.DAY_OF_MONTH,-1);
            mCurrentIndex=position;
            load(position-1);
        }

            // Same header update as in loadCurrentDay.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH)+1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int weekOfDay = calendar.get(Calendar.DAY_OF_WEEK);
            currentWeekDay.setText(weekOfDays[weekOfDay]);
            currentMonthDay.setText(year+"年"+month+"月"+day+"日");
    }
    /**
     * Only the sign of position minus mCurrentIndex matters, and every caller here passes a page
     * at most one away. The calendar is stepped and then stepped back, so it ends unchanged.
     */
    public void load(int position){
        LogUtils.d("load -->"+position+"  currentIndex -->"+attendViewPager.getCurrentItem());
        int year = 0;
        int month = 0;
        int day = 0;
        // The date is read after the step, so Calendar handles crossing a month or year boundary.
        if(position>mCurrentIndex){
            calendar.add(Calendar.DAY_OF_MONTH,1);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH)+1;
            calendar.add(Calendar.DAY_OF_MONTH,-1);
        }else if(position<mCurrentIndex){
            calendar.add(Calendar.DAY_OF_MONTH,-1);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH)+1;
            calendar.add(Calendar.DAY_OF_MONTH,1);
        }else if(position==mCurrentIndex){
            day = calendar.get(Calendar.DAY_OF_MONTH);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH)+1;
        }
        LogUtils.d("load --> year:"+year+" month:"+month+" day:"+day+" view -->"+position%detailLists.length);
        // The slot is chosen by position % 3, so the fetched day goes into whichever page
        // currently uses that view.
        detailLists[position%detailLists.length].getData(year,month,day);
    }
}
