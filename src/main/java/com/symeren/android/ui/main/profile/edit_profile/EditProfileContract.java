/*
 * Interfaces for editing a profile: actions that set name, location by country id and bio, load a
 * UserProfile, clear errors and refresh; a view that reports each kind of update or its error; and
 * callbacks for photo, name, country and field changes plus reset, cancel and save.
 */
package com.symeren.android.ui.main.profile.edit_profile;

import android.net.Uri;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.country.Country;
import com.symeren.android.model.user.User;
import com.symeren.android.model.user.UserProfile;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

public interface EditProfileContract {

    interface EditProfileActions extends Refreshable {
        void setName(String name);
        /**
         * Takes a country id as a String, while onProfileChanged passes a whole Country.
         */
        void setLocation(String countryId);
        void setBio(String bio);
        void showUser(UserProfile userProfile);
        void clearErrors();
    }

    interface EditProfileView extends ClickCallbacks {
        void showProfileUpdated(User profileModel);

        void showProfileSaved(User profileModel);

        void showPasswordError(ErrorObject errorObject);

        void showPasswordUpdated(User user);

        void showPhotoError(ErrorObject errorObject);

        void showPhotoUpdated(User user);

        void showNameError(ErrorObject errorObject);

        void showNameUpdated(User user);

        void isVersionWarningShown(ErrorObject errorObject);

        /**
         * Carries a request type string next to the error, unlike the field-specific error methods
         * above.
         */
        void showErrorMessage(ErrorObject errorObject, String requestType);
    }

    interface EditProfileCallbacks {
        void onPhotoSelected(Uri resultUri);
        void onNameChanged(String name);
        void onProfileChanged(Country country);
        void onFieldChanged(String fieldValue, int type);
        void onReset();
        void onCancel();
        void onSaveClicked();
    }
}
