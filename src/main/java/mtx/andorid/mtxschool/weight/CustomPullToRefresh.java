/*
 * A PullToRefreshListView that only adds constructors, the one-argument form passing a null
 * attribute set to the two-argument one.
 */
package mtx.andorid.mtxschool.weight;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CustomPullToRefresh extends PullToRefreshListView {
        public CustomPullToRefresh(Context context) {
            this(context, null);
        }

        /**
         * 构造方法
         * @param context 上下文
         * @param attrs 属性集
         */
        public CustomPullToRefresh(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
}
