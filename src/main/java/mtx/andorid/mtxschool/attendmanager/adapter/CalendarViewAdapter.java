package mtx.andorid.mtxschool.attendmanager.adapter;

import android.view.View;

/**
 * 日历翻页的 PagerAdapter: the rotating-view adapter that also hands back its views.
 */
public class CalendarViewAdapter<T extends View> extends AttendDetailPagerAdapter<T> {

    private T[] views;

    public CalendarViewAdapter(T[] views) {
        super(views);
        this.views = views;
    }

    public T[] getAllItems() {
        return views;
    }
}
