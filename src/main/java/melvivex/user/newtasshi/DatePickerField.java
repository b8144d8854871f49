/*
 * Binds the R.id.date EditText of an Activity to a date dialog. A click opens a DatePickerDialog
 * preset to today in the default time zone, and the chosen date is kept in the fields and written
 * back to the EditText as year-month-day.
 */
package melvivex.user.newtasshi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.TimeZone;

public final class DatePickerField implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

   private int year;
   private int month;
   private int day;
  private Context context;
   EditText dateField;

    public DatePickerField(Context context) {

        // The context must be an Activity whose layout holds R.id.date, or the cast throws.
        dateField = (EditText) ((Activity) context).findViewById(R.id.date);
        dateField.setOnClickListener(this);
        this.context = context;
    }

    @Override
    public void onClick(View view) {

        final Calendar calender = Calendar.getInstance(TimeZone.getDefault());

        DatePickerDialog dpd = new DatePickerDialog(context,
                this,
        calender.get(Calendar.YEAR),
        calender.get(Calendar.MONTH),
                calender.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }





    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.day = dayOfMonth;

        // Calendar months are zero-based, hence the +1, and there is no zero padding, so month
        // index 2 and day 5 give "-3-5".
        dateField.setText(new StringBuilder().append(this.year).append("-").append(this.month + 1).append("-").append(this.day));

    }
}
