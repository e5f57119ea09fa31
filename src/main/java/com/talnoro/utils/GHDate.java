package com.talnoro.utils;

import java.util.Date;

/**
 * A date that knows whether it stands for a date, a time of day or both, and shows itself in the
 * matching standard form of {@link FlexibleDateFormatter}.
 */
public class GHDate extends Date {

    private static final long serialVersionUID = 1L;

    private enum Kind {
        DATE, TIME, DATE_TIME
    }

    private final Kind kind;

    private GHDate(long time, Kind kind) {
        super(time);
        this.kind = kind;
    }

    /**
     * @return a date with time of day at the given milliseconds since the epoch
     */
    public static GHDate createDateTime(long time) {
        return new GHDate(time, Kind.DATE_TIME);
    }

    /**
     * @return a date with time of day at the instant of the given date
     */
    public static GHDate createDateTime(Date date) {
        return createDateTime(date.getTime());
    }

    /**
     * @return a date at the given milliseconds since the epoch
     */
    public static GHDate createDate(long time) {
        return new GHDate(time, Kind.DATE);
    }

    /**
     * @return a time of day at the given milliseconds since the epoch
     */
    public static GHDate createTime(long time) {
        return new GHDate(time, Kind.TIME);
    }

    /**
     * @return the standard form: the date, the time of day or both
     */
    @Override
    public String toString() {
        switch (kind) {
        case DATE:
            return FlexibleDateFormatter.formatDate(this);
        case TIME:
            return FlexibleDateFormatter.formatTime(this);
        default:
            return FlexibleDateFormatter.formatDateTime(this);
        }
    }
}
