/*
 * Label-only entry holding a nullable name, compared and hashed by that name alone, unlike
 * Country, which also compares its id.
 */
package com.symeren.android.model.country

class CountryHeader(val name: String? = null) : LabelProvider {

    override fun getLabel() = name

    override fun equals(other: Any?): Boolean = this === other || other is CountryHeader && name == other.name

    override fun hashCode(): Int = name?.hashCode() ?: 0

    override fun toString(): String = "CountryHeader(name=$name)"
}
