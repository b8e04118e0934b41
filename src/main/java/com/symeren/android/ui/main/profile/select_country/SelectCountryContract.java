/*
 * Contract for country selection: the view shows LabelProvider entries or an error, and the
 * Refreshable presenter takes an RxJava stream of search-text changes and has a dispose method.
 */
package com.symeren.android.ui.main.profile.select_country;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.country.LabelProvider;
import com.symeren.android.ui.Refreshable;

import io.reactivex.Observable;

import java.util.ArrayList;

public interface SelectCountryContract {

	interface SelectCountryView {

		void showCountries(ArrayList<LabelProvider> list);

		void showError(ErrorObject error);
	}

	interface SelectCountryPresenter extends Refreshable {

		void bindSearchInput(Observable<CharSequence> searchTextChanges);

		void dispose();

	}

}
