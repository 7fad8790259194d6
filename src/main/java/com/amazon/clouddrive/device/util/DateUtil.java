/*
 * Two static converters between Date and ISO text that share Joda-Time formatters built once; Joda
 * formatters are immutable, so all threads may use them.
 */
package com.amazon.clouddrive.device.util;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.util.Date;

/**
 * ISO-8601 dates in UTC, e.g. "2013-05-07T21:04:33.000Z", as the service writes and reads them.
 */
public final class DateUtil {

    private static final DateTimeFormatter PRINTER = ISODateTimeFormat.dateTime().withZoneUTC();
    private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser().withZoneUTC();

    private DateUtil() {
    }

    public static String createIsoString(Date date) {
        // A null date throws NullPointerException; the printed text always carries milliseconds
        // and a Z.
        return PRINTER.print(date.getTime());
    }

    /**
     * Accepts any ISO-8601 date-time; one without an offset is taken as UTC.
     *
     * @throws IllegalArgumentException when the text is not an ISO-8601 date-time
     */
    public static Date createDateFromIsoString(String isoString) {
        // An offset in the text is honoured, so the Date stands for the same instant.
        return PARSER.parseDateTime(isoString).toDate();
    }
}
