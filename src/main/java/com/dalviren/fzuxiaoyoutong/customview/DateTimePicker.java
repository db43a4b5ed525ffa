/*
 * Builds a dialog of NumberPicker columns for year, month, day, hour and minute, bounded by a
 * start and an end time parsed at construction. The Calendar selected is the shared state: each
 * column change writes into it, then refresh() clamps it into range and recomputes every column's
 * bounds and value from it. Confirming formats selected with the same pattern used for parsing.
 * setCanShowPreciseTime, showSpecificTime, setCyclic and setIsLoop only forward to setShowTime or
 * setLoop, and those settings take effect on the next show().
 */
package com.dalviren.fzuxiaoyoutong.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择器：在开始、结束时间（"yyyy-MM-dd HH:mm"）之间选年月日（及时分），
 * 确定后把所选时间以 "yyyy-MM-dd HH:mm" 交给 ResultHandler。
 */
public class DateTimePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * A single formatter both parses the inputs and formats the result, so input and output share
     * one pattern.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private boolean showTime = true;
    private boolean loop = true;
    /**
     * Null until show() builds them; refresh() dereferences all five, so it may only run after
     * show().
     */
    private NumberPicker year, month, day, hour, minute;

    /**
     * If either string does not match the pattern, its Calendar keeps the current time from
     * getInstance, because parse only prints the exception.
     */
    public DateTimePicker(Context context, ResultHandler handler, String startTime, String endTime) {
        this.context = context;
        this.handler = handler;
        parse(startTime, start);
        parse(endTime, end);
    }

    /** 是否可选时分；为 false 时只选日期 */
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setCanShowPreciseTime(boolean showTime) {
        setShowTime(showTime);
    }

    public void showSpecificTime(boolean showTime) {
        setShowTime(showTime);
    }

    /** 各列是否循环滚动 */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setCyclic(boolean loop) {
        setLoop(loop);
    }

    public void setIsLoop(boolean loop) {
        setLoop(loop);
    }

    public void setSelectedDate(String time) {
        show(time);
    }

    /** 以 time 为初始选中时间弹出选择器 */
    public void show(String time) {
        // A time that fails to parse leaves selected at its previous value, which is the creation
        // time on the first call.
        parse(time, selected);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        year = column(layout, "%d");
        month = column(layout, "%02d");
        day = column(layout, "%02d");
        hour = column(layout, "%02d");
        minute = column(layout, "%02d");
        // Hidden columns still get ranges in refresh(), and selected keeps its parsed hour and
        // minute. In date-only mode the returned string therefore carries that time of day, not
        // midnight.
        hour.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minute.setVisibility(showTime ? View.VISIBLE : View.GONE);
        refresh();
        new AlertDialog.Builder(context)
                .setTitle(showTime ? "选择时间" : "选择日期")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.handle(format.format(selected.getTime()));
                    }
                })
                .show();
    }

    private NumberPicker column(LinearLayout layout, final String pattern) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, pattern, value);
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Example: on the 31st, picking month 2 in a non-leap year sets day 1, then month
                // index 1. The actual maximum is 28, so min(31, 28) lands on the 28th. The month
                // column shows 1 to 12, hence newVal - 1 for Calendar's 0-based month.
                if (picker == year || picker == month) {
                    // 换年月时先放到 1 号，免得 31 号滚到没有 31 号的月份
                    int dayOfMonth = selected.get(Calendar.DAY_OF_MONTH);
                    selected.set(Calendar.DAY_OF_MONTH, 1);
                    selected.set(picker == year ? Calendar.YEAR : Calendar.MONTH, picker == year ? newVal : newVal - 1);
                    selected.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                } else if (picker == day) {
                    selected.set(Calendar.DAY_OF_MONTH, newVal);
                } else if (picker == hour) {
                    selected.set(Calendar.HOUR_OF_DAY, newVal);
                } else {
                    selected.set(Calendar.MINUTE, newVal);
                }
                // Any change can push selected out of range or change which neighbouring columns
                // are pinned to the start or end, so every column is recomputed.
                refresh();
            }
        });
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** 把选中时间限制在范围内，并按它重设各列的可选范围 */
    private void refresh() {
        // Clamping copies the bound's exact millis; both bounds already have seconds and millis
        // cleared.
        if (selected.before(start)) selected.setTimeInMillis(start.getTimeInMillis());
        if (selected.after(end)) selected.setTimeInMillis(end.getTimeInMillis());
        // A column is limited by the start (or end) value only while every larger column above it
        // equals that bound. For example, with start 10:30 and end 18:00 on the same day, the
        // hours run 10 to 18. Minutes run 30 to 59 at hour 10, 0 to 0 at hour 18, and 0 to 59
        // otherwise.
        boolean atStart = true, atEnd = true;
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        NumberPicker[] pickers = {year, month, day, hour, minute};
        // Free lower bounds per field: days start at 1, while months, hours and minutes start at
        // 0.
        int[] lowest = {0, 0, 1, 0, 0};
        for (int i = 0; i < fields.length; i++) {
            // Shifts Calendar's 0-based month to the displayed 1 to 12. No other field is shifted.
            int offset = fields[i] == Calendar.MONTH ? 1 : 0;
            int min = atStart ? start.get(fields[i]) : lowest[i];
            // When not pinned to the end, the limit follows selected's actual maximum, for example
            // 28 or 29 days in February, 23 hours or 59 minutes.
            int max = atEnd ? end.get(fields[i]) : selected.getActualMaximum(fields[i]);
            int value = selected.get(fields[i]);
            set(pickers[i], min + offset, max + offset, value + offset);
            // Pinning is judged on the value after clamping, so it passes correctly to the next
            // smaller column.
            atStart = atStart && value == start.get(fields[i]);
            atEnd = atEnd && value == end.get(fields[i]);
        }
    }

    /**
     * Both bounds are set before the value, so the value is placed within the new range.
     */
    private void set(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(loop);
    }

    /**
     * Seconds and millis are cleared even when parsing fails. This keeps leftovers from
     * getInstance from skewing the before/after comparisons in refresh().
     */
    private void parse(String time, Calendar into) {
        try {
            into.setTime(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        into.set(Calendar.SECOND, 0);
        into.set(Calendar.MILLISECOND, 0);
    }
}
