/*
 * Names the current log period, a day or an ISO week depending on log-rotation.mode, and detects
 * when it changes. LogManager uses the period as a folder name and calls hasRotated before each
 * write to learn when to close its files.
 */
package me.syvirex;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.Locale;

public class RotationManager {

    private final SyviRex plugin;
    private String lastPeriod;
    private static final DateTimeFormatter DAY_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ROOT);

    public RotationManager(SyviRex plugin) {
        this.plugin = plugin;
        // Starting with the current period means the first hasRotated call returns false.
        this.lastPeriod = getCurrentPeriod(); // Initialize with current
    }

    public synchronized String getCurrentPeriod() {
        // The mode is read on every call and ignores case; any value other than WEEKLY falls back
        // to daily.
        String mode = plugin.getConfig().getString("log-rotation.mode", "DAILY").toUpperCase();
        LocalDate now = LocalDate.now();

        if ("WEEKLY".equals(mode)) {
            // Use ISO week date: YYYY-WW
            int year = now.get(IsoFields.WEEK_BASED_YEAR);
            int week = now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
            // Week 3 of the week-based year gives <year>-03, and the zero padding keeps folder
            // names sorting in order.
            return String.format("%d-%02d", year, week);
        }

        // Default: DAILY
        return DAY_FORMATTER.format(now);
    }

    /**
     * Synchronized so that the comparison and the update of lastPeriod happen together.
     */
    public synchronized boolean hasRotated() {
        String current = getCurrentPeriod();
        if (!current.equals(lastPeriod)) {
            lastPeriod = current;
            return true;
        }
        return false;
    }
}
