/*
 * Holds one user event and serializes it to JSON for tracking.
 */
package com.inmobi.cmp.core.model.tracking

import org.json.JSONObject

data class UserEvent (
    override var clientTimestamp: Long,
    val event: String
): TrackingData() {
    override fun toJsonString(): String {
        return JSONObject().apply {
            putOpt("clientTimestamp", clientTimestamp)
            put("event", event)
            // putOpt leaves out sessionId when it is null.
            putOpt("sessionId", sessionId)
        }.toString()
    }
}
