/*
 * Holds an admission's type, MAN unless set, and its items as text.
 */
package com.symeren.android.model.event

class Admission (
        var admissionType: AdmissionType = AdmissionType.MAN,
        var items: String = ""
) {
    enum class AdmissionType {
        MAN, WOMAN
    }
}
