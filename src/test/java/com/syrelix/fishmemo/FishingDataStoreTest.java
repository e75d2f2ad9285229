/*
 * Checks, under Robolectric, that FishingDataStore keeps each log's stored catch count and
 * duration in step with its catch rows, and that planned, ongoing and finished logs are told apart
 * by their times and ongoing flag. The log helper stores each case and returns its uid for the
 * assertions.
 */
package com.syrelix.fishmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FishingDataStoreTest {

    /**
     * Stores a log under the given uid, named "Trip " plus the uid, with start and end passed as
     * Joda ISO strings and the ongoing flag as given.
     */
    private static String log(String uid, DateTime start, DateTime end, boolean ongoing) {
        FishingDataStore.createFishingLogWithId(uid, "Trip " + uid, 3, start.toString(), end.toString(), "", ongoing, "", null);
        return uid;
    }

    @Test
    public void catchesKeepTheLogsCountInStep() {
        DateTime start = DateTime.now().minusHours(3);
        String logUid = log("past", start, start.plusHours(2), false);
        assertEquals(0, FishingDataStore.getLog(logUid).catches);
        // Start and end are two hours apart, giving 2 × 3600 = 7200, so duration is kept in
        // seconds.
        assertEquals(7200, FishingDataStore.getLog(logUid).duration);

        FishingDataStore.addFishCatch("f1", logUid, "sp", 1.5f, 40, "", "", start.plusMinutes(10).toString(), 1, 2, 10, "");
        FishingDataStore.updateFishCatch("f1", 1, "", 1.5f);
        FishingDataStore.addFishCatch("f2", logUid, "sp", 0.5f, 20, "", "", start.plusMinutes(20).toString(), 1, 2, 10, "");
        FishingDataStore.updateFishCatch("f2", 3, start.plusMinutes(50).toString(), 0.5f);
        assertEquals(2, FishingDataStore.getLog(logUid).catches);
        // The log's catches field counts rows (2), while countCatchesInLog sums the amounts set by
        // updateFishCatch: 1 + 3 = 4.
        assertEquals("a group of three counts three", 4, FishingDataStore.countCatchesInLog(logUid));

        FishingDataStore.deleteCatch("f1", logUid);
        assertEquals(1, FishingDataStore.getLog(logUid).catches);

        FishingDataStore.deleteLog(logUid);
        // Deleting the log also removes its remaining catch f2.
        assertNull(FishingDataStore.getLog(logUid));
        assertNull(FishingDataStore.getFish("f2"));
    }

    @Test
    public void plannedOngoingAndFinishedLogs() {
        DateTime now = DateTime.now();
        String planned = log("planned", now.plusDays(1), now.plusDays(1), false);
        String ongoing = log("ongoing", now.minusMinutes(30), now.minusMinutes(30), true);
        log("finished", now.minusDays(2), now.minusDays(2).plusHours(1), false);

        // Only the log starting tomorrow lies in the future, so it is both the latest log and the
        // single future log.
        assertEquals(planned, FishingDataStore.getLatestLog().uId);
        assertEquals(1, FishingDataStore.listFutureLogs().size());
        assertEquals(ongoing, FishingDataStore.getOngoingLog().uId);
        assertTrue(FishingDataStore.isAnyLogOngoing());

        FishingDataStore.stopFishingLog(ongoing);
        FishingDataStore.markLogFinished(ongoing);
        assertFalse(FishingDataStore.isLogOngoing(ongoing));
        assertFalse(FishingDataStore.isAnyLogOngoing());
        // The log started 30 minutes ago, so its stopped duration is at least 30 × 60 = 1800
        // seconds.
        assertTrue(FishingDataStore.getLog(ongoing).duration >= 1800);
    }
}
