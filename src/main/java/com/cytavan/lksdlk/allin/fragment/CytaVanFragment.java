/*
 * Home tab for sending pictures and videos to a device found over DLNA. init starts DLNAManager,
 * whose onConnected callback builds the player and the registry listener that fills the device
 * list. Tapping a row selects a device, and the connect button in the cl_ly panel passes it to the
 * player; the result returns through onConnect and sets isConnected. The three action buttons play
 * a video ad first, and fragmentAdClose then opens an image or video picker only when isConnected
 * is set, otherwise it shows the device panel. Picked media goes to PiclisttpActivity or
 * EditvedioActivity by request code.
 */
package com.cytavan.lksdlk.allin.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.melrivel.pickmedialib.model.MediaPickerParameter;
import com.melrivel.pickmedialib.result.contract.MediaPickerContract;
import com.cytavan.lib.screening.DLNAManager;
import com.cytavan.lib.screening.DLNAPlayer;
import com.cytavan.lib.screening.bean.DeviceInfo;
import com.cytavan.lib.screening.listener.DLNADeviceConnectListener;
import com.cytavan.lib.screening.listener.DLNARegistryListener;
import com.cytavan.lib.screening.listener.DLNAStateCallback;
import com.cytavan.lksdlk.allin.App;
import com.cytavan.lksdlk.allin.R;
import com.cytavan.lksdlk.allin.activity.EditvedioActivity;
import com.cytavan.lksdlk.allin.activity.PiclisttpActivity;
import com.cytavan.lksdlk.allin.ad.AdFragment;
import com.cytavan.lksdlk.allin.adapter.DevicesAdapter;
import com.cytavan.lksdlk.allin.util.Utils;
import com.cytavan.lksdlk.allin.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CytaVanFragment extends AdFragment implements DLNADeviceConnectListener {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.qib_lb)
    QMUIAlphaImageButton qib_lb;
    @BindView(R.id.cl_ly)
    ConstraintLayout cl_ly;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.fl_feed)
    FrameLayout fl;

    @BindView(R.id.del)
    ImageView del;
    private DevicesAdapter mDevicesAdapter;
    private ActivityResultLauncher<MediaPickerParameter> pickerMedia;

    private DLNAPlayer mDLNAPlayer;

    /**
     * Replaced only by a non-empty list from onDeviceChanged; list row positions index into it.
     */
    private List<DeviceInfo> alldevices = new ArrayList<>();

    private DLNARegistryListener mDLNARegistryListener;

    /**
     * The device chosen in the list. It stays null until a row is tapped, and the connect button
     * does nothing while it is null.
     */
    private DeviceInfo deviceInfo;
    private boolean isinit = false;
    /**
     * Set to true by a successful onConnect and cleared by onDisconnect; it gates both pickers in
     * fragmentAdClose.
     */
    private boolean isConnected = false;
    private DeviceInfo mDeviceInfo = new DeviceInfo();
    /**
     * Layout id of the tapped action button waiting for the ad to close; -1 means none is pending.
     */
    private int clickViewId = -1;

    @Override
    protected void init() {
        super.init();
        showFeedAd(fl);
        topbar.setTitle("首页");
        DLNAManager.setIsDebugMode(false);
        // onConnected may come later, so mDLNAPlayer stays null and the device list stays empty
        // until initDlna runs.
        DLNAManager.getInstance().init(App.getContext(), new DLNAStateCallback() {
            @Override
            public void onConnected() {
                initDlna();
            }

            @Override
            public void onDisconnected() {
            }
        });
        mDevicesAdapter = new DevicesAdapter();
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mDevicesAdapter);
        rv.addItemDecoration(new DividerItemDecoration(mActivity, 0, Utils.dip2px(mActivity, 7), ContextCompat.getColor(mContext, R.color.white)));
        mDevicesAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The tapped position is both the index into alldevices and the adapter's
                // highlight position. A full refresh redraws both the old and the new highlight.
                deviceInfo = alldevices.get(position);
                mDevicesAdapter.setPos(position);
                mDevicesAdapter.notifyDataSetChanged();
            }
        });
        initListener();
        pickerMedia = registerForActivityResult(new MediaPickerContract(), result -> {
            if (result.isPicker()) {
                switch (result.getRequestCode()) {
                    case 0:
                        Intent intent = new Intent(getContext(), PiclisttpActivity.class);
                        intent.putExtra("picturePath", result.getData().get(0).getPath());
                        startActivity(intent);
                        break;
                    case 1:
                        EditvedioActivity.Companion.show(getContext(), 0, result.getData().get(0), 0);
                        break;
                }
            }
        });
    }

    private void initListener() {
        // Tapping the panel background, tapping the del icon, or connecting with a chosen device
        // all hide the panel.
        cl_ly.setOnClickListener(view -> cl_ly.setVisibility(View.GONE));
        del.setOnClickListener(view -> cl_ly.setVisibility(View.GONE));
        qib_lb.setOnClickListener(view -> {
            if (deviceInfo != null) {
                // The outcome comes back through onConnect or onDisconnect, because this fragment
                // is the player's connect listener.
                mDLNAPlayer.connect(deviceInfo);
                cl_ly.setVisibility(View.GONE);
            }
        });
    }

    @OnClick({R.id.xiangce, R.id.video, R.id.start})
    public void onClick(View view) {
        clickViewId = view.getId();
        showVideoAd();
    }

    @Override
    protected void fragmentAdClose() {
        // Runs the pending action on the UI thread after the ad closes. Example: tapping video
        // before any successful connection shows a toast and opens the device panel. Returning
        // there skips the reset, so clickViewId keeps the video id. After onConnect succeeds, the
        // same tap launches a video picker with code 1.
        cl_ly.post(() -> {
            if (clickViewId != -1) {
                switch (clickViewId) {
                    case R.id.xiangce:
                        if (isConnected) {
                            pickerMedia.launch(new MediaPickerParameter().image().requestCode(0));
                        } else {
                            Toast.makeText(getContext(), "请先连接设备", Toast.LENGTH_SHORT).show();
                            cl_ly.setVisibility(View.VISIBLE);
                            return;
                        }
                        break;
                    case R.id.video:
                        if (isConnected) {
                            pickerMedia.launch(new MediaPickerParameter().video().requestCode(1));
                        } else {
                            Toast.makeText(mActivity, "请先连接设备", Toast.LENGTH_SHORT).show();
                            cl_ly.setVisibility(View.VISIBLE);
                            return;
                        }
                        break;
                    case R.id.start:
                        cl_ly.setVisibility(View.VISIBLE);
                        break;
                }
                clickViewId = -1;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cytavan;
    }


    @Override
    protected void turnSystemPermissionBack() {
        super.turnSystemPermissionBack();
        // DLNA is started again here only if the storage-management permission is granted when
        // control returns from the system screen. Its onConnected again runs initDlna.
        if (XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
            DLNAManager.getInstance().init(App.getContext(), new DLNAStateCallback() {
                @Override
                public void onConnected() {
                    initDlna();
                }

                @Override
                public void onDisconnected() {
                }
            });

        }
    }

    /**
     * Builds a new player with this fragment as its connect listener, registers a registry
     * listener that pushes device updates into the adapter, then starts browsing for devices.
     */
    private void initDlna() {
        // A listener from an earlier initDlna is dropped before the new one is registered.
        if (isinit) {
            DLNAManager.getInstance().unregisterListener(mDLNARegistryListener);
        }
        mDLNAPlayer = new DLNAPlayer(mContext);
        mDLNAPlayer.setConnectListener(this);
        mDLNARegistryListener = new DLNARegistryListener() {
            @Override
            public void onDeviceChanged(List<DeviceInfo> deviceInfos) {
                // A null or empty update keeps the previous list, so devices already shown stay on
                // screen. For example, two listed devices followed by an empty update still leave
                // two rows.
                if (deviceInfos != null) {
                    if (deviceInfos.size() != 0) {
                        alldevices = deviceInfos;
                    }
                }
                Log.i("8899", "onDeviceChanged: ");
                mDevicesAdapter.setNewInstance(alldevices);
                mDevicesAdapter.notifyDataSetChanged();
            }
        };

        DLNAManager.getInstance().registerListener(mDLNARegistryListener);
        DLNAManager.getInstance().startBrowser();
        isinit = true;
    }

    @Override
    public void onConnect(DeviceInfo deviceInfo, int code) {
        if (code == DLNAPlayer.CONNECT_SUCCESS) {
            // The connected device is stored on the object returned by App.getContext() as well as
            // in mDeviceInfo. Any other code leaves isConnected unchanged and shows nothing.
            App.getContext().setDeviceInfo(deviceInfo);
            mDeviceInfo = deviceInfo;
            Toast.makeText(mActivity, "连接设备成功", Toast.LENGTH_SHORT).show();
            isConnected = true;
        }
    }

    @Override
    public void onDisconnect(DeviceInfo deviceInfo, int code, int subCode) {
        // Every disconnect, whatever its codes, shows the same failure toast and clears
        // isConnected, so the pickers ask for a connection again.
        isConnected = false;
        Toast.makeText(mActivity, "连接设备失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isinit) {
            DLNAManager.getInstance().unregisterListener(mDLNARegistryListener);
        }
    }
}
