/*
 * Lists attendance records as rows, each showing a head image picked from the child's gender, the
 * child's name, and a status label whose text and background depend on whether the record is an
 * exception and on its leave code. Rows are recycled through a ViewHolder stored as the view's
 * tag, so each bind must reset whatever an earlier item may have set. The adapter keeps the
 * caller's list object itself; clear and addAll change that list in place and then call
 * notifyDataSetChanged so the list redraws.
 */
package mtx.andorid.mtxschool.attendmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.attendmanager.entity.AppCheckIn;
import mtx.andorid.mtxschool.weight.CircleImageView;

public class AttendDetailListAdapter extends BaseAdapter {
	/**
	 * Compared by calling equals on the constant, so a null gender never throws and falls through
	 * to the last branch.
	 */
	private static final String GENDER_MALE = "M";
	//女
	private static final String GENDER_FEMALE = "F";
	//病假
	private static final String EXCEPTION_CODE_SICK_LEAVE = "SICK_LEAVE";
	//事假
	private static final String EXCEPTION_CODE_AFFAIR_LEAVE = "AFFAIR_LEAVE";
	private Context context;
	/**
	 * Same list object the caller passed in, so clear() also empties the caller's list.
	 */
	private List<AppCheckIn> data;
	
	public AttendDetailListAdapter(Context context, List<AppCheckIn> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AppCheckIn getItem(int position) {
		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// Only a fresh row pays for inflation and findViewById; a recycled row gets its cached
		// views back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_attend_detail_item, parent, false);
			holder.root = (LinearLayout) convertView.findViewById(R.id.root);
			holder.headImage = (CircleImageView) convertView.findViewById(R.id.head_image);
			holder.studentName = (TextView) convertView.findViewById(R.id.student_name);
			holder.status = (TextView) convertView.findViewById(R.id.student_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A gender other than M or F, including null, gets the same girl image as F.
		if(GENDER_MALE.equals(getItem(position).getChildGender())){
			holder.headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_user_image_boy_2x));
		}else if(GENDER_FEMALE.equals(getItem(position).getChildGender())){
			holder.headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_user_image_girl_2x));
		}else{
			// The layout's own image, as a row not yet reused shows it.
			holder.headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_user_image_girl_2x));
		}
		holder.studentName.setText(getItem(position).getChildName());
		
		// Exception rows get the milk_pink background and a leave label. Any code other than the
		// two leave codes shows as 其他. Normal rows set the background back to white, because a
		// recycled row may still be pink from an earlier item.
		if(getItem(position).isException()){
			holder.root.setBackgroundColor(context.getResources().getColor(R.color.milk_pink));
			if(EXCEPTION_CODE_SICK_LEAVE.equals(getItem(position).getExceptionCode())){
				 holder.status.setText("病假");
			 }else if(EXCEPTION_CODE_AFFAIR_LEAVE.equals(getItem(position).getExceptionCode())){
				 holder.status.setText("事假");
			 }else{
				 holder.status.setText("其他");
			 }
		}else{
			 holder.status.setText("出勤");
			 holder.root.setBackgroundColor(context.getResources().getColor(R.color.white));
		}

		return convertView;
	}
	
	public void clear(){
		data.clear();
		notifyDataSetChanged();
	}
	
	public void addAll(List<AppCheckIn> appCheckIns){
		// A null list is ignored without a redraw, while an empty list still triggers
		// notifyDataSetChanged.
		if(appCheckIns != null){
			data.addAll(appCheckIns);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds the four views a row needs so binding skips findViewById on recycled rows.
	 */
	private class ViewHolder{
		public LinearLayout root;
		public TextView status;
		public CircleImageView headImage;
		public TextView studentName;
	}

}
