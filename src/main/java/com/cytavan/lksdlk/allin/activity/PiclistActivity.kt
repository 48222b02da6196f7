/*
 * Lists the device's images and lets the user capture a new photo, edit, rename, delete or cast an
 * image. Images are fetched through MediaUtils in loadPic, which replaces both the list and the
 * adapter data and then updates the empty view. Loading runs when storage permission is granted
 * and again on every onResume. A new photo is copied into the app's image folder, registered with
 * the system media store, and opened in PiceditActivity. Casting runs in two steps: ontpClick
 * stores the path in curUrl and plays a video ad, and adCloseCallBack starts TpActivity once the
 * ad closes.
 */
package com.cytavan.lksdlk.allin.activity

import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.melrivel.pickmedialib.ImageUtils
import com.melrivel.pickmedialib.model.MediaModel
import com.melrivel.pickmedialib.utils.MediaUtils
import com.melrivel.pickmedialib.utils.permission.MyPermissionsUtils
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import com.cytavan.lksdlk.allin.adapter.PicAdpter
import com.cytavan.lksdlk.allin.util.FileUtils
import com.cytavan.lksdlk.allin.util.GlideEngine
import com.cytavan.lksdlk.allin.view.EditDialog
import org.jetbrains.anko.startActivity

/**
 * 图片列表
 */
class PiclistActivity : AdActivity() {
    private val mCurrentDialogStyle: Int = R.style.QMUI_Dialog
    /**
     * Starts empty; loadPic gives it the loaded models through setNewInstance.
     */
    var adapter = PicAdpter(arrayListOf())
    /**
     * Click handlers look up items in this list by adapter position, so it must hold the same
     * models in the same order as the adapter; loadPic assigns both from one result.
     */
    var list = arrayListOf<MediaModel>()

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("图片")
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(
            R.mipmap.addcz_,
            R.id.top_bar_right_image
        ).setOnClickListener {
            // The camera opens in image mode, and the result arrives through the callback, not
            // through onActivityResult.
            PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia>{
                    override fun onResult(result: MutableList<LocalMedia>) {
                        // Only the first item is read, since one camera capture yields a single
                        // entry.
                        val path = FileUtils.getGalleryMediaPath(result[0])
                        // The copy goes under the app's image folder, named by
                        // ImageUtils.getJpgName(), and the editor receives this copy rather than
                        // the camera's file.
                        val target= App.getContext().imgPath+"/"+ImageUtils.getJpgName()
                        val res=FileUtils.copyFile(path,target)
                        Log.i("TAG", "onResult: $res")
                        // Registers the copy with the system media store so the image query in
                        // loadPic can find it; onResume then shows it when the user returns.
                        MediaUtils.refreshSystemMedia(mActivity, target)
                        startActivity<PiceditActivity>("picturePath" to target)
                    }

                    override fun onCancel() {

                    }

                })
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // Images are loaded only after MANAGE_EXTERNAL_STORAGE is held, because the listener runs
        // only in that case.
        MyPermissionsUtils.requestPermissionsTurn(
            mActivity,
            "",
            object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    //加载图片
                    loadPic()

                }

                override fun noPermission() {
                    this@PiclistActivity.noPermission()
                }

            },
            Permission.MANAGE_EXTERNAL_STORAGE
        )
        // The position i indexes list, which matches the adapter because loadPic fills both at
        // once.
        adapter.setOnItemClickListener { adapter, view, i ->
            startActivity<PiceditActivity>("picturePath" to list[i].path)
        }
        // Child clicks reach the listener below only for view ids registered here.
        adapter.addChildClickViewIds(R.id.qib_more)
        // The position i is captured by each EditDialog action, so every action works on the row
        // whose more button was pressed.
        adapter.setOnItemChildClickListener { adapter, view, i ->
            EditDialog(mActivity, object : EditDialog.OnClickBottomListener {
                override fun oncmmClick() {
                    val builder = QMUIDialog.EditTextDialogBuilder(mActivity)
                    builder.setTitle("重命名")
                        .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
                        .setPlaceholder("在此输入新名称")
                        .setInputType(InputType.TYPE_CLASS_TEXT)
                        .addAction(
                            "取消"
                        ) { dialog, index -> dialog.dismiss() }
                        .addAction("确定") { dialog, index ->
                            val text: CharSequence? = builder.editText.text
                            // With empty input the dialog stays open and a toast asks for a name;
                            // only non-empty text closes it.
                            if (text != null && text.length > 0) {
                                Toast.makeText(
                                    mActivity,
                                    "新名称: $text", Toast.LENGTH_SHORT
                                ).show()
                                dialog.dismiss()
                            } else {
                                Toast.makeText(
                                    mActivity,
                                    "请填入新名称", Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        .create(mCurrentDialogStyle).show()
                }

                // Asks for confirmation before deleting the file at list[i].
                override fun ondelClick() {
                    QMUIDialog.MessageDialogBuilder(mActivity)
                        .setTitle("删除")
                        .setMessage("确定要删除吗？")
                        .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
                        .addAction(
                            "取消"
                        ) { dialog, index -> dialog.dismiss() }
                        .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                            FileUtils.delFile(list[i].path)
                            Toast.makeText(
                                mActivity,
                                "删除成功", Toast.LENGTH_SHORT
                            ).show()
                            // Reloads the images so the deleted entry leaves both list and adapter
                            // and positions match again.
                            loadPic()
                            dialog.dismiss()
                        }
                        .create(mCurrentDialogStyle).show()
                }

                // Casting waits for the video ad: the path is kept in curUrl and used by
                // adCloseCallBack.
                override fun ontpClick() {
                    curUrl = list[i].path
                    showVideoAd()
                }
            }).show()
        }
        // This button runs the same capture, copy, media-refresh and edit flow as the top-bar
        // button.
        findViewById<QMUIAlphaImageButton>(R.id.qib_cz).setOnClickListener {
            PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia>{
                    override fun onResult(result: MutableList<LocalMedia>) {
                        val imgPath = FileUtils.getGalleryMediaPath(result[0])
                        val target= App.getContext().imgPath+"/"+ImageUtils.getJpgName()
                        val res=FileUtils.copyFile(imgPath,target)
                        Log.i("TAG", "onResult: $res")
                        MediaUtils.refreshSystemMedia(mActivity, target)
                        startActivity<PiceditActivity>("picturePath" to target)
                    }

                    override fun onCancel() {

                    }

                })

        }
        showSecondPageAd_TwoBanner(findViewById(R.id.bannerView),findViewById(R.id.bannerView2))
    }
    /**
     * Assigned only in ontpClick, right before the ad is shown.
     */
    lateinit var curUrl: String
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Casts only when a non-empty path was stored.
        if(!TextUtils.isEmpty(curUrl)){
            // The path goes to TpActivity with curitemtype 1.
            startActivity<TpActivity>("path" to curUrl,"curitemtype" to 1)
        }
    }
    /**
     * In the callback, list and adapter are replaced together before the empty state is checked,
     * because updateEmptyView reads the adapter's item count.
     */
    fun loadPic() {
        MediaUtils.loadImageJava(mContext
        ) { list = it
            adapter.setNewInstance(list)
            updateEmptyView()
        }
    }

    /**
     * Shows the plain empty view only when the adapter has no items; the QMUIEmptyView is hidden
     * in both cases, and only noPermission shows it.
     */
    private fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<View>(R.id.empty).visibility = View.GONE
            findViewById<QMUIEmptyView>(R.id.empty_picker_media).hide()
        } else {
            findViewById<View>(R.id.empty).visibility = View.VISIBLE
            findViewById<QMUIEmptyView>(R.id.empty_picker_media).hide()
        }
    }

    /**
     * Shows the QMUIEmptyView with the activity title in the message; its button opens the system
     * screen for granting MANAGE_EXTERNAL_STORAGE.
     */
    private fun noPermission() {
        findViewById<QMUIEmptyView>(R.id.empty_picker_media).show(
            false,
            "未授予访问存储权限，无法访问本地" + title + "！",
            "",
            "去授权"
        ) { view ->
            XXPermissions.startPermissionActivity(
                this,
                Permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Reloading on each resume picks up images added, edited or deleted while another screen was
     * in front.
     */
    override fun onResume() {
        super.onResume()
        loadPic()
    }
    override fun getContentViewId() = R.layout.activity_piclist
}
