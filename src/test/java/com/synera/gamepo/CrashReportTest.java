/*
 * Checks that CrashHandler.reportException sends a report that arrives at the local GameServer, by
 * polling GameServer.REPORTS as reports come in. setUp serves the config, empties REPORTS and
 * initialises the handler singleton with the application, so reports left from earlier tests don't
 * count.
 */
package com.synera.gamepo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.GameServer;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 12: reportException posts the exception as logContent to the report endpoint.
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.serve(AppHarness.config(6));
        GameServer.REPORTS.clear();
        CrashHandler.getInstance().init(AppHarness.app());
    }

    /**
     * Polls every 20 ms for up to 500 rounds, about 10 s. It never fails on a time-out itself, so
     * the assertions after it show any shortfall.
     */
    static void awaitReports(int count) throws InterruptedException {
        for (int i = 0; i < 500 && GameServer.REPORTS.size() < count; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void reportReachesTheServerWithTheCauseChain() throws Exception {
        CrashHandler.getInstance().reportException(new IllegalStateException("boom", new IOException("disk full")));
        awaitReports(1);
        String report = GameServer.REPORTS.get(0);
        assertTrue(report, report.contains("java.lang.IllegalStateException") && report.contains("boom"));
        assertTrue(report, report.contains("Caused by (Level 1)") && report.contains("java.io.IOException") && report.contains("disk full"));
        assertTrue(report, report.contains("packageName: com.yeswin.id.yy555"));
        // The IOException is created in this method, so this frame must appear both before and
        // after the first "Caused by" marker. That shows each level of the chain is written with
        // its own stack frames.
        String frame = "\tat " + getClass().getName() + ".reportReachesTheServerWithTheCauseChain(";
        int causedBy = report.indexOf("Caused by (Level 1)");
        assertTrue(report, report.substring(0, causedBy).contains(frame) && report.substring(causedBy).contains(frame));
    }

    @Test
    public void nullIsNotReported() throws Exception {
        CrashHandler.getInstance().reportException(null);
        CrashHandler.getInstance().reportException(new Error("after null"));
        awaitReports(1);
        // The extra half second gives a report for null time to turn up before the count is
        // checked. Only the Error's report may be there.
        Thread.sleep(500);
        assertEquals(1, GameServer.REPORTS.size());
        assertTrue(GameServer.REPORTS.get(0).contains("after null"));
    }
}
