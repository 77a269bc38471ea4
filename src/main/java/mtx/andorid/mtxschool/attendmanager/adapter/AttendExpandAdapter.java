/*
 * Feeds an expandable list with three groups of attendance rates taken from one AttendData, each
 * child drawn as a SettingMenu row with a truncated percentage, an optional icon and a title.
 * Counts, items and views all branch on the group position in the same way, so changing which list
 * backs a group means changing getChildrenCount, getChild and getChildView together. Group rows
 * show a fixed title per position, and both group and child rows are recycled through a holder
 * kept in the view tag.
 */
package mtx.andorid.mtxschool.attendmanager.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import mtx.andorid.R;
import mtx.andorid.mtxschool.attendmanager.entity.AttendData;
import mtx.andorid.mtxschool.weight.SettingMenu;

/**
 * Three fixed groups over one AttendData: position 0 reads the day statistics, 1 the week
 * statistics, and every other position the month statistics. Each child is an AttendRate.
 */
public class AttendExpandAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	
	private AttendData attendData;
	
	public AttendExpandAdapter(Context context, AttendData attendData) {
		super();
		this.context = context;
		this.attendData = attendData;
	}
	
	@Override
	public int getGroupCount() {
		return 3;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		if(groupPosition == 0){
			// Each statistics list must be non-null here, since size() is called on it directly;
			// an empty list gives a group with no children.
			count = attendData.getDayStatistics().size();
		}else if(groupPosition == 1){
			count = attendData.getWeekStatistics().size();
		}else{
			count = attendData.getMonthStatistics().size();
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		if(groupPosition == 0){
			return attendData.getDayStatistics();
		}else if(groupPosition == 1){
			return attendData.getWeekStatistics();
		}else{
			return attendData.getMonthStatistics();
		}
		
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		Object object = null;
		if(groupPosition == 0){
			// An out-of-range childPosition reaches List.get and throws IndexOutOfBoundsException.
			object = attendData.getDayStatistics().get(childPosition);
		}else if(groupPosition == 1){
			object = attendData.getWeekStatistics().get(childPosition);
		}else{
			object = attendData.getMonthStatistics().get(childPosition);
		}
		return object;
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Ids are positions, so children at the same index in different groups share an id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		GroupViewHolder holder = null;
		
		if(convertView == null){
			holder = new GroupViewHolder();
			convertView =  LayoutInflater.from(context).inflate(R.layout.layout_attend_count_root, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.attend_count_title);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag();
		}
		if(groupPosition == 0){
			// Titles depend only on position: 0 shows 本周出勤, 1 shows 本月出勤, any other shows 本年出勤.
			holder.title.setText("本周出勤");
		}else if(groupPosition == 1){
			holder.title.setText("本月出勤");
		}else{
			holder.title.setText("本年出勤");
		}
		// A clickable group view handles the tap itself, so the list does not receive a group
		// click for this row.
		convertView.setClickable(true);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildHolder holder = null;
		
		if(convertView == null){
			holder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_attend_count_item, parent, false);
			if(groupPosition == 0){
				holder.menu = (SettingMenu) convertView.findViewById(R.id.attend_count_item);
			}else if(groupPosition == 1){
				holder.menu = (SettingMenu) convertView.findViewById(R.id.attend_count_item);
			}else{
				holder.menu = (SettingMenu) convertView.findViewById(R.id.attend_count_item);
			}
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}
			// These three calls run on every bind, so a recycled row always starts with count text
			// at 18dip and both the arrow and the icon hidden; the icon is shown again only when a
			// drawable is found below.
			holder.menu.getMenuCount().setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			holder.menu.getMenuGoto().setVisibility(View.GONE);
			holder.menu.getMenuIcon().setVisibility(View.GONE);
			
			if(groupPosition == 0){
				
				// The rate is multiplied by 100 and cast to int, which truncates: 0.876 becomes
				// 87.6 and shows as 87%.
				int rate = (int)(attendData.getDayStatistics().get(childPosition).getAttendanceRate() * 100);
				holder.menu.getMenuCount().setText(Integer.toString(rate) + "%");
				
				if(attendData.getDayStatistics() != null && attendData.getDayStatistics().get(childPosition).getSequence() >= 0){
					// The drawable is looked up by name at runtime, so sequence 2 gives
					// attend_day_2_2x. getIdentifier returns 0 when no such drawable exists, and
					// then the icon stays hidden.
					int resId = context.getResources().getIdentifier("attend_day_" + attendData.getDayStatistics().get(childPosition).getSequence() + "_2x", "drawable", context.getPackageName());
					if(resId != 0){
						holder.menu.getMenuIcon().setVisibility(View.VISIBLE);
						holder.menu.setMenuIcon(context.getResources().getDrawable(resId));
					}
				}else{
					// A negative sequence blanks the percentage set just above and keeps the icon
					// hidden.
					holder.menu.getMenuCount().setText("");
					holder.menu.getMenuIcon().setVisibility(View.GONE);
					
				}
				holder.menu.setMenuText(attendData.getDayStatistics().get(childPosition).getTitle());
				
			}else if(groupPosition == 1){
				
				int rate = (int)(attendData.getWeekStatistics().get(childPosition).getAttendanceRate() * 100);
				holder.menu.getMenuCount().setText(Integer.toString(rate) + "%");
				
				if(attendData.getWeekStatistics() != null && attendData.getWeekStatistics().get(childPosition).getSequence() >= 0){
					
					// Same steps as the day group with the attend_week_ prefix; sequence 0 looks
					// up attend_week_0_2x.
					int resId = context.getResources().getIdentifier("attend_week_" + attendData.getWeekStatistics().get(childPosition).getSequence() + "_2x", "drawable", context.getPackageName());
					if(resId != 0){
						holder.menu.getMenuIcon().setVisibility(View.VISIBLE);
						holder.menu.setMenuIcon(context.getResources().getDrawable(resId));
					}
				}else{
					holder.menu.getMenuCount().setText("");
					holder.menu.getMenuIcon().setVisibility(View.GONE);
				}
				
				holder.menu.setMenuText(attendData.getWeekStatistics().get(childPosition).getTitle());
				
			}else{
				
				int rate = (int)(attendData.getMonthStatistics().get(childPosition).getAttendanceRate() * 100);
				holder.menu.getMenuCount().setText(Integer.toString(rate) + "%");
				if(attendData.getMonthStatistics() != null && attendData.getMonthStatistics().get(childPosition).getSequence() >= 0){
					// Month rows use the attend_month_ prefix in the same way.
					int resId = context.getResources().getIdentifier("attend_month_" + attendData.getMonthStatistics().get(childPosition).getSequence() + "_2x", "drawable", context.getPackageName());
					if(resId != 0){
						holder.menu.getMenuIcon().setVisibility(View.VISIBLE);
						holder.menu.setMenuIcon(context.getResources().getDrawable(resId));
					}
				}else{
					holder.menu.getMenuCount().setText("");
					holder.menu.getMenuIcon().setVisibility(View.GONE);
				}
				
				holder.menu.setMenuText(attendData.getMonthStatistics().get(childPosition).getTitle());
				
			}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Holds the title view so recycled group rows skip findViewById.
	 */
	private class GroupViewHolder{
		public TextView title;
	}
	
	private class ChildHolder{
		public SettingMenu menu;
	}

}
