/*
 * Binds one printer row layout, a LinearLayout holding an icon, name, subtitle and two mark
 * images, so the row's widgets can be set without id lookups. Inflation flows into bind, which
 * finds the five children in order and either builds the binding or throws, naming the first id
 * that was not found.
 */
package com.syrivia.printer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrivia.printer.R;

public final class ItemPrinterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView printerIcon;

  @NonNull
  public final TextView printerName;

  @NonNull
  public final ImageView printerSecureMark;

  @NonNull
  public final ImageView printerSelectedMark;

  @NonNull
  public final TextView printerSubtitle;

  private ItemPrinterBinding(@NonNull LinearLayout rootView, @NonNull ImageView printerIcon,
      @NonNull TextView printerName, @NonNull ImageView printerSecureMark,
      @NonNull ImageView printerSelectedMark, @NonNull TextView printerSubtitle) {
    this.rootView = rootView;
    this.printerIcon = printerIcon;
    this.printerName = printerName;
    this.printerSecureMark = printerSecureMark;
    this.printerSelectedMark = printerSelectedMark;
    this.printerSubtitle = printerSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPrinterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row root's layout_* attributes are not turned into LayoutParams
    // until the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPrinterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build LayoutParams; the view is attached solely by the addView below,
    // which throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.item_printer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPrinterBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The break paths are the only way past this block, leaving in id the first child id whose
    // lookup returned null.
    missingId: {
      id = R.id.printer_icon;
      ImageView printerIcon = ViewBindings.findChildViewById(rootView, id);
      if (printerIcon == null) {
        break missingId;
      }

      id = R.id.printer_name;
      TextView printerName = ViewBindings.findChildViewById(rootView, id);
      if (printerName == null) {
        break missingId;
      }

      id = R.id.printer_secure_mark;
      ImageView printerSecureMark = ViewBindings.findChildViewById(rootView, id);
      if (printerSecureMark == null) {
        break missingId;
      }

      id = R.id.printer_selected_mark;
      ImageView printerSelectedMark = ViewBindings.findChildViewById(rootView, id);
      if (printerSelectedMark == null) {
        break missingId;
      }

      id = R.id.printer_subtitle;
      TextView printerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (printerSubtitle == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a root that is not a LinearLayout
      // throws ClassCastException here instead of the missing-view error.
      return new ItemPrinterBinding((LinearLayout) rootView, printerIcon, printerName,
          printerSecureMark, printerSelectedMark, printerSubtitle);
    }
    // Turns the failing id into its package-qualified resource name, such as
    // package:id/printer_subtitle, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
