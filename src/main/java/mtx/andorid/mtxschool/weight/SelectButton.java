/*
 * Wraps a Button taken from the view_select_button layout, giving it the caller's text and click
 * listener and handing it out through getSelectButton.
 */
package mtx.andorid.mtxschool.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import mtx.andorid.R;

/**
 *
 * select_button
 */
public class SelectButton {
    private Button selectButton;
    public SelectButton(Context context, String text, View.OnClickListener listener)
    {
        selectButton = (Button) LayoutInflater.from(context).inflate(R.layout.view_select_button,null,false).findViewById(R.id.select_button);
        selectButton.setText(text);
        selectButton.setOnClickListener(listener);
    }

    public Button getSelectButton() {
        return selectButton;
    }
}
