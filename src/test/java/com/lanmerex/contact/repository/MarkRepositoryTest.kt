package com.lanmerex.contact.repository

import android.os.Looper
import app.labels.ChatActions
import app.ui2.ErrorListener
import backend.server.BackendServer
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.SuperAdapter
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import com.lanmerex.contact.MarkNode
import com.lanmerex.contact.UnitEntity
import com.lanmerex.contact.view.MarkBundleView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.telegram.messenger.R
import com.lanmerex.label_manage.CreateLabelRequest
import com.lanmerex.label_manage.LabelBackendTest
import com.lanmerex.label_manage.Unit
import com.lanmerex.label_manage.UnitUpdateRequest
import com.lanmerex.widget.ProcessListener
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig

/**
 * The labels on the contacts page: a label with a user in it comes back from the backend as a
 * node whose user is fetched from the messenger's server when it is not cached; expanding the node
 * shows the user's row; removing the checked user takes it out of the backend and of the node.
 */
@RunWith(RobolectricTestRunner::class)
class MarkRepositoryTest {

    private class Listener : ProcessListener, ErrorListener {
        var started = 0
        var ended = 0
        val errors = ArrayList<Throwable>()
        override fun onStart() { started++ }
        override fun onEnd() { ended++ }
        override fun onError(throwable: Throwable) { errors.add(throwable) }
    }

    private fun idleUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun labelWithUserIsLoadedExpandedAndRemoved() {
        BackendServer.start()
        SignedInAccount.logIn()
        val type = ChatActions.USER.value
        val api = NexusHttpEngine.createSyncAPI(LabelBackendTest.Labels::class.java)
        val name = "Friends " + System.nanoTime()
        runBlocking {
            val id = api.create(CreateLabelRequest(type, name)).bundleId
            api.updateUnits(UnitUpdateRequest(listOf(Unit(0L, id, 1002L, "Bea", type))))
        }
        // A controller of its own, so no user is cached yet.
        val controller = MessagesController(UserConfig.selectedAccount)
        assertNull(controller.getUser(1002L))

        val repository = MarkRepository(controller)
        val adapter = SuperAdapter(object : DomainContext {})
        repository.setAdapter(adapter)
        val load = Listener()
        repository.requestMarkList(load, load)
        // A second request while the first runs is refused.
        val second = Listener()
        repository.requestMarkList(second, second)
        assertEquals("only one request", second.errors.single().message)
        idleUntil { load.ended == 1 }
        assertTrue(load.errors.isEmpty())
        assertEquals(1, load.started)

        val node = adapter.data!!.filterIsInstance<MarkNode>().single { it.bundle.name == name }
        assertEquals("Bea", node.list.single().user!!.first_name)
        assertEquals("Bea", controller.getUser(1002L).first_name)
        // The label's header row shows its name and how many it holds.
        val header = MarkBundleView(RuntimeEnvironment.getApplication())
        header.setBundle(node)
        assertEquals("$name(1)", header.findViewById<TextView>(R.id.bundle_name)!!.text.toString())

        repository.changeExpand(node)
        val rows = adapter.data!!
        val entity = rows[rows.indexOf(node) + 1] as UnitEntity
        assertEquals(1002L, entity.unit.id)

        // Nothing checked: an error, and the request still ends.
        val empty = Listener()
        repository.removeUnit({ }, empty, empty)
        assertEquals(1, empty.errors.size)
        assertEquals(1, empty.ended)

        repository.autoCheck(entity)
        assertTrue(repository.isCheck(entity))
        val remove = Listener()
        var removed: Boolean? = null
        repository.removeUnit({ removed = it }, remove, remove)
        idleUntil { remove.ended == 1 }
        assertEquals(true, removed)
        assertTrue(node.list.isEmpty())

        val reload = Listener()
        repository.requestMarkList(reload, reload)
        idleUntil { reload.ended == 1 }
        val again = adapter.data!!.filterIsInstance<MarkNode>().single { it.bundle.name == name }
        assertTrue(again.list.isEmpty())
    }

    @Test
    fun removeTakesOutTheSentUnitsWhenTheCheckChangesMeanwhile() {
        BackendServer.start()
        SignedInAccount.logIn()
        val type = ChatActions.USER.value
        val api = NexusHttpEngine.createSyncAPI(LabelBackendTest.Labels::class.java)
        val name = "Team " + System.nanoTime()
        runBlocking {
            val id = api.create(CreateLabelRequest(type, name)).bundleId
            api.updateUnits(UnitUpdateRequest(listOf(Unit(0L, id, 1002L, "Bea", type))))
        }
        val repository = MarkRepository(MessagesController(UserConfig.selectedAccount))
        val adapter = SuperAdapter(object : DomainContext {})
        repository.setAdapter(adapter)
        val load = Listener()
        repository.requestMarkList(load, load)
        idleUntil { load.ended == 1 }
        val node = adapter.data!!.filterIsInstance<MarkNode>().single { it.bundle.name == name }
        val entity = node.list.single()

        repository.autoCheck(entity)
        val remove = Listener()
        repository.removeUnit({ }, remove, remove)
        // The user unchecks the unit while its removal is on its way to the backend.
        repository.autoCheck(entity)
        idleUntil { remove.ended == 1 }
        assertTrue(node.list.isEmpty())
    }

    @Test
    fun labelWithGroupResolvesTheChat() {
        BackendServer.start()
        SignedInAccount.logIn()
        val type = ChatActions.USER.value
        val api = NexusHttpEngine.createSyncAPI(LabelBackendTest.Labels::class.java)
        val name = "Trips " + System.nanoTime()
        runBlocking {
            val id = api.create(CreateLabelRequest(type, name)).bundleId
            // a basic group: its negative id and no access hash
            api.updateUnits(UnitUpdateRequest(listOf(Unit(null, id, -2001L, "Weekend trip", type))))
        }
        val controller = MessagesController(UserConfig.selectedAccount)
        val repository = MarkRepository(controller)
        val adapter = SuperAdapter(object : DomainContext {})
        repository.setAdapter(adapter)
        val load = Listener()
        repository.requestMarkList(load, load)
        idleUntil { load.ended == 1 }
        assertTrue(load.errors.isEmpty())
        val node = adapter.data!!.filterIsInstance<MarkNode>().single { it.bundle.name == name }
        assertEquals("Weekend trip", node.list.single().chat!!.title)
    }
}
