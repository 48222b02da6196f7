/*
 * Robolectric tests of DLNAPlayer against a RendererStandIn on loopback. startRenderer launches
 * the renderer and points DLNAManager's search at its SSDP port, search collects found devices
 * through a registry listener, and connect uses the first device and records what the connect
 * listener says. Work completes asynchronously, so idleUntil alternates draining the main looper
 * with short sleeps until a condition holds. Each test stops its renderer in finally, so its ports
 * are freed even when an assertion fails.
 */
package com.cytavan.lib.screening

import android.os.Looper
import com.cytavan.lib.screening.bean.DeviceInfo
import com.cytavan.lib.screening.bean.MediaInfo
import com.cytavan.lib.screening.listener.DLNAControlCallback
import com.cytavan.lib.screening.listener.DLNADeviceConnectListener
import com.cytavan.lib.screening.listener.DLNARegistryListener
import org.fourthline.cling.model.action.ActionInvocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import renderer.RendererStandIn
import java.io.File
import java.net.ConnectException
import java.net.URL

/**
 * Tries seconds*20 rounds of 50 ms, so 10 s means 200 rounds. The looper is idled before each
 * check so that posted callbacks run first. When the rounds run out it throws, naming what was
 * awaited.
 */
fun idleUntil(what: String, seconds: Int = 10, cond: () -> Boolean) {
    repeat(seconds * 20) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(50)
    }
    throw AssertionError("timed out: $what")
}

/** A renderer stand-in on loopback, with DLNAManager's search pointed at it. */
fun startRenderer(withAVTransport: Boolean = true): RendererStandIn =
    RendererStandIn("Living Room TV", withAVTransport).start(0).also { DLNAManager.setSearchAddress("127.0.0.1", it.ssdpPort) }

/**
 * By default this stops at the first non-empty list. got keeps only the latest list, and the
 * listener is removed before returning. got!! cannot fail because the wait only ends once got
 * passed until.
 */
fun search(until: (List<DeviceInfo>) -> Boolean = { it.isNotEmpty() }): List<DeviceInfo> {
    var got: List<DeviceInfo>? = null
    val l = object : DLNARegistryListener() {
        override fun onDeviceChanged(list: List<DeviceInfo>) { got = list }
    }
    DLNAManager.getInstance().registerListener(l)
    DLNAManager.getInstance().startBrowser()
    idleUntil("search") { got?.let(until) == true }
    DLNAManager.getInstance().unregisterListener(l)
    return got!!
}

@RunWith(RobolectricTestRunner::class)
class DLNAPlayerTest {
    /**
     * Returns the player and its first answer: onConnect with a code, or onDisconnect with a type
     * and a code.
     */
    private fun connect(): Pair<DLNAPlayer, String> {
        var answer = ""
        val player = DLNAPlayer(RuntimeEnvironment.getApplication())
        player.setConnectListener(object : DLNADeviceConnectListener {
            override fun onConnect(d: DeviceInfo?, c: Int) { answer = "onConnect $c" }
            override fun onDisconnect(d: DeviceInfo?, t: Int, c: Int) { answer = "onDisconnect $t $c" }
        })
        player.connect(search()[0])
        idleUntil("connect answer") { answer != "" }
        return player to answer
    }

    @Test
    fun connectIsRefusedByADeviceWithoutAVTransport() {
        val r = startRenderer(withAVTransport = false)
        try {
            // A device without AVTransport must be refused with the DLNA type and CONNECT_FAILED.
            assertEquals("onDisconnect ${DLNAPlayer.TYPE_DLNA} ${DLNAPlayer.CONNECT_FAILED}", connect().second)
        } finally {
            r.stop()
        }
    }

    @Test
    fun aNewCastStopsThePreviousFileServer() {
        val r = startRenderer()
        try {
            val player = connect().first
            // Casts two files in turn. Each step waits for onSuccess, then takes the CurrentURI of
            // the renderer's latest SetAVTransportURI, which is the served URL for that file.
            val urls = listOf("a.jpg", "b.jpg").map { name ->
                val file = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText(name) }
                player.setDataSource(MediaInfo().apply { mediaId = name; uri = file.path; mediaType = 1 })
                var done = false
                player.start(object : DLNAControlCallback {
                    override fun onSuccess(i: ActionInvocation<*>) { done = true }
                    override fun onReceived(i: ActionInvocation<*>, vararg extra: Any) {}
                    override fun onFailure(i: ActionInvocation<*>, c: Int, msg: String?) { throw AssertionError(msg) }
                })
                idleUntil("cast $name") { done }
                r.actions.last { it["action"] == "SetAVTransportURI" }["CurrentURI"]!!
            }
            // The second URL still serves its own text. The first URL's connection is refused,
            // which shows its server went down when b.jpg was cast.
            assertEquals("b.jpg", URL(urls[1]).readText())
            assertThrows(ConnectException::class.java) { URL(urls[0]).readText() }
            player.destroy()
        } finally {
            r.stop()
        }
    }

    @Test
    fun anActionTheRendererRejectsReachesOnFailure() {
        val r = startRenderer()
        try {
            val (player, answer0) = connect()
            assertEquals("onConnect ${DLNAPlayer.CONNECT_SUCCESS}", answer0)
            var answer = ""
            player.play(object : DLNAControlCallback {
                override fun onSuccess(i: ActionInvocation<*>) { answer = "ok" }
                override fun onReceived(i: ActionInvocation<*>, vararg extra: Any) {}
                override fun onFailure(i: ActionInvocation<*>, c: Int, msg: String?) { answer = "${i.actionName} $c $msg" }
            })
            idleUntil("play answer") { answer != "" }
            // The renderer rejects Play with error 701. onFailure must receive the action name,
            // that code and that message.
            assertEquals("Play 701 Transition not available", answer)
            assertEquals("Play", r.actions.last()["action"])
        } finally {
            r.stop()
        }
    }
}
