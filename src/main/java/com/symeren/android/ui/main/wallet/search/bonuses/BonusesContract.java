/*
 * Pairs a bonuses view, which shows wallet records or a version warning, with a presenter that
 * loads bonuses and can also be refreshed through Refreshable.
 */
package com.symeren.android.ui.main.wallet.search.bonuses;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.wallet.record.WalletRecord;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface BonusesContract {

    interface BonusesView {
        void showBonuses(List<WalletRecord> walletRecordList);
        void isVersionWarningShown(ErrorObject error);
    }

    interface BonusesPresenter
        extends
        Refreshable {
        void loadBonuses();
    }
}
