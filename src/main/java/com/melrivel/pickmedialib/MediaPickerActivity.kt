/*
 * Picker screen behind MediaPickerContract: a grid of the device's pictures or videos (extra TYPE,
 * 1 or 2); tapping marks or unmarks an item, 确定 returns the marked ones in extra DATA.
 */
package com.melrivel.pickmedialib

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytavan.lksdlk.allin.R
import com.hjq.permissions.Permission
import com.melrivel.pickmedialib.model.MediaModel
import com.melrivel.pickmedialib.utils.MediaUtils
import com.melrivel.pickmedialib.utils.permission.MyPermissionsUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class MediaPickerActivity : AppCompatActivity() {
    companion object {
        const val TYPE = "type"
        const val DATA = "data"
    }

    private val selected = ArrayList<MediaModel>()
    private val adapter = object : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.picker_item) {
        override fun convert(holder: BaseViewHolder, item: MediaModel) {
            Glide.with(context).load(item.path).centerCrop().into(holder.getView<ImageView>(R.id.picker_thumb))
            holder.setGone(R.id.picker_check, !selected.contains(item))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.picker_activity)
        val video = intent.getIntExtra(TYPE, 1) == 2
        val topBar = findViewById<QMUITopBarLayout>(R.id.picker_top_bar)
        topBar.setTitle(if (video) "选择视频" else "选择图片")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener {
            if (selected.isEmpty()) {
                Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show()
            } else {
                setResult(RESULT_OK, Intent().putParcelableArrayListExtra(DATA, selected))
                finish()
            }
        }
        val rv = findViewById<RecyclerView>(R.id.picker_rv)
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (!selected.remove(item)) selected.add(item)
            adapter.notifyItemChanged(position)
        }
        MyPermissionsUtils.requestPermissionsTurn(this, "", object : MyPermissionsUtils.HavePermissionListener {
            override fun havePermission() {
                val show = MediaUtils.LoadListener {
                    adapter.setNewInstance(it)
                    findViewById<View>(R.id.picker_empty).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                }
                if (video) MediaUtils.loadVideoJava(this@MediaPickerActivity, show)
                else MediaUtils.loadImageJava(this@MediaPickerActivity, show)
            }
        }, Permission.MANAGE_EXTERNAL_STORAGE)
    }
}
