/*
 * Casts one local media item to a DLNA renderer and gives the user play, pause, stop and volume
 * buttons for it. init reads the target device from App and the media path and type from the
 * intent, starts DLNAManager, and builds the player through initDlna. The first press of tv_bf
 * connects; because the activity is the player's connect listener, a successful connection arrives
 * in onConnect, which starts playback through startPlay. The isPlay flag gates every other button,
 * and volume carries the level between startPlay and the volume buttons. onDestroy releases the
 * player and the registry listener.
 */
package com.cytavan.lksdlk.allin.activity

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.cytavan.lib.screening.DLNAManager
import com.cytavan.lib.screening.DLNAPlayer
import com.cytavan.lib.screening.bean.DeviceInfo
import com.cytavan.lib.screening.bean.MediaInfo
import com.cytavan.lib.screening.listener.DLNAControlCallback
import com.cytavan.lib.screening.listener.DLNADeviceConnectListener
import com.cytavan.lib.screening.listener.DLNARegistryListener
import com.cytavan.lib.screening.listener.DLNAStateCallback
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.ad.AdActivity
import kotlinx.android.synthetic.main.activity_tp.*
import org.fourthline.cling.model.action.ActionInvocation

class TpActivity : AdActivity(), DLNADeviceConnectListener {
    private var mDLNARegistryListener: DLNARegistryListener? = null
    private var mDLNAPlayer: DLNAPlayer? = null
    private var mMediaPath: String? = null
    private var mDeviceInfo: DeviceInfo? = null
    /**
     * Media kind from the intent extra curitemtype, 0 when absent. init picks which controls to
     * show by it (1, 2 or 3), and startPlay passes it unchanged as MediaInfo.mediaType.
     */
    private var curItemType: Int = 0
    /**
     * Set to true as soon as a connect is requested. While false, the pause, stop and volume
     * buttons return without acting, and tv_bf connects instead of playing.
     */
    var isPlay = false
    // Volume sent to the DLNA device
    private var volume: Int = 30
    override fun init() {
        topBar.setTitle("投屏")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Device held by App; it is the one tv_bf connects to, so it must be non-null by the first
        // press.
        mDeviceInfo = App.getContext().getDeviceInfo()
        mMediaPath = intent.getStringExtra("path")
        curItemType = intent.getIntExtra("curitemtype", 0)
        DLNAManager.setIsDebugMode(false)
        DLNAManager.getInstance().init(mActivity, object : DLNAStateCallback {
            override fun onConnected() {
                Log.d("MainActivity.TAG", "DLNAManager ,onConnected")
            }

            override fun onDisconnected() {
                Log.d("MainActivity.TAG", "DLNAManager ,onDisconnected")
            }
        })
        // Must run before any button is pressed, since every handler dereferences mDLNAPlayer with
        // !!.
        initDlna();
        tv_bf.setOnClickListener {
            // On the first press isPlay is false, so connect is sent and playback starts later
            // from onConnect. Every later press sends play instead, until onDisconnect clears it.
            if (isPlay) mDLNAPlayer!!.play(object : DLNAControlCallback {
                override fun onSuccess(invocation: ActionInvocation<*>) {
                }

                override fun onFailure(
                    invocation: ActionInvocation<*>,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                }

                override fun onReceived(invocation: ActionInvocation<*>, vararg extra: Any) {
                }
            }) else {
                mDLNAPlayer!!.connect(mDeviceInfo!!)
                isPlay = true
            }
        }
        qibzt.setOnClickListener {
            if (!isPlay) return@setOnClickListener
            mDLNAPlayer!!.pause(object : DLNAControlCallback {
                override fun onSuccess(invocation: ActionInvocation<*>) {
                    isPlay = true

                }

                override fun onFailure(
                    invocation: ActionInvocation<*>,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                }

                override fun onReceived(invocation: ActionInvocation<*>, vararg extra: Any) {
                }

            })
        }
        qib_tc.setOnClickListener {
            if (!isPlay) return@setOnClickListener
            mDLNAPlayer!!.stop(object : DLNAControlCallback {
                override fun onFailure(
                    invocation: ActionInvocation<*>,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                }

                // The activity closes when the stop action reports a received result, not in
                // onSuccess.
                override fun onReceived(invocation: ActionInvocation<*>, vararg extra: Any) {
                    Log.i("8899", "onReceived: ${extra}")
                    finish()
                }

                override fun onSuccess(invocation: ActionInvocation<*>) {
                }

            })
        }
        qibylj.setOnClickListener {
            if (!isPlay) return@setOnClickListener
            // Steps up by one and stops at 100: 99 becomes 100, and 100 stays 100. The new value
            // is sent to the renderer at once.
            volume = if (volume > 99) volume else volume + 1
            mDLNAPlayer!!.setVolume(volume, object : DLNAControlCallback {
                override fun onSuccess(invocation: ActionInvocation<*>?) {
                    isPlay = true
                }

                override fun onFailure(
                    invocation: ActionInvocation<*>?,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                }

                override fun onReceived(invocation: ActionInvocation<*>, vararg extra: Any) {
                    Log.i("8899", "onReceived: ${extra}")
                }
            })
        }
        yljian.setOnClickListener {
            if (!isPlay) return@setOnClickListener
            // Steps down by one and stops at 0: 1 becomes 0, and 0 stays 0.
            volume = if (volume > 0) volume - 1 else volume
            mDLNAPlayer!!.setVolume(volume, object : DLNAControlCallback {
                override fun onSuccess(invocation: ActionInvocation<*>?) {
                    isPlay = true
                }

                override fun onFailure(
                    invocation: ActionInvocation<*>?,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                    Toast.makeText(mActivity, "连接设备成功1", Toast.LENGTH_SHORT).show()
                }

                override fun onReceived(invocation: ActionInvocation<*>, vararg extra: Any) {

                }

            })
        }
        // Type 1 hides the pause and volume buttons, while 2 and 3 show them. Only 1 and 2 load
        // mMediaPath into ivimg with Glide. Any other value, including the default 0, leaves the
        // layout as inflated.
        when (curItemType) {
            1 -> {
                topBar.setTitle("图片投屏")
                qibzt.visibility = View.GONE
                qibylj.visibility = View.GONE
                yljian.visibility = View.GONE
                Glide.with(mActivity).load(mMediaPath).into(ivimg)
            }
            2 -> {
                topBar.setTitle("视频投屏")
                qibzt.visibility = View.VISIBLE
                qibylj.visibility = View.VISIBLE
                yljian.visibility = View.VISIBLE
                Glide.with(mActivity).load(mMediaPath).into(ivimg)
            }
            3 -> {
                topBar.setTitle("音频投屏")
                qibzt.visibility = View.VISIBLE
                qibylj.visibility = View.VISIBLE
                yljian.visibility = View.VISIBLE
            }
        }

    }

    override fun getContentViewId(): Int {
        return R.layout.activity_tp
    }

    override fun onConnect(deviceInfo: DeviceInfo?, errorCode: Int) {
        if (errorCode == DLNAPlayer.CONNECT_SUCCESS) {
            // Stores the connected device in App, the same store init read mDeviceInfo from, then
            // starts casting. Any other errorCode does nothing here.
            App.getContext().setDeviceInfo(deviceInfo)
            mDeviceInfo = deviceInfo
            Toast.makeText(mActivity, "连接设备成功", Toast.LENGTH_SHORT).show()
            startPlay()
        }
    }

    override fun onDisconnect(deviceInfo: DeviceInfo?, type: Int, errorCode: Int) {
        // The next press of tv_bf connects again instead of sending play.
        isPlay = false
        Toast.makeText(mActivity, "连接设备", Toast.LENGTH_SHORT).show()
    }

    private fun initDlna() {
        // The activity registers itself as connect listener, so connect results arrive in
        // onConnect and onDisconnect.
        mDLNAPlayer = DLNAPlayer(mContext)
        mDLNAPlayer!!.setConnectListener(this)

        // This registry listener ignores device-list changes. It is kept in a field so onDestroy
        // can unregister the same object.
        mDLNARegistryListener = object : DLNARegistryListener() {
            override fun onDeviceChanged(deviceInfoList: List<DeviceInfo>?) {
            }
        }
        DLNAManager.getInstance().registerListener(mDLNARegistryListener)

    }

    private fun startPlay() {
        // mMediaPath must be non-null here, since the !! throws otherwise.
        mMediaPath!!.let {
            val mediaInfo = MediaInfo()
            if (!TextUtils.isEmpty(it)) {
                // The id is the path's bytes in Base64 without line breaks; for example, path ab
                // gives YWI=. An empty path leaves mediaId and uri unset while the type is still
                // sent.
                mediaInfo.mediaId = Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
                mediaInfo.uri = it
            }
            mediaInfo.mediaType = curItemType
            // The data source must be set before start, which casts whatever MediaInfo the player
            // currently holds.
            mDLNAPlayer!!.setDataSource(mediaInfo)
            // Success and failure both hide the loading indicator, so it never stays up after the
            // start action answers.
            mDLNAPlayer!!.start(object : DLNAControlCallback {

                override fun onSuccess(invocation: ActionInvocation<*>) {
                    hideLoading()
                }

                override fun onFailure(
                    invocation: ActionInvocation<*>,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                    hideLoading()
                }

                override fun onReceived(invocation: ActionInvocation<*>, vararg extra: Any) {
                    Log.i("8899", "onReceived: ${extra}")
                }
            })
            // Sent right after start without waiting for its callback, so the renderer receives
            // the current volume, which is 30 on the first cast.
            mDLNAPlayer!!.setVolume(volume, object : DLNAControlCallback {
                override fun onSuccess(invocation: ActionInvocation<*>?) {

                }

                override fun onFailure(
                    invocation: ActionInvocation<*>?,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                    Toast.makeText(mActivity, "连接设备成功1", Toast.LENGTH_SHORT).show()
                }

                override fun onReceived(invocation: ActionInvocation<*>, vararg extra: Any) {
                }

            })
        }

    }


    override fun onDestroy() {
        // The player is released first, then the registry listener is removed, before the base
        // class tears the activity down.
        mDLNAPlayer?.destroy()
        DLNAManager.getInstance().unregisterListener(mDLNARegistryListener)
        super.onDestroy()
    }
}
