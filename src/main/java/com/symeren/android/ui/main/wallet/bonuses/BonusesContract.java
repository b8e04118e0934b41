package com.symeren.android.ui.main.wallet.bonuses;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.wallet.record.WalletRecord;
import com.symeren.android.ui.Refreshable;

import java.util.List;

/**
 * Определяет контракт для списка бонусов.
 */
public interface BonusesContract {

	/**
	 * Базовый интерфейс вью списка бонусов.
	 */
	interface BonusesView {

		void showBonuses(List<WalletRecord> bonuses);

		/**
		 * Errors here carry no pagination, unlike the paged contracts.
		 */
		void showError(ErrorObject error);

	}

	/**
	 * Базовый функционал презентера списка бонусов.
	 */
	interface BonusesPresenter extends Refreshable {

		/**
		 * Declared alongside the refresh entry point inherited from Refreshable.
		 */
		void refreshBonuses();

	}

}
