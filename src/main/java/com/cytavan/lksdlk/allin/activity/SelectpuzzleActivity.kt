/*
 * Lets the user pick gallery images into an ordered strip and joins them into one picture: side by
 * side in ll_hsplicing or stacked in ll_ssplicing, depending on isHorizontal. After storage
 * permission is granted, loadPic fills the grid. Tapping a grid cell appends that image to
 * selectpic, and tapping iv_del removes one. The top-bar right button runs initSplicingh or
 * initSplicings, which scale each bitmap on a worker thread and add ImageViews on the UI thread.
 * savepic then captures the container, writes a JPG and opens PiceditActivity with its path.
 */
package com.cytavan.lksdlk.allin.activity

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.muzhi.camerasdk.library.utils.PhotoUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.melrivel.pickmedialib.ImageUtils
import com.melrivel.pickmedialib.model.MediaModel
import com.melrivel.pickmedialib.utils.MediaUtils
import com.melrivel.pickmedialib.utils.permission.MyPermissionsUtils
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import com.cytavan.lksdlk.allin.adapter.Pic_adpter
import com.cytavan.lksdlk.allin.adapter.SelectpicAdapter
import com.cytavan.lksdlk.allin.util.ToastUtils
import com.cytavan.lksdlk.allin.util.Utils
import com.cytavan.lksdlk.allin.view.DividerItemDecoration

import kotlinx.android.synthetic.main.activity_selectpuzzle.*

import org.jetbrains.anko.startActivity

class SelectpuzzleActivity : AdActivity() {
    /**
     * Order here is the order images appear in the joined picture, and the same image may be added
     * more than once.
     */
    var selectpic = arrayListOf<MediaModel>()
    var allpic = arrayListOf<MediaModel>()
    var adapter = Pic_adpter(allpic)
    var selectAdapter = SelectpicAdapter(selectpic)
    /**
     * True means a horizontal row in ll_hsplicing with a fixed height; false means a vertical
     * stack in ll_ssplicing with a fixed width. Both the save button and savepic read it.
     */
    var isHorizontal = true
    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("拼图")
        topBar.addRightTextButton("保存", R.id.top_bar_right_image).setOnClickListener {
            if (isHorizontal) {
                initSplicingh()
            } else {
                initSplicings()
            }

        }
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.adapter = adapter
        rv_select.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        rv_select.adapter = selectAdapter
        selectAdapter.addChildClickViewIds(R.id.iv_del)
        // position indexes selectpic directly because selectAdapter was built on that same list, so
        // removing from the list and refreshing keeps them aligned.
        selectAdapter.setOnItemChildClickListener { adapter, view, position ->
            selectpic.removeAt(position)
            selectAdapter.notifyDataSetChanged()
        }
        // position indexes allpic, which matches the grid's data because loadPic gives the adapter
        // the same list object it assigns to allpic.
        adapter.setOnItemClickListener { adapter, view, position ->
            selectpic.add(allpic[position])
            selectAdapter.notifyDataSetChanged()
            // Scrolls the strip to the newly appended last item so it is visible.
            rv_select.scrollToPosition(selectpic.size - 1)


        }

        rv_select.addItemDecoration(
            DividerItemDecoration(
                mActivity,
                1,
                Utils.dip2px(mActivity, 7f),
                ContextCompat.getColor(mContext, R.color.white),
            )
        )
        // loadPic runs only from the granted callback, so the grid stays empty until permission is
        // given.
        MyPermissionsUtils.requestPermissionsTurn(mActivity,
            "",
            object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    loadPic()
                }

            },
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )

        // The colour swap marks which mode is active; the mode only takes effect on the next save.
        tv_zxpt.setOnClickListener {
            isHorizontal = false
            tv_zxpt.setTextColor(getColor(R.color.color1a79))
            tv_hxpt.setTextColor(getColor(R.color.color6969))
        }

        tv_hxpt.setOnClickListener {
            isHorizontal = true
            tv_zxpt.setTextColor(getColor(R.color.color6969))
            tv_hxpt.setTextColor(getColor(R.color.color1a79))
        }
        showSecondPageAd_TwoBanner(bannerView,bannerView2)
    }

    private fun noPermission() {
        adapter.setEmptyView(R.layout.emptyview)

        findViewById<QMUIAlphaImageButton>(R.id.qib_cz).setOnClickListener { ToastUtils.toast(mActivity,"去拍照") }
    }

    private fun loadPic(){
        MediaUtils.loadImageJava(mContext) {
            allpic = it
            adapter.setNewInstance(allpic)


        }
    }
    private fun initSplicingh(){
        ll_hsplicing.removeAllViews()
        // 根据图片数量显示
        showLoading("")
        Thread {
            // Target row height, one third of the screen height; for example a 2400 px screen
            // gives 800 px.
            val h: Float = Utils.getScreenHeight(this).toFloat() / 3.0f
            for (pic in selectpic) {
                var bitmap: Bitmap = PhotoUtils.getBitmap(pic.path)
                val imageView = ImageView(this)
                imageView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, h.toInt()
                    )
                )
                imageView.setScaleType(ImageView.ScaleType.FIT_XY)
                // The same factor on both axes keeps the aspect ratio while making the height
                // equal h; a 4000×3000 bitmap with h = 800 gives about 0.267 and a result of about
                // 1067×800.
                val sx = h / bitmap.height
                val sy = sx
                val matrix = Matrix()
                matrix.postScale(sx, sy)
                bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
                imageView.setImageBitmap(bitmap)
                // Each add is posted in loop order, so the views appear in selection order.
                runOnUiThread {
                    ll_hsplicing.addView(imageView)
                }
            }
            runOnUiThread {
                // The 500 ms delay is posted after all add calls, giving the container time to lay
                // out the new views before savepic captures it.
                topBar.postDelayed(Runnable {
                    savepic()
                }, 500)
            }
        }.start()
    }
    private fun initSplicings(){
        ll_ssplicing.removeAllViews()

        // 根据图片数量显示
        showLoading("")
        Thread {
            // Fixed column width, half the screen width; for example a 1080 px screen gives 540
            // px.
            val w: Float = Utils.getScreenWidth(this).toFloat() / 2.0f
            for (pic in selectpic) {
                var bitmap: Bitmap = PhotoUtils.getBitmap(pic.path)
                val imageView = ImageView(this)
                imageView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        w.toInt(), LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
                imageView.setScaleType(ImageView.ScaleType.FIT_XY)
                // Scales so the width equals w and the height follows proportionally; a 3000×4000
                // bitmap with w = 540 gives 0.18 and a result of 540×720.
                val sx = w / bitmap.width
                val sy = sx
                val matrix = Matrix()
                matrix.postScale(sx, sy)
                bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
                imageView.setImageBitmap(bitmap)
                runOnUiThread {
                    ll_ssplicing.addView(imageView)
                }
            }
            runOnUiThread {
                topBar.postDelayed(Runnable {
                    savepic()
                }, 500)
            }
        }.start()
    }
    private fun savepic(){
        Thread{
            var bitmap: Bitmap

            // Reads isHorizontal at capture time, so it picks the container that was just filled,
            // provided the mode was not toggled during the delay.
            bitmap = if (isHorizontal){
                ImageUtils.getViewBitmap(ll_hsplicing)
            }else{
                ImageUtils.getViewBitmap(ll_ssplicing)
            }
            val picturePath = ImageUtils.saveBitmapJPG(this,bitmap)
            runOnUiThread{
                hideLoading()
                // The saved file path is passed under the key "picturePath" for PiceditActivity to
                // read.
                startActivity<PiceditActivity>("picturePath" to picturePath)
                Toast.makeText(this,"保存成功~",Toast.LENGTH_SHORT).show()
            }

        }.start()
    }
    override fun getContentViewId(): Int {
        return R.layout.activity_selectpuzzle
    }
}
