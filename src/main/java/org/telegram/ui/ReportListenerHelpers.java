/*
 * Three static methods that each accept a report sheet listener and do nothing at all.
 */
package org.telegram.ui;

public abstract class ReportListenerHelpers {

    public static void firstNoOp(ReportBottomSheet.Listener listener) {
    }

    public static void secondNoOp(ReportBottomSheet.Listener listener) {
    }

    public static void thirdNoOp(ReportBottomSheet.Listener listener) {
    }
}
