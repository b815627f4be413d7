/*
 * Single callback that receives a picked date as year, month and day integers.
 */
package com.lordevo.elmahy.listeners;

public interface IDatePickerListener {
    void setDate(int year,int month, int day);
}
