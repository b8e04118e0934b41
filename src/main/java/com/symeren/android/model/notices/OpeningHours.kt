/*
 * Pairs a day label with a time text, both defaulting empty.
 */
package com.symeren.android.model.notices

class OpeningHours constructor(var day: String = "",
                               var time: String = "") {

}
