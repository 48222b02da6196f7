package com.melrivel.pickmedialib

import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore.MediaColumns.*
import android.view.View
import android.view.ViewGroup
import com.cytavan.lksdlk.allin.App
import com.luck.picture.lib.tools.DoubleUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The device's MediaStore for tests: the rows a test inserts, per table (images, video, audio). */
class FakeMediaStore : ContentProvider() {
    private val rows = HashMap<String, MutableList<ContentValues>>()
    private fun table(uri: Uri) = rows.getOrPut(uri.pathSegments[1]) { mutableListOf() }
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri = uri.also { table(uri).add(values!!) }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
        MatrixCursor(COLS).apply { table(uri).forEach { v -> addRow(COLS.map { v.get(it) }) } }
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = if (table(uri).removeAll { it.getAsString(DATA) == a!![0] }) 1 else 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null

    companion object {
        private val COLS = arrayOf(DATA, DISPLAY_NAME, SIZE, WIDTH, HEIGHT, DURATION, DATE_MODIFIED)

        /** Registers the store and lets PictureSelector take the next click (all-files access is on by default). */
        fun install() {
            Robolectric.buildContentProvider(FakeMediaStore::class.java).create("media")
            DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -100000L)
        }

        /** Writes a real file and registers its row. */
        fun add(uri: Uri, name: String, duration: Long = 0): File {
            val f = File(App.getContext().getExternalFilesDir("DCIM"), name).apply { writeBytes(ByteArray(3000)) }
            App.getContext().contentResolver.insert(uri, ContentValues().apply {
                put(DATA, f.path); put(DISPLAY_NAME, name); put(SIZE, f.length()); put(WIDTH, 640); put(HEIGHT, 360)
                put(DURATION, duration); put(DATE_MODIFIED, 1L)
            })
            return f
        }
    }
}

/** Grants or refuses all-files access (the app op behind Environment.isExternalStorageManager). */
fun storageAccess(on: Boolean) = App.getContext().run {
    shadowOf(getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE,
        applicationInfo.uid, packageName, if (on) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
}

fun View.all(): Sequence<View> = sequenceOf(this) +
    ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())

/** Clicks the last view showing [text] (dialog actions come after titles). */
fun View.click(text: String) = all().last { it is android.widget.TextView && it.text.toString() == text }.performClick()
