/*
 * Shows a list of recipe weeks. On creation it inflates the layout and injects the annotated list
 * view, then binds an adapter to a list that the activity and adapter share. It then posts a
 * request whose callback refills that shared list in place and refreshes the adapter.
 */
package mtx.andorid.mtxschool.classmanager.activity;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.classmanager.adapater.RecipeWeekAdapter;
import mtx.andorid.mtxschool.classmanager.entity.RecipeWeek;
import mtx.andorid.mtxschool.classmanager.request.RecipeWeekRequest;
import mtx.andorid.mtxschool.weight.ListViewForScrollView;

public class RecipeWeekListActivity extends BaseActivity {

    @ViewInject(R.id.recipe_week_list)
    private ListViewForScrollView listView;
    private ClassRequestCallback<List<RecipeWeek>> callback;
    private RecipeWeekAdapter adapter;
    /**
     * The adapter keeps a reference to this same list, so the list must be changed in place;
     * assigning a new list here would leave the adapter showing the old rows.
     */
    private List<RecipeWeek> recipeWeeks = new ArrayList<>();
    private RecipeWeekRequest recipeWeekRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_week_list);
        // Must follow setContentView, because injection looks up listView in the inflated layout;
        // before that it would stay null and setAdapter would fail.
        ViewUtils.inject(this);

        callback = new ClassRequestCallback<List<RecipeWeek>>() {
            @Override
            public TypeToken<List<RecipeWeek>> getTypeToken() {
                return new TypeToken<List<RecipeWeek>>(){};
            }

            @Override
            public void onSuccess(ResponseData<List<RecipeWeek>> result) {
                // A code other than "SUCCESS", or a null data payload, leaves the rows already
                // shown untouched.
                if ("SUCCESS".equals(result.getCode())) {
                    if (result.getData() != null) {
                        recipeWeeks.clear();
                        recipeWeeks.addAll(result.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // The callback reads adapter only when it runs, and the request is posted only after
        // adapter and the list view are set up.
        adapter = new RecipeWeekAdapter(RecipeWeekListActivity.this, recipeWeeks);
        listView.setAdapter(adapter);

        // get Data
        MapRequestData requestData = new MapRequestData();
        // No entries are added to the request data here before it is posted.
        recipeWeekRequest = new RecipeWeekRequest(callback,requestData);
        recipeWeekRequest.doPost();

    }


}
