/*
 * Covers PiclistActivity and VediolistActivity over FakeMediaStore. The tests cover listing rows
 * and the empty view, and what a row tap opens. They also cover row-menu cast, rename and delete,
 * and capture flows that copy the captured file into app folders and open an editor. Finally they
 * check the all-files access request. setUp installs the store before every test, and rows are
 * added before the activity opens, since the counts show the list is loaded when the activity is
 * created. capture() calls PictureSelectionConfig.listener directly with a LocalMedia, so it must
 * follow the tap that opened the selector.
 */
package com.melrivel.pickmedialib

import android.app.Activity
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.activity.*
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.melrivel.pickmedialib.model.MediaModel
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaListsTest {
    private val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    private val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    @Before
    fun setUp() = FakeMediaStore.install()

    private fun <T : Activity> open(c: Class<T>): T = Robolectric.buildActivity(c).setup().get()
    /**
     * A measure and a layout at 1080x1920 make the RecyclerView create view holders; without them
     * findViewHolderForAdapterPosition returns null.
     */
    private fun rv(a: Activity) = a.findViewById<RecyclerView>(R.id.rv).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
    private fun row(a: Activity) = rv(a).findViewHolderForAdapterPosition(0)!!.itemView
    /**
     * Launches are read from the application's shadow, not the activity's, so starts made through
     * the App context are seen too.
     */
    private fun next() = shadowOf(App.getContext()).nextStartedActivity
    /**
     * Opens the row's more menu as a dialog, then taps one of its buttons.
     */
    private fun rowMenu(a: Activity, button: Int) {
        row(a).findViewById<View>(R.id.qib_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
    }

    /**
     * Sends one LocalMedia result to the static listener; width, height and ms default to 0, which
     * the picture flow leaves as is.
     */
    private fun capture(src: File, w: Int = 0, h: Int = 0, ms: Long = 0) = PictureSelectionConfig.listener.onResult(
        mutableListOf(LocalMedia().apply { path = src.path; width = w; height = h; duration = ms }))

    @Test
    fun pictureListOpensEditorCastsAndCaptures() {
        val pic = FakeMediaStore.add(images, "a.jpg")
        val a = open(PiclistActivity::class.java)
        assertEquals(1, rv(a).adapter!!.itemCount)
        assertEquals(View.GONE, a.findViewById<View>(R.id.empty).visibility)
        assertEquals("a.jpg", row(a).findViewById<TextView>(R.id.tv_media_name).text)

        row(a).performClick()
        // A row tap passes the file's path as picturePath.
        assertEquals(pic.path, next().getStringExtra("picturePath"))

        rowMenu(a, R.id.tv_edit_cast)
        val tp = next()
        assertEquals(TpActivity::class.java.name, tp.component!!.className)
        // The cast entry hands over the same path, with curitemtype 1 for a picture.
        assertEquals(pic.path to 1, tp.getStringExtra("path") to tp.getIntExtra("curitemtype", 0))

        a.findViewById<View>(R.id.qib_cz).performClick()
        // The launch made by the camera tap is cleared, so next() returns the editor launch that
        // the capture result causes.
        shadowOf(App.getContext()).clearNextStartedActivities()
        capture(pic)
        val edit = next()
        val copy = edit.getStringExtra("picturePath")!!
        assertEquals(PiceditActivity::class.java.name, edit.component!!.className)
        // The editor receives a copy under imgPath of the same length as the source. The media
        // scanner is told about that copy.
        assertTrue(copy.startsWith(App.getContext().imgPath) && File(copy).length() == pic.length())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy))
    }

    @Test
    fun rowMenuRenamesAndDeletesThenReloads() {
        val pic = FakeMediaStore.add(images, "b.jpg")
        val a = open(PiclistActivity::class.java)
        rowMenu(a, R.id.tv_edit_rename)
        // The rename dialog's first EditText gets the new name. click() picks the last view
        // showing the text, which is the action button and not a title.
        ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<android.widget.EditText>().first().setText("c")
        ShadowDialog.getLatestDialog().window!!.decorView.click("确定")
        assertEquals("新名称: c", ShadowToast.getTextOfLatestToast())

        rowMenu(a, R.id.tv_edit_delete)
        ShadowDialog.getLatestDialog().window!!.decorView.click("删除")
        // Delete removes the file on disk and its store row (FakeMediaStore deletes by DATA path),
        // and the list reloads empty with the empty view shown.
        assertFalse(pic.exists())
        assertEquals(0, rv(a).adapter!!.itemCount)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun videoListOpensEditorAndRecordsIntoIt() {
        val v = FakeMediaStore.add(videos, "v.mp4", 65000)
        val a = open(VediolistActivity::class.java)
        // 65000 ms shows as 01:05, and the 3000-byte file shows as 3000/1024 ≈ 2.93, printed as
        // 2.9KB.
        assertEquals("01:05  2.9KB", row(a).findViewById<TextView>(R.id.tv_media_info).text)
        row(a).performClick()
        assertEquals(v.path, next().getParcelableExtra<MediaModel>("MediaModel")!!.path)

        a.findViewById<View>(R.id.top_bar_right_image).performClick()
        shadowOf(App.getContext()).clearNextStartedActivities()
        // The captured width, height and duration come through into the MediaModel handed to
        // EditvedioActivity, and the file is copied under videoPath.
        capture(v, 640, 360, 65000)
        val edit = next()
        val m = edit.getParcelableExtra<MediaModel>("MediaModel")!!
        assertEquals(EditvedioActivity::class.java.name, edit.component!!.className)
        assertEquals("640x360 65000", "${m.width}x${m.height} ${m.duration}")
        assertTrue(m.path.startsWith(App.getContext().videoPath) && File(m.path).exists())
    }

    @Test
    fun emptyStoreShowsEmptyView() {
        val a = open(VediolistActivity::class.java)
        assertEquals(0, rv(a).adapter!!.itemCount)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun refusedPermissionLoadsNothingUntilGranted() {
        FakeMediaStore.add(images, "d.jpg")
        // Access is refused before the activity opens, so the load yields no rows and the activity
        // asks for the all-files access settings screen.
        storageAccess(false)
        val a = open(PiclistActivity::class.java)
        assertEquals(0, rv(a).adapter!!.itemCount)
        val ask = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.action)

        storageAccess(true)
        // The result is RESULT_CANCELED, yet the list reloads because access is now allowed; the
        // reload depends on the access, not on the result code.
        shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null)
        assertEquals(1, rv(a).adapter!!.itemCount)
    }
}
