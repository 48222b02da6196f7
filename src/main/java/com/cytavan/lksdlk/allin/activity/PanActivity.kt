/*
 * Runs a drawing screen where a picture-edit view is given a background bitmap and the user draws,
 * erases or adds text stickers on it. At startup the background is a blank white canvas. The
 * gallery button replaces it with a chosen image. Toolbar buttons switch the view between pen,
 * eraser and text modes, and a horizontal color list sets the brush color. Saving writes the
 * edited image, asks the media store to rescan it, records the path in castPath and reloads that
 * file as the new background, which the cast button needs before it opens TpActivity.
 */
package com.cytavan.lksdlk.allin.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.muzhi.camerasdk.library.utils.PhotoUtils
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.melrivel.pickmedialib.utils.MediaUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import com.cytavan.lksdlk.allin.adapter.PaintAdapter
import com.cytavan.lksdlk.allin.util.FileUtils
import com.cytavan.lksdlk.allin.util.GlideEngine
import com.cytavan.lksdlk.allin.util.ToastUtils

import kotlinx.android.synthetic.main.activity_pan2.*

import org.jetbrains.anko.startActivity

import top.defaults.colorpicker.ColorPickerPopup

class PanActivity : AdActivity() {
    /**
     * Path of the last saved image. It stays empty until the save action runs, and the cast button
     * checks for that emptiness.
     */
    private var castPath = ""
    override fun init() {
        topBar.setTitle("画图")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("保存",com.cytavan.lksdlk.allin.R.id.top_bar_right_image).setOnClickListener {
            // The path that save returns is used three times: for the media rescan, for castPath
            // and for setbg, so editing continues on top of the saved result.
            val path: String = biv_picture_edit.save()
            MediaUtils.refreshSystemMedia(this, path)
            Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show()
            castPath = path
            setbg(path)
        }
        getpermissions()
        biv_picture_edit.isPaint(true)
        biv_picture_edit.isCrop(false)

        qib_pic.setOnClickListener{
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {

                        // Only the first selected item is used, and FileUtils turns it into a file
                        // path.
                        val path = FileUtils.getGalleryMediaPath(result[0])
                        setbg(path)
                    }
                    override fun onCancel() {
                    }
                })
        }
        qib_pan.setOnClickListener {
            // Pen mode turns the eraser off, paint on and crop off.
            setEraser(false)
            biv_picture_edit.isPaint(true)
            biv_picture_edit.isCrop(false)
        }
        qib_text.setOnClickListener {
            // surePaint calls the view's surePaint and then turns paint mode off, so the text
            // dialog opens with drawing disabled. The sticker color here is always black.
            surePaint()
            showInputDialog(getColor(com.cytavan.lksdlk.allin.R.color.black))
        }
        // An empty path makes setbg load the blank white background.
        setbg("")
        qib_xpc.setOnClickListener {
            // This is the same as the pen button, but with the eraser on.
            setEraser(true)
            biv_picture_edit.isPaint(true)
            biv_picture_edit.isCrop(false)
        }
        initPaintColor()
        qib_tp.setOnClickListener {
            if (!TextUtils.isEmpty(castPath)){
                startActivity<TpActivity>("path" to castPath,"curitemtype" to 1)
            }else{
                ToastUtils.toast(mActivity,"您还未保存任何操作")
            }
        }
        showSecondPageAd_TwoBanner(bannerView,bannerView2)
    }
    fun setEraser(eraser: Boolean) {
        biv_picture_edit.setEraser(eraser)
    }

    fun updatePaintView(paintColor: Int) {
        // Any color choice turns the eraser off. The stroke width is fixed at 10f.
        setEraser(false)
        biv_picture_edit.updatePaintView(paintColor, 10f)
    }

    fun surePaint() {
        biv_picture_edit.surePaint()
        biv_picture_edit.isPaint(false)
    }
    /**
     * setbg decodes the bitmap on a worker thread behind a loading indicator. For example,
     * setbg("") yields an 800x800 white bitmap, while a non-empty path yields whatever
     * PhotoUtils.getBitmap returns for it.
     */
    fun setbg(picpath: String){
        showLoading("")
        Thread{
            // 无图片路径时使用 800x800 的白色背景
            val bgBitmap = Bitmap.createBitmap(
                800,
                800,
                Bitmap.Config.ARGB_8888
            )
            Canvas(bgBitmap).drawColor(Color.WHITE)
            val bitmap: Bitmap =
                if (TextUtils.isEmpty(picpath)) {
                    bgBitmap
                } else {
                    PhotoUtils.getBitmap(picpath)
                }
            // hideLoading and setImage touch views, so they are posted back to the UI thread.
            runOnUiThread { hideLoading()
                biv_picture_edit.setImage(bitmap)
            }
        }.start()
    }

    /**
     * Dialog style passed to create in noPermission.
     */
    private val mCurrentDialogStyle = R.style.QMUI_Dialog

    private fun getpermissions() {
    }

    /**
     * The first action dismisses the dialog and closes the activity. The second opens the settings
     * page for MANAGE_EXTERNAL_STORAGE and only dismisses the dialog, so the activity stays open.
     */
    private fun noPermission(){
        QMUIDialog.MessageDialogBuilder(mActivity)
            .setTitle("权限")
            .setMessage("未授予存储权限，无法使用该功能")
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .addAction(
                "退出"
            ) { dialog: QMUIDialog, index: Int ->
                dialog.dismiss()
                finish()
            }
            .addAction(
                "去授权"
            ) { dialog: QMUIDialog, index: Int ->

                XXPermissions.startPermissionActivity(
                    this,
                    Permission.MANAGE_EXTERNAL_STORAGE
                );

                dialog.dismiss()
            }
            .create(mCurrentDialogStyle).show()
    }


    override fun getContentViewId(): Int {
        return com.cytavan.lksdlk.allin.R.layout.activity_pan2
    }

    /**
     * 弹出文字输入框，确认后以指定颜色添加文字贴纸
     */
    fun showInputDialog(color: Int) {
        // Input is trimmed, so "  hi " becomes "hi". Pressing the confirm button on empty or
        // whitespace-only text keeps the dialog open and shows a toast.
        val dialogBuilder = QMUIDialog.EditTextDialogBuilder(mActivity)
        dialogBuilder.setPlaceholder("请输入内容")
        dialogBuilder.setInputType(InputType.TYPE_CLASS_TEXT)
        dialogBuilder
            .addAction("取消") { dialog, index -> dialog.dismiss() }
            .addAction("确定") { dialog, index ->
                val text = dialogBuilder.editText.text.toString().trim()
                if (text.isNotEmpty()) {
                    // Paint and crop are both turned off before the sticker is added, so touches
                    // reach the sticker instead of drawing.
                    biv_picture_edit.isPaint(false)
                    biv_picture_edit.isCrop(false)
                    biv_picture_edit.addTextSticker(text, color)
                    dialog.dismiss()
                } else {
                    Toast.makeText(mActivity, "请输入内容", Toast.LENGTH_SHORT).show()
                }
            }
            .show()
    }

    private fun initPaintColor() {
        val adapter = PaintAdapter(getColorData())
        adapter.setOnItemClickListener { _, _, position ->
            // 最后一项打开取色器，其余项直接使用对应颜色
            if (adapter.itemCount - 1 != position) {
                updatePaintView(adapter.getItem(position))
            } else {
                // The picker starts at red and allows alpha. A picked color goes through
                // updatePaintView, so the eraser turns off just as it does for list picks.
                ColorPickerPopup.Builder(this@PanActivity)
                    .initialColor(Color.RED)
                    .enableAlpha(true)
                    .okTitle("选择")
                    .cancelTitle("取消")
                    .showIndicator(true)
                    .showValue(false)
                    .build()
                    .show(object : ColorPickerPopup.ColorPickerObserver() {
                        override fun onColorPicked(color: Int) {
                            updatePaintView(color)
                        }
                    })
            }
        }
        rv.run {
            // The color list scrolls horizontally.
            layoutManager = LinearLayoutManager(mActivity,LinearLayoutManager.HORIZONTAL,false)
            this.adapter = adapter
        }
    }

    /**
     * Order matters here, because the last entry is treated as the picker slot and is never
     * applied as a color.
     */
    private fun getColorData(): ArrayList<Int> {
        val data = ArrayList<Int>()
        data.add(Color.RED)
        data.add(Color.GREEN)
        data.add(Color.BLUE)
        data.add(Color.YELLOW)
        data.add(Color.CYAN)
        data.add(Color.MAGENTA)
        data.add(Color.BLACK)
        data.add(Color.DKGRAY)
        data.add(Color.GRAY)
        data.add(Color.LTGRAY)
        data.add(Color.WHITE)
        data.add(Color.TRANSPARENT)
        return data
    }

}
