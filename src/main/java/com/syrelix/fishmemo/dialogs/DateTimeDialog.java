/*
 * Lets the user set the start or the end date and time of a session on a DatePicker and a
 * TimePicker, toggled by tapping the date and time labels, and reports the chosen value to an
 * OnDateTimeSetListener. configure must be called before the dialog is created, because
 * onCreateDialog presets both pickers from dateTime; a recreated dialog reads these fields back
 * from its saved bundle. When the end is edited and a start exists, the date picker's minimum, the
 * time listener and the OK check keep the end from falling before the start. For an ongoing
 * session, a time in the future is refused with a snackbar. onDismiss clears the callback, so
 * setCallback is needed before every show.
 */
package com.syrelix.fishmemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.SnackbarUtils;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import org.joda.time.DateTime;

public class DateTimeDialog extends DialogFragment {

    /**
     * The value the pickers start from: the start or the end time, as chosen in configure. It is
     * saved as an ISO text and parsed back on recreation.
     */
    private DateTime dateTime;
    private androidx.appcompat.app.AlertDialog dialog;
    public boolean showing = false;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView dateText, timeText;
    private OnDateTimeSetListener callback;
    /**
     * true when the start time is being edited, which turns off every end-after-start rule below.
     */
    private boolean isStart = false;
    private boolean isOngoing = false;
    private DateTime startTime = null, endTime = null;

    public static DateTimeDialog newInstance(){
        return new DateTimeDialog();
    }

    public void setCallback(OnDateTimeSetListener callback){
        this.callback = callback;
    }

    public void configure(boolean isOngoing, DateTime startTime, DateTime endTime, boolean isStart){
        this.isOngoing = isOngoing;
        // Either time may be null; the one chosen here must not be, since onCreateDialog reads its
        // fields straight away.
        this.dateTime = isStart ? startTime : endTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isStart = isStart;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        builder.setTitleText(getActivity().getResources().getString(R.string.date_time_dialog_title));
        builder.setTopPanelColor(AppUtils.colorToHex(R.color.primary));


        if (savedInstanceState != null) {
            isStart = savedInstanceState.getBoolean("isStart");
            // Joda's DateTime constructor parses the ISO text written by DateTime.toString in
            // onSaveInstanceState.
            dateTime = new DateTime(savedInstanceState.getString("dateTime"));
            isOngoing = savedInstanceState.getBoolean("isOngoing");
            // -1 marks a missing value, because onSaveInstanceState writes startTime and endTime
            // only when they are not null.
            if (savedInstanceState.getLong("startTime", -1) != -1)
                startTime = new DateTime(savedInstanceState.getLong("startTime"));
            if (savedInstanceState.getLong("endTime", -1) != -1)
                endTime = new DateTime(savedInstanceState.getLong("endTime"));
        }

        builder.addCustomView(R.layout.dialog_pager_date_time);
        View view = builder.getCustomViewContainer();


        dateText = (TextView)view.findViewById(R.id.date_text);
        timeText = (TextView)view.findViewById(R.id.time_text);

        datePicker = (DatePicker)view.findViewById(R.id.date_picker);
        timePicker = (TimePicker)view.findViewById(R.id.time_picker);

        DebugLog.debug("dateTime: " + dateTime.toString());

        // Joda months run 1 to 12 and DatePicker months 0 to 11, so March, which is 3, is passed
        // as 2.
        datePicker.init(dateTime.getYear(), dateTime.getMonthOfYear()-1, dateTime.getDayOfMonth(), null);

        if (!isStart && startTime != null) {
            // Midnight of the start day is used, so every time on that day stays selectable on the
            // date picker.
            DateTime startDate = new DateTime(startTime.getYear(), startTime.getMonthOfYear(), startTime.getDayOfMonth(), 0, 0);
            DebugLog.debug("startDate: " + startDate.toString());
            datePicker.setMinDate(startDate.getMillis());

        }
        timePicker.setIs24HourView(DateFormat.is24HourFormat(MyApp.getInstance()));
        timePicker.setCurrentHour(dateTime.getHourOfDay());
        timePicker.setCurrentMinute(dateTime.getMinuteOfHour());

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // end date time must be greater than start date time
                if (startTime != null && !isStart && datePicker.getYear() == startTime.getYear()
                        && datePicker.getMonth() + 1 == startTime.getMonthOfYear()
                        && datePicker.getDayOfMonth() == startTime.getDayOfMonth()) {
                    // With a start of 14:30 on the same date, picking 13:45 moves the hour to 14
                    // and keeps 45 as the minute, giving 14:45, while picking 14:10 gives 14:30;
                    // hours after 14 are left alone.
                    if (hourOfDay <= startTime.getHourOfDay()) {
                        int endHour = startTime.getHourOfDay();
                        if (minute < startTime.getMinuteOfHour())
                            timePicker.setCurrentMinute(startTime.getMinuteOfHour());
                        timePicker.setCurrentHour(endHour);
                    }
                }
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker.setVisibility(View.GONE);
                datePicker.setVisibility(View.VISIBLE);
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Built in the default time zone with zero seconds. The end check compares it with
                // the start rounded down to the minute, so with a start of 14:30:40 an end of
                // 14:30 is accepted.
                DateTime dateTime = new DateTime(datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                // an ongoing session cannot be set to a time in the future
                if (dateTime.getMillis() > DateTime.now().getMillis() && isOngoing) {
                    SnackbarUtils.showInvalidTime();
                } else if (!isStart && startTime != null
                        && dateTime.isBefore(startTime.minuteOfHour().roundFloorCopy())) {
                    // end date time must not be earlier than start date time
                    SnackbarUtils.showInvalidTime();
                } else if (callback != null){
                    callback.onDateTimeSet(dateTime, isStart);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        dialog = builder.create();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showing = false;
        // Dropping the callback means a dialog that is shown again reports nothing until
        // setCallback is called once more.
        callback = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isOngoing", isOngoing);
        // Stores the preset dateTime field; the start and end times are stored as milliseconds
        // only when set.
        outState.putString("dateTime", dateTime.toString());
        outState.putBoolean("isStart", isStart);
        if (startTime != null)
            outState.putLong("startTime", startTime.getMillis());
        if (endTime != null)
            outState.putLong("endTime", endTime.getMillis());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (showing) return;
        super.show(manager, tag);
        showing = true;
    }


    /**
     * Gets the chosen value together with whether it is the start or the end.
     */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(DateTime dateTime, boolean isStart);
    }

}
