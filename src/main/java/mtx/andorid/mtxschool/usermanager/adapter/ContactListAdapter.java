/*
 * Lists contacts as rows holding the child's name, its last character, and the father's and
 * mother's names and phones. Each parent block stores that parent's name and phone as keyed tags,
 * and the adapter itself is the click listener for both blocks. A tap reads the tags back and,
 * when the phone is present, shows a dialog titled with the name whose "拨打" button starts a call
 * to that number; "取消" just closes it.
 */
package mtx.andorid.mtxschool.usermanager.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.StringUtil;

import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.usermanager.entity.Contact;

/**
 * 联系人列表适配器
 */
public class ContactListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Used to inflate rows, build the dialog and start the call.
	 */
	private Context context;
	private List<Contact> contacts;
	
	public ContactListAdapter(Context context, List<Contact> contacts) {
		this.context = context;
		this.contacts = contacts;
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Contact getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item;
		if (convertView == null) {
			item = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_contact_list_item, parent, false);
			item.centerName = (TextView) convertView.findViewById(R.id.center_name);
			item.babyName = (TextView) convertView.findViewById(R.id.baby_name);
			item.fatherName = (TextView) convertView.findViewById(R.id.father_name);
			item.fatherPhone = (TextView) convertView.findViewById(R.id.father_phone);
			item.motherName = (TextView) convertView.findViewById(R.id.mother_name);
			item.motherPhone = (TextView) convertView.findViewById(R.id.mother_phone);
			item.fatherLinear = (LinearLayout) convertView.findViewById(R.id.father_linear);
			item.motherLinear = (LinearLayout) convertView.findViewById(R.id.mother_linear);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		
		/** 显示基本信息 */
		/** 小孩姓名的最后一个字 */
		String childName = getItem(position).getChildName();
		// The centre badge shows the last character of the child's name, so "ABC" gives "C".
		item.centerName.setText(childName.substring(childName.length() - 1, childName.length()));
		/** 小孩姓名 */
		item.babyName.setText(getItem(position).getChildName());
		/** 父亲姓名 */
		item.fatherName.setText(getItem(position).getFatherName());
		/** 父亲电话 */
		item.fatherPhone.setText(getItem(position).getFatherPhone());
		/** 母亲姓名 */
		item.motherName.setText(getItem(position).getMotherName());
		/** 母亲电话 */
		item.motherPhone.setText(getItem(position).getMotherPhone());
		/** 打电话的信息 */
		item.motherLinear.setTag(R.id.tag_first, getItem(position).getMotherName());
		item.motherLinear.setTag(R.id.tag_second, getItem(position).getMotherPhone());
		item.fatherLinear.setTag(R.id.tag_first, getItem(position).getFatherName());
		item.fatherLinear.setTag(R.id.tag_second, getItem(position).getFatherPhone());
		// One listener serves all blocks; it tells them apart only by their tags, not by position.
		item.motherLinear.setOnClickListener(this);
		item.fatherLinear.setOnClickListener(this);
		return convertView;
	}

	private class ViewHolder {
		public TextView centerName;
		public TextView babyName;
		public TextView fatherName;
		public TextView fatherPhone;
		public TextView motherName;
		public TextView motherPhone;
		public LinearLayout fatherLinear;
		public LinearLayout motherLinear;
	}

	@Override
	public void onClick(View v) {
		final String nameStr = (String) v.getTag(R.id.tag_first);
		final String phoneStr = (String) v.getTag(R.id.tag_second);
		// When StringUtil.isNull is true for the phone, the tap does nothing.
		if (!StringUtil.isNull(phoneStr)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(nameStr);
			builder.setMessage(phoneStr);
			builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The stored phone is appended unchanged after "tel:" to form the call URI.
					Uri uri = Uri.parse("tel:" + phoneStr);
					Intent intent = new Intent();
					// ACTION_CALL places the call directly rather than opening the dialer first.
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(uri);
					context.startActivity(intent);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}
	
}
