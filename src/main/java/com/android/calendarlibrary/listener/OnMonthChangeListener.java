package com.android.calendarlibrary.listener;

import org.joda.time.LocalDate;

public interface OnMonthChangeListener {

    /**
     * month is "M năm yyyy", e.g. "9 năm 2024"; date lies in the newly shown month or week.
     */
    void monthChange(String month, LocalDate date);
}
