/*
 * Robolectric tests for the picture tools: editing a picture requested by PiclisttpActivity and
 * returning the saved path, and keeping editor panels across recreation. They also cover joining
 * two pictures in a row or a column in SelectpuzzleActivity, painting, saving and casting on
 * PanActivity's board, and the colour-picker slot. The rest cover WebActivity's address handling
 * and screenshot, and PreviewPicActivity. Helpers write PNGs of given sizes under App's image
 * path, read sizes back without decoding pixels, and drive dialogs and lists through their views.
 * settle runs between steps so that background and delayed work lands before each check.
 */
package com.cytavan.lksdlk.allin.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.util.Utils
import com.landelia.camera.fragment.SelectcolorFragment
import com.melrivel.pickmedialib.model.MediaModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PictureToolsTest {
    private fun picture(w: Int, h: Int): String {
        // The size is part of the name, so two calls with the same size write the same file.
        val f = File(App.getContext().imgPath, "src_${w}x$h.png")
        f.parentFile!!.mkdirs()
        f.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f.path
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
     * pixels.
     */
    private fun size(path: String) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeFile(path, it) }.let { it.outWidth to it.outHeight }

    // Lets the screens' worker threads finish and runs what they post (with delays) on the UI thread.
    private fun settle() = repeat(15) {
        // Fifteen rounds of a 40 ms sleep plus 300 ms of looper time allow 0.6 s of real time and
        // 4.5 s of posted delays in all.
        Thread.sleep(40)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /**
     * Depth-first walk that yields the view first and then every descendant, so first() in
     * enterText finds the earliest match in that order.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())

    // Types into the latest text dialog and presses 确定; true when the dialog stayed open.
    private fun enterText(text: String): Boolean {
        val d = ShadowDialog.getLatestDialog()
        val root = d.window!!.decorView
        root.all().filterIsInstance<EditText>().first().setText(text)
        root.all().first { it is TextView && it.text.toString() == "确定" }.performClick()
        return d.isShowing
    }

    private fun RecyclerView.clickItem(pos: Int) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, hence the
        // scroll and idle before it.
        scrollToPosition(pos)
        shadowOf(Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    private fun <T : Activity> start(intent: Intent, cls: Class<T>): T {
        // Fails early if the intent targets a different class than the one about to be built.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { settle() }
    }

    /**
     * On these screens top_bar_right_image is the save action.
     */
    private fun Activity.save() = requireViewById<View>(R.id.top_bar_right_image).performClick()

    @Test
    fun editedPictureReturnsToCaller() {
        val src = picture(300, 200)
        val plt = Robolectric.buildActivity(PiclisttpActivity::class.java,
            Intent().putExtra("picturePath", src)).setup().get()
        // qibyh starts the editor for a result; the same intent is used to build the editor and
        // later to deliver the result back.
        plt.requireViewById<View>(R.id.qibyh).performClick()
        val asked = shadowOf(plt).nextStartedActivityForResult
        val pce = start(asked.intent, PiceditActivity::class.java)

        // Selecting cb_picture_edit3 shows fl_picture_edit, where the first sticker is then
        // placed.
        pce.requireViewById<View>(R.id.cb_picture_edit3).performClick()
        settle()
        assertEquals(View.VISIBLE, pce.requireViewById<View>(R.id.fl_picture_edit).visibility)
        pce.requireViewById<RecyclerView>(R.id.recycler_stickers).clickItem(0)
        pce.requireViewById<View>(R.id.cb_picture_edit1).performClick()
        settle()
        pce.requireViewById<View>(R.id.cvcolor2).performClick()
        // Blank input keeps the dialog open with a 请输入内容 toast; real text closes it and hides
        // fl_picture_edit again.
        assertTrue(enterText("   "))
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertFalse(enterText("你好"))
        assertEquals(View.GONE, pce.requireViewById<View>(R.id.fl_picture_edit).visibility)

        pce.save()
        assertTrue(pce.isFinishing)
        val result = shadowOf(pce).resultIntent
        val path = result.getStringExtra("path")!!
        // The saved picture gets a new path but keeps the 300x200 size of its source.
        assertNotEquals(src, path)
        assertEquals(300 to 200, size(path))
        // Delivering the editor's result through the original request makes plt store the new path
        // in picpath.
        shadowOf(plt).receiveResult(asked.intent, shadowOf(pce).resultCode, result)
        assertEquals(path, plt.picpath)
    }

    @Test
    fun editorPanelsSurviveRecreation() {
        val c = Robolectric.buildActivity(PiceditActivity::class.java, Intent().putExtra("picturePath", picture(30, 20))).setup()
        c.get().requireViewById<View>(R.id.cb_picture_edit3).performClick()
        c.get().requireViewById<View>(R.id.cb_picture_edit1).performClick()
        settle()
        // recreate destroys and rebuilds the activity, so the SelectcolorFragment is looked up
        // again from the new fragment manager.
        c.recreate()
        settle()
        c.get().supportFragmentManager.fragments.first { it is SelectcolorFragment }.requireView()
            .findViewById<View>(R.id.cvcolor2).performClick()
        // A single space is still rejected, which shows that the restored panel's dialog behaves
        // as it did before recreation.
        assertTrue(enterText(" "))
    }

    @Test
    fun puzzleJoinsPicturesInTheChosenDirection() {
        // A 400x300 and a 200x400 picture, so a row join and a column join produce different
        // shapes.
        val pics = arrayListOf(picture(400, 300), picture(200, 400)).map { MediaModel().apply { path = it } }
        // The external dir and the permission are set up before the activity is built, because
        // setup runs its first lifecycle.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val pz = Robolectric.buildActivity(SelectpuzzleActivity::class.java).setup().get()
        settle()
        // The list is replaced directly and handed to the adapter, so the grid shows exactly these
        // two pictures.
        pz.allpic = ArrayList(pics)
        pz.adapter.setNewInstance(pz.allpic)
        val grid = pz.requireViewById<RecyclerView>(R.id.rv)
        grid.clickItem(0)
        grid.clickItem(1)
        assertEquals(pics, pz.selectpic)
        // tv_hxpt joins in a row and tv_zxpt in a column; each run saves, settles, builds the
        // editor it started and returns the joined picture's size.
        val joined = { row: Boolean ->
            pz.requireViewById<View>(if (row) R.id.tv_hxpt else R.id.tv_zxpt).performClick()
            pz.save()
            settle()
            size(start(shadowOf(pz).nextStartedActivity, PiceditActivity::class.java).intent.getStringExtra("picturePath")!!)
        }
        val (w, h) = joined(true)
        // A row join is one third of the screen height tall and wider than it is tall.
        assertEquals((Utils.getScreenHeight(pz) / 3f).toInt(), h)
        assertTrue(w > h)
        val (w2, h2) = joined(false)
        // A column join is half the screen width wide and taller than it is wide.
        assertEquals((Utils.getScreenWidth(pz) / 2f).toInt(), w2)
        assertTrue(h2 > w2)
    }

    @Test
    fun drawingBoardPaintsSavesAndCasts() {
        val pan = Robolectric.buildActivity(PanActivity::class.java).setup().get()
        settle()
        pan.requireViewById<View>(R.id.qib_tp).performClick()
        // Casting before anything has been saved is refused with a toast.
        assertEquals("您还未保存任何操作", ShadowToast.getTextOfLatestToast())

        val board = pan.requireViewById<View>(R.id.biv_picture_edit)
        val t = SystemClock.uptimeMillis()
        // Each stroke is a down at (10,10), a move to (30,30) and an up at (50,50).
        fun stroke() = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, a ->
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 10f + 20 * i, 10f + 20 * i, 0))
        }
        // Item 2 picks a colour; then one stroke is drawn with qib_pan and one with qib_xpc.
        pan.requireViewById<RecyclerView>(R.id.rv).clickItem(2)
        pan.requireViewById<View>(R.id.qib_pan).performClick()
        stroke()
        pan.requireViewById<View>(R.id.qib_xpc).performClick()
        stroke()
        pan.requireViewById<View>(R.id.qib_text).performClick()
        // false means the text was accepted and the dialog closed.
        assertFalse(enterText("标题"))
        pan.save()
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast())
        settle()

        pan.requireViewById<View>(R.id.qib_tp).performClick()
        val cast = shadowOf(pan).nextStartedActivity
        assertEquals(TpActivity::class.java.name, cast.component!!.className)
        assertEquals(1, cast.getIntExtra("curitemtype", 0))
        // The cast is a saved 800x800 file sent with curitemtype 1.
        assertEquals(800 to 800, size(cast.getStringExtra("path")!!))
    }

    @Test
    fun lastColourSlotIsThePickerNotAColour() {
        val pan = Robolectric.buildActivity(PanActivity::class.java).setup().get()
        settle()
        val rv = pan.requireViewById<RecyclerView>(R.id.rv)
        rv.clickItem(0)
        // A colour slot opens no dialog, whether none exists yet or the latest one is hidden; the
        // last slot opens one.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        rv.clickItem(rv.adapter!!.itemCount - 1)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun webPageScreenshotOpensTheEditor() {
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val button = web.requireViewById<Button>(R.id.top_bar_right_text)
        val address = web.requireViewById<EditText>(R.id.et_web)
        button.performClick()
        // With the address empty, pressing the button toasts the field's hint.
        assertEquals(address.hint.toString(), ShadowToast.getTextOfLatestToast())
        address.setText("http://example.com")
        assertEquals("http://example.com", address.text.toString())

        address.setText("example.com")
        assertEquals("https://example.com", address.text.toString())
        button.performClick()
        val page = web.requireViewById<WebView>(R.id.wv_web_screenshot)
        assertEquals("https://example.com", shadowOf(page).lastLoadedUrl)
        // Pushing the last loaded URL into history marks the page as visited, after which the
        // button reads 截图.
        val visited = { shadowOf(page).pushEntryToHistory(shadowOf(page).lastLoadedUrl) }
        visited()
        assertEquals("截图", button.text.toString())
        button.performClick()
        // The screenshot is written to a non-empty file and handed to the editor as picturePath.
        val path = shadowOf(web).nextStartedActivity.also { start(it, PiceditActivity::class.java) }
            .getStringExtra("picturePath")!!
        assertTrue(File(path).length() > 0)

        address.setText("example.org")
        button.performClick()
        visited()
        // With a second page in history, the first back press calls goBack and the second finishes
        // the activity.
        web.onBackPressed()
        assertEquals(1, shadowOf(page).goBackInvocations)
        assertFalse(web.isFinishing)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun previewShowsThePicture() {
        val src = picture(120, 90)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // show is called from a plain host activity so that the intent it starts can be checked
        // and then built.
        PreviewPicActivity.show(host, src)
        val preview = start(shadowOf(host).nextStartedActivity, PreviewPicActivity::class.java)
        assertNotNull(preview.requireViewById<ImageView>(R.id.pv_preview).drawable)
    }
}
