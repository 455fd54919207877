/*
 * Holds one account's display data: the name given by the caller and, when an authenticator
 * description is passed, a label and icon loaded from that authenticator's package resources
 * through the package manager. toString returns the name, so a spinner that shows entries directly
 * shows the name. When the description is null, the label, the icon and the type all stay null.
 */
package com.application.fotodanz;

import android.app.Activity;
import android.accounts.AuthenticatorDescription;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An account with the name, label and icon shown for it in the account spinner.
 */
final class AccountEntry {

    public AccountEntry(Activity activity, String name, AuthenticatorDescription authDescription) {
        this.activity = activity;
        this.name = name;
        // If we have an authenticator description then use that to
        // generate the label and icon. Otherwise they stay unset.
        if (authDescription != null) {
            type = authDescription.type;
            String pkg = authDescription.packageName;
            PackageManager pm = activity.getPackageManager();
            // A zero label id means the authenticator declares no label, so an empty label is
            // used. A non-zero id that does not resolve counts as an error, and the constructor
            // throws.
            if (authDescription.labelId != 0) {
                label = pm.getText(pkg, authDescription.labelId, null);
                if (label == null) {
                    throw new IllegalArgumentException("LabelID provided, but label not found");
                }
            } else {
                label = "";
            }
            if (authDescription.iconId != 0) {
                icon = pm.getDrawable(pkg, authDescription.iconId, null);
                if (icon == null) {
                    throw new IllegalArgumentException("IconID provided, but drawable not found");
                }
            } else {
                // Without an icon id the platform's default application icon is used, so an entry
                // built with a description always ends up with a non-null icon.
                icon = activity.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
        }
    }
    
    public final String getName() {
        return name;
    }
    
    public final CharSequence getLabel() {
        return label;
    }
    
    public final Drawable getIcon() {
        return icon;
    }

    @Override
    public final String toString() {
        return name;
    }

    private String name;
    private CharSequence label;
    private Drawable icon;
    private String type;
    final Activity activity;
}
