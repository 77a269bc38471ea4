/*
 * Draws one month as a grid of 7 columns by 6 rows of day cells, and lets the user tap a day or
 * move to the previous or next month. refreshCard runs mCellStateRunnable, which fills the shared
 * rows array with a date and a State for each cell, using mShowDate and CalendarUtil. It then
 * posts to uiHandler, whose invalidate makes onDraw ask each Row and Cell to paint itself. A tap
 * position is turned into a cell with the sizes set in onSizeChanged. Tapping a grey day of an
 * adjacent month switches months through upSlide or downSlide, which also report the new month to
 * the listener.
 */
package mtx.andorid.mtxschool.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import common.util.CalendarUtil;

import mtx.andorid.mtxschool.attendmanager.entity.DateEntity;

public class CalendarCard extends View {
    private static final int TOTAL_COL = 7; // 7列
    private static final int TOTAL_ROW = 6; // 6行
    private Paint mRectPaint;
    private Paint mCirclePaint;
    private Paint mTextPaint;
    private int mViewWidth;
    private int mViewHeight;
    private int mCellSpaceW;
    private int mCellSpaceH;
    /**
     * Rows are created on the first refresh and reused afterwards; entries stay null until then,
     * which onDraw and measureClickCell check for.
     */
    private Row rows[] = new Row[TOTAL_ROW];
    /**
     * Static, so every CalendarCard instance shares and replaces the same shown month; each month
     * change swaps in a new DateEntity rather than editing it.
     */
    private static DateEntity mShowDate; // 自定义控件显示的日期,包括年月
    private onCardListener mCardListener;
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;
    /**
     * Set by any touch and by goToDate, cleared by the slide methods; the cell pass highlights
     * lastSelectedDay only while it is true.
     */
    private Boolean isTouched = false;
    private DateEntity lastSelectedDay;
    private int selectedRow = -1;
    private int selectedCell = -1;
    private int todayRow = -1;
    private int todayCell = -1;
    int monthDay; // 当天的日期
    int lastMonthDays; // 上个月的总天数,由系统日期API求得
    int currentMonthDays; // 当月的总天数,由系统日期API求得
    int firstDayWeek; // 该月1号是星期几,由系统日期API求得
    boolean isCurrentMonth = false; // 是否是本月
    /**
     * Running day number and grid index of the cell pass; day goes back to 0 at the start of each
     * pass.
     */
    int day = 0;
    int position = 0;
    // 每个Cell对应的日期
    private DateEntity cursorDate;
    private RectF rectF;

    /**
     * The listener must be non-null, because init reports the starting month to it at once.
     */
    public CalendarCard(Context context, onCardListener listener) {
        super(context);
        mCardListener = listener;
        init(context);
    }

    /**
     * 初始化画笔
     */
    private void init(Context context) {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setStyle(Paint.Style.FILL);
        // How far a finger may move between down and up and still count as a tap in onTouchEvent.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The starting month comes from DateEntity's no-argument constructor and is reported to
        // the listener before the first cell pass.
        mShowDate = new DateEntity();
        mCardListener.changeDate(mShowDate);
        refreshCard();
    }

    public void refreshCard() {
        Thread computeDaysThread = new Thread(new mCellStateRunnable());
        // run() is called directly, so the cell pass executes synchronously on the calling thread
        // and rows are filled when refreshCard returns; only the redraw is deferred through
        // uiHandler.
        computeDaysThread.run();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rows are null before the first pass, so they are skipped.
        for (int i = 0; i < TOTAL_ROW; i++) {
            if (rows[i] != null) {
                rows[i].drawCells(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        // Integer division, e.g. 720 by 600 px gives cells of 102 by 100 px, and the 6 px left
        // over on the right belong to no cell; text size is half the smaller side, here 50.
        mCellSpaceW = mViewWidth / TOTAL_COL;
        mCellSpaceH = mViewHeight / TOTAL_ROW;
        mTextPaint.setTextSize(Math.min(mCellSpaceH, mCellSpaceW) / 2);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isTouched = true;
        // Only DOWN and UP are handled; returning true for DOWN keeps the later UP event coming to
        // this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float disX = event.getX() - mDownX;
                float disY = event.getY() - mDownY;
                // Only a tap counts, with both offsets under the touch slop; the cell comes from
                // the down position, e.g. down at (250, 130) with 100 px cells gives col 2, row 1.
                if (Math.abs(disX) < mTouchSlop && Math.abs(disY) < mTouchSlop) {
                    int col = (int) (mDownX / mCellSpaceW);
                    int row = (int) (mDownY / mCellSpaceH);
                    measureClickCell(col, row);
                }
                break;
            }
        }
        return true;
    }

    private void measureClickCell(int col, int row) {
        // Touches in the leftover strip right of or below the grid give index 7 or 6 and are
        // ignored, e.g. x = 716 with 102 px cells gives col 7.
        if (col >= TOTAL_COL || row >= TOTAL_ROW) {
            return;
        }
        if (rows[row] != null) {
            // Stored before any month switch so the next cell pass can compare its day number.
            lastSelectedDay = rows[row].cells[col].date;
            // For adjacent-month cells the slide clears isTouched, so the refresh below marks no
            // selected day; for days of the shown month isTouched is still true from onTouchEvent
            // and the tapped day gets highlighted.
            if (rows[row].cells[col].state.equals(State.NEXT_MONTH_DAY))
                upSlide();
            if (rows[row].cells[col].state.equals(State.PAST_MONTH_DAY))
                downSlide();
        } else {
            return;
        }
        refreshCard();
    }

    /**
     * 下滑屏幕--->>>>>>上一个月
     */
    public void downSlide() {
        // Month arithmetic goes straight into the DateEntity constructor, with no rollover done
        // here; clearing isTouched drops the day highlight in the new month.
        mShowDate = new DateEntity(mShowDate.year, mShowDate.month - 1, mShowDate.day);
        mCardListener.changeDate(mShowDate);
        isTouched = false;
        refreshCard();

    }

    /**
     * 上滑屏幕----->>>>>>下一个月
     */
    public void upSlide() {
        // Same as downSlide but one month forward.
        mShowDate = new DateEntity(mShowDate.year, mShowDate.month + 1, mShowDate.day);
        mCardListener.changeDate(mShowDate);
        isTouched = false;
        refreshCard();
    }


    /**
     * 计算每个Cell的日期和状态,完成后通知界面重绘
     */

    private class mCellStateRunnable implements Runnable
    {
        @Override
        public void run() {
            monthDay = CalendarUtil.getCurrentMonthDay(); // 今日日期
            lastMonthDays = CalendarUtil.getMonthDays(mShowDate.year, mShowDate.month - 1); // 上月天数
            currentMonthDays = CalendarUtil.getMonthDays(mShowDate.year, mShowDate.month); // 本月天数
            firstDayWeek = CalendarUtil.getWeekDayFromDate(mShowDate.year, mShowDate.month); //当月第一天是星期几
            isCurrentMonth = false;
            if (CalendarUtil.isCurrentMonth(mShowDate)) {
                isCurrentMonth = true;
            }
            day = 0;
            // Fills all 42 cells, using firstDayWeek as the grid index of the 1st: with
            // firstDayWeek 3, 30 days this month and 31 last month, positions 0 to 2 get 29 to 31
            // of the past month, 3 to 32 get days 1 to 30, and 33 to 41 get 1 to 9 of the next
            // month.
            for (int j = 0; j < TOTAL_ROW; j++) {
                // Rows and cells are created once; later passes overwrite each cell's date and
                // state in place.
                rows[j] = ((rows[j] == null) ? new Row(j) : rows[j]);
                for (int i = 0; i < TOTAL_COL; i++) {
                    rows[j].cells[i] = ((rows[j].cells[i] == null) ? new Cell() : rows[j].cells[i]);
                    position = j * TOTAL_COL + i; //当前位置
                    if ((position >= firstDayWeek) && (position < firstDayWeek + currentMonthDays)) {
                        day++;
                        cursorDate = DateEntity.modifyDay(mShowDate, day);
                        // Later setCell calls override earlier ones: in the real current month
                        // TODAY or UNREACHED_DAY replace the plain state, and SELECTED_DAY
                        // replaces any of them.
                        rows[j].cells[i].setCell(cursorDate, State.CURRENT_MONTH_DAY, i, j);
                        if (isCurrentMonth && (day == monthDay)) {
                            rows[j].cells[i].setCell(cursorDate, State.TODAY, i, j);
                            todayRow = j;
                            todayCell = i;
                        }
                        if (isCurrentMonth && day > monthDay) {
                            rows[j].cells[i].setCell(cursorDate, State.UNREACHED_DAY, i, j);
                        }
                        // The selection matches on the day field alone and only while isTouched is
                        // true, so that day number is marked in whichever month is shown.
                        if (isTouched && lastSelectedDay != null && day == lastSelectedDay.day && lastSelectedDay.day <= currentMonthDays) {
                            rows[j].cells[i].setCell(cursorDate, State.SELECTED_DAY, i, j);
                            selectedRow = j;
                            selectedCell = i;
                        }

                    } else if (position < firstDayWeek) {
                        // Counts back from the last day of the previous month, e.g. position 0
                        // with firstDayWeek 3 and 31 days gives 31 - 2 = 29.
                        rows[j].cells[i].setCell(new DateEntity(mShowDate.year, mShowDate.month - 1,
                                lastMonthDays - (firstDayWeek - position - 1)), State.PAST_MONTH_DAY, i, j);
                    } else if (position >= firstDayWeek + currentMonthDays) {
                        // Counts on from 1, e.g. position 33 with firstDayWeek 3 and 30 days gives
                        // 33 - 3 - 30 + 1 = 1.
                        rows[j].cells[i].setCell(new DateEntity(mShowDate.year, mShowDate.month + 1,
                                position - firstDayWeek - currentMonthDays + 1), State.NEXT_MONTH_DAY, i, j);
                    }
                }
            }
            uiHandler.sendMessage(new Message());
        }
    }
    /**
     * Bound to the main looper, so handleMessage, and with it invalidate, runs on the UI thread
     * whichever thread sends the message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };
    /**
     * Cell类型(今天, 被选中的, 当前月的, 其他月的,尚未到达)
     */
    enum State {
        /**
         * A cell keeps one state only, and drawSelf picks its colours and shapes from it.
         */
        TODAY,CURRENT_MONTH_DAY,PAST_MONTH_DAY,NEXT_MONTH_DAY,UNREACHED_DAY,SELECTED_DAY
    }

    /**
     * 代表每行
     */
    private class Row {
        // 代表每行的七天
        public Cell cells[] = new Cell[TOTAL_COL];
        // 行的下标
        public int index;

        Row(int index) {
            this.index = index;
        }

        public void drawCells(Canvas canvas) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    cells[i].drawSelf(canvas);
                }
            }
        }
    }
    /**
     * 代表每一天
     */
    private class Cell {
        public DateEntity date;
        public State state;
        public int row;
        public int col;
        public Canvas cellCanvas;
        public Cell() {
        }
        /**
         * Note the argument order is column before row.
         */
        public void setCell(DateEntity date, State state, int col, int row) {
            this.date = date;
            this.state = state;
            this.col = col;
            this.row = row;
        }
        /**
         * Draws the object.
         *
         * @param canvas the canvas to draw on
         */
        public void drawSelf(Canvas canvas) {
            if (cellCanvas == null)
                cellCanvas = canvas;
            // The text paint is shared by all cells, so underline is reset here and only TODAY and
            // SELECTED_DAY turn it back on; the colour is likewise set per state.
            mTextPaint.setUnderlineText(false);
            switch (state) {
                case TODAY:
                    mTextPaint.setColor(Color.WHITE);
                    mRectPaint.setAntiAlias(true);
                    mRectPaint.setStrokeWidth(3);
                    mRectPaint.setColor(Color.parseColor("#323232"));
                    // TODAY fills the whole cell with a dark rounded rectangle of radius 10, plus
                    // a circle of the same colour with a radius of a third of the smaller cell
                    // side, centred at 0.55 of the cell width.
                    rectF = new RectF();
                    rectF.left = mCellSpaceW * col;
                    rectF.right = mCellSpaceW * (col + 1);
                    rectF.top = row * mCellSpaceH;
                    rectF.bottom = (row + 1) * mCellSpaceH;
                    canvas.drawRoundRect(rectF, 10, 10, mRectPaint);

                    canvas.drawCircle((float) (mCellSpaceW * (col+0.55)), (float) ((row+0.5) * mCellSpaceH),Math.min(mCellSpaceH, mCellSpaceW)/3, mRectPaint);
                    mTextPaint.setUnderlineText(true);
                    break;
                case CURRENT_MONTH_DAY: {
                    mTextPaint.setColor(Color.BLACK);
                    mRectPaint.setAntiAlias(true);
                    mRectPaint.setStrokeWidth(3);
                    mRectPaint.setColor(Color.parseColor("#f5f5f5"));
                    rectF = new RectF();
                    rectF.left = mCellSpaceW * col;
                    // Right and bottom edges come in by 2 px, leaving a thin gap between
                    // neighbouring light cells.
                    rectF.right = mCellSpaceW * (col + 1) - 2;
                    rectF.top = row * mCellSpaceH;
                    rectF.bottom = (row + 1) * mCellSpaceH - 2;
                    canvas.drawRoundRect(rectF, 4, 4, mRectPaint);
                }
                break;
                case PAST_MONTH_DAY:
                case NEXT_MONTH_DAY: {
                    // Adjacent-month days differ from current days only by their light grey text.
                    mTextPaint.setColor(Color.parseColor("#dddddd"));
                    mRectPaint.setAntiAlias(true);
                    mRectPaint.setStrokeWidth(3);
                    mRectPaint.setColor(Color.parseColor("#f5f5f5"));
                    rectF = new RectF();
                    rectF.left = mCellSpaceW * col;
                    rectF.right = mCellSpaceW * (col + 1) - 2;
                    rectF.top = row * mCellSpaceH;
                    rectF.bottom = (row + 1) * mCellSpaceH - 2;
                    canvas.drawRoundRect(rectF, 4, 4, mRectPaint);
                }
                break;
                case UNREACHED_DAY: {
                    mTextPaint.setColor(Color.BLACK);
                    mRectPaint.setAntiAlias(true);
                    mRectPaint.setStrokeWidth(3);
                    mRectPaint.setColor(Color.parseColor("#f5f5f5"));
                    rectF = new RectF();
                    rectF.left = mCellSpaceW * col;
                    rectF.right = mCellSpaceW * (col + 1) - 2;
                    rectF.top = row * mCellSpaceH;
                    rectF.bottom = (row + 1) * mCellSpaceH - 2;
                    canvas.drawRoundRect(rectF, 4, 4, mRectPaint);
                }
                break;
                case SELECTED_DAY: {
                    mRectPaint.setAntiAlias(true);
                    mRectPaint.setStrokeWidth(3);
                    mRectPaint.setColor(Color.parseColor("#42b3e5"));
                    rectF = new RectF();
                    rectF.left = mCellSpaceW * col;
                    rectF.right = mCellSpaceW * (col + 1) - 2;
                    rectF.top = row * mCellSpaceH;
                    rectF.bottom = (row + 1) * mCellSpaceH - 2;
                    canvas.drawRoundRect(rectF, 4, 4, mRectPaint);
                    mTextPaint.setUnderlineText(true);
                    mTextPaint.setColor(Color.WHITE);
                    break;
                }
            }

            // 绘制文字
            String content = date.day + "";
            // Text is centred horizontally by its measured width, with the baseline at 0.8 of the
            // cell height less half the width of "1"; e.g. with 100 px cells at row 0, col 0, x is
            // 50 minus half the text width and y is 80 minus half the width of "1".
            canvas.drawText(content,
                    (float) ((col+0.5) * mCellSpaceW - mTextPaint.measureText(content) / 2), (float) ((row+0.8)
                            * mCellSpaceH - mTextPaint.measureText("1") / 2),
                    mTextPaint);
        }

    }
    /**
     * changeDate is called at start and on every slide with the new shown month.
     */
    public interface onCardListener {
        public void cellClick();
        public void changeDate(DateEntity mShowDate);
    }
    /**
     * Shows the given month and marks the given day as selected; unlike the slide methods it does
     * not call changeDate on the listener.
     */
    public void goToDate(int year, int month, int day) {
        mShowDate = new DateEntity(year, month, day);
        lastSelectedDay = new DateEntity(year, month, day);
        isTouched = true;
        refreshCard();
    }
}
