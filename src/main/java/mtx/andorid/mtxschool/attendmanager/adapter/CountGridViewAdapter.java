/*
 * Shows children as a grid of head images, each with a choice mark, and lets the user tap to move
 * a child in or out of unChoiceMap, the positions marked as not chosen. initUnChoiceMap seeds that
 * map with every exception record, then initActionBar sets the action bar's right text to 完成 when
 * the map is empty or 下一步 otherwise, and each tap applies the same text rule. The listener hears
 * gridViewInitView after each map rebuild and itemClickListener after each tap.
 */
package mtx.andorid.mtxschool.attendmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.XUtilImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;
import mtx.andorid.mtxschool.attendmanager.entity.AppCheckIn;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

public class CountGridViewAdapter extends BaseAdapter {
	
	private Context context;
	private List<AppCheckIn> appCheckInList;
	private ActionBarWeight actionBarWeight;
	private OnAdapterItemClickListener onAdapterItemClickListener;
	private XUtilImageLoader imageLoader;
	public CountGridViewAdapter(Context context,
			List<AppCheckIn> appCheckInList,
			ActionBarWeight actionBarWeight,
			OnAdapterItemClickListener onAdapterItemClickListener) {
		super();
		this.context = context;
		this.appCheckInList = appCheckInList;
		this.actionBarWeight = actionBarWeight;
		this.onAdapterItemClickListener = onAdapterItemClickListener;
		imageLoader = new XUtilImageLoader(context);
	}
	
	/**
	 * Keys are list positions, so entries match their records only while items keep their order;
	 * addAll appends, which leaves earlier positions unchanged. The map stays empty until addAll,
	 * clear or initUnChoiceMap is called.
	 */
	private Map<Integer,AppCheckIn> unChoiceMap = new HashMap<>();
	
	public void addAll(List<AppCheckIn> appCheckIns){
		// initUnChoiceMap runs even when nothing is added, so a null argument still refreshes the
		// map and the action bar.
		if(appCheckIns != null && appCheckInList != null){
			appCheckInList.addAll(appCheckIns);
		}
		initUnChoiceMap();
	}
	
	public void initUnChoiceMap(){
		
		// With a non-empty list the map is only added to here, never cleared, so a position tapped
		// into it earlier stays there; it is cleared only when the list is null or empty.
		if(appCheckInList != null && appCheckInList.size() != 0){
			 for(int i = 0; i < getCount(); i++){
				 AppCheckIn appCheckIn = getItem(i);
				 if(appCheckIn.isException()){
					 unChoiceMap.put(i, appCheckIn);
				 }
			 }
		}else{
			unChoiceMap.clear();
		}
		initActionBar();
	}
	
	public void clear(){
		appCheckInList.clear();
		initUnChoiceMap();
	}
	
	public void initActionBar(){
		if(getUnChoiceMap().size() == 0){
			actionBarWeight.setRightText("完成");
		}else{
			actionBarWeight.setRightText("下一步");
		}
		actionBarWeight.getmRightTextView().setBackgroundResource(R.drawable.common_radio_yellow_btn);
		onAdapterItemClickListener.gridViewInitView();
	}
	
	public Map<Integer,AppCheckIn> getUnChoiceMap() {
		return unChoiceMap;
	}

	@Override
	public int getCount() {
		return appCheckInList.size();
	}

	@Override
	public AppCheckIn getItem(int position) {
		
		return appCheckInList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(context == null){
			// Falls back to the application-wide context when none was given.
			context = MtxSchool.getContext();
		}
		PhotoHolder photoHolder = new PhotoHolder();
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.view_head_image, parent, false);
			photoHolder.headImg = (ImageView) convertView.findViewById(R.id.item_image);
			photoHolder.nameText = (TextView) convertView.findViewById(R.id.item_text);
			photoHolder.choiceImg = (ImageView) convertView.findViewById(R.id.item_choice_image);
			photoHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.item_container);
			convertView.setTag(photoHolder);
		}else{
			photoHolder = (PhotoHolder) convertView.getTag();
		}
		
		final AppCheckIn appCheckIn = appCheckInList.get(position);

		photoHolder.nameText.setText(appCheckIn.getChildName());

		if("M".equals(appCheckIn.getChildGender())){
			photoHolder.headImg.setImageDrawable(context.getResources().getDrawable(R.drawable.user_header_m_2x));
		}else{
			photoHolder.headImg.setImageDrawable(context.getResources().getDrawable(R.drawable.user_header_w_2x));
		}

		// Records not yet checked get a light_green background, checked ones milk_white.
		if(!appCheckIn.isHasBeenChecked()){
			photoHolder.itemContainer.setBackgroundColor(context.getResources().getColor(R.color.light_green));
		}else{
			photoHolder.itemContainer.setBackgroundColor(context.getResources().getColor(R.color.milk_white));
		}
		
		// The icon comes from the map, not from the view, so a recycled cell shows the state of
		// the position it is now bound to.
		if(unChoiceMap.containsKey(position)){
			photoHolder.choiceImg.setImageResource(R.drawable.un_checkbox_checkd_icon_2x);
		}else{
			photoHolder.choiceImg.setImageResource(R.drawable.checkbox_checkd_icon_2x);
		}
		final PhotoHolder tempPhotoHolder = photoHolder;
		// A new listener is set on each bind, capturing this position and record, so a recycled
		// cell never acts on its earlier item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!unChoiceMap.containsKey(position)){
					unChoiceMap.put(position,appCheckIn);
					tempPhotoHolder.choiceImg.setImageResource(R.drawable.un_checkbox_checkd_icon_2x);
				}else{
					unChoiceMap.remove(Integer.valueOf(position));
					tempPhotoHolder.choiceImg.setImageResource(R.drawable.checkbox_checkd_icon_2x);
				}
				// Example: tapping the only marked child empties the map and the text turns back
				// to 完成.
				if(unChoiceMap.size() == 0 || getCount() == 0){
					actionBarWeight.getmRightTextView().setText("完成");
				}else{
					actionBarWeight.getmRightTextView().setText("下一步");
				}
				onAdapterItemClickListener.itemClickListener(view,position);
			}
		});
		return convertView;
	}
	
	private class PhotoHolder{
		
		public ImageView headImg;
		public TextView nameText;
		public ImageView choiceImg;
		public LinearLayout itemContainer;
		
	}
	
	public interface OnAdapterItemClickListener{
		
		public void itemClickListener(View view,int position);
		public void gridViewInitView();
		
	}

}
