/*
 * Wraps one notification history line and orders lines by their leading number, so lines shaped "N
 * - text [time]" sort numerically rather than as text, putting "10 - ..." after "9 - ...".
 */
package com.dalrelix.notification;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryEntry implements Comparable {
    private int number;
    private String text;

    public HistoryEntry(String toParse) {
        // find() takes the first run of digits followed by at least one more character; "12 - text
        // [05.123]" gives 12. With no match, number stays 0, and a digit run beyond int range
        // makes Integer.valueOf throw NumberFormatException.
        Pattern pattern = Pattern.compile("(\\d+).+");
        Matcher matcher = pattern.matcher(toParse);

        if (matcher.find())
            number = Integer.valueOf(matcher.group(1));

        text = toParse;
    }

    public static List<HistoryEntry> parseEntries(Set<String> set) {
        List<HistoryEntry> list = new ArrayList<HistoryEntry>();

        for (String s : set)
            list.add(new HistoryEntry(s));

        return list;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Equal numbers and non-HistoryEntry arguments give 0, and Collections.sort is stable, so ties
     * keep their input order.
     */
    @Override
    public int compareTo(Object another) {
        if (another instanceof HistoryEntry) {
            HistoryEntry entry = (HistoryEntry) another;
            if (this.getNumber() > entry.getNumber())
                return 1;
            else if (this.getNumber() < entry.getNumber())
                return -1;
            else
                return 0;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
