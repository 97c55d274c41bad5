package com.android.calendarlibrary.manager;

import com.android.calendarlibrary.listener.OnMonthChangeListener;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the selected day and the shown unit: a month (as full Monday-first weeks) or one week
 * from Monday to Sunday. Days outside minDate..maxDate are disabled.
 */
public class CalendarManager {

    public enum State { MONTH, WEEK }

    private final LocalDate mMinDate;
    private final LocalDate mMaxDate;
    private LocalDate mSelected;
    private State mState;
    /** First day of the shown month, or Monday of the shown week. */
    private LocalDate mUnitStart;
    private OnMonthChangeListener mListener;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        mSelected = selected;
        mState = state;
        mMinDate = minDate;
        mMaxDate = maxDate;
        mUnitStart = unitStart(selected);
    }

    public void setMonthChangeListener(OnMonthChangeListener listener) {
        mListener = listener;
    }

    public State getState() {
        return mState;
    }

    public LocalDate getSelectedDay() {
        return mSelected;
    }

    /** Switches MONTH <-> WEEK, showing the unit that holds the selected day. */
    public void toggleView() {
        mState = mState == State.MONTH ? State.WEEK : State.MONTH;
        mUnitStart = unitStart(mSelected);
        notifyChange();
    }

    public boolean prev() {
        return move(mState == State.MONTH ? mUnitStart.minusMonths(1) : mUnitStart.minusWeeks(1));
    }

    public boolean next() {
        return move(mState == State.MONTH ? mUnitStart.plusMonths(1) : mUnitStart.plusWeeks(1));
    }

    /** Selects an enabled day; a day of another month or week brings that unit into view. */
    public boolean selectDay(LocalDate date) {
        if (!isInRange(date)) {
            return false;
        }
        mSelected = date;
        LocalDate start = unitStart(date);
        if (!start.equals(mUnitStart)) {
            mUnitStart = start;
            notifyChange();
        }
        return true;
    }

    /** Whole weeks, Monday first, 7 days per row. */
    public List<Day> getDays() {
        LocalDate first = mUnitStart.withDayOfWeek(DateTimeConstants.MONDAY);
        LocalDate last = unitEnd(mUnitStart).withDayOfWeek(DateTimeConstants.SUNDAY);
        LocalDate today = LocalDate.now();
        List<Day> days = new ArrayList<>();
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            Day day = new Day(d, d.equals(today));
            day.setSelected(d.equals(mSelected));
            day.setEnabled(isInRange(d));
            day.setCurrent(mState == State.WEEK
                    || d.getMonthOfYear() == mUnitStart.getMonthOfYear());
            days.add(day);
        }
        return days;
    }

    public String getHeaderText() {
        return "Tháng " + monthText();
    }

    private String monthText() {
        LocalDate d = shownDate();
        return d.getMonthOfYear() + " năm " + d.getYear();
    }

    /** The selected day when it is shown, otherwise the first day of the shown unit. */
    private LocalDate shownDate() {
        boolean inside = !mSelected.isBefore(mUnitStart) && !mSelected.isAfter(unitEnd(mUnitStart));
        return inside ? mSelected : mUnitStart;
    }

    private boolean move(LocalDate start) {
        if (mMinDate != null && unitEnd(start).isBefore(mMinDate)
                || mMaxDate != null && start.isAfter(mMaxDate)) {
            return false;
        }
        mUnitStart = start;
        notifyChange();
        return true;
    }

    private void notifyChange() {
        if (mListener != null) {
            mListener.monthChange(monthText(), shownDate());
        }
    }

    private boolean isInRange(LocalDate date) {
        return (mMinDate == null || !date.isBefore(mMinDate))
                && (mMaxDate == null || !date.isAfter(mMaxDate));
    }

    private LocalDate unitStart(LocalDate date) {
        return mState == State.MONTH ? date.withDayOfMonth(1)
                : date.withDayOfWeek(DateTimeConstants.MONDAY);
    }

    private LocalDate unitEnd(LocalDate start) {
        return mState == State.MONTH ? start.plusMonths(1).minusDays(1) : start.plusDays(6);
    }
}
