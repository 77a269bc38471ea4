/*
 * Shows attendance statistics in an expandable list and opens the detail screen from the action
 * bar's right button. onCreate binds an adapter to a single AttendData whose week, day and month
 * lists start empty, then posts a request with no parameters. The callback appends the server's
 * lists into that same object and notifies the adapter. Any list the server leaves empty gets the
 * shared placeholder entry instead, so no group is shown with no rows.
 */
package mtx.andorid.mtxschool.attendmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.ToastUtil;

import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.attendmanager.adapter.AttendExpandAdapter;
import mtx.andorid.mtxschool.attendmanager.entity.AttendData;
import mtx.andorid.mtxschool.attendmanager.entity.AttendRate;
import mtx.andorid.mtxschool.attendmanager.request.AttendDataRequest;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

/**
 * @description 显示考勤统计的列表
 * @package mtx.andorid.mtxschool.attendmanager.activity
 * @file AttendDataActivity.java
 */
public class AttendDataActivity extends BaseActivity implements ActionBarWeight.ActionBarClickListener{

    @ViewInject(R.id.attend_week_count)
    private ExpandableListView weekCountListView;

    @ViewInject(R.id.action_bar)
    private ActionBarWeight actionBar;

    /**
     * Owned by this activity and handed to the adapter once. Results are appended into its lists
     * rather than replacing the object, so the adapter keeps seeing the same instance.
     */
    private AttendData attendData = new AttendData();

    private AttendExpandAdapter adapter;

    /**
     * A single placeholder instance, titled in onCreate with sequence -1. It may be added to all
     * three lists at once.
     */
    private AttendRate empty = new AttendRate();

    private AttendDataRequest<List<AttendData>>  attendDataRequest;

    /**
     * Declared as a field so it already exists when onCreate passes it to the request.
     */
    private ClassRequestCallback<List<AttendData>> callback = new ClassRequestCallback<List<AttendData>>(){
        @Override
        public TypeToken<List<AttendData>> getTypeToken() {
            return new TypeToken<List<AttendData>>(){};
        }

        @Override
        public void onSuccess(ResponseData<List<AttendData>> result) {
            if("SUCCESS".equals(result.getCode())){
                // Only the first element of the returned list is read; an empty or missing list
                // reads as no statistics, so every group gets the placeholder.
                AttendData resultAttendData = result.getData() == null || result.getData().isEmpty()
                        ? new AttendData() : result.getData().get(0);
                //周出席率统计数据
                if(resultAttendData.getWeekStatistics().size()>0){
                    // Appends rather than replaces, so a second successful response would add to
                    // the rows already present.
                    attendData.getWeekStatistics().addAll(resultAttendData.getWeekStatistics());
                }else{
                    attendData.getWeekStatistics().add(empty);
                }
                //学员日出席率统计
                if(resultAttendData.getDayStatistics().size()>0){
                    attendData.getDayStatistics().addAll(resultAttendData.getDayStatistics());
                }else{
                    attendData.getDayStatistics().add(empty);
                }
                //学员月出席率统计数据
                if(resultAttendData.getMonthStatistics().size()>0){
                    attendData.getMonthStatistics().addAll(resultAttendData.getMonthStatistics());
                }else{
                    attendData.getMonthStatistics().add(empty);
                }
                // Runs once after all three lists are updated, so the list redraws a single time.
                adapter.notifyDataSetChanged();
            }else{
                // A non-SUCCESS code shows the server's user message and leaves the lists
                // untouched.
                ToastUtil.show(result.getUsrMsg());
            }
        }
        @Override
        public void onFailure(int code, BaseException error, String msg) {
            super.onFailure(code, error, msg);
            // A network or request failure shows a generic network error toast, and the list stays
            // as it was.
            ToastUtil.showNetWorkError();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_count);
        ViewUtils.inject(this);
        actionBar.setActionBarListener(this);
        actionBar.getmRightTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.common_radio_yellow_btn));
        // The adapter must exist before the request is posted, because onSuccess calls
        // notifyDataSetChanged on it.
        adapter = new AttendExpandAdapter(this, attendData);
        weekCountListView.setAdapter(adapter);
        // Expands groups 0 to 2 while the data is still empty, so they are already open when the
        // response arrives.
        for(int i = 0; i < 3; i++)  weekCountListView.expandGroup(i);
        // The placeholder is configured before the request is posted, so it is complete by the
        // time onSuccess can add it.
        empty.setTitle("暂无数据");
        empty.setSequence(-1L);
        //请求数据
        MapRequestData requestData = new MapRequestData();
        attendDataRequest=new AttendDataRequest<List<AttendData>>(callback,requestData);
        attendDataRequest.doPost();
    }

    @Override
    public void onLeftClick(View v) {
        //do noting
    }

    @Override
    public void onCenterClick(View v) {
        //do noting
    }

    @Override
    public void onRightClick(View v) {
        Intent intent =new Intent(this,AttendDetailActivity.class);
        startActivity(intent);
    }
}
