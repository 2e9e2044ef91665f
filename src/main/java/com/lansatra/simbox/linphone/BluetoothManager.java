/*
 * Manages call audio routing between a Bluetooth headset, SCO and the speakerphone through one
 * lazily created shared instance. Construction gets the default adapter, takes the application
 * context and AudioManager from LinphoneService if it is ready, and asynchronously requests the
 * headset profile proxy. The proxy listener stores the proxy, recomputes the connection flag and
 * saves it to shared preferences. routeAudioToBluetooth starts SCO and then polls until audio is
 * routed. stopBluetooth turns SCO off, closes the proxy and drops the shared instance, so the next
 * getInstance starts over.
 */
package com.lansatra.simbox.linphone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.lansatra.simbox.util.SharedPreferencesUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Bluetooth Manager
 *
 */

public class BluetoothManager {

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothProfile.ServiceListener mProfileListener;
    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * Written only by the profile listener callbacks; changeToSpeaker reads it to choose the audio
     * mode.
     */
    private boolean isHeadsetConnected;

    /**
     * Set back to null by stopBluetooth, so a later getInstance builds a new manager and requests
     * a new proxy.
     */
    private static BluetoothManager instance;

    public static BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public boolean isHeadsetConnected() {
        return isHeadsetConnected;
    }

    private BluetoothManager() {
        init();
    }

    private void init() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // The application context is only available once the linphone service is running
        if (mContext == null && LinphoneService.isReady()) {
            mContext = LinphoneService.instance().getApplicationContext();
        }

        // Stays null when the service was not ready yet, so availability checks return false until
        // ensureAudioManager fills it in.
        if (mContext != null && mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        // Called after getProfileProxy binds or unbinds the headset profile; only HEADSET events
        // change state.
        mProfileListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                    isHeadsetConnected = isBluetoothHeadsetAvailable();
                    SharedPreferencesUtils.putBoolean(mContext, "isHeadsetConnected", isHeadsetConnected);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = null;
                    isHeadsetConnected = false;
                    SharedPreferencesUtils.putBoolean(mContext, "isHeadsetConnected", isHeadsetConnected);
                    // A lost headset proxy also turns SCO off and clears the shared instance.
                    stopBluetooth();
                }
            }
        };

        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
        }
    }

    private void startBluetooth() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            enableBluetoothSCO();
        }
    }

    /**
     * Returns false when the adapter is missing or disabled, the AudioManager is null, SCO is
     * unsupported off-call, or the proxy is not bound yet. Otherwise it remembers the first device
     * in the STATE_CONNECTED state as mBluetoothDevice, which it resets to null before scanning.
     */
    public boolean isBluetoothHeadsetAvailable() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()
                || mAudioManager == null || !mAudioManager.isBluetoothScoAvailableOffCall()) {
            return false;
        }

        boolean bluetoothHeadsetFind = false;
        if (mBluetoothHeadset != null) {
            List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
            mBluetoothDevice = null;
            for (BluetoothDevice device : devices) {
                if (mBluetoothHeadset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                    bluetoothHeadsetFind = true;
                    mBluetoothDevice = device;
                    break;
                }
            }
        }
        return bluetoothHeadsetFind;
    }

    private boolean isUsingBluetoothAudioRoute() {
        // Relies on mBluetoothDevice as last chosen by isBluetoothHeadsetAvailable.
        return mBluetoothHeadset != null && mBluetoothHeadset.isAudioConnected(mBluetoothDevice);
    }

    public void routeAudioToBluetooth() {
        startBluetooth();
    }

    /**
     * The first SCO setup runs only if the adapter is enabled and SCO is supported off-call.
     */
    private void enableBluetoothSCO() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mAudioManager != null && mAudioManager.isBluetoothScoAvailableOffCall()) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.setBluetoothScoOn(true);
                mAudioManager.startBluetoothSco();
                mAudioManager.setSpeakerphoneOn(false);
            }
        }

        // Retry a few times until the audio is actually routed over SCO
        boolean isUsingBluetoothRoute = isUsingBluetoothAudioRoute();
        // At most 8 tries of 200 ms each, so the calling thread blocks for up to about 1.6 s; each
        // try repeats the setup whenever an AudioManager exists.
        int counter = 0;
        while (!isUsingBluetoothRoute && counter < 8) {
            counter++;

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }

            if (mAudioManager != null) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.setBluetoothScoOn(true);
                mAudioManager.startBluetoothSco();
                mAudioManager.setSpeakerphoneOn(false);
            }
            isUsingBluetoothRoute = isUsingBluetoothAudioRoute();
        }
    }

    private void disableBluetoothSCO() {
        // Before the AudioManager has been obtained, there is no SCO state to undo.
        if (mAudioManager == null) return;

        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.stopBluetoothSco();
    }

    public void stopBluetooth() {
        disableBluetoothSCO();

        if (mBluetoothAdapter != null && mProfileListener != null && mBluetoothHeadset != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);

            // Once this is null, a second stopBluetooth on the same object skips closing the
            // proxy.
            mProfileListener = null;
        }

        // The next getInstance runs init again, which requests a fresh headset proxy.
        instance = null;
    }

    /**
     * Fills in the context and AudioManager lazily, for an instance created before the service was
     * ready; true means the AudioManager can be used.
     */
    private boolean ensureAudioManager() {
        if (mContext == null && LinphoneService.isReady()) {
            mContext = LinphoneService.instance().getApplicationContext();
        }
        if (mContext != null && mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager != null;
    }

    /**
     * Requires mAudioManager, which is obtained once the service is ready; does nothing before
     * that.
     */
    public void changeToHeadset() {
        if (!ensureAudioManager()) return;
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // Switches in one pass, with none of the polling that routeAudioToBluetooth does.
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
        mAudioManager.setSpeakerphoneOn(false);
    }

    public void changeToSpeaker() {
        if (!ensureAudioManager()) return;
        // With a headset connected, the mode stays MODE_IN_COMMUNICATION while SCO stops and the
        // speaker turns on; with no headset, the mode drops to MODE_NORMAL.
        mAudioManager.setMode(isHeadsetConnected ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.setSpeakerphoneOn(true);
    }
}
