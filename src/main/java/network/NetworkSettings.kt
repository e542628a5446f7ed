/*
 * Which network the device is on, as the download resume reads it: Wi-Fi open, or mobile data
 * ("flow") open. Read from NetworkStateManager at each access.
 */
package network

object NetworkSettings {
    val isWifiOpen: Boolean
        get() = NetworkStateManager.isWifi()

    val isFlowOpen: Boolean
        get() = NetworkStateManager.isMobile()
}
