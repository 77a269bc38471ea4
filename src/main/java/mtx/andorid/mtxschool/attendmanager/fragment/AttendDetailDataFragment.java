/*
 * Shows a detail page whose heading is the "tag" string from the fragment's arguments, above a
 * list view for attendance detail rows. It must be created with an arguments bundle; without one,
 * getArguments() returns null and onCreateView throws.
 */
package mtx.andorid.mtxschool.attendmanager.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import mtx.andorid.R;

public class AttendDetailDataFragment extends Fragment {
    private TextView tag;
    private ListView detailListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cast needs the value under "tag" to be a String; a missing key gives null.
        String tagStr = (String) getArguments().get("tag");
        View rootView = inflater.inflate(R.layout.fragment_attend_data_detail, container, false);
        tag = (TextView) rootView.findViewById(R.id.tag);
        detailListView = (ListView) rootView.findViewById(R.id.attend_detail_list);
        tag.setText(tagStr);
        return rootView;
    }

}
