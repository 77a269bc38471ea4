package mtx.andorid.mtxschool.weight;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mtx.andorid.R;

/**
 * 资料项: a label (XML attribute itemTitle) and an edit area holding the content EditText,
 * inflated from view_setting_item. The content starts disabled; the screen enables it for
 * editing.
 * <p>
 * Edit modes: 0 free text (default); 1 date, a tap on the enabled content opens a
 * DatePickerDialog and writes "yyyy-MM-dd"; 2 choice, a tap on the enabled content opens a list
 * of the given choices and writes the chosen one. Modes 1 and 2 never bring up the keyboard.
 */
public class SettingItem extends LinearLayout implements View.OnClickListener {

    private static final int MODE_TEXT = 0;
    private static final int MODE_DATE = 1;
    private static final int MODE_CHOICE = 2;

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private TextView settingItemTitle;
    private View editView;
    private EditText settingItemContent;

    private int editTextMode = MODE_TEXT;
    private String[] choices;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this, true);
        settingItemTitle = (TextView) findViewById(R.id.setting_item_title);
        editView = findViewById(R.id.setting_item_edit_area);
        settingItemContent = (EditText) findViewById(R.id.setting_item_content);
        settingItemContent.setEnabled(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        try {
            settingItemTitle.setText(a.getString(R.styleable.SettingItem_itemTitle));
        } finally {
            a.recycle();
        }
    }

    public EditText getSettingItemContent() {
        return settingItemContent;
    }

    /**
     * The area behind the content; the screen colours it to show the edit state.
     */
    public View getEditView() {
        return editView;
    }

    /**
     * @param mode    0 free text, 1 date picker, 2 choice list
     * @param choices the strings offered in mode 2 (ignored otherwise)
     */
    public void setEditTextMode(int mode, String[] choices) {
        this.editTextMode = mode;
        this.choices = choices;
        if (mode == MODE_DATE || mode == MODE_CHOICE) {
            settingItemContent.setFocusable(false);
            settingItemContent.setFocusableInTouchMode(false);
            settingItemContent.setCursorVisible(false);
            settingItemContent.setOnClickListener(this);
        } else {
            settingItemContent.setOnClickListener(null);
            settingItemContent.setFocusable(true);
            settingItemContent.setFocusableInTouchMode(true);
            settingItemContent.setCursorVisible(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (!settingItemContent.isEnabled()) {
            return;
        }
        if (editTextMode == MODE_DATE) {
            showDatePicker();
        } else if (editTextMode == MODE_CHOICE && choices != null && choices.length > 0) {
            showChoices();
        }
    }

    private void showDatePicker() {
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Calendar calendar = Calendar.getInstance();
        String text = settingItemContent.getText().toString().trim();
        if (text.length() > 0) {
            try {
                calendar.setTime(format.parse(text));
            } catch (ParseException e) {
                // not a date yet: start from today
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, monthOfYear, dayOfMonth);
                settingItemContent.setText(format.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void showChoices() {
        final String[] items = choices;
        new AlertDialog.Builder(getContext())
                .setTitle(settingItemTitle.getText())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingItemContent.setText(items[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
