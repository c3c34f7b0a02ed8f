package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for SlideDateTimePicker, with only the calls the app makes: show() opens a dialog
 * with a date picker, a time picker and an OK button that hands the picked date and time to the
 * listener.
 */
public class SlideDateTimePicker {

    private final Builder mBuilder;

    private SlideDateTimePicker(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Unlike the library, which throws at show when no listener is set, this shows the dialog
     * anyway, and pressing OK then throws a NullPointerException.
     */
    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.mBuilder = mBuilder;
        dialog.show(mBuilder.mFragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private SlideDateTimeListener mListener;
        private Date mInitialDate;
        private Date mMinDate;
        private Date mMaxDate;

        public Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            mInitialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            mMinDate = minDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            mMaxDate = maxDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    public static class PickerDialog extends DialogFragment {
        Builder mBuilder;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final DatePicker datePicker = new DatePicker(getActivity());
            final TimePicker timePicker = new TimePicker(getActivity());
            // Always 24-hour here; the library follows the device's time format unless the builder
            // is told otherwise.
            timePicker.setIs24HourView(true);
            if (mBuilder.mMinDate != null) {
                datePicker.setMinDate(mBuilder.mMinDate.getTime());
            }
            if (mBuilder.mMaxDate != null) {
                datePicker.setMaxDate(mBuilder.mMaxDate.getTime());
            }
            Calendar initial = Calendar.getInstance();
            if (mBuilder.mInitialDate != null) {
                initial.setTime(mBuilder.mInitialDate);
            }
            datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                    initial.get(Calendar.DAY_OF_MONTH));
            timePicker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(initial.get(Calendar.MINUTE));

            LinearLayout pickers = new LinearLayout(getActivity());
            pickers.setOrientation(LinearLayout.VERTICAL);
            pickers.addView(datePicker);
            pickers.addView(timePicker);
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(pickers);

            // A plain dialog with no cancel callback; the library shows sliding date and time tabs
            // and calls its listener's onDateTimeCancel when the user cancels.
            return new AlertDialog.Builder(getActivity())
                    .setView(scrollView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar picked = Calendar.getInstance();
                            picked.clear();
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                            mBuilder.mListener.onDateTimeSet(picked.getTime());
                        }
                    })
                    .create();
        }
    }
}
