/*
 * Lists absent children, each row offering two exclusive choices, sick leave and affair leave,
 * shown as a pair of check icons with black text for the chosen one and drak_gray text for the
 * other. Binding a row also writes to its AppCheckIn: the record is always marked as an exception
 * and given one of the two codes, with AFFAIR_LEAVE as the default, and each tap on a choice
 * overwrites the code. The adapter reads and changes the records in the caller's list directly, so
 * the chosen codes live in those objects rather than in the adapter.
 */
package mtx.andorid.mtxschool.attendmanager.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mtx.andorid.R;
import mtx.andorid.mtxschool.attendmanager.entity.AppCheckIn;

public class UnCheckedListAdapater extends BaseAdapter {

    private Context mContext;
    private ArrayList<AppCheckIn> appCheckInArrayList;

    //病假
    private static final String EXCEPTION_CODE_SICK_LEAVE = "SICK_LEAVE";
    //事假
    private static final String EXCEPTION_CODE_AFFAIR_LEAVE = "AFFAIR_LEAVE";
    /**
     * The list must not be null, because getCount calls size() on it without a check.
     */
    public UnCheckedListAdapater(Context mContext, @NonNull ArrayList<AppCheckIn> appCheckIns) {
        this.mContext = mContext;
        appCheckInArrayList = appCheckIns;
    }


    @Override
    public int getCount() {
        return appCheckInArrayList.size();
    }

    @Override
    public AppCheckIn getItem(int position) {
        return appCheckInArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Declared final so the click listeners below can reach this row's views.
        final ViewHolder holder;
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_unchecked_listview,viewGroup,false);
            holder = new ViewHolder();
            holder.uncheckedItemLinear = (LinearLayout) view.findViewById(R.id.unchecked_item_linear);
            holder.uncheckedItemUserImage = (ImageView) view.findViewById(R.id.unchecked_item_user_image);
            holder.uncheckedItemUserName = (TextView) view.findViewById(R.id.unchecked_item_user_name);
            holder.uncheckedItemSlLinear = (LinearLayout) view.findViewById(R.id.unchecked_item_sl_linear);
            holder.uncheckedItemPlLinear = (LinearLayout) view.findViewById(R.id.unchecked_item_pl_linear);
            holder.uncheckItemSlImage = (ImageView) view.findViewById(R.id.unchecked_item_sl_icon);
            holder.uncheckItemSlText = (TextView) view.findViewById(R.id.unchecked_item_sl_text);
            holder.uncheckItemPlImage = (ImageView) view.findViewById(R.id.unchecked_item_pl_icon);
            holder.uncheckItemPlText = (TextView) view.findViewById(R.id.unchecked_item_pl_text);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        final AppCheckIn appCheckIn = getItem(position);

        // Listeners are replaced on every bind and capture the record bound now, so a tap on a
        // recycled row changes only the current child. The icon and text changes mirror the
        // display branch further down.
        holder.uncheckedItemSlLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.uncheckItemPlImage.setImageResource(R.drawable.un_checkbox_checkd_icon_2x);
                holder.uncheckItemPlText.setTextColor(mContext.getResources().getColor(R.color.drak_gray));
                holder.uncheckItemSlImage.setImageResource(R.drawable.checkbox_checkd_icon_2x);
                holder.uncheckItemSlText.setTextColor(mContext.getResources().getColor(R.color.black));
                appCheckIn.setIsException(true);
                // Uses the same text as EXCEPTION_CODE_SICK_LEAVE, which the bind branch compares
                // against.
                appCheckIn.setExceptionCode("SICK_LEAVE");
            }
        });

        holder.uncheckedItemPlLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.uncheckItemPlImage.setImageResource(R.drawable.checkbox_checkd_icon_2x);
                holder.uncheckItemPlText.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.uncheckItemSlImage.setImageResource(R.drawable.un_checkbox_checkd_icon_2x);
                holder.uncheckItemSlText.setTextColor(mContext.getResources().getColor(R.color.drak_gray));
                appCheckIn.setIsException(true);
                appCheckIn.setExceptionCode("AFFAIR_LEAVE");
            }
        });

        // Any gender other than M, including null, gets the w header image.
        if("M".equals(appCheckIn.getChildGender())){
            holder.uncheckedItemUserImage.setImageResource(R.drawable.user_header_m_2x);
        }else {
            holder.uncheckedItemUserImage.setImageResource(R.drawable.user_header_w_2x);
        }

        // Only SICK_LEAVE keeps sick leave selected; every other code, including null, falls to
        // the affair-leave branch. Example: a record arriving with code null leaves this method
        // with isException true and code AFFAIR_LEAVE, even if the user never taps.
        if(EXCEPTION_CODE_SICK_LEAVE.equals(appCheckIn.getExceptionCode())){
            holder.uncheckItemPlImage.setImageResource(R.drawable.un_checkbox_checkd_icon_2x);
            holder.uncheckItemPlText.setTextColor(mContext.getResources().getColor(R.color.drak_gray));
            holder.uncheckItemSlImage.setImageResource(R.drawable.checkbox_checkd_icon_2x);
            holder.uncheckItemSlText.setTextColor(mContext.getResources().getColor(R.color.black));
            appCheckIn.setExceptionCode("SICK_LEAVE");
            appCheckIn.setIsException(true);
        }else{
            holder.uncheckItemPlImage.setImageResource(R.drawable.checkbox_checkd_icon_2x);
            holder.uncheckItemPlText.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.uncheckItemSlImage.setImageResource(R.drawable.un_checkbox_checkd_icon_2x);
            holder.uncheckItemSlText.setTextColor(mContext.getResources().getColor(R.color.drak_gray));
            appCheckIn.setExceptionCode("AFFAIR_LEAVE");
            appCheckIn.setIsException(true);
        }

        holder.uncheckedItemUserName.setText(appCheckIn.getChildName());
        return view;
    }

    /**
     * Caches the row's views so a recycled row skips findViewById; the Sl views belong to the
     * sick-leave choice and the Pl views to the affair-leave choice.
     */
    public class ViewHolder{
        LinearLayout uncheckedItemLinear;
        ImageView uncheckedItemUserImage;
        TextView uncheckedItemUserName;
        LinearLayout uncheckedItemSlLinear;
        LinearLayout uncheckedItemPlLinear;
        ImageView uncheckItemSlImage;
        TextView uncheckItemSlText;
        ImageView uncheckItemPlImage;
        TextView uncheckItemPlText;
    }
}
