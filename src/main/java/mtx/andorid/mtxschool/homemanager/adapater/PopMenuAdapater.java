/*
 * Builds the cells of the main-screen popup menu from MainActivity.PopupMenuItem entries. Each
 * cell shows its item's icon and text. Tapping the icon runs that item's own listener, and tapping
 * anywhere else in the cell goes to the single ItemSpaceClickListener given to the constructor.
 * That listener receives the tapped layout view, not the item or its index.
 */
package mtx.andorid.mtxschool.homemanager.adapater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.MainActivity;
import mtx.andorid.mtxschool.weight.CircleImageView;

/**
 * 主页菜单列表
 */
public class PopMenuAdapater extends BaseAdapter {

    private Context mContext;
    private List<MainActivity.PopupMenuItem> popupMenus;
    private ItemSpaceClickListener itemSpaceClickListener;


    public PopMenuAdapater(Context context, List<MainActivity.PopupMenuItem> popupMenus,ItemSpaceClickListener itemSpaceClickListener) {
        this.mContext = context;
        this.popupMenus = popupMenus;
        this.itemSpaceClickListener = itemSpaceClickListener;
    }
    @Override
    public int getCount() {
        return popupMenus.size();
    }

    @Override
    public MainActivity.PopupMenuItem getItem(int i) {
        return popupMenus.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call and convertView is ignored, so no state carries
        // over between cells.
        View popupItem = LayoutInflater.from(mContext).inflate(R.layout.popup_window_grid_item, null);
        LinearLayout itemLinearLayout = (LinearLayout) popupItem.findViewById(R.id.popup_window_item_layout);
        TextView itemTextView = (TextView) popupItem.findViewById(R.id.popup_window_item_txt);
        CircleImageView iconImageButton = (CircleImageView) popupItem.findViewById(R.id.popup_window_item_btn);

        MainActivity.PopupMenuItem item = getItem(i);
        iconImageButton.setImageResource(item.iconRes);
        itemTextView.setText(item.menuText);
        iconImageButton.setOnClickListener(item.iconClickListener);

        // itemSpaceClickListener must not be null, or this tap throws a NullPointerException.
        itemLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSpaceClickListener.onItemSpaceClick(v);
            }
        });

        return popupItem;
    }

    /**
     * 辅助接口
     */
    public interface ItemSpaceClickListener {
        /**
         * Receives the outer layout view of the cell that was tapped.
         */
        void onItemSpaceClick(View v);
    }
}
