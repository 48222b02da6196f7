/*
 * Drives a home screen that finds DLNA renderers on the local network, lets the user pick one and
 * connect to it, and allows the casting features only after that connection succeeds. Startup goes
 * through initKotlinWidget, which wires the buttons and requests permissions. Once permissions are
 * granted, DLNAManager is initialised, and its onConnected callback calls initDlna to start
 * discovery, which fills alldevices and the list adapter. Tapping a row only selects a device, and
 * a separate button connects it. A successful onConnect sets isConnected, which every feature
 * button checks first.
 */
package com.cytavan.lksdlk.allin.fragment

import android.Manifest
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.melrivel.pickmedialib.model.MediaModel
import com.melrivel.pickmedialib.utils.permission.MyPermissionsUtils
import com.cytavan.lib.screening.DLNAManager
import com.cytavan.lib.screening.DLNAPlayer
import com.cytavan.lib.screening.bean.DeviceInfo
import com.cytavan.lib.screening.listener.DLNADeviceConnectListener
import com.cytavan.lib.screening.listener.DLNARegistryListener
import com.cytavan.lib.screening.listener.DLNAStateCallback
import com.cytavan.lksdlk.allin.App
import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.activity.AudioActivity
import com.cytavan.lksdlk.allin.activity.EditvedioActivity
import com.cytavan.lksdlk.allin.activity.PanActivity
import com.cytavan.lksdlk.allin.activity.PiclistActivity
import com.cytavan.lksdlk.allin.activity.PiclisttpActivity
import com.cytavan.lksdlk.allin.activity.SelectpuzzleActivity
import com.cytavan.lksdlk.allin.activity.TpActivity
import com.cytavan.lksdlk.allin.activity.VediolistActivity
import com.cytavan.lksdlk.allin.activity.WebActivity
import com.cytavan.lksdlk.allin.ad.AdFragment
import com.cytavan.lksdlk.allin.adapter.DevicesAdapter
import com.cytavan.lksdlk.allin.util.DeviceInfoManager
import com.cytavan.lksdlk.allin.util.FileUtils
import com.cytavan.lksdlk.allin.util.GlideEngine
import com.cytavan.lksdlk.allin.util.Utils
import com.cytavan.lksdlk.allin.view.DividerItemDecoration
import org.jetbrains.anko.startActivity

class HomeFragment : AdFragment(), DLNADeviceConnectListener {
    /**
     * Device selected in the list. Row taps set it and the connect button reads it; a connection
     * result does not change it.
     */
    var deviceInfo: DeviceInfo? = null
    /**
     * Records which feature started a media flow: 1 for image, 2 for video, 3 for audio. Only
     * fragmentAdClose reads it, passing it to TpActivity as curitemtype.
     */
    private var curItemType = 0
    /**
     * Stays null until initDlna runs, which happens only after DLNAManager reports it is
     * connected.
     */
    private var mDLNAPlayer: DLNAPlayer? = null
    private var mDLNARegistryListener: DLNARegistryListener? = null
    /**
     * Device confirmed by a successful onConnect, unlike deviceInfo, which is only the selection.
     */
    private var mDeviceInfo: DeviceInfo? = null
    /**
     * Starts empty and receives data only from the discovery callback through setNewInstance.
     */
    private val mDevicesAdapter = DevicesAdapter(ArrayList())
    private var mMediaPath: String? = null
    /**
     * Row-click positions index into this list, so it must be the same list the adapter was last
     * given. The discovery callback replaces it as a whole and then hands it to the adapter.
     */
    var alldevices= ArrayList<DeviceInfo>()
    /**
     * Set at the end of initDlna; onDestroy unregisters the discovery listener only when it is
     * true.
     */
    private var isinit=false;
    /**
     * Set by a successful onConnect and cleared by onDisconnect. While it is false, every feature
     * button shows a toast, opens the connection panel and returns.
     */
    private var isConnected=false;


    override fun initKotlinWidget() {
        // Button listeners are attached first, so they work before the permission request and DLNA
        // setup finish.
        initListener()


        // Labels the panel with this phone's model, shown after a fixed prefix.
        requireView().findViewById<TextView>(R.id.tv_jx).text="本机："+DeviceInfoManager.getSystemModel()


        DLNAManager.setIsDebugMode(false);

        // Requests storage, audio-recording and location permissions together. DLNA starts only on
        // the granted path, and the denied path just calls the default behaviour.
        MyPermissionsUtils.requestPermissionsTurn(
            mActivity,
            "", object : MyPermissionsUtils.HavePermissionListener {
                override fun noPermission() {
                    super.noPermission()
                }

                override fun havePermission() {
                    // The manager starts asynchronously, so initDlna waits for onConnected and
                    // discovery never begins before the manager is running.
                    DLNAManager.getInstance().init(App.getContext(), object : DLNAStateCallback {
                        override fun onConnected() {
                            Log.d("MainActivity.TAG", "DLNAManager ,onConnected")
                            initDlna()
                            // The network label is filled with the Wi-Fi SSID only after the
                            // manager connects, not when the screen opens.
                            view?.findViewById<TextView>(R.id.tv_wl)?.text="网络："+DeviceInfoManager.getWifiSSID(mActivity)

                        }

                        override fun onDisconnected() {
                        }
                    })
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION
        )


        // Vertical list of discovered devices; the adapter below fills it from discovery updates.
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager =

            (LinearLayoutManager(
                mActivity, LinearLayoutManager.VERTICAL, false
            ))

        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mDevicesAdapter

        // Adds 7 dp white dividers between device rows, converted to pixels for this screen.
        requireView().findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            DividerItemDecoration(
                mActivity,
                0,
                Utils.dip2px(mActivity, 7F),
                ContextCompat.getColor(mContext, R.color.white)
            )
        )

        // A tap only selects the device: it stores alldevices[i] and highlights position i, and
        // connecting needs the separate connect button.
        mDevicesAdapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            deviceInfo = alldevices[i]
            mDevicesAdapter.setPos(i);
            mDevicesAdapter.notifyDataSetChanged()
        }


    }

    private fun initListener() {
        // Tapping the connection panel itself, or the del icon below, hides it again.
        requireView().findViewById<ConstraintLayout>(R.id.cl_ly).setOnClickListener {   requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.GONE }
        requireView().findViewById<ImageView>(R.id.iv_foot).setOnClickListener {

        }
        requireView().findViewById<ImageView>(R.id.del).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.GONE
        }

        // Connect button. It passes the selected device to the player, and the outcome comes back
        // later through onConnect or onDisconnect. It does nothing when no row has been chosen.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_lb).setOnClickListener {
                if (deviceInfo != null) {
                    mDLNAPlayer!!.connect(deviceInfo)
                }
            }

        // Image casting: once connected, opens a single-image gallery picker and passes the chosen
        // file's path to PiclisttpActivity as picturePath.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_tpic).setOnClickListener {

            if (!isConnected){
                Toast.makeText(mActivity, "请先连接设备", Toast.LENGTH_SHORT).show()
                requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.VISIBLE
                return@setOnClickListener
            }

            curItemType=1;
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia?>) {
                        // Anko's startActivity turns each pair into an intent extra, with the string
                        // as the key.
                        requireActivity().startActivity<PiclisttpActivity>(
                            "picturePath" to FileUtils.getGalleryMediaPath(result[0])
                        )
                    }

                    override fun onCancel() {
                    }
                })
        }

        // Video casting: once connected, picks one video and opens EditvedioActivity with a
        // MediaModel that holds its gallery path, size and duration, passing 0 and 2 through unchanged.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_tvedio).setOnClickListener {
            if(!isConnected){
                Toast.makeText(mActivity, "请先连接设备", Toast.LENGTH_SHORT).show()
                requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.VISIBLE
                return@setOnClickListener
            }

            curItemType=2;
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(1)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia?>) {
                        val model = MediaModel()
                        model.path = FileUtils.getGalleryMediaPath(result[0])
                        result[0]?.let {
                            model.width = it.width
                            model.height = it.height
                            model.duration = it.duration
                        }
                        EditvedioActivity.show(mActivity, 0, model, 2)
                    }

                    override fun onCancel() {
                    }
                })

        }
        // Opens the connection panel directly, with no connection check, so the user can pick and
        // connect a device.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_ljty).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.VISIBLE
        }

        // Audio casting does not open a picker here. It sets curItemType to 3 and shows a video
        // ad, and the picker opens once the ad closes.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_taudio).setOnClickListener {

            if (!isConnected){
                requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.VISIBLE
                Toast.makeText(mActivity, "请先连接设备", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            curItemType=3;
            showVideoAd();
        }

        // This button and the ones after it use the same connection check, then open their screen
        // with no extras.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_pic).setOnClickListener {

            if (!isConnected){
                requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.VISIBLE
                Toast.makeText(mActivity, "请先连接设备", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            requireActivity().startActivity<PiclistActivity>()
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_vedio).setOnClickListener {

            if (!isConnected){
                requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.VISIBLE
                Toast.makeText(mActivity, "请先连接设备", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            requireActivity().startActivity<VediolistActivity>()
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_audio).setOnClickListener {

            if (!isConnected){
                requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.VISIBLE
                Toast.makeText(mActivity, "请先连接设备", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            requireActivity().startActivity<AudioActivity>()
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_pt).setOnClickListener {

            if (!isConnected){
                requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.VISIBLE
                Toast.makeText(mActivity, "请先连接设备", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            requireActivity().startActivity<SelectpuzzleActivity>()
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_pan).setOnClickListener {

            if (!isConnected){
                requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.VISIBLE
                Toast.makeText(mActivity, "请先连接设备", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            requireActivity().startActivity<PanActivity>()
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_wy).setOnClickListener {

            if (!isConnected){
                Toast.makeText(mActivity, "请先连接设备", Toast.LENGTH_SHORT).show()
                requireView().findViewById<ConstraintLayout>(R.id.cl_ly).visibility=View.VISIBLE
                return@setOnClickListener
            }

            requireActivity().startActivity<WebActivity>()

        }

    }


    /**
     * Runs after the ad started by the audio button closes. It opens a single-audio picker and
     * starts TpActivity with the file path and curItemType, which that button set to 3.
     */
    override fun fragmentAdClose() {
        super.fragmentAdClose()

        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofAudio())
            .maxSelectNum(1)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia?>) {
                    requireActivity().startActivity<TpActivity>(
                        "path" to FileUtils.getGalleryMediaPath(result[0]),
                        "curitemtype" to curItemType
                    )
                }

                override fun onCancel() {
                }
            })

    }



    /**
     * Both permission paths call this from the DLNA onConnected callback. It creates the player
     * with this fragment as its connect listener, registers the discovery listener, starts
     * browsing and finally sets isinit.
     */
    internal fun initDlna() {

        mDLNAPlayer = DLNAPlayer(mContext)
        mDLNAPlayer!!.setConnectListener(this)

        mDLNARegistryListener = object : DLNARegistryListener() {
            override fun onDeviceChanged(deviceInfoList: MutableList<out DeviceInfo>) {
                // An empty update keeps the previous alldevices, but the adapter is still reset to
                // it and redrawn, so the list does not empty itself when a scan briefly finds
                // nothing.
                if (deviceInfoList.size != 0){


                    Log.i(
                        "8899",
                        "onDeviceChanged: " + deviceInfoList[0].name
                    )
                    // The list object received becomes alldevices, and that same object is then
                    // handed to the adapter, so row positions and list indexes stay aligned.
                    alldevices= deviceInfoList as ArrayList<DeviceInfo>

                }
                Log.i(
                    "8899",
                    "onDeviceChanged: "
                )
                mDevicesAdapter.setNewInstance(alldevices)
                mDevicesAdapter.notifyDataSetChanged()
            }

        }

        DLNAManager.getInstance().registerListener(mDLNARegistryListener)
        DLNAManager.getInstance().startBrowser()

        isinit=true
    }

    /**
     * On success, it stores the device app-wide through App and keeps it as mDeviceInfo. It then
     * hides the connection panel and sets isConnected, which enables the feature buttons. Any other
     * error code leaves all state unchanged.
     */
    override fun onConnect(deviceInfo: DeviceInfo, errorCode: Int) {

        if (errorCode==DLNAPlayer.CONNECT_SUCCESS){
            App.getContext().setDeviceInfo(deviceInfo)
            mDeviceInfo = deviceInfo
            Toast.makeText(mActivity, "连接设备成功", Toast.LENGTH_SHORT).show()
            view?.findViewById<ConstraintLayout>(R.id.cl_ly)?.visibility=View.GONE

            isConnected=true

        }

    }

    /**
     * Shows the same failure toast for every disconnect, whatever the type and error code, and
     * clears isConnected and mDeviceInfo, so the feature buttons ask for a connection again.
     */
    override fun onDisconnect(deviceInfo: DeviceInfo, type: Int, errorCode: Int) {
            isConnected=false
            mDeviceInfo = null
            Toast.makeText(mActivity, "连接设备失败", Toast.LENGTH_SHORT).show()

    }
    override fun onDestroy() {
        super.onDestroy()
        // The discovery listener exists only after initDlna, so it is unregistered only when DLNA
        // actually came up.
        if(isinit){
            DLNAManager.getInstance().unregisterListener(mDLNARegistryListener);

        }
        Log.i("8899", "onDestroy: home")
    }

    /**
     * Explains that permissions were refused and offers to open the system permission page through
     * XXPermissions for the same three permissions requested at startup.
     */
    private fun noPermission() {
        QMUIDialog.MessageDialogBuilder(mActivity)
            .setTitle("权限")
            .setMessage("您拒绝了部分权限，会导致您无法体验应用功能")
            .addAction("取消",
                QMUIDialogAction.ActionListener { dialog, index -> dialog.dismiss() })
            .addAction("去授权", QMUIDialogAction.ActionListener { dialog, index ->
                dialog.dismiss()
                //去授权
                XXPermissions.startPermissionActivity(
                    this, Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            })
            .show()
    }

    /**
     * Runs on return from the system permission page. If all three permissions are now granted, it
     * repeats the same DLNA start as the granted path in initKotlinWidget.
     */
    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()

        if (XXPermissions.isGranted(
                mActivity,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            DLNAManager.getInstance().init(App.getContext(), object : DLNAStateCallback {
                override fun onConnected() {
                    Log.d("MainActivity.TAG", "DLNAManager ,onConnected")

                    initDlna()
                    view?.findViewById<TextView>(R.id.tv_wl)?.text="网络："+DeviceInfoManager.getWifiSSID(mActivity)

                }

                override fun onDisconnected() {

                }
            })



        }
    }

    /**
     * Layout that supplies every view id looked up through requireView in this fragment.
     */
    override fun getLayoutId(): Int {

        return R.layout.fragment_home
    }

}
