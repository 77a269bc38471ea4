package mtx.andorid.mtxschool.classmanager.fragment;

/**
 * 园长的班级页: shows the same menu as ClassFragment.
 */
public class DirectorFragment extends ClassFragment {
}
