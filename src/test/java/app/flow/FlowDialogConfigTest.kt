package app.flow

import app.db.migration.TimelineDatabaseHolder
import app.json.JsonHelper
import com.lanmerex.config.data.UserDataSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.DialogObject
import java.util.concurrent.Executors

/**
 * The chat list's flow-dialog settings ("flow_dialogs" in the account's user_local_setting table),
 * as FlowManager reads and rewrites them: a key holds one value (writing it again replaces it), the
 * list reads back typed with enable defaulting to true when the JSON leaves it out, and only the
 * two virtual flow ids count as flow dialogs.
 */
@RunWith(RobolectricTestRunner::class)
class FlowDialogConfigTest {

    @Test
    fun flowDialogsConfigRoundTrip() {
        // Room refuses queries on the main thread, as the program runs them off it.
        Executors.newSingleThreadExecutor().submit {
            val dao = TimelineDatabaseHolder.getDatabaseForUser(777L).userLocalConfigDao()
            assertNull(dao.getValue("flow_dialogs"))
            val video = DialogObject.VIDEO_FLOW_DIALOG_ID
            val channel = DialogObject.CHANNEL_FLOW_DIALOG_ID
            dao.insertUserSetting(UserDataSetting("flow_dialogs", "[{\"id\":$video},{\"id\":-3001,\"enable\":false}]"))
            dao.insertUserSetting(UserDataSetting("flow_dialogs", "[{\"id\":$video},{\"id\":$channel,\"enable\":false}]"))

            val list = JsonHelper.parseList(dao.getValue("flow_dialogs"), PopupConfig::class.java)
            assertEquals(listOf(video, channel), list.map { it.id })
            assertEquals("{id:$video,enable:true}", list[0].toString())
            assertEquals("{id:$channel,enable:false}", list[1].toString())
            assertTrue(DialogObject.isVideoFlowId(list[0].id) && DialogObject.isChannelFlowId(list[1].id))
            assertFalse(DialogObject.isVideoFlowId(channel) || DialogObject.isChannelFlowId(-3001L))

            dao.deleteValue("flow_dialogs")
            assertNull(dao.getValue("flow_dialogs"))
        }.get()
    }
}
