package com.symeren.android.ui.main.wallet.offers;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.model.wallet.balance.BalanceEntry;
import com.symeren.android.ui.Refreshable;

import java.util.List;

/**
 * Определяет контракт для списка предложений.
 */
public interface OffersContract {

	/**
	 * Базовый интерфейс вью списка предложений.
	 */
	interface OffersView {

		/**
		 * Both callbacks carry pagination, so the view gets paging state on failure as well as
		 * success.
		 */
		void showError(ErrorObject object, OffsetPagination pagination);

		void showOffers(List<BalanceEntry> offers, OffsetPagination pagination);

	}

	/**
	 * Базовый функционал презентера списка предложений.
	 */
	interface OffersPresenter extends Refreshable {

		/**
		 * Takes a single int named limit.
		 */
		void selectOffer(int limit);

	}

}
