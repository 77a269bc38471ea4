/*
 * Shows the class tab as four menu rows and starts the matching screen when one is tapped.
 * onCreateView inflates the layout, finds the four SettingMenu rows and makes this fragment their
 * click listener, so every tap ends in onClick, which maps the view id to an Intent. Both album
 * rows open the same album list activity and differ only in the album-type extra. clickTime is the
 * one value kept between taps, and it stops a screen from being opened twice by quick repeated
 * taps.
 */
package mtx.andorid.mtxschool.classmanager.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mtx.andorid.R;
import mtx.andorid.mtxschool.attendmanager.activity.AttendDataActivity;
import mtx.andorid.mtxschool.classmanager.activity.ClassAlbumListActivity;
import mtx.andorid.mtxschool.classmanager.activity.RecipeWeekListActivity;
import mtx.andorid.mtxschool.weight.SettingMenu;

/**
 * 班级: the class tab, a menu of the class album, the children's albums, the weekly recipes and the
 * attendance statistics.
 */
public class ClassFragment extends Fragment implements View.OnClickListener {

    private SettingMenu classAlbumMode;
    private SettingMenu childAlbumMode;
    private SettingMenu recipeWeekMode;
    private SettingMenu attendDataMode;

    /**
     * Time in milliseconds of the last tap that started a screen. It is 0 until then, so the first
     * tap always passes the 500 ms check.
     */
    private long clickTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        classAlbumMode = (SettingMenu) view.findViewById(R.id.class_album_mode);
        childAlbumMode = (SettingMenu) view.findViewById(R.id.child_album_mode);
        recipeWeekMode = (SettingMenu) view.findViewById(R.id.recipe_week_mode);
        attendDataMode = (SettingMenu) view.findViewById(R.id.attend_data_mode);
        // All four rows share this fragment as listener, and onClick tells them apart by view id,
        // so these ids must match its cases.
        classAlbumMode.setOnClickListener(this);
        childAlbumMode.setOnClickListener(this);
        recipeWeekMode.setOnClickListener(this);
        attendDataMode.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A second tap within half a second would open the screen twice.
        if (System.currentTimeMillis() - clickTime < 500) {
            return;
        }
        // Stays null for an id no case matches; then nothing starts and clickTime is left as it
        // was.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.class_album_mode:
                intent = new Intent(getActivity(), ClassAlbumListActivity.class);
                intent.putExtra(ClassAlbumListActivity.ALBUM_TYPE_PARAM, ClassAlbumListActivity.ALBUM_TYPE_CLASS);
                break;
            case R.id.child_album_mode:
                intent = new Intent(getActivity(), ClassAlbumListActivity.class);
                intent.putExtra(ClassAlbumListActivity.ALBUM_TYPE_PARAM, ClassAlbumListActivity.ALBUM_TYPE_CHILD);
                break;
            case R.id.recipe_week_mode:
                intent = new Intent(getActivity(), RecipeWeekListActivity.class);
                break;
            case R.id.attend_data_mode:
                intent = new Intent(getActivity(), AttendDataActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
            // Set only after a launch: a tap at t=1000 opens a screen, a tap at 1300 is dropped
            // (300 < 500), and one at 1600 passes.
            clickTime = System.currentTimeMillis();
        }
    }
}
