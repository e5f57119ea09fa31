package com.talnoro.utils.datetime;

/**
 * A length of time held field by field, as an ISO 8601 duration writes it (years, months, weeks,
 * days, hours, minutes, seconds and milliseconds), with a sign. The fields are not normalised:
 * 90 minutes stay 90 minutes.
 */
public class Duration {

    private boolean positive = true;
    private int year;
    private int month;
    private int week;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int milliSec;

    /**
     * Creates a positive duration of zero length.
     */
    public Duration() {
    }

    public boolean isPositive() {
        return positive;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getMilliSec() {
        return milliSec;
    }
}
