// Stand-in for haibin CalendarView (com.haibin.calendarview.CalendarView): shows a month (or week) grid, with selection, paging and scheme dates.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid class comes from the layout attribute {@code month_view} (or {@code week_view} for a
 * one-week row), a fully qualified class name with a (Context) constructor.
 */
public class CalendarView extends FrameLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final BaseView gridView;
    private final boolean weekMode;
    private final List<Calendar> schemeDates = new ArrayList<>();
    private OnDateSelectedListener onDateSelectedListener;
    private OnMonthChangeListener onMonthChangeListener;
    private int curYear, curMonth, curDay;
    /** First day shown by the grid: the first of the month, or the week's Sunday. */
    private final java.util.Calendar shown = java.util.Calendar.getInstance();
    Calendar mSelected;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String monthView = attribute(attrs, "month_view");
        String weekView = attribute(attrs, "week_view");
        // A single week row is used only when the layout names week_view and not month_view,
        // unlike the library, which keeps month and week pagers together and switches between them
        // through its calendar layout.
        weekMode = monthView == null && weekView != null;
        BaseView view = create(weekMode ? weekView : monthView);
        gridView = view != null ? view : new SimpleMonthView(context);
        gridView.mDelegate = this;
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        readToday();
        mSelected = calendar(curYear, curMonth, curDay);
        show(curYear, curMonth, curDay);
    }

    private static String attribute(AttributeSet attrs, String name) {
        if (attrs == null) return null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) return attrs.getAttributeValue(i);
        }
        return null;
    }

    private BaseView create(String className) {
        if (className == null || className.isEmpty()) return null;
        try {
            return (BaseView) Class.forName(className).getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create calendar grid " + className, e);
        }
    }

    private void readToday() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
    }

    public int getCurYear() { return curYear; }

    public int getCurMonth() { return curMonth; }

    public int getCurDay() { return curDay; }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setSchemeDate(List<Calendar> dates) {
        schemeDates.clear();
        if (dates != null) schemeDates.addAll(dates);
        applySchemes();
        gridView.invalidate();
    }

    /** Re-reads today's date, for a calendar left open past midnight. */
    public void updateCurrentDate() {
        readToday();
        buildItems();
        gridView.invalidate();
    }

    public void scrollToCurrent(boolean smoothScroll) {
        readToday();
        select(curYear, curMonth, curDay);
    }

    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        // smoothScroll is ignored here: the grid switches at once, where the library moves its
        // pager with or without animation as asked.
        select(year, month, day);
    }

    public void scrollToPre(boolean smoothScroll) {
        // smoothScroll is ignored here too, where the library pages its pager with animation when
        // asked.
        page(-1);
    }

    public void scrollToNext(boolean smoothScroll) {
        page(1);
    }

    private void page(int direction) {
        java.util.Calendar target = (java.util.Calendar) shown.clone();
        if (weekMode) target.add(java.util.Calendar.DAY_OF_MONTH, 7 * direction);
        else target.add(java.util.Calendar.MONTH, direction);
        int year = target.get(java.util.Calendar.YEAR);
        int month = target.get(java.util.Calendar.MONTH) + 1;
        int day = target.get(java.util.Calendar.DAY_OF_MONTH);
        if (!weekMode && year == curYear && month == curMonth) day = curDay;
        select(year, month, day);
    }

    void onCellClicked(Calendar calendar) {
        mSelected = calendar(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        if (!weekMode && !calendar.isCurrentMonth()) show(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        else buildItems();
        gridView.invalidate();
        if (onDateSelectedListener != null) onDateSelectedListener.onDateSelected(selectedItem(), true);
    }

    private void select(int year, int month, int day) {
        mSelected = calendar(year, month, day);
        show(year, month, day);
        if (onDateSelectedListener != null) onDateSelectedListener.onDateSelected(selectedItem(), false);
    }

    private Calendar selectedItem() {
        int index = gridView.mItems.indexOf(mSelected);
        return index >= 0 ? gridView.mItems.get(index) : mSelected;
    }

    /** Shows the month (or week) holding the date; tells the month listener when the month changes. */
    private void show(int year, int month, int day) {
        int oldYear = shown.get(java.util.Calendar.YEAR);
        int oldMonth = shown.get(java.util.Calendar.MONTH) + 1;
        shown.clear();
        shown.set(year, month - 1, weekMode ? day : 1);
        if (weekMode) shown.add(java.util.Calendar.DAY_OF_MONTH, 1 - shown.get(java.util.Calendar.DAY_OF_WEEK));
        buildItems();
        gridView.requestLayout();
        gridView.invalidate();
        if ((year != oldYear || month != oldMonth) && onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(year, month);
        }
    }

    private void buildItems() {
        int shownMonth = weekMode ? mSelected.getMonth() : shown.get(java.util.Calendar.MONTH) + 1;
        java.util.Calendar day = (java.util.Calendar) shown.clone();
        if (!weekMode) day.add(java.util.Calendar.DAY_OF_MONTH, 1 - day.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < (weekMode ? 7 : 42); i++) {
            Calendar item = calendar(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1,
                    day.get(java.util.Calendar.DAY_OF_MONTH));
            item.setCurrentMonth(item.getMonth() == shownMonth);
            item.setCurrentDay(item.getYear() == curYear && item.getMonth() == curMonth && item.getDay() == curDay);
            items.add(item);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        gridView.mItems = items;
        applySchemes();
    }

    private void applySchemes() {
        for (Calendar item : gridView.mItems) {
            int index = schemeDates.indexOf(item);
            item.setSchemes(index >= 0 ? schemeDates.get(index).getSchemes() : null);
        }
    }

    private static Calendar calendar(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /** Grid used when the layout names none: a circle for the selected and scheme days, and the day number. */
    static class SimpleMonthView extends MonthView {
        SimpleMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f, mSelectedPaint);
            return false;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f, mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            // Draws only the day number, unlike the library's default month view, which also draws
            // the lunar text under it.
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine,
                    isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                            : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
