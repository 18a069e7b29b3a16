// Stand-in for the spinner date picker library's dialog: a date picker bounded by a min and max date.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, android.widget.DatePicker.OnDateChangedListener {
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker picker;
    private final OnDateSetListener callback;
    private final boolean showTitle;

    DatePickerDialog(Context context, OnDateSetListener callback, Calendar date, Calendar min, Calendar max, boolean showTitle) {
        super(context);
        this.callback = callback;
        this.showTitle = showTitle;
        picker = new DatePicker(context);
        picker.setMinDate(min.getTimeInMillis());
        picker.setMaxDate(max.getTimeInMillis());
        picker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), this);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
        onDateChanged(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        picker.clearFocus();
        if (callback != null) {
            callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        }
    }

    @Override
    public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (showTitle) {
            setTitle(DateFormat.getDateInstance().format(new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime()));
        }
    }
}
