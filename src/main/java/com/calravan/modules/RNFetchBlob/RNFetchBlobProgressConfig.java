/*
 * Throttles progress reports for one transfer. shouldReport returns true only when reporting is
 * enabled, more than reportIntervalMillis have passed since the last true result, and either
 * progress has moved past the count of earlier reports or no size is known. Each true result
 * increments that count and records the time.
 */
package com.calravan.modules.RNFetchBlob;

public class RNFetchBlobProgressConfig {
    enum TransferDirection {
        Upload,
        Download,
    }

    private long lastReportTime = 0;
    private int reportedSteps = 0;
    private int contentLength = -1;
    private int reportIntervalMillis = -1;
    private boolean enabled = false;

    RNFetchBlobProgressConfig(boolean enabled, int reportIntervalMillis, int contentLength, TransferDirection direction) {
        TransferDirection defaultDirection = TransferDirection.Download;
        this.enabled = enabled;
        this.reportIntervalMillis = reportIntervalMillis;
        this.contentLength = contentLength;
    }

    public boolean shouldReport(float progress) {
        boolean reportIntervalTimeSatisfied;
        boolean reportThereWasChange;
        // With contentLength 100, progress 0.05 and reportedSteps 0, floor(5) exceeds 0, so a
        // change counts. A zero or unknown length, or zero progress, always counts as a change.
        if (contentLength > 0 && progress > 0 && !(Math.floor(progress * contentLength) > reportedSteps)) {
            reportThereWasChange = false;
        } else {
            reportThereWasChange = true;
        }

        if (System.currentTimeMillis() - lastReportTime > reportIntervalMillis && enabled && reportThereWasChange) {
            reportIntervalTimeSatisfied = true;
        } else {
            reportIntervalTimeSatisfied = false;
        }

        if (reportIntervalTimeSatisfied) {
            reportedSteps++;
            lastReportTime = System.currentTimeMillis();
        }

        return reportIntervalTimeSatisfied;
    }
}
