package mtx.andorid.mtxschool.attendmanager.fragment;

/**
 * 园长的考勤页: the month calendar of CalendarFragment. newInstance returns a new fragment for each
 * host.
 */
public class DirectorCountFragment extends CalendarFragment {

    public static DirectorCountFragment newInstance() {
        return new DirectorCountFragment();
    }
}
