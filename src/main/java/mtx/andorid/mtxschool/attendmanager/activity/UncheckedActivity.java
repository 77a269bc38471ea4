/*
 * Lists the attendance exceptions and absences passed in by the caller and submits them from the
 * action bar's right button. onCreate reads the date and the AppCheckIn list from the intent
 * extras and shows the list. sureUncheckedPost turns the list into a JSON tree and posts it with
 * the date, and a SUCCESS reply closes the screen.
 */
package mtx.andorid.mtxschool.attendmanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.attendmanager.adapter.UnCheckedListAdapater;
import mtx.andorid.mtxschool.attendmanager.entity.AppCheckIn;
import mtx.andorid.mtxschool.attendmanager.request.SureCheckInRequest;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

/*
 *所有考勤异常情况和缺勤
 */
public class UncheckedActivity extends BaseActivity implements ActionBarWeight.ActionBarClickListener{

    /**
     * Intent extra holding a java.util.Date. sureUncheckedPost needs it present because it reads
     * its time.
     */
    public static final String PARAM_UNCHECK_DATE="uncheckDate";
    //个人信息的话考勤集合，不允许为null
    public static final String PARAM_UNCHECK_CHILDLIST="uncheckChildList";
    @ViewInject(R.id.unchecked_listview)
    private ListView unCheckedListView;

    @ViewInject(R.id.unchecked_listview_actionbar)
    private ActionBarWeight actionBarWeight;

    /**
     * Both fields are assigned anew on each submission.
     */
    private SureCheckInRequest<Void> appCheckInSureCheckInRequest;
    private ClassRequestCallback<Void> sureCheckInCallback;
    private ArrayList<AppCheckIn> appCheckInArrayList;
    private Date chooseDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unchecked);
        ViewUtils.inject(this);
        chooseDate=(Date)getIntent().getSerializableExtra(PARAM_UNCHECK_DATE);
        // The adapter and the later JSON payload share this same list.
        appCheckInArrayList=(ArrayList<AppCheckIn>)getIntent().getSerializableExtra(PARAM_UNCHECK_CHILDLIST);
        unCheckedListView.setAdapter(new UnCheckedListAdapater(this,appCheckInArrayList));
        actionBarWeight.setActionBarListener(this);
        actionBarWeight.getmRightTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.common_radio_yellow_btn));
    }
    @OnClick({R.id.btn_sure})
    public void onClick(View view){
        view.getId();
    }

    /***
     * 过去所有的考勤异常和缺勤情况信息以后，提交回去服务器。
     */
    public void sureUncheckedPost(){
        // A new callback is built for each submission. Only a SUCCESS code finishes the activity;
        // any other code keeps the screen open for another try.
        sureCheckInCallback=new ClassRequestCallback<Void>() {
            @Override
            public void onSuccess(ResponseData<Void> result) {
                if("SUCCESS".equals(result.getCode())){
                    ToastUtil.show("成功记录考勤信息");
                    finish();
                }else{
                    ToastUtil.show("考勤信息记录失败");
                }

            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                super.onFailure(code, error, msg);
                // Failures show the generic network error and leave the screen open.
                ToastUtil.showNetWorkError();
            }

            @Override
            public TypeToken<Void> getTypeToken() {
                return new TypeToken<Void>(){};
            }
        };

        MapRequestData mapRequestData=new MapRequestData();
        //初始化Gson
        Gson gson=new Gson();
        // The explicit TypeToken gives Gson the element type, so each entry is written as an
        // AppCheckIn object. The tree, not a string, goes into the request map.
        JsonElement exceptions=gson.toJsonTree(appCheckInArrayList,new TypeToken<List<AppCheckIn>>(){}.getType());
        mapRequestData.add("exceptions", exceptions);
        // The date is sent as its epoch milliseconds in decimal, so a date 1000 ms after the epoch
        // becomes "1000". It is passed to the request apart from the map.
        String dateStr=""+chooseDate.getTime();
        appCheckInSureCheckInRequest =new SureCheckInRequest<Void>(sureCheckInCallback,mapRequestData,dateStr);
        appCheckInSureCheckInRequest.doPost();
    }
    @Override
    public void onLeftClick(View v) {

    }

    @Override
    public void onCenterClick(View v) {
        //do nothing
    }

    @Override
    public void onRightClick(View v) {
        // The right action-bar button is what submits the list.
        sureUncheckedPost();
    }
}
