package crypto

/**
 * One address-matching rule of the crypto config: the chain id and the regular expression that
 * finds that chain's addresses in a text (callers compile `second` and keep `first` as the key).
 */
data class AnalyticsParam(val first: Long?, val second: String)
