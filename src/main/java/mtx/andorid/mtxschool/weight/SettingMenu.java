package mtx.andorid.mtxschool.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mtx.andorid.R;

/**
 * 菜单行: icon, text, count text and a "goto" arrow, inflated from view_setting_menu.
 * <p>
 * The children are not clickable, so a click anywhere on the row reaches the row's own listener
 * and callers tell the rows apart by the row's id.
 * <p>
 * XML attributes: menuIcon (hidden when absent), menuText, menuGotoVisible (default true).
 */
public class SettingMenu extends LinearLayout {

    private ImageView menuIcon;
    private TextView menuText;
    private TextView menuCount;
    private ImageView menuGoto;

    public SettingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
        setMinimumHeight(dp(48));
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.setting_menu_bg);
        }

        LayoutInflater.from(context).inflate(R.layout.view_setting_menu, this, true);
        menuIcon = (ImageView) findViewById(R.id.setting_menu_icon);
        menuText = (TextView) findViewById(R.id.setting_menu_text);
        menuCount = (TextView) findViewById(R.id.setting_menu_count);
        menuGoto = (ImageView) findViewById(R.id.setting_menu_goto);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingMenu);
        try {
            Drawable icon = a.getDrawable(R.styleable.SettingMenu_menuIcon);
            if (icon != null) {
                menuIcon.setImageDrawable(icon);
                menuIcon.setVisibility(View.VISIBLE);
            }
            menuText.setText(a.getString(R.styleable.SettingMenu_menuText));
            boolean gotoVisible = a.getBoolean(R.styleable.SettingMenu_menuGotoVisible, true);
            menuGoto.setVisibility(gotoVisible ? View.VISIBLE : View.GONE);
        } finally {
            a.recycle();
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public TextView getMenuCount() {
        return menuCount;
    }

    public void setMenuCount(String count) {
        menuCount.setText(count);
    }

    public ImageView getMenuGoto() {
        return menuGoto;
    }

    public ImageView getMenuIcon() {
        return menuIcon;
    }

    /**
     * Sets the icon's drawable; its visibility is left to the caller.
     */
    public void setMenuIcon(Drawable drawable) {
        menuIcon.setImageDrawable(drawable);
    }

    public void setMenuText(String text) {
        menuText.setText(text);
    }
}
