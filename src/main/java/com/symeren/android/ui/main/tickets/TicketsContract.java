/*
 * Contract for redeeming tickets. The presenter, also Refreshable, takes ticket actions and tab
 * selection. The view answers with ticket lists, reward text, purchase progress, and refresh-error
 * or version-warning callbacks.
 */
package com.symeren.android.ui.main.tickets;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.data.api.response.TicketRewardText;
import com.symeren.android.model.wallet.ticket.EventDetails;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

/**
 * Определяет контракт для погашения билетов.
 */
public interface TicketsContract {

	/**
	 * Базовый интерфейс вью для погашения билетов.
	 */
	interface TicketsView extends ClickCallbacks {

		void showLoading();

		void showPurchaseProgress();

		void hidePurchaseProgress();

		void isVersionWarningShown(ErrorObject object);

		void showRefreshError(ErrorObject errorObject);

		void showTicketList(List<EventDetails> ticketList);

		void showTickets(TicketRewardText rewardText);
	}

	/**
	 * Базовый функционал презентера погашения билетов.
	 */
	interface TicketsPresenter extends Refreshable {

		/**
		 * The position parameter is a boxed Integer, so unlike action and eventId its type admits
		 * null.
		 */
		void onTicketAction(int action, int eventId, Integer position);

		void selectTab(int tab);
	}

}
