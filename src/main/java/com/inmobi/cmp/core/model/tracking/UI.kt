/*
 * Singleton that holds the consent UI's tracking state and turns UI actions into tracking events
 * and logs. The state is the current display type, a session UUID and per-category consent maps.
 * displayConsentUi sets the display type from the regulation and starts a new session, so
 * getDisplayType and getSessionId report what the latest display call set. consentAllAcceptation
 * pushes a click event and returns a LiveData that sends the done log with the stored consent
 * strings. handleConsent and trackNavigation push events describing individual toggles and page
 * moves.
 */
package com.inmobi.cmp.core.model.tracking

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.inmobi.cmp.data.storage.SharedStorageKeys
import com.inmobi.cmp.di.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.UUID

object UI {
    /**
     * Replaced by a fresh random UUID on every displayConsentUi call.
     */
    private var sessionID: UUID = UUID.randomUUID()
    /**
     * Taken from ServiceLocator when the object is first accessed; every event and log in this
     * object goes through it.
     */
    var tracking = ServiceLocator.trackingModule
    
    /**
     * Per-category choices keyed by integer id, each mapped to a granted flag.
     */
    val legitimatePurposesConsents = mutableMapOf<Int, Boolean>()
    val vendorLegitimateInterest = mutableMapOf<Int, Boolean>()
    val purposesConsents = mutableMapOf<Int, Boolean>()
    val specialFeatures = mutableMapOf<Int, Boolean>()
    val vendorConsents = mutableMapOf<Int, Boolean>()
    val nonIabConsents = mutableMapOf<Int, Boolean>()
    var currentDisplayType: DisplayType = DisplayType.CHANGE_OF_CONSENT

    fun consentAllAcceptation(actionTag: UIInteractions, regulation: Regulation): LiveData<String> {
        // ACCEPT_ALL gives true and REJECT_ALL gives false. SAVE_AND_EXIT gives null, meaning
        // neither accept nor reject. Any other interaction is reported as PARTIAL_CONSENT with
        // false.
        val (acceptAll, eventName) = when (actionTag) {
            UIInteractions.ACCEPT_ALL -> Pair(true, UIInteractions.ACCEPT_ALL.toString())
            UIInteractions.REJECT_ALL -> Pair(false, UIInteractions.REJECT_ALL.toString())
            UIInteractions.SAVE_AND_EXIT -> Pair(null, UIInteractions.SAVE_AND_EXIT.toString())
            else -> Pair(false, UIInteractions.PARTIAL_CONSENT.toString())
        }

        tracking.pushEvent(
            eventName, "click"
        )
        // The liveData block runs only once the LiveData is observed, so the done log is sent
        // then, not when this method returns.
        return liveData {
            val payload = tracking.sendDoneLog(
                acceptAll,
                ServiceLocator.storage.getStringPreference(SharedStorageKeys.TC_STRING),
                ServiceLocator.storage.getStringPreference(SharedStorageKeys.NON_IAB_CONSENT_ENCODED),
                regulation = regulation)
            emit(payload)
        }
    }

    fun displayConsentUi(regulation: Regulation, priority:Boolean = false) {
        // GDPR becomes MANDATORY when priority is set and CHANGE_OF_CONSENT otherwise. CCPA
        // becomes CCPA. Any other regulation leaves the previous display type in place.
        if (regulation == Regulation.GDPR) {
            currentDisplayType = if (priority) {
                DisplayType.MANDATORY
            } else DisplayType.CHANGE_OF_CONSENT
        } else if (regulation == Regulation.CCPA) {
            currentDisplayType = DisplayType.CCPA
        }

        // The value is the regulation followed by "_1", for example "GDPR_1" when the regulation
        // prints as GDPR.
        tracking.pushEvent(
            UIInteractions.START_ON_PAGE.value, "${regulation}_1")
            sessionID = UUID.randomUUID()
            // The init log is sent on the IO dispatcher and is not awaited, so this method returns
            // before it finishes.
            GlobalScope.launch(Dispatchers.IO) {
            tracking.sendInitLog(regulation)
        }
    }

    fun getDisplayType(): String {
       return currentDisplayType.value
    }

    fun getSessionId(): String {
       return sessionID.toString()
    }

    fun handleAllLegitimate( navigationTag: UIInteractions) {
        ServiceLocator.tcModel.vendorLegitimateInterests
        tracking.pushEvent(
            navigationTag.toString(),
            "_legitimatePurposesConsents"
        )
    }

    /**
     * Example: value 5 with VENDORS pushes the VENDOR value plus "_5" as the event name and
     * "_vendorConsents_5" as its value.
     */
    fun handleConsent(value: Int, vendorType: DataType) {
        val tag: String?
        val prefix = when (vendorType) {
                DataType.NON_IAB -> {
                    ServiceLocator.portalConfig.nonIabVendorsInfo.nonIabVendorList
                    tag = "_nonIabConsents"
                    "${UIInteractions.NON_IAB_VENDOR.value}_$value"
                }
                DataType.VENDORS -> {
                    tag = "_vendorConsents"
                    "${UIInteractions.VENDOR.value}_$value" }
                DataType.PURPOSES -> {
                    tag = "_purposesConsents"
                    "${UIInteractions.PURPOSE}_$value"
                }
                DataType.LEGITIMATE_PURPOSES -> {
                    tag = "_legitimatePurposesConsents"
                    "${UIInteractions.LEGITIMATE_PURPOSE}_$value"
                }
                DataType.LEGITIMATE_VENDORS -> {
                    tag = "_vendorLegitimateInterest"
                    "${UIInteractions.LEGITIMATE_VENDOR}_$value"
                }
                DataType.SPECIAL_FEATURES -> {
                    tag = "_specialFeaturesConsents"
                    "${UIInteractions.SPECIAL_FEATURE}_$value"
                }
                DataType.SPECIAL_PURPOSES -> {
                    tag = "_specialPurposesConsents"
                    "${UIInteractions.SPECIAL_FEATURE}_$value"
                }
                DataType.STACKS -> {
                    handleStackConsent(value)
                    tag = "_stacksConsents"
                    "${UIInteractions.STACK}_$value"
                }
                DataType.GOOGLE -> {
                    ServiceLocator.tcModel.googleVendorConsents
                    tag = "_googleConsents"
                    "${UIInteractions.GOOGLE_PARTNER}_$value"
                } else -> {
                    // Types not matched here set no tag, so no event is pushed for them.
                    tag = null
                    null
                }
            }

        if (tag != null) {
            tracking.pushEvent(
                prefix?: "",
                "${tag}_$value"
            )
        }
    }

    fun handleStackConsent(value: Int) {
        TODO("Not yet implemented")
    }

    fun trackEvent(identifier:String, value: String) {
        tracking.pushEvent(identifier, value)
    }
    /**
     * Pushes the page number as a string, then sends the navigation log in the caller's coroutine.
     */
    suspend fun trackNavigation(regulation: Regulation, page: Int) {
        tracking.pushEvent(UIInteractions.GO_TO_PAGE.value, page.toString())
        tracking.sendNavigationLog(regulation)
    }
}
