package app.message.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The risky-account warning remembers, per account and per user, that the risk was confirmed and
 * that the banner was dismissed; the choice outlives the storage object and touches no other user
 * or account.
 */
@RunWith(RobolectricTestRunner::class)
class RiskBannerStorageTest {

    @Test
    fun flagsAreKeptPerAccountAndUser() {
        RiskBannerStorage(7001L, 42L).apply {
            setConfirmed(true)
            setBannerDismissed(true)
        }
        val again = RiskBannerStorage(7001L, 42L)
        assertTrue(again.isConfirmed())
        assertTrue(again.isBannerDismissed())

        assertFalse(RiskBannerStorage(7001L, 43L).isConfirmed())
        assertFalse(RiskBannerStorage(7002L, 42L).isBannerDismissed())

        again.setBannerDismissed(false)
        assertFalse(RiskBannerStorage(7001L, 42L).isBannerDismissed())
        assertTrue(RiskBannerStorage(7001L, 42L).isConfirmed())
    }
}
