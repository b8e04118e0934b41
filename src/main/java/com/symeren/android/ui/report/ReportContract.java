/*
 * Connects a report view, which shows loading, an error or an int result, with a presenter that
 * submits a message, inspect code and branch id.
 */
package com.symeren.android.ui.report;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.Refreshable;

public interface ReportContract {
    interface ReportView {
        void showLoading();
        void showError(final ErrorObject error);
        void hideLoading();
        void showResult(final int probApp);
    }

    interface ReportPresenter
        extends
        Refreshable {
        /**
         * Takes a report message, an inspect code and an int branch id.
         */
        void submitReport(final String reportMessage,final String inspectCode,final int branchId);
    }
}
