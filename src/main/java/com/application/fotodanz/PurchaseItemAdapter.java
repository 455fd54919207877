/*
 * Builds the rows of PurchaseActivity's item list from an array of SkuItem objects, one row per
 * item. Owned items are disabled and drawn with a different text colour, while unowned items stay
 * clickable. Every part of a row shares one PurchaseItemClickListener. The adapter tracks the
 * checked radio button in selectedCheck, which the click listener also updates, and writes the
 * chosen SKU and the buy button's state back to the activity.
 */
package com.application.fotodanz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

final class PurchaseItemAdapter
  extends BaseAdapter
{
  /**
   * The radio button that is currently checked. PurchaseItemClickListener shares it, so that a new
   * choice can uncheck the old button.
   */
  RadioButton selectedCheck;
  final PurchaseActivity activity;
  private int selectedIndex = 0;
  private Context context;
  private SkuItem[] items;
  
  public PurchaseItemAdapter(PurchaseActivity activity, Context context, SkuItem[] items) {
    this.activity = activity;
    this.items = items;
    this.context = context;
  }
  
  @Override
  public final boolean areAllItemsEnabled()
  {
    // Returning false makes the list ask isEnabled for each row, and isEnabled disables the rows
    // of owned items.
    return false;
  }
  
  @Override
  public final int getCount()
  {
    return items.length;
  }
  
  @Override
  public final Object getItem(int position)
  {
    return items[position];
  }
  
  @Override
  public final long getItemId(int position)
  {
    return position;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    SkuItem item = items[position];
    // The first item not yet owned is preselected
    for (int i = 0; i < items.length; i++) {
      // If every item is owned, no index matches, so selectedIndex keeps its earlier value, which
      // starts at 0.
      if (!items[i].owned) {
        selectedIndex = i;
        break;
      }
    }
    PurchaseItemClickListener clickListener = new PurchaseItemClickListener(this, item);
    // A fresh row is inflated on every call, and convertView is not reused.
    View row = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.purchase_item_row, null, false);
    row.setEnabled(!item.owned);
    row.setOnClickListener(clickListener);
    TextView nameView = (TextView)row.findViewById(R.id.item_name);
    nameView.setText(item.title + ":\n" + item.description);
    nameView.setOnClickListener(clickListener);
    TextView priceView = (TextView)row.findViewById(R.id.item_price);
    priceView.setText(item.price);
    priceView.setOnClickListener(clickListener);
    RadioButton radioButton = (RadioButton)row.findViewById(R.id.item_check);
    radioButton.setOnClickListener(clickListener);
    // Example: if items 0 and 1 are owned and item 2 is not, selectedIndex is 2, so only row 2 is
    // checked and sets selectedSku. If all items are owned, row 0 matches but stays unchecked,
    // which disables the buy button.
    if (selectedIndex == position)
    {
      radioButton.setChecked(!item.owned);
      selectedCheck = radioButton;
      activity.selectedSku = item.sku;
      activity.buyButton.setEnabled(radioButton.isChecked());
    }
    if (item.owned)
    {
      nameView.setTextColor(-8355712);
      priceView.setTextColor(-8355712);
      nameView.setEnabled(false);
      priceView.setEnabled(false);
      radioButton.setEnabled(false);
    }
    else
    {
      nameView.setTextColor(-1);
      priceView.setTextColor(-1);
      nameView.setEnabled(true);
      priceView.setEnabled(true);
      radioButton.setEnabled(true);
    }
    return row;
  }
  
  @Override
  public final boolean isEnabled(int position)
  {
    return !items[position].owned;
  }
}
