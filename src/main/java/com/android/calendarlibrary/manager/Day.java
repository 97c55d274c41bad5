/*
 * Holds one calendar cell's date with its today, selected, enabled and current flags, and renders
 * the date as a plain day-of-month label or as a lunar label through Lunar. The date and the today
 * flag are fixed at construction, while the other three flags change through setters. Equality and
 * hashing use the date plus the today, selected and enabled flags, so two cells for the same date
 * stop being equal once only one of them is selected.
 */
package com.android.calendarlibrary.manager;

import com.android.calendarlibrary.utils.Lunar;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Day {

    private final LocalDate mDate;

    /**
     * Pattern "d" prints the day of month without padding, so the 5th renders as "5"; one static
     * instance serves every Day.
     */
    private static final DateTimeFormatter mFormatter = DateTimeFormat.forPattern("d");
    private boolean mToday;
    private boolean mSelected;
    private boolean mEnabled;
    private boolean mCurrent;

    /**
     * A new day starts enabled and current, and selected keeps its default of false until
     * setSelected is called.
     */
    public Day(final LocalDate date, final boolean today) {
        mDate = date;
        mToday = today;
        mEnabled = true;
        mCurrent = true;
    }

    public LocalDate getDate() {
        return mDate;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isCurrent() {
        return mCurrent;
    }

    public void setCurrent(boolean current) {
        mCurrent = current;
    }

    public boolean isToday() {
        return mToday;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Day day = (Day) o;

        // mCurrent is left out here and in hashCode, so calling setCurrent never changes equality
        // or the hash.
        if (mEnabled != day.mEnabled) return false;
        if (mSelected != day.mSelected) return false;
        if (mToday != day.mToday) return false;
        if (!mDate.isEqual(day.mDate)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares using the multiply-by-31 pattern, which
        // keeps equal objects hashing equally.
        int result = mDate.hashCode();
        result = 31 * result + (mToday ? 1 : 0);
        result = 31 * result + (mSelected ? 1 : 0);
        result = 31 * result + (mEnabled ? 1 : 0);
        return result;
    }

    public String getText() {
        return mDate.toString(mFormatter);
    }

    public String getLunarDate() {
        int dd = mDate.getDayOfMonth();
        int mm = mDate.getMonthOfYear();
        int yy = mDate.getYear();

        int[] lunarData = Lunar.solar2Lunar(dd, mm, yy);

        // Only the lunar day is shown, except on the 1st and 15th where the month is added
        String lunarText = lunarData[0] + "";
        if (lunarData[0] == 1 || lunarData[0] == 15) {
            lunarText = lunarData[0] + "/" + lunarData[1];
        }

        return lunarText;
    }

    /**
     * Passes the solar day, month and year, in that order, to Lunar.ngayHoangDao and returns its
     * int unchanged.
     */
    public int checkNgayHoangDao() {
        int dd = mDate.getDayOfMonth();
        int mm = mDate.getMonthOfYear();
        int yy = mDate.getYear();

        return Lunar.ngayHoangDao(dd, mm, yy);
    }
}
