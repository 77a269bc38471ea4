package mtx.andorid.mtxschool.attendmanager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环使用固定几个 View 的 PagerAdapter: page n shows views[n % views.length]. There are 1000 pages,
 * so starting at 500 gives about 499 pages of swiping either way.
 */
public class AttendDetailPagerAdapter<T extends View> extends PagerAdapter {

    private static final int PAGE_COUNT = 1000;

    private T[] views;

    public AttendDetailPagerAdapter(T[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T view = views[position % views.length];
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    /**
     * Nothing is removed here: when swiping back, the pager adds the new page (the same view) before
     * it destroys the old one, and removing it would blank the page just added.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
