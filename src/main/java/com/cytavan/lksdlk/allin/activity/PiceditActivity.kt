/*
 * Runs a picture editor screen: it reads an image path from the launching intent, decodes the
 * bitmap on a background thread and hands it to the editor view. The user switches between a
 * sticker panel and a color panel that share one container, and those panels call back into the
 * public methods here to add stickers, text or paint strokes. Saving writes the edited image,
 * refreshes the media store and returns the saved path to the caller. Pressing back asks for
 * confirmation before leaving.
 */
package com.cytavan.lksdlk.allin.activity

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.Toast
import com.landelia.camera.fragment.SelectcolorFragment
import com.landelia.camera.fragment.StickersFragment
import com.muzhi.camerasdk.library.utils.PhotoUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.melrivel.pickmedialib.utils.MediaUtils
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import com.cytavan.lksdlk.allin.base.BaseFragment
import kotlinx.android.synthetic.main.activity_picedit.*

class PiceditActivity : AdActivity() {
    private lateinit var picturePath: String
    // Panel currently in fl_picture_edit, kept so updateFragment can hide it when another panel is
    // chosen.
    private var currentFragment: BaseFragment? = null
    // Both panels are created on first tap and then reused, so each keeps its state across
    // switches.
    private var selectcolorFragment: SelectcolorFragment? = null
    private var stickersFragment: StickersFragment? = null
    override fun getContentViewId(): Int {
        return R.layout.activity_picedit
    }

    override fun init() {
        topBar.setTitle("图片")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("保存", R.id.top_bar_right_image).setOnClickListener {
            // Paint and crop modes are switched off and stickers locked before save() is called.
            biv_picture_edit.isPaint(false)
            biv_picture_edit.isCrop(false)
            biv_picture_edit.stickerLocked(true)
            val path = biv_picture_edit.save()
            MediaUtils.refreshSystemMedia(this, path)
            Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show()
            val intent = Intent()
            // The caller reads the saved file location from the "path" extra.
            intent.putExtra("path", path)
            this.setResult(0, intent)
            finish()
        }

        val stringExtra = intent.getStringExtra("picturePath")
        // A null or empty path closes the screen, and the return stops the lateinit picturePath
        // from being read while unset.
        if (stringExtra.isNullOrEmpty()) {
            finish()
            return
        }
        picturePath = stringExtra
        initViewListener()
        showLoading("")
        // Decode the picture off the UI thread, then hand it to the editor view
        Thread {
            // Decoding runs on the worker thread, and only the view update is posted back to the
            // UI thread.
            val bitmap = PhotoUtils.getBitmap(picturePath)
            runOnUiThread {
                hideLoading()
                biv_picture_edit.setImage(bitmap)
            }

        }.start()
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }


    private fun initViewListener() {
        cb_picture_edit3.setOnClickListener {
            if (stickersFragment == null) {
                stickersFragment = StickersFragment()
            }
            // Opening either panel also turns off paint and crop modes on the editor.
            updateFragment(stickersFragment!!)
            biv_picture_edit.isPaint(false)
            biv_picture_edit.isCrop(false)
        }
        cb_picture_edit1.setOnClickListener {
            if (selectcolorFragment == null) {
                selectcolorFragment = SelectcolorFragment()
            }
            updateFragment(selectcolorFragment!!)
            biv_picture_edit.isPaint(false)
            biv_picture_edit.isCrop(false)
        }

    }

    fun hideFragment() {
        fl_picture_edit.visibility = View.GONE
    }

    private fun updateFragment(targetFragment: BaseFragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // A fragment that is already added is only shown, because adding the same instance twice
        // throws.
        if (targetFragment.isAdded) {
            fragmentTransaction.show(targetFragment)
        } else {
            fragmentTransaction.add(R.id.fl_picture_edit, targetFragment)
        }
        currentFragment?.let {
            // Tapping the panel that is already current skips the hide, so it is not both shown
            // and hidden in one transaction.
            if (it != targetFragment) fragmentTransaction.hide(it)
        }
        this.currentFragment = targetFragment
        fragmentTransaction.commit()
        // commit() runs asynchronously, and the container becomes visible 100 ms later.
        // hideFragment only hides the container, so the panels stay attached.
        fl_picture_edit.postDelayed({ fl_picture_edit.visibility = View.VISIBLE }, 100)
    }

    fun addStickers(resource: Int) {
        biv_picture_edit.addSticker(resource)
    }

    fun updatePaintView(color: Int) {
        // The stroke width is fixed at 10f, and only the color varies.
        biv_picture_edit.updatePaintView(color, 10f)
    }

    fun surePaint() {
        biv_picture_edit.surePaint()
        biv_picture_edit.isPaint(false)
    }

    override fun doOnBackPressed() {
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("确认退出图片编辑？")
            .addAction("取消") { dialog, index -> dialog.dismiss() }
            .addAction("确定") { dialog, index ->
                dialog.dismiss()
                // The default back handling runs only after the user confirms.
                super@PiceditActivity.doOnBackPressed()
            }.show()

    }

    fun showInputDialog(color: Int) {
        val builder = QMUIDialog.EditTextDialogBuilder(mActivity)
        builder.setPlaceholder("请输入内容")
            .setInputType(InputType.TYPE_CLASS_TEXT)
            .addAction("取消") { dialog, index -> dialog.dismiss() }
            .addAction("确定"
            ) { dialog, index ->
                val text = builder.editText.text.toString().trim()
                // Trimmed input that is blank keeps the dialog open and shows a toast instead of
                // adding a sticker.
                if (text.isNotEmpty()) {
                    biv_picture_edit.addTextSticker(text, color)
                    dialog.dismiss()
                    hideFragment()
                } else {
                    Toast.makeText(mActivity, "请输入内容", Toast.LENGTH_SHORT).show()
                }
            }.show()
    }
}
