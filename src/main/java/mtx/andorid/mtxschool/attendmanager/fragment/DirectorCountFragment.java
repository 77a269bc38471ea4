package mtx.andorid.mtxschool.attendmanager.fragment;

/**
 * 园长的考勤页: the month calendar of CalendarFragment. newInstance always returns the one shared
 * instance.
 */
public class DirectorCountFragment extends CalendarFragment {

    private static DirectorCountFragment fragment = new DirectorCountFragment();

    public static DirectorCountFragment newInstance() {
        return fragment;
    }
}
