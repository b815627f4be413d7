/*
 * Single callback receiving a picked time as hour of day and minute.
 */
package com.lordevo.elmahy.listeners;

public interface ITimePickerListener {
    void setTime(int hourOfDay,int minute);
}
