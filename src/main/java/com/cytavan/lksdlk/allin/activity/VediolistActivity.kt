/*
 * Lists the device's videos in a RecyclerView and lets the user record new ones, open one for
 * editing, rename, delete, or send one to TpActivity after a video ad. loadPic is the single
 * refresh path: it replaces the list field with the result from MediaUtils, gives that same list
 * to the adapter and updates the empty view, so the positions passed to click listeners index into
 * list. It runs after the storage permission is granted, on every onResume, after a top-bar
 * recording and after a delete. curUrl carries the chosen path from the cast action in the item
 * menu to adCloseCallBack, which opens TpActivity once the ad closes.
 */
package com.cytavan.lksdlk.allin.activity

import android.annotation.SuppressLint
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialog.EditTextDialogBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.melrivel.pickmedialib.ImageUtils
import com.melrivel.pickmedialib.model.MediaModel
import com.melrivel.pickmedialib.utils.MediaUtils
import com.melrivel.pickmedialib.utils.permission.MyPermissionsUtils
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import com.cytavan.lksdlk.allin.adapter.VedioAdpter
import com.cytavan.lksdlk.allin.util.FileUtils
import com.cytavan.lksdlk.allin.util.GlideEngine
import com.cytavan.lksdlk.allin.view.EditDialog
import kotlinx.android.synthetic.main.activity_vediolist.*
import org.jetbrains.anko.startActivity

class VediolistActivity:AdActivity() {
    /**
     * Path of the video picked for the cast action; ontpClick sets it before showVideoAd, and
     * adCloseCallBack reads it.
     */
    lateinit var curUrl:String
    override fun getContentViewId(): Int {
       return R.layout.activity_vediolist
    }
    private val mCurrentDialogStyle = R.style.QMUI_Dialog
    /**
     * Starts with an empty list; loadPic later hands it the same instance that is held in list.
     */
    var adapter = VedioAdpter(ArrayList())
    /**
     * Each loadPic replaces the whole list; list[position] in the click handlers depends on it
     * matching the adapter's data.
     */
    var list = ArrayList<MediaModel>()

    @SuppressLint("CheckResult")
    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.setTitle("视频")

        // Records a video with the camera, copies it into the app's video folder and opens
        // EditvedioActivity with the copy.
        topBar.addRightImageButton(R.mipmap.addcz_, R.id.top_bar_right_image).setOnClickListener {
            //打开相机或录视频
            PictureSelector.create(this)
                .openCamera(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {
                        // Only the first result is used, because the camera is opened for a single
                        // capture.
                        val path = FileUtils.getGalleryMediaPath(result[0])
                        // The target is a fresh name from ImageUtils.getMp4Name under App's
                        // videoPath, so the original stays where the camera saved it.
                        val newpath = App.getContext().videoPath + "/" + ImageUtils.getMp4Name()
                        //拷贝到文件夹
                        Log.i("TAG", "onResult: " + FileUtils.copyFile(path, newpath))
                        //通知相册更新
                        MediaUtils.refreshSystemMedia(mActivity, newpath)
                        var model = MediaModel()
                        model.path = newpath
                        model.width = result[0].width
                        model.height = result[0].height
                        model.duration = result[0].duration
                        //跳转编辑页面
                        startActivity<EditvedioActivity>("MediaModel" to model)
                        // Reloads at once so the new file shows in the list when the user comes
                        // back.
                        loadPic()
                    }

                    override fun onCancel() {

                    }
                })
        }

        rv.layoutManager = LinearLayoutManager(mActivity)
        rv.adapter = adapter

        // Asks for MANAGE_EXTERNAL_STORAGE; this call loads the list only once the permission is
        // available, and onResume reloads it after that.
        MyPermissionsUtils.requestPermissionsTurn(
            mActivity, "",
            object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    loadPic()

                }

                override fun noPermission() {
                    this@VediolistActivity.noPermission()
                }
            },
            Permission.MANAGE_EXTERNAL_STORAGE
        )
        //itemClick
        adapter.setOnItemClickListener { adapter, view, position ->
            startActivity<EditvedioActivity>("MediaModel" to list[position])

        }
        // The more button must be registered as a child click view, or setOnItemChildClickListener
        // never fires for it.
        adapter.addChildClickViewIds(R.id.qib_more)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            //当点击更多按钮时
            val dialog = EditDialog(
                mActivity,
                object : EditDialog.OnClickBottomListener {
                    // Rename shows a text input dialog; confirming with a non-empty name shows the
                    // name in a toast and closes the dialog, while an empty name keeps the dialog
                    // open and shows a prompt.
                    override fun oncmmClick() {
                        val textNameEdit = EditTextDialogBuilder(mActivity)
                        textNameEdit
                            .setTitle("重命名")
                            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
                            .setPlaceholder("在此输入新名称")
                            .setInputType(InputType.TYPE_CLASS_TEXT)
                            .addAction(
                                "取消"
                            ) { dialog, index -> dialog.dismiss() }
                            .addAction(
                                "确定"
                            ) { dialog, index ->
                                val text = textNameEdit.editText.text
                                if (text != null && text.length > 0) {
                                    Toast.makeText(
                                        mActivity,
                                        "新名称: $text",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    dialog.dismiss()
                                } else {
                                    Toast.makeText(
                                        mActivity,
                                        "请填入新名称",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        textNameEdit.create(mCurrentDialogStyle).show()
                    }

                    // Delete asks for confirmation, then deletes the file at the row's path and
                    // reloads, so the list and its positions follow the file system again.
                    override fun ondelClick() {
                        val builder = QMUIDialog.MessageDialogBuilder(mActivity)
                            .setTitle("删除")
                            .setMessage("确定要删除吗？")
                            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
                            .addAction(
                                "取消"
                            ) { dialog, index -> dialog.dismiss() }
                        // Index 0 puts the delete action before the cancel action, and the
                        // negative property gives it the destructive style.
                        builder.addAction(
                            0,
                            "删除",
                            QMUIDialogAction.ACTION_PROP_NEGATIVE
                        ) { dialog, index ->
                            //删除文件 刷新
                            FileUtils.delFile(list[position].path)
                            Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT)
                                .show()
                            loadPic()
                            dialog.dismiss()
                        }
                            .create(mCurrentDialogStyle).show()
                    }

                    // Cast stores the row's path and shows a video ad; the jump to TpActivity
                    // happens later in adCloseCallBack.
                    override fun ontpClick() {
                        curUrl=list[position].path
                        showVideoAd()


                    }
                })
            dialog.show()

        }
        // Same capture, copy and edit flow as the top-bar button, but without the immediate
        // reload; onResume reloads when the user returns.
        qib_cz.setOnClickListener {
            PictureSelector.create(this)
                .openCamera(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {
                        val path = FileUtils.getGalleryMediaPath(result[0])
                        val newpath = App.getContext().videoPath + "/" + ImageUtils.getMp4Name()
                        //拷贝到文件夹
                        Log.i("TAG", "onResult: " + FileUtils.copyFile(path, newpath))
                        //通知相册更新
                        MediaUtils.refreshSystemMedia(mActivity, newpath)
                        var model = MediaModel()
                        model.path = newpath
                        model.width = result[0].width
                        model.height = result[0].height
                        model.duration = result[0].duration
                        //跳转编辑页面
                        startActivity<EditvedioActivity>("MediaModel" to model)
                    }

                    override fun onCancel() {

                    }
                })
        }
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }
    /**
     * After the ad closes, opens TpActivity with the stored path and item type 2 when a path has
     * been set.
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        if(!TextUtils.isEmpty(curUrl)){
            startActivity<TpActivity>("path" to curUrl,"curitemtype" to 2)
        }



    }
    /**
     * MediaUtils.loadVideoJava delivers the video list through the callback, where list, the
     * adapter data and the empty view are updated together.
     */
    internal fun loadPic() {
        MediaUtils.loadVideoJava(mContext) {
            list = it
            adapter.setNewInstance(list)
            updateEmptyView()
        }
    }

    /**
     * Shows the empty view when the adapter has no items and hides it otherwise;
     * empty_picker_media is hidden in both cases.
     */
    private fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<android.view.View>(R.id.empty).setVisibility(android.view.View.GONE)
            empty_picker_media.hide()
        } else {
            findViewById<android.view.View>(R.id.empty).setVisibility(android.view.View.VISIBLE)
            empty_picker_media.hide()
        }
    }

    /**
     * Shows a message in empty_picker_media with a button that opens the system permission screen
     * for MANAGE_EXTERNAL_STORAGE.
     */
    private fun noPermission() {
        empty_picker_media.show(
            false,
            "未授予访问存储权限，无法访问本地$title！",
            "",
            "去授权"
        ) {
            XXPermissions.startPermissionActivity(
                this,
                Permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Reloads each time the screen returns, so files recorded, edited or deleted in other screens
     * are reflected.
     */
    override fun onResume() {
        super.onResume()
        loadPic()
    }
}
