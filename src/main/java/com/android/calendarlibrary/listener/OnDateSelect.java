/*
 * Callback through which LunarCalendarView reports a tapped day that CalendarManager accepted.
 */
package com.android.calendarlibrary.listener;

import org.joda.time.LocalDate;

public interface OnDateSelect {

    void onDateSelected(LocalDate date);
}
