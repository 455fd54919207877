/*
 * Supplies the rows for an account spinner. The closed spinner uses the platform's simple spinner
 * item, which shows each item's toString. Each drop-down row is inflated from account_entry and
 * filled with an AccountEntry's name, label and icon. The list passed in must hold AccountEntry
 * objects, because getDropDownView casts every item to that type.
 */
package com.application.fotodanz;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter whose drop-down rows show an account's name, label and icon.
 */
final class AccountAdapter extends ArrayAdapter {

    public AccountAdapter(Activity activity, Context context,
            ArrayList items) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.activity = activity;
        // This is the same layout that getDropDownView inflates itself when it has no view to
        // reuse.
        setDropDownViewResource(R.layout.account_entry);
    }
 
    @Override
    public final View getDropDownView(int position, View convertView,
            ViewGroup parent) {
      // A recycled row is refilled as it is, and only a missing row is inflated, so scrolling
      // creates few new views.
      if (convertView == null) {
        convertView = activity.getLayoutInflater().inflate(R.layout.account_entry, parent, false);
      }
      TextView tvAccountFirstLine = (TextView)convertView.findViewById(R.id.firstAccountLine);
      TextView tvAccountSecondLine = (TextView)convertView.findViewById(R.id.secondAccountLine);
      ImageView ivAccountIcon = (ImageView)convertView.findViewById(R.id.accountIcon);
      AccountEntry accountEntry = (AccountEntry)getItem(position);
      tvAccountFirstLine.setText(accountEntry.getName());
      tvAccountSecondLine.setText(accountEntry.getLabel());
      Drawable icon = accountEntry.getIcon();
      // Entries built without an authenticator description have no icon, so the platform search
      // icon is shown for them instead.
      if (icon == null) {
          icon = activity.getResources().getDrawable(android.R.drawable.ic_menu_search);
      }
      ivAccountIcon.setImageDrawable(icon);
       
        return convertView;
    }

    /**
     * Used for its layout inflater and its resources.
     */
    final Activity activity;
}
