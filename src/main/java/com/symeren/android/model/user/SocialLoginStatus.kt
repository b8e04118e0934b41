/*
 * Pairs a social login type with its changeable status.
 */
package com.symeren.android.model.user

import com.symeren.android.ui.auth.welcome.SocialNetworksInteractor

class SocialLoginStatus(
    val loginType: SocialNetworksInteractor.LoginType,
    var status: StatusType
)
