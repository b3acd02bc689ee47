// Stand-in for the RxPermissions library (not available from any registry here): a small working
// replacement with only the members this app calls.
package com.tbruyelle.rxpermissions2;

/** The outcome of asking for one runtime permission. */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
