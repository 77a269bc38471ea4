/*
 * A list view that loads one day's check-in records from the server into its own adapter. getData
 * takes the adapter already set on the list, clears it, and posts a year/month/day request. The
 * shared callback adds the returned records and sets isLoaded. Callers can poll isLoaded together
 * with isLoadEmpty to tell a finished empty day from one still loading. An AttendDetailListAdapter
 * must be set before getData runs, and isLoadEmpty must not run before the first getData, because
 * adapter is null until then.
 */
package mtx.andorid.mtxschool.attendmanager.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.util.ToastUtil;

import java.util.List;

import mtx.andorid.mtxschool.attendmanager.adapter.AttendDetailListAdapter;
import mtx.andorid.mtxschool.attendmanager.entity.AppCheckIn;
import mtx.andorid.mtxschool.attendmanager.request.AttendDetailRequest;

public class AttendDetailListView extends ListView {

    private AttendDetailListAdapter adapter;
    private boolean isLoaded = false;
    private AttendDetailRequest attendDetailRequest;


    private ClassRequestCallback<List<AppCheckIn>> callback = new ClassRequestCallback<List<AppCheckIn>>() {
        @Override
        public TypeToken<List<AppCheckIn>> getTypeToken() {
            return new TypeToken<List<AppCheckIn>>() {
            };
        }

        @Override
        public void onSuccess(ResponseData<List<AppCheckIn>> result) {
            if ("SUCCESS".equals(result.getCode())) {
                // Results are added only while isLoaded is false. getData resets it before each
                // request and detaches this callback from the earlier request.
                if (result.getData() != null && !isLoaded) {
                    adapter.addAll(result.getData());
                }
            }
            // Set even when the code is not SUCCESS, so a refused request still counts as loaded,
            // with the list left empty after getData's clear.
            isLoaded = true;
        }

        @Override
        public void onFailure(int code, BaseException error, String msg) {
            super.onFailure(code, error, msg);
            isLoaded = true;
            ToastUtil.showNetWorkError();
        }
    };

    public AttendDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttendDetailListView(Context context) {
        this(context, null);
    }


    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoadEmpty() {
        return adapter.getCount() == 0;
    }

    public void getData(int year, int month, int day) {

        // The cast throws if another adapter type was set, and clear throws if no adapter was set.
        adapter = (AttendDetailListAdapter) getAdapter();
        adapter.clear();
        isLoaded = false;
        // A reply still due for an earlier day must not fill the list or set isLoaded.
        if (attendDetailRequest != null) {
            attendDetailRequest.setmExecutionCallback(null);
        }
        MapRequestData requestData = new MapRequestData();
        requestData.add("year", year);
        requestData.add("month", month);
        requestData.add("day", day);
        attendDetailRequest = new AttendDetailRequest<>(callback, requestData);
        attendDetailRequest.doPost();
    }
}
