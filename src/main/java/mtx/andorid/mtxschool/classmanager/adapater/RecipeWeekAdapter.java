/*
 * Renders each RecipeWeek as a month title over a vertical stack of tappable week entries built in
 * code. Each bind clears the container and adds one TextView per recipe item, with a 1dp gray
 * divider between entries, so n items give 2n−1 children. Tapping an entry opens RecipeWebActivity
 * with that item's page URL and title, found through indices stored as view tags.
 */
package mtx.andorid.mtxschool.classmanager.adapater;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.SpUtil;

import java.util.List;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;
import mtx.andorid.mtxschool.classmanager.activity.RecipeWebActivity;
import mtx.andorid.mtxschool.classmanager.entity.RecipeWeek;

public class RecipeWeekAdapter extends BaseAdapter {

    private Context context;
    /**
     * The same list object the owning activity refills, so the rows follow its in-place updates.
     */
    private List<RecipeWeek> recipeWeeks;

    public RecipeWeekAdapter(Context context, List<RecipeWeek> recipeWeeks) {
        this.context = context;
        this.recipeWeeks = recipeWeeks;
    }

    @Override
    public int getCount() {
        return recipeWeeks.size();
    }

    @Override
    public RecipeWeek getItem(int position) {
        return recipeWeeks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewItem viewItem = null;
        if (convertView == null) {
            viewItem = new ViewItem();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_recipe_week_list_item, parent ,false);
            viewItem.monthTitle = (TextView) convertView.findViewById(R.id.recipe_title_text);
            viewItem.weekContainer = (LinearLayout) convertView.findViewById(R.id.recipe_weeks_container);
            convertView.setTag(viewItem);
        } else {
            viewItem = (ViewItem) convertView.getTag();
        }

        viewItem.monthTitle.setText(getItem(position).getYearAndMonth());
        // A recycled row would otherwise keep the previous row's entries and stack the new ones
        // below them.
        viewItem.weekContainer.removeAllViews();
        if (recipeWeeks.size() > 0) {

            for (int i = 0; i < getItem(position).getWeekRecipeItems().size(); i++) {
                // A divider goes before every entry except the first. Three items give entry,
                // divider, entry, divider, entry.
                if ( i > 0 ) {
                    View view = new View(context);
                    view.setBackgroundColor(context.getResources().getColor(R.color.gray));
                    // Full width and 1dp high, converted to pixels for this screen's density.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SpUtil.dip2px(context,1));
                    view.setLayoutParams(layoutParams);
                    view.setPadding(SpUtil.dip2px(context,10),0,0,0);
                    viewItem.weekContainer.addView(view);
                }
                TextView weekText = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                weekText.setLayoutParams(layoutParams);
                int padding = SpUtil.dip2px(context,10);
                weekText.setPadding(padding, padding, padding, padding);
                weekText.setGravity(Gravity.CENTER_VERTICAL);
                // Each element of getWeekRecipeItems must be a RecipeWeek.RecipeItem, or this line
                // throws ClassCastException.
                weekText.setText(getItem(position).getWeekRecipeItems().get(i).getTitle());
                weekText.setTypeface(MtxSchool.getAppTypeface());
                weekText.setBackgroundColor(context.getResources().getColor(R.color.transparent_00));
                weekText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.press_bg));
                // The loop variable i is not effectively final, so the anonymous listener cannot
                // capture it; both indices travel as tags and are read back on click.
                weekText.setTag(R.id.tag_first, position);
                weekText.setTag(R.id.tag_second, i);
                weekText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag(R.id.tag_first);
                        int i = (Integer) v.getTag(R.id.tag_second);
                        Intent intent = new Intent(v.getContext() ,RecipeWebActivity.class);
                        // The item is looked up in the current list when the tap happens, using
                        // the stored row and entry indices.
                        intent.putExtra("url", getItem(position).getWeekRecipeItems().get(i).getPageUrl());
                        intent.putExtra("title", getItem(position).getWeekRecipeItems().get(i).getTitle());
                        v.getContext().startActivity(intent);
                    }
                });
                viewItem.weekContainer.addView(weekText);

            }
        }

        return convertView;
    }


    public class ViewItem {

        public TextView monthTitle;
        public LinearLayout weekContainer;
    }
}
