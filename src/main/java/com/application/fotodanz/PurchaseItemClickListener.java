/*
 * Handles a click on any part of a purchase row. It makes that row's radio button the only checked
 * one and records the row's item as the activity's selected SKU.
 */
package com.application.fotodanz;

import android.view.View;
import android.widget.RadioButton;

final class PurchaseItemClickListener
  implements View.OnClickListener
{
  final PurchaseItemAdapter adapter;
  final SkuItem item;

  PurchaseItemClickListener(PurchaseItemAdapter adapter, SkuItem item) {
    this.adapter = adapter;
    this.item = item;
  }
  
  @Override
  public final void onClick(View view)
  {
    // A click on the radio button or on the row finds the button directly. A click on the name or
    // price text finds nothing here, so the search moves to the parent row.
    RadioButton radioButton = (RadioButton)view.findViewById(R.id.item_check);
    if (radioButton == null) {
      radioButton = (RadioButton)((View)view.getParent()).findViewById(R.id.item_check);
    }
    // Clicking the button that is already checked changes nothing.
    if ((radioButton != null) && (adapter.selectedCheck != radioButton))
    {
      if (adapter.selectedCheck != null) {
        adapter.selectedCheck.setChecked(false);
      }
      radioButton.setChecked(!item.owned);
      adapter.selectedCheck = radioButton;
      adapter.activity.selectedSku = item.sku;
      adapter.activity.buyButton.setEnabled(radioButton.isChecked());
    }
  }
}
