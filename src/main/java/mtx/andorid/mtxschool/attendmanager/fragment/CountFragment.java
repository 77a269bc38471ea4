/*
 * Runs the daily attendance count screen. It shows a four-column grid of children's check-in
 * records for a chosen date, a chosen/total counter, and an action bar whose left button picks the
 * date and right button submits. Records are fetched on every resume and after each date pick, and
 * the shared checkInCallback replaces the grid contents and hides the loading animation. The
 * adapter keeps a map of children not yet chosen. Submitting with any left opens UncheckedActivity
 * with them; submitting with none left posts a confirmation and then refetches. onCreate must
 * build checkInCallback and onCreateView must inject the views before the first request is posted.
 */
package mtx.andorid.mtxschool.attendmanager.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.victor.loading.newton.NewtonCradleLoading;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.util.TimeUtil;
import common.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mtx.andorid.R;
import mtx.andorid.mtxschool.attendmanager.activity.UncheckedActivity;
import mtx.andorid.mtxschool.attendmanager.adapter.CountGridViewAdapter;
import mtx.andorid.mtxschool.attendmanager.entity.AppCheckIn;
import mtx.andorid.mtxschool.attendmanager.request.CheckInRequest;
import mtx.andorid.mtxschool.attendmanager.request.SureCheckInRequest;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

public class CountFragment extends Fragment implements CountGridViewAdapter.OnAdapterItemClickListener, ActionBarWeight.ActionBarClickListener, DatePickerDialog.OnDateSetListener {

    @ViewInject(R.id.action_bar)
    private ActionBarWeight actionBarWeight;
    @ViewInject(R.id.photos_grid_view)
    private GridView gridView;
    @ViewInject(R.id.count_total_text)
    private TextView countTotalText;
    @ViewInject(R.id.current_date_text)
    private TextView currentDateText;
    @ViewInject(R.id.load_cover)
    private NewtonCradleLoading loading;

    @ViewInject(R.id.count_info_linear)
    private LinearLayout countInfoLinearLayout;
    private CountGridViewAdapter adapter;
    /**
     * The date whose records are shown: now at first, then the day picked in the dialog. It is
     * sent to the server and to UncheckedActivity.
     */
    private Date chooseDate;
    /**
     * Set when the picker opens and cleared after one onDateSet, so a date-set call without a
     * preceding open does nothing.
     */
    private boolean showDialog;

    /**
     * The latest check-in and confirmation requests are kept only so onDestroyView can cancel
     * them.
     */
    private CheckInRequest<List<AppCheckIn>> checkInCheckInRequest;
    private ClassRequestCallback<List<AppCheckIn>> checkInCallback;
    private SureCheckInRequest<Void> sureCheckInRequest;
    private ClassRequestCallback<Void> sureClassCallback;
    private UserInfoSharePreference userInfoSharePreference = UserInfoSharePreference.getInstance();

    /**
     * A new fragment for each host.
     */
    public static CountFragment newInstance() {
        return new CountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment and reused by every check-in request, so replies for any date
        // write into the same grid and loading view.
        checkInCallback = new ClassRequestCallback<List<AppCheckIn>>() {
            @Override
            public TypeToken<List<AppCheckIn>> getTypeToken() {
                return new TypeToken<List<AppCheckIn>>() {
                };
            }

            @Override
            public void onStart() {
                super.onStart();
                loading.setVisibility(View.VISIBLE);
                loading.start();
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                super.onFailure(code, error, msg);
                ToastUtil.showNetWorkError();
                loading.stop();
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseData<List<AppCheckIn>> result) {
                List<AppCheckIn> appCheckInList = result.getData();
                // A null data list empties the grid, so no other date's children stay under
                // chooseDate, and logs the response.
                if (appCheckInList == null) {
                    LogUtils.e("" + result);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    LogUtils.e(Arrays.toString(appCheckInList.toArray()));
                    // Cleared before adding, so records from the previously shown date never mix
                    // with the new ones.
                    adapter.clear();
                    adapter.addAll(appCheckInList);
                    adapter.notifyDataSetChanged();
                }
                loading.stop();
                loading.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_attend_count, container, false);
        // Starts at the current instant; onDateSet later replaces it with the picked day parsed
        // from a yyyy-MM-dd string.
        chooseDate = new Date();
        // Fills every ViewInject field from rootView; all view fields are null before this call.
        ViewUtils.inject(CountFragment.this, rootView);
        actionBarWeight.setActionBarListener(CountFragment.this);
        // Passes this fragment as the adapter's listener, which receives itemClickListener and
        // gridViewInitView.
        adapter = new CountGridViewAdapter(getActivity(), new ArrayList<AppCheckIn>(), actionBarWeight, CountFragment.this);
        actionBarWeight.setLeftImageDrawable(R.drawable.calendar_icon_dailycheck);
        // The right button label follows the grid: blank and transparent when there are no
        // records, "完成" (done) when none are unchosen, and "下一步" (next) otherwise.
        if (adapter.getCount() == 0) {
            actionBarWeight.setRightText("");
            actionBarWeight.getmRightTextView().setBackgroundResource(R.color.transparent_00);
        } else {
            if (adapter.getUnChoiceMap().size() == 0) {
                actionBarWeight.setRightText("完成");
                actionBarWeight.getmRightTextView().setBackgroundResource(R.drawable.common_radio_yellow_btn);
            } else {
                actionBarWeight.setRightText("下一步");
                actionBarWeight.getmRightTextView().setBackgroundResource(R.drawable.common_radio_yellow_btn);
            }
        }
        // Even an empty listener makes the layout clickable, so taps on it are consumed there.
        countInfoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);
        return rootView;

    }

    @Override
    public void onLeftClick(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(chooseDate);
        // Opens the picker at chooseDate; Calendar.MONTH is 0-based, which is what
        // DatePickerDialog expects.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), CountFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Picks are limited to between now and 315360000000 ms earlier, which is 315360000000 /
        // 86400000 = 3650 days.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setMinDate(System.currentTimeMillis() - 315360000000L);
        LogUtils.e(System.currentTimeMillis() + "-" + 315360000000L + "=" + (System.currentTimeMillis() - 315360000000L));
        datePickerDialog.show();
        // Lets the next onDateSet through.
        showDialog = true;
    }

    @Override
    public void onCenterClick(View v) {

    }

    @Override
    public void onRightClick(View v) {
        Calendar c = Calendar.getInstance();
        // The weekend test uses the device's current day, not chooseDate. On a Saturday or Sunday,
        // only the positive button submits.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            //如果是周末
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("考勤提醒：");
            builder.setMessage("今天是周末，是否要录入考勤？");
            builder.setPositiveButton("果断录入", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    inputCount();
                }
            });
            // A null listener just closes the dialog, so nothing is submitted.
            builder.setNegativeButton("放弃录入", null);
            builder.show();
        } else {
            inputCount();
        }
    }

    public void inputCount() {
        // An empty grid submits nothing.
        if (adapter.getCount() == 0) {

        } else {
            if (adapter.getUnChoiceMap().size() != 0) {

                Intent intent = new Intent(getActivity(), UncheckedActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<AppCheckIn> appCheckInArrayList = new ArrayList<>();
                if (adapter.getUnChoiceMap() != null) {
                    for (Map.Entry<Integer, AppCheckIn> entry : adapter.getUnChoiceMap().entrySet()) {
                        appCheckInArrayList.add(entry.getValue());
                    }
                }

                // AppCheckIn being Serializable is what lets this list go into the bundle; the two
                // keys must match what UncheckedActivity reads.
                bundle.putSerializable("uncheckDate", chooseDate);
                bundle.putSerializable("uncheckChildList", appCheckInArrayList);
                intent.putExtras(bundle);
                // Started from the host activity with request code 1, so the result goes to the
                // activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 1);

            } else {
                sureClassCallback = new ClassRequestCallback<Void>() {
                    @Override
                    public void onSuccess(ResponseData<Void> result) {
                        if (result.getCode().equals("SUCCESS")) {
                            ToastUtil.show(result.getUsrMsg());
                            // Calls onResume directly to refetch the day's records after a
                            // successful confirmation.
                            onResume();
                        } else {
                            ToastUtil.show(result.getUsrMsg());
                        }
                    }

                    @Override
                    public void onFailure(int code, BaseException error, String msg) {
                        super.onFailure(code, error, msg);
                        ToastUtil.showNetWorkError();
                    }

                    @Override
                    public TypeToken<Void> getTypeToken() {
                        return new TypeToken<Void>() {
                        };
                    }
                };
                MapRequestData requestData = new MapRequestData();
                // This branch runs only when no child is unchosen, and the exceptions value sent
                // is an empty JSON array.
                ArrayList<AppCheckIn> appCheckInArrayList = new ArrayList<>();
                JsonElement jsonElement = new Gson().toJsonTree(appCheckInArrayList);
                requestData.add("exceptions", jsonElement);
                // The date goes as its millisecond timestamp in string form.
                String dateStr = chooseDate.getTime() + "";
                sureCheckInRequest = new SureCheckInRequest<>(sureClassCallback, requestData, dateStr);
                sureCheckInRequest.doPost();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MapRequestData mapRequestData = new MapRequestData();
        // Sends chooseDate's milliseconds plus 2; for example, 1000 is sent as 1002. onDateSet
        // adds the same offset, so both places must change together.
        mapRequestData.add("ms", chooseDate.getTime() + 2);

        // Replaces the stored request, so onDestroyView cancels only the most recent one.
        checkInCheckInRequest = new CheckInRequest<>(checkInCallback, mapRequestData);
        checkInCheckInRequest.doPost();
    }

    @Override
    public void itemClickListener(View view, int position) {
        // Counter of chosen over total: with 12 records and 3 unchosen it reads 9/12.
        countTotalText.setText((adapter.getCount() - adapter.getUnChoiceMap().size()) + "/" + adapter.getCount());
    }

    @Override
    public void gridViewInitView() {

        // Sets the same counter as itemClickListener and refreshes the date line from chooseDate.
        countTotalText.setText((adapter.getCount() - adapter.getUnChoiceMap().size()) + "/" + adapter.getCount());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(chooseDate);

        String dayOfWeek = TimeUtil.getWeekDay(calendar);
        currentDateText.setText(TimeUtil.convertTimestampToTime(chooseDate.getTime(), "yyyy-MM-dd") + " " + dayOfWeek);
        currentDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the latest requests as the views go away, since their callbacks write to views
        // from this layout.
        if (checkInCheckInRequest != null) {
            checkInCheckInRequest.cancel();
        }
        if (sureCheckInRequest != null) {
            sureCheckInRequest.cancel();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (showDialog) {
            // monthOfYear is 0-based, so 1 is added: month index 2, day 5 becomes year-3-5 before
            // parsing.
            chooseDate = TimeUtil.convertTimeToDate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth, "yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(chooseDate);
            String dayOfWeek = TimeUtil.getWeekDay(calendar);
            currentDateText.setText(TimeUtil.convertTimestampToTime(chooseDate.getTime(), "yyyy-MM-dd") + " " + dayOfWeek);

            // Today with the time stripped by formatting and reparsing, so a picked earlier day
            // counts as before and today itself does not.
            Date currentDate = TimeUtil.convertTimeToDate(TimeUtil.convertTimestampToTime(System.currentTimeMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");
            if (chooseDate.before(currentDate)) {
                // Past days get a gray info bar; today gets orange.
                countInfoLinearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.silde_gray));
            } else {
                countInfoLinearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.orange));
            }

            // Same query as onResume, including the 2 ms offset, for the newly picked day.
            MapRequestData mapRequestData = new MapRequestData();
            mapRequestData.add("ms", chooseDate.getTime() + 2);
            checkInCheckInRequest = new CheckInRequest<>(checkInCallback, mapRequestData);
            checkInCheckInRequest.doPost();
            showDialog = false;
        }
    }

}
