package com.symeren.android.ui.main.details;

/**
 * Generic details screen view interface.
 */

public interface DetailsView {
    /**
     * Any details screen implementing this must handle all three actions, since none has a default
     * body.
     */
    void onClose();
    void onRefresh();
    void onRetry();
}
