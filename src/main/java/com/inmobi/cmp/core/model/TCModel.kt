package com.inmobi.cmp.core.model

import com.inmobi.cmp.core.error.ErrorLogger
import com.inmobi.cmp.core.error.ErrorLoggerLevel
import com.inmobi.cmp.core.model.gvl.GVL
import com.inmobi.cmp.core.model.gvl.Purpose
import com.inmobi.cmp.core.model.gvl.Vendor
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.model.ChoiceError
import java.util.Locale

data class TCModel(
    var gvl: GVL?
) {

    /**
     * The ID of the CMP. Negative values are rejected and logged.
     */
    var cmpId: Int = 10
        set(value) {
            // Zero is accepted. A negative value leaves the previous cmpId in place and is
            // reported through the error callback.
            if (value > -1) {
                field = value
            }else {
                val tcModelError = TCModelError("cmpId", value.toString())
                ErrorLogger.log(
                        ChoiceError.TC_MODEL_PROPERTY_ERROR, TAG,
                        tcModelError.message.orEmpty(),
                        ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                        tcModelError
                )
            }
        }

    /**
     * The version of the CMP. Negative values are rejected and logged.
     */
    var cmpVersion: Int = 2021
        set(value) {
            // A rejected negative value keeps the previous version.
            if (value > -1) {
                field = value
            } else {
                val tcModelError = TCModelError("cmpVersion", value.toString())
                ErrorLogger.log(
                        ChoiceError.TC_MODEL_PROPERTY_ERROR, TAG,
                        tcModelError.message.orEmpty(),
                        ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                        tcModelError
                )
            }
        }

    /**
     * The screen number of the CMP UI on which consent was given. Negative values are rejected
     * and logged.
     */
    var consentScreen: Int = 0
        set(value) {
            // A rejected negative value keeps the previous screen number.
            if (value > -1) {
                field = value
            } else {
                val tcModelError = TCModelError("consentScreen", value.toString())
                ErrorLogger.log(
                        ChoiceError.TC_MODEL_PROPERTY_ERROR, TAG,
                        tcModelError.message.orEmpty(),
                        ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                        tcModelError
                )
            }
        }

    /**
     * The language used in the CMP.
     */
    var consentLanguage: String = "EN"

    var created: Long = 0

    var updated: Long = 0

    /**
     * The version of the vendor list. Taken from the GVL when one is set; negative values are
     * stored but logged as an error.
     */
    var vendorListVersion: Int = 0
        get() = gvl?.vendorListVersion ?: field
        set(value) {
            // Stored even when negative, so a bad value is kept and only logged. While a GVL is
            // set, the getter returns the GVL's version and this stored value is not read.
            field = value
            if (value < 0) {
                val tcModelError = TCModelError("vendorListVersion", value.toString())
                ErrorLogger.log(
                        ChoiceError.TC_MODEL_PROPERTY_ERROR, TAG,
                        tcModelError.message.orEmpty(),
                        ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                        tcModelError
                )
            }
        }

    /**
     * The TCF policy version. Taken from the GVL when one is set; negative values are stored but
     * logged as an error.
     */
    var policyVersion: Int = 2
        get() = gvl?.tcfPolicyVersion ?: field
        set(value) {
            // Stored even when negative and only logged, as with vendorListVersion. While a GVL is
            // set, the getter returns its tcfPolicyVersion instead.
            field = value
            if (value < 0) {
                val tcModelError = TCModelError("policyVersion", value.toString())
                ErrorLogger.log(
                        ChoiceError.TC_MODEL_PROPERTY_ERROR, TAG,
                        tcModelError.message.orEmpty(),
                        ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                        tcModelError
                )
            }
        }

    /**
     * Whether the CMP uses non-standard stacks.
     */
    var useNonStandardStacks: Boolean = false

    var purposeOneTreatment: Boolean = false

    /**
     * A record of the user's opt-ins for the Special Features.
     */
    var specialFeatureOptions: Vector = Vector()

    /**
     * A record of the Purposes a user has consented to.
     */
    var purposeConsents: Vector = Vector()

    /**
     * A record of the Purposes established under legitimate interest.
     */
    var purposeLegitimateInterests: Vector = Vector()

    var publisherVendorConsent: Vector = Vector()

    var publisherVendorLIConsent: Vector = Vector()

    /**
     * A record of the publisher Purposes that have been consented to by the user.
     */
    var publisherConsents: Vector = Vector()

    var publisherCustomConsents: Vector = Vector()
    /**
     * A record of the publisher Purposes established under legitimate interest.
     */
    var publisherLegitimateInterests: Vector = Vector()

    var publisherCustomLegitimateInterests: Vector = Vector()

    /**
     * Number of custom purposes included in the customPurposes definitions.
     */
    var numCustomPurposes: Int = 0

    /**
     * The list of Custom Purposes used by the publisher.
     */
    var customPurposes: Set<Purpose> = LinkedHashSet()

    /**
     * A record of the Vendors the publisher disclosed to their users.
     */
    var vendorsDisclosed: Vector = Vector()

    /**
     * A record of the Vendors the publisher allows.
     */
    var vendorsAllowed: Vector = Vector()

    /**
     * A record of the user's consents for the vendors.
     */
    var vendorConsents: Vector = Vector()

    var nonIabVendorConsents: Vector = Vector()

    var googleVendorConsents: Vector = Vector()

    /**
     * A record of the vendors established under legitimate interest.
     */
    var vendorLegitimateInterests: Vector = Vector()

    var nonIabVendorLegitimateInterests: Vector = Vector()

    /**
     * The publisher restrictions, bound to the current GVL.
     */
    var publisherRestrictions: PurposeRestrictionVector = PurposeRestrictionVector(gvl)

    /**
     * Whether the TC string is service specific.
     */
    var isServiceSpecific: Boolean = true

    /**
     * Whether the publisher supports out-of-band consent.
     */
    var supportOOB: Boolean = true

    /**
     * The publisher country code. Only ISO country codes are accepted; they are stored upper
     * case. Other values are rejected and logged.
     */
    var publisherCountryCode: String = "AA"
        set(value) {
            // Matches against the two-letter ISO codes after upper-casing in the root locale,
            // so "de" is stored as "DE". The initial "AA" is assigned directly and never goes
            // through this check.
            if (Locale.getISOCountries().contains(value.toUpperCase(Locale.ROOT))) {
                field = value.toUpperCase(Locale.ROOT)
            } else {
                val tcModelError = TCModelError("publisherCountryCode", value)
                ErrorLogger.log(
                        ChoiceError.TC_MODEL_PROPERTY_ERROR, TAG,
                        tcModelError.message.orEmpty(),
                        ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                        tcModelError
                )
            }
        }

    /**
     * The version of the TC string that this model object is compatible with.
     */
    var version: Int = 2

    fun hasAtLeastOnePurpose(vendor: Vendor): Boolean {
        // Checks against the portal config's purpose IDs, not every purpose the vendor declares.
        // If that list is empty, the result is always false. The config is read again on every
        // call.
        val vendorPurposesIds: List<Int> = ServiceLocator.getPortalConfig().coreConfig.vendorPurposeIds
        for (purposeId in vendor.purposes) {
            if (vendorPurposesIds.contains(purposeId)) {
                return true
            }
        }
        return false
    }

    fun hasAtLeastOneLegitimateInterest(vendor: Vendor): Boolean {
        // Only LI purposes listed in the portal config count. An empty config list gives false.
        val vendorPurposeLegitimateInterestIds: List<Int> = ServiceLocator.getPortalConfig().coreConfig.vendorPurposeLegitimateInterestIds
        for (legitimateInterest in vendor.legIntPurposes) {
            if (vendorPurposeLegitimateInterestIds.contains(legitimateInterest)) {
                return true
            }
        }
        return false
    }

    fun hasAtLeastOneSpecialPurpose(vendor: Vendor): Boolean {
        // Only special purposes listed in the portal config count. An empty config list gives
        // false.
        val vendorSpecialPurposesIds: List<Int> =
                ServiceLocator.getPortalConfig().coreConfig.vendorSpecialPurposesIds
        for (specialPurpose in vendor.specialPurposes) {
            if (vendorSpecialPurposesIds.contains(specialPurpose)) {
                return true
            }
        }
        return false
    }

    /**
     * A Record to signal that all purposes, special features and vendors are consented to and LI
     * established.
     */
    fun setAll() {
        // Each call touches only its own vector, so the order here does not matter. Vendor
        // consents and vendor LI only change keys already present.
        setAllGoogleVendorConsents()
        setAllVendorConsents()
        setAllPurposeConsents()
        setAllPurposeLegitimateInterests()
        setAllSpecialFeatureOptions()
        setAllVendorLegitimateInterests()
        setAllNonIabVendorConsents()
        setAllNonIabVendorLegitimateInterests()
    }

    /**
     * Set specialFeatureOptions bits for all owned special features.
     */
    fun setAllSpecialFeatureOptions() {
        specialFeatureOptions.setAllOwnedItems()
    }

    /**
     * Set purposeConsents bits for all owned purposes.
     */
    fun setAllPurposeConsents() {
        purposeConsents.setAllOwnedItems()
    }

    /**
     * Set purposeLegitimateInterests bits for all owned purposes.
     */
    fun setAllPurposeLegitimateInterests() {
        purposeLegitimateInterests.setAllOwnedItems()
    }

    /**
     * Set vendorConsents bits for vendors in the vendor list that have at least one purpose.
     */
    fun setAllVendorConsents() {
        // Only keys already present in vendorConsents are visited, so this never adds vendors. A
        // key gets its bit only if the GVL holds that vendor, looked up by the key as a string,
        // and the vendor has a purpose in the configured list. With no GVL nothing changes.
        vendorConsents.forEach { key, _ ->
            val vendor = gvl?.vendors?.get(key.toString())
            if (vendor != null) {
                if (hasAtLeastOnePurpose(vendor)) {
                    vendorConsents.set(key)
                }
            }
        }
    }

    /**
     * Set vendorLegitimateInterests bits for vendors that only have special purposes.
     */
    fun setAllVendorSpecialPurposesOnly() {
        vendorLegitimateInterests.forEach { key, _ ->
            val vendor = gvl?.vendors?.get(key.toString())
            if (vendor != null) {
                // Only vendors with no configured purpose and no configured LI purpose, but at
                // least one configured special purpose, get an LI bit here.
                if (!hasAtLeastOnePurpose(vendor) && !hasAtLeastOneLegitimateInterest(vendor)) {
                    if (hasAtLeastOneSpecialPurpose(vendor))
                        vendorLegitimateInterests.set(key)
                }
            }
        }
    }

    /**
     * Set vendorLegitimateInterests bits for vendors in the vendor list that have at least one
     * legitimate interest.
     */
    fun setAllVendorLegitimateInterests() {
        // As in setAllVendorConsents, only existing keys are visited and vendors missing from the
        // GVL are skipped.
        vendorLegitimateInterests.forEach { key, _ ->
            val vendor = gvl?.vendors?.get(key.toString())
            if (vendor != null) {
                if (hasAtLeastOneLegitimateInterest(vendor)) {
                    vendorLegitimateInterests.set(key)
                }
            }
        }
    }

    fun setAllGoogleVendorConsents() {
        googleVendorConsents.setAllOwnedItems()
    }

    fun setAllNonIabVendorConsents() {
        nonIabVendorConsents.setAllOwnedItems()
    }

    fun setAllNonIabVendorLegitimateInterests() {
        nonIabVendorLegitimateInterests.setAllOwnedItems()
    }

    fun setAllVendorsDisclosed(): Unit? {
        // Returns null when there is no GVL or it has no vendors. Otherwise every GVL vendor key
        // is marked.
        return gvl?.vendors?.let {
            vendorsDisclosed.set(it.keys)
        }
    }

    fun setAllVendorsAllowed(): Unit? {
        // Returns null without changes when the GVL or its vendors are null.
        return gvl?.vendors?.let {
            vendorsAllowed.set(it.keys)
        }
    }

    /**
     * A Record to signal that all purposes, special features and vendors are unconsented to and LI
     * transparency asserted.
     */
    fun unsetAll() {
        // Consents are cleared while legitimate-interest bits are set, not cleared.
        // setAllVendorSpecialPurposesOnly runs after setAllVendorLegitimateInterests and both only
        // add bits. Together they mark vendors with a configured LI purpose or with only special
        // purposes.
        unsetAllVendorConsents()
        setAllVendorLegitimateInterests()
        unsetAllGoogleVendorConsents()
        unsetAllNonIabVendorConsents()
        unsetAllSpecialFeatureOptions()
        unsetAllPurposeConsents()
        setAllPurposeLegitimateInterests()
        setAllVendorSpecialPurposesOnly()
    }

    /**
     * Unset specialFeatureOptions bits for all owned special features.
     */
    fun unsetAllSpecialFeatureOptions() {
        specialFeatureOptions.unsetAllOwnedItems()
    }

    /**
     * Unset purposeConsents bits for all owned purposes.
     */
    fun unsetAllPurposeConsents() {
        purposeConsents.unsetAllOwnedItems()
    }

    /**
     * Unset purposeLegitimateInterests bits for all owned purposes.
     */
    fun unsetAllPurposeLegitimateInterests() {
        purposeLegitimateInterests.unsetAllOwnedItems()
    }

    /**
     * Unset vendorConsents bits for vendors in the vendor list that have at least one purpose.
     */
    fun unsetAllVendorConsents() {
        // Vendors missing from the GVL or without a configured purpose keep their current bit.
        vendorConsents.forEach { key, _ ->
            val vendor = gvl?.vendors?.get(key.toString())
            if (vendor != null) {
                if (hasAtLeastOnePurpose(vendor)) {
                    vendorConsents.unset(key)
                }
            }
        }
    }

    /**
     * Unset vendorLegitimateInterests bits for vendors in the vendor list that have at least one
     * legitimate interest.
     */
    fun unsetAllVendorLegitimateInterests() {
        // Only vendors with a configured LI purpose are cleared, and special-purpose-only vendors
        // keep their bit.
        vendorLegitimateInterests.forEach { key, _ ->
            val vendor = gvl?.vendors?.get(key.toString())
            if (vendor != null) {
                if (hasAtLeastOneLegitimateInterest(vendor)) {
                    vendorLegitimateInterests.unset(key)
                }
            }
        }
    }

    fun unsetAllGoogleVendorConsents() {
        // Unsets every key the vector currently reports, rather than calling unsetAllOwnedItems
        // like the other unset helpers.
        googleVendorConsents.unset(googleVendorConsents.getKeys())
    }

    fun unsetAllNonIabVendorConsents() {
        nonIabVendorConsents.unsetAllOwnedItems()
    }

    fun unsetAllNonIabVendorLegitimateInterests() {
        nonIabVendorLegitimateInterests.unsetAllOwnedItems()
    }

    fun unsetAllVendorsDisclosed() {
        vendorsDisclosed.unsetAllOwnedItems()
    }

    fun unsetAllVendorsAllowed() {
        vendorsAllowed.unsetAllOwnedItems()
    }

    fun updateGvl(gvl: GVL?) {
        // Publisher restrictions hold their own GVL reference. Assigning gvl without this call
        // would leave them bound to the old list.
        this.gvl = gvl
        publisherRestrictions.setGvl(gvl)
    }

    companion object {
        /**
         * Used as the source tag for every property error logged by this model.
         */
        val TAG: String = TCModel::class.java.name
    }

}
