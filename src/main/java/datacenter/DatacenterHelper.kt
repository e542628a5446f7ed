package datacenter

/** Where the messenger's data centers stand, by their number. */
object DatacenterHelper {

    /** The city of data center [dcId] (1 to 5), or null for a number that names none. */
    @JvmStatic
    fun getDatacenterLocation(dcId: Int): String? = when (dcId) {
        1, 3 -> "Miami"
        2, 4 -> "Amsterdam"
        5 -> "Singapore"
        else -> null
    }
}
