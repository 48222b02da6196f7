/*
 * Robolectric tests of AudioActivity's recording screen. FakeMediaStore serves as MediaStore, and
 * ShadowAudioRecord supplies samples through source. Hold-to-record on qib_ly is driven by raw
 * touch events. Outcomes are checked through the .wav files in the app's audio folder, the latest
 * toast, the list's row count and the next started activity. tearDown clears the sample source so
 * one test's stub does not reach the next.
 */
package com.cytavan.lksdlk.allin.activity

import android.Manifest
import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
import android.provider.MediaStore.MediaColumns.*
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.melrivel.pickmedialib.FakeMediaStore
import com.melrivel.pickmedialib.all
import com.melrivel.pickmedialib.click
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioActivityTest {
    private lateinit var a: AudioActivity

    @Before
    fun setUp() {
        // Each test gets a fresh store and the RECORD_AUDIO grant before the activity is built.
        FakeMediaStore.install()
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    private fun open() = Robolectric.buildActivity(AudioActivity::class.java).setup().get().also { a = it }
    private fun wavs() = File(App.getContext().audioPath).listFiles()!!.filter { it.name.endsWith(".wav") }
    /**
     * The event goes straight to qib_ly, so only the action matters. Time and coordinates are
     * zero.
     */
    private fun touch(action: Int) = a.findViewById<View>(R.id.qib_ly).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
    private fun next() = shadowOf(App.getContext()).nextStartedActivity
    private fun rows() = a.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount
    /**
     * Up to 300 rounds of idle plus 20 ms, then the test fails.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }
        fail("timed out")
    }

    /**
     * readInShortArray returns how many shorts it filled. Returning n means a full buffer, and a
     * negative value is a read error.
     */
    private fun source(read: (ShortArray, Int, Int) -> Int) = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInShortArray(d: ShortArray, off: Int, n: Int, blocking: Boolean) = read(d, off, n)
    })

    @Test
    fun holdRecordsWavThatListsAndCasts() {
        // Sample i of each read is i*50, so the first read's sample 1 lands at byte 46 as 50. The
        // 5 ms sleep paces the reads.
        source { d, off, n -> Thread.sleep(5); for (i in 0 until n) d[off + i] = (i * 50).toShort(); n }
        open().findViewById<View>(R.id.qib_cz).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.cl_ly).visibility)
        touch(MotionEvent.ACTION_DOWN)
        // More than 8000 bytes means samples have been written beyond the header.
        idleUntil { wavs().isNotEmpty() && wavs()[0].length() > 8000 }
        // Advances the main looper's clock 3 s so the elapsed-time label moves off zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNotEquals("00:00:00", a.findViewById<TextView>(R.id.tv_lytime).text.toString())
        touch(MotionEvent.ACTION_UP)
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("录音已保存") == true }

        val wav = wavs().single()
        val bytes = wav.readBytes()
        val b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF, WAVE, fmt and data tags sit at bytes 0, 8, 12 and 36.
        assertEquals("RIFF WAVE fmt  data", listOf(0, 8, 12, 36).joinToString(" ") { String(bytes, it, 4) })
        // The RIFF size is the file length minus 8. The data size at byte 40 is the length minus
        // 44, so the header is exactly 44 bytes.
        assertEquals(bytes.size - 8, b.getInt(4))
        assertEquals(bytes.size - 44, b.getInt(40))
        // PCM format 1, one channel, 22050 Hz, byte rate 44100 (22050*1*2), block align 2, 16 bits
        // per sample.
        assertEquals(listOf(1, 1, 22050, 44100, 2, 16), listOf(b.getShort(20).toInt(), b.getShort(22).toInt(), b.getInt(24), b.getInt(28), b.getShort(32).toInt(), b.getShort(34).toInt()))
        assertEquals(50, b.getShort(46).toInt())

        // The media scanner indexes what the app asked it to scan; closing the panel reloads the list.
        assertTrue(wav.path in ShadowMediaScannerConnection.getSavedPaths())
        // The row is inserted by hand because the shadow scanner only records paths.
        App.getContext().contentResolver.insert(EXTERNAL_CONTENT_URI, ContentValues().apply { put(DATA, wav.path); put(SIZE, wav.length()) })
        a.findViewById<View>(R.id.qib_de).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.cl_ly).visibility)
        // Closing the panel reloads from the store, so the list holds only the inserted file.
        assertEquals(listOf(wav.path), a.list.map { it.path })
        assertEquals(1, rows())

        a.findViewById<View>(R.id.qib_tp).performClick()
        val tp = next()
        assertEquals(TpActivity::class.java.name, tp.component!!.className)
        // The cast screen gets the file's path and item type 3.
        assertEquals(wav.path to 3, tp.getStringExtra("path") to tp.getIntExtra("curitemtype", 0))
    }

    @Test
    fun rowMenuCastsRenamesAndDeletes() {
        val f = FakeMediaStore.add(EXTERNAL_CONTENT_URI, "a.wav")
        open()
        // Measuring and laying out makes the RecyclerView bind row 0, so its view holder can be
        // found.
        val rv = a.findViewById<RecyclerView>(R.id.rv).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        fun menu(item: Int) {
            rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.qib_more).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
        }
        menu(R.id.tv_edit_cast)
        assertEquals(f.path, next().getStringExtra("path"))
        menu(R.id.tv_edit_rename)
        // click picks the last view with that text, which is the dialog's confirm button.
        ShadowDialog.getLatestDialog().window!!.decorView.apply { all().filterIsInstance<EditText>().first().setText("c") }.click("确定")
        assertEquals("新名称: c", ShadowToast.getTextOfLatestToast())
        menu(R.id.tv_edit_delete)
        ShadowDialog.getLatestDialog().window!!.decorView.click("删除")
        // Delete removes both the file on disk and its row, which leaves the empty view showing.
        assertFalse(f.exists())
        assertEquals(0, rows())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun aCancelledTouchStopsTheTake() {
        source { _, _, n -> Thread.sleep(5); n }
        open()
        touch(MotionEvent.ACTION_DOWN)
        idleUntil { wavs().isNotEmpty() }
        // ACTION_CANCEL ends and saves the take just as ACTION_UP does.
        touch(MotionEvent.ACTION_CANCEL)
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("录音已保存") == true }
    }

    @Test
    fun noTakeNoCast() {
        open().findViewById<View>(R.id.qib_tp).performClick()
        // Without a take, casting shows a toast and starts no activity.
        assertEquals("您还未录音", ShadowToast.getTextOfLatestToast())
        assertNull(next())
    }

    @Test
    fun failedSaveDeletesTheFile() {
        var existed = false
        // Every read fails with -3. existed records that the .wav file had already been created
        // when reading began.
        source { _, _, _ -> existed = wavs().isNotEmpty(); -3 }
        open()
        touch(MotionEvent.ACTION_DOWN)
        idleUntil { ShadowToast.getTextOfLatestToast() == "录音保存失败！" }
        touch(MotionEvent.ACTION_UP)
        assertTrue(existed)
        // The file of the failed take is removed, not left behind empty.
        assertTrue(wavs().isEmpty())
    }
}
