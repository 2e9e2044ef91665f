// Stand-in for RxPermissions (not served by any registry): asks the Android runtime for permissions through
// a headless support Fragment of the given activity or fragment, and emits one combined Permission.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;
    private final Fragment fragment;
    private boolean logging;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /** Emits one Permission: granted when all are granted, rationale when a refused one may be asked again. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                // Unlike RxPermissions, a permission revoked by device policy is not reported as
                // denied at once here; it is requested like any other missing one.
                FragmentActivity host = activity != null ? activity : fragment.getActivity();
                List<String> missing = new ArrayList<>();
                for (String p : permissions) {
                    if (ContextCompat.checkSelfPermission(host, p) != PackageManager.PERMISSION_GRANTED && !missing.contains(p)) {
                        missing.add(p);
                    }
                }
                if (missing.isEmpty()) {
                    emit(emitter, new Permission(TextUtils.join(", ", permissions), true, false));
                    return;
                }
                FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
                RequestFragment f = (RequestFragment) fm.findFragmentByTag(TAG);
                if (f == null) {
                    f = new RequestFragment();
                    fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
                }
                f.request(RxPermissions.this, emitter, permissions, missing.toArray(new String[0]));
            }
        });
    }

    private void emit(ObservableEmitter<Permission> emitter, Permission permission) {
        if (logging) {
            Log.d(TAG, permission.toString());
        }
        emitter.onNext(permission);
        emitter.onComplete();
    }

    /** Headless fragment that makes the runtime request and receives its result. */
    public static class RequestFragment extends Fragment {
        private final List<Pending> waiting = new ArrayList<>();
        private final SparseArray<Pending> asked = new SparseArray<>();
        private int nextCode = 1;

        void request(RxPermissions owner, ObservableEmitter<Permission> emitter, String[] all, String[] missing) {
            waiting.add(new Pending(owner, emitter, all, missing));
            if (isAdded()) {
                askWaiting();
            }
        }

        /**
         * Unlike the library's headless fragment, this one never calls setRetainInstance, so after
         * a configuration change a new instance with empty waiting and asked lists gets the
         * result, and it reaches no emitter.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            askWaiting();
        }

        private void askWaiting() {
            for (Pending r : waiting) {
                int code = nextCode++ & 0xff;
                asked.put(code, r);
                requestPermissions(r.missing, code);
            }
            waiting.clear();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Pending r = asked.get(requestCode);
            if (r == null) {
                return;
            }
            asked.remove(requestCode);
            boolean granted = permissions.length > 0;
            boolean rationale = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            r.owner.emit(r.emitter, new Permission(TextUtils.join(", ", r.all), granted, rationale));
        }
    }

    private static final class Pending {
        final RxPermissions owner;
        final ObservableEmitter<Permission> emitter;
        final String[] all;
        final String[] missing;

        Pending(RxPermissions owner, ObservableEmitter<Permission> emitter, String[] all, String[] missing) {
            this.owner = owner;
            this.emitter = emitter;
            this.all = all;
            this.missing = missing;
        }
    }
}
