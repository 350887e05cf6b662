/*
 * Builds analytics payloads for config token and config data API calls. forTokenRequest copies a
 * bundle and tags why a token is being requested. The other three methods return
 * IAnalyticsExtender lambdas that, when given tracking data and a result, set its events map to
 * JSON-encoded request and response bundles or add extras to it. All JSON goes through one shared
 * Gson instance.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.google.gson.Gson

/**
 * @suppress
 *
 */
@Suppress("unused")
object TokenApiAnalytics {

    private val gson = Gson()

    fun forTokenRequest(bundle: Bundle, token: ConfigTokenResponse?):  Bundle {
        return Bundle().apply {

            putAll(bundle)

            // The reason is "absent" when no token was passed and "expired" otherwise; writing to
            // a fresh copy leaves the caller's bundle unchanged.
            putString("reason", if (token == null) {
                "absent"
            } else {
                "expired"
            })
        }
    }

    fun forGet(section: String, version: String):  IAnalyticsExtender<CallbackData?> {
        return IAnalyticsExtender<CallbackData?> { trackingData, data ->

            val extras = Bundle()

            val request = Bundle()

            // For example, section "vpn" with version "3" encodes as
            // {"configs":{"vpn":{"version":"3"}}}; the callback data itself is not recorded.
            request.putString("api_content", gson.toJson(
                    mapOf(
                            "configs" to mapOf(
                                    section to mapOf(
                                            "version" to version
                                    )
                            )
                    )
            ))

            // Assigning events replaces any map already set, and the response entry is an empty
            // bundle.
            trackingData.events = mapOf(
                    "api_request" to request,
                    "api_response" to Bundle()
            )

            trackingData.addExtras(extras)
        }
    }

    fun forCheck(destParams: Map<String, Any>):  IAnalyticsExtender<ConfigDataResponse?> {
        return IAnalyticsExtender<ConfigDataResponse?> { trackingData, response ->

            val request = Bundle()

            request.putString("api_content", gson.toJson(
                    mapOf(
                            "response" to response
                    )
            ))


            val data = Bundle()

            data.putString("api_content", gson.toJson(destParams))

            // The response, wrapped under a "response" key, goes to "api_response", and destParams
            // goes to "api_request".
            trackingData.events = mapOf(
                    "api_response" to request,
                    "api_request" to data
            )
        }
    }

    fun forToken():  IAnalyticsExtender<ConfigTokenResponse?> {
        return IAnalyticsExtender<ConfigTokenResponse?> { trackingData, response ->

            val extras = Bundle()

            // With a null response the extras bundle stays empty but is still added.
            if (null != response) {
                extras.putString("details", gson.toJson(
                        mapOf(
                            "create_time" to response.creationTime,
                            "expire_time" to response.expireTime
                        )
                ))
            }

            trackingData.addExtras(extras)
        }
    }
}
