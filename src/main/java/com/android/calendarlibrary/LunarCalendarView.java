/*
 * Rebuilds its whole child tree from the CalendarManager on each populateLayout: a header with
 * prev, title and next, a row of weekday names, then one row per seven Day entries. init,
 * showLunarDay, an accepted navigation click and an accepted day click each trigger a rebuild.
 * setArrayData does not, so new event keys show only on the next one. The manager owns selection
 * and the shown unit; this view reads it, forwards clicks to it and calls the OnDateSelect
 * listener after a day is accepted and redrawn.
 */
package com.android.calendarlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendarlibrary.listener.OnDateSelect;
import com.android.calendarlibrary.manager.CalendarManager;
import com.android.calendarlibrary.manager.Day;

import org.joda.time.LocalDate;
import org.json.JSONObject;

import java.util.List;

/**
 * Month or week grid driven by a CalendarManager. Each day cell is tagged with its LocalDate; a
 * day whose "yyyy-MM-dd" is a key of arrayData gets a child view described as "event".
 */
public class LunarCalendarView extends LinearLayout {

    /**
     * Monday first, matching the rows getDays returns, which start on Monday.
     */
    private static final String[] WEEK_DAYS = {"T2", "T3", "T4", "T5", "T6", "T7", "CN"};
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_OTHER = 0xFF9B9B9B;
    /**
     * Selected cells get this background with white text; today's tint applies only when today is
     * not selected.
     */
    private static final int COLOR_SELECTED = 0xFFFFA500;
    private static final int COLOR_TODAY = 0xFFFFE0B2;
    private static final int COLOR_EVENT = 0xFFE53935;

    private CalendarManager mManager;
    private OnDateSelect mListener;
    private JSONObject mArrayData;
    private boolean mShowLunar;

    public LunarCalendarView(Context context) {
        this(context, null);
    }

    public LunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init(CalendarManager manager) {
        mManager = manager;
        populateLayout();
    }

    public void showLunarDay(boolean show) {
        mShowLunar = show;
        populateLayout();
    }

    public void setDateSelectListener(OnDateSelect listener) {
        mListener = listener;
    }

    public JSONObject getArrayData() {
        return mArrayData;
    }

    public void setArrayData(JSONObject arrayData) {
        mArrayData = arrayData;
    }

    public void populateLayout() {
        // Clearing first keeps repeated rebuilds from stacking rows; with no manager yet the view
        // stays empty.
        removeAllViews();
        if (mManager == null) {
            return;
        }
        LinearLayout header = row();
        header.addView(navButton("<", "prev"));
        TextView title = text(mManager.getHeaderText(), 16, COLOR_TEXT);
        // Weights 1, 5 and 1 give the title five sevenths of the header width.
        title.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5f));
        header.addView(title);
        header.addView(navButton(">", "next"));
        addView(header);

        LinearLayout names = row();
        for (String name : WEEK_DAYS) {
            TextView tv = text(name, 14, COLOR_OTHER);
            tv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            names.addView(tv);
        }
        addView(names);

        List<Day> days = mManager.getDays();
        LinearLayout week = null;
        for (int i = 0; i < days.size(); i++) {
            // getDays returns whole weeks, so each row fills to seven: 35 days give five rows, and
            // an empty list adds none and never touches the null week.
            if (i % 7 == 0) {
                week = row();
                addView(week);
            }
            week.addView(dayCell(days.get(i)));
        }
    }

    private View navButton(String label, final String tag) {
        TextView v = text(label, 18, COLOR_TEXT);
        v.setTag(tag);
        v.setContentDescription(tag);
        v.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // prev and next return false when the new unit would fall wholly outside the
                // min/max range; then nothing is redrawn.
                if ("prev".equals(tag) ? mManager.prev() : mManager.next()) {
                    populateLayout();
                }
            }
        });
        return v;
    }

    private View dayCell(Day day) {
        final LocalDate date = day.getDate();
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, dp(4), 0, dp(4));
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cell.setTag(date);
        cell.setContentDescription(date.toString());

        // Days outside the shown month are grey, except in week mode, where getDays marks every
        // day current.
        int color = day.isCurrent() ? COLOR_TEXT : COLOR_OTHER;
        if (day.isSelected()) {
            cell.setBackgroundColor(COLOR_SELECTED);
            color = Color.WHITE;
        } else if (day.isToday()) {
            cell.setBackgroundColor(COLOR_TODAY);
        }
        cell.addView(text(day.getText(), 16, color));
        if (mShowLunar) {
            cell.addView(text(day.getLunarDate(), 10, color));
        }

        View point = new View(getContext());
        // A value of 1 picks the hoàng đạo dot; any other value picks the hắc đạo one.
        point.setBackgroundResource(day.checkNgayHoangDao() == 1
                ? R.drawable.bg_calendar_point_hoang_dao : R.drawable.bg_calendar_point_hac_dao);
        LayoutParams pointParams = new LayoutParams(dp(4), dp(4));
        pointParams.topMargin = dp(2);
        cell.addView(point, pointParams);

        // LocalDate.toString gives ISO yyyy-MM-dd, e.g. 2024-09-05, which must match an arrayData
        // key exactly; only the key's presence matters, not its value.
        if (mArrayData != null && mArrayData.has(date.toString())) {
            View event = new View(getContext());
            event.setContentDescription("event");
            event.setBackgroundColor(COLOR_EVENT);
            LayoutParams eventParams = new LayoutParams(dp(12), dp(2));
            eventParams.topMargin = dp(2);
            cell.addView(event, eventParams);
        }

        if (day.isEnabled()) {
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // selectDay refuses dates outside min/max. The grid is rebuilt before the
                    // listener runs, so the listener sees the new selection already drawn.
                    if (mManager.selectDay(date)) {
                        populateLayout();
                        if (mListener != null) {
                            mListener.onDateSelected(date);
                        }
                    }
                }
            });
        } else {
            // Cells outside the allowed range are dimmed and get no click handler.
            cell.setAlpha(0.4f);
            cell.setClickable(false);
        }
        return cell;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    private TextView text(String value, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(value);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dp(int value) {
        // Rounds dp to pixels by screen density: at 1.5, dp(4) gives 6 px and dp(2) gives 3.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
