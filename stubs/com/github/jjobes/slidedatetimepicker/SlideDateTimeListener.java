package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/**
 * Stand-in for SlideDateTimePicker's listener: it gets the date and time picked.
 */
public interface SlideDateTimeListener {
    void onDateTimeSet(Date date);
}
