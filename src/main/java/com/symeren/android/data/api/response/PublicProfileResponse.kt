/*
 * Wraps one PublicProfile, defaulting to a freshly constructed PublicProfile when omitted.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.base.impl.PublicProfile

class PublicProfileResponse(
    val publicProfile: PublicProfile = PublicProfile()
)
