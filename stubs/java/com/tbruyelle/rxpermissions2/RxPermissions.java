// Stand-in for the RxPermissions library (not available from any registry here): a small working
// replacement with only the members this app calls.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.SingleSubject;

/**
 * Asks for runtime permissions and reports each answer as a {@link Permission}. Permissions that
 * are not yet granted are requested through a headless fragment added to the activity. Call on
 * the main thread, from onCreate or later.
 */
public class RxPermissions {
    static final String TAG = "RxPermissionsFragment";

    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits one {@link Permission} per requested permission, in the given order, then completes.
     * Permissions already granted are emitted at once; the others after the user has answered.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<Observable<Permission>> results = new ArrayList<>();
            List<String> toAsk = new ArrayList<>();
            PermissionsFragment fragment = null;
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                    results.add(Observable.just(new Permission(name, true, false)));
                } else {
                    if (fragment == null) {
                        fragment = getFragment();
                    }
                    SingleSubject<Permission> subject = fragment.pending.get(name);
                    if (subject == null) {
                        subject = SingleSubject.create();
                        fragment.pending.put(name, subject);
                        toAsk.add(name);
                    }
                    results.add(subject.toObservable());
                }
            }
            if (!toAsk.isEmpty()) {
                fragment.ask(toAsk.toArray(new String[0]));
            }
            return Observable.concat(results);
        });
    }

    private PermissionsFragment getFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // Added now (not later with commit()) so it is attached and can request at once.
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /** Headless fragment that makes the request and receives the result. */
    public static class PermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;

        final Map<String, SingleSubject<Permission>> pending = new HashMap<>();

        public PermissionsFragment() {
        }

        void ask(String[] permissions) {
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                SingleSubject<Permission> subject = pending.remove(permissions[i]);
                if (subject != null) {
                    boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    subject.onSuccess(new Permission(permissions[i], granted,
                            !granted && shouldShowRequestPermissionRationale(permissions[i])));
                }
            }
            if (permissions.length == 0) {
                // The request was interrupted: report what was waiting as denied.
                Map<String, SingleSubject<Permission>> waiting = new HashMap<>(pending);
                pending.clear();
                for (Map.Entry<String, SingleSubject<Permission>> e : waiting.entrySet()) {
                    e.getValue().onSuccess(new Permission(e.getKey(), false, false));
                }
            }
        }
    }
}
