/*
 * Contract for bonus details: the presenter, also Refreshable, loads data per tab id and sets
 * tabs, and the view shows untyped item lists with offset paging, optionally with a WalletRecord,
 * plus loading and error callbacks.
 */
package com.symeren.android.ui.main.wallet.bonuses.details;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.model.wallet.record.WalletRecord;
import com.symeren.android.ui.Refreshable;

import java.util.List;

/**
 * Определяет контракт для деталей бонусов.
 */
public interface BonusDetailsContract {

	/**
	 * Базовый интерфейс вью деталей бонусов.
	 */
	interface BonusDetailsView {

		void showLoading();

		void hideLoading();

		void isVersionWarningShown(ErrorObject object);

		void showRefreshError(ErrorObject object);

		void showDetails(List<Object> list, OffsetPagination pagination);

		void showDetailsWithBonus(List<Object> list, OffsetPagination pagination, WalletRecord walletRecord);

	}

	interface BonusDetailsPresenter extends Refreshable {

		void loadData(int tabId, boolean isRefresh);

		/**
		 * This one-argument shortcut always passes isRefresh as true, so callers that omit the
		 * flag get a refreshing load.
		 */
		default void loadData(int tabId) {
			loadData(tabId, true);
		}

		void setTab(int tabId, int type);

	}

}
