/*
 * Binds a dialog layout with a ConstraintLayout root, exposing two MaterialButtons, three text
 * views and an image view as fields. bind is the only path to the private constructor: it finds
 * the six children by id, in order, and throws NullPointerException naming the first id it cannot
 * find. getRoot and getRootLayout return the same root.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.ximalaya.huibenguan.android.R;

public final class ViewDialogAccountLogoffBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final MaterialButton closeBtn;

  public final MaterialButton confirmBtn;

  public final TextView subTitle2Tv;

  public final TextView subTitleTv;

  public final TextView titleTv;

  /**
   * This field is bound from R.id.xmlyLogoIv, and its name drops that prefix, so search the layout
   * for xmlyLogoIv when changing this view.
   */
  public final AppCompatImageView logoIv;

  @Override
  public View getRoot() {
    return getRootLayout();
  }

  private ViewDialogAccountLogoffBinding(ConstraintLayout rootView,
      MaterialButton closeBtn, MaterialButton confirmBtn, TextView subTitle2Tv,
      TextView subTitleTv, TextView titleTv, AppCompatImageView logoIv) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.confirmBtn = confirmBtn;
    this.subTitle2Tv = subTitle2Tv;
    this.subTitleTv = subTitleTv;
    this.titleTv = titleTv;
    this.logoIv = logoIv;
  }

  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  /**
   * id is reassigned before each lookup so that, after a break, it holds exactly the id whose
   * lookup returned null. For example, a missing subTitleTv is reported even though subTitle2Tv
   * was found just before it.
   */
  public static ViewDialogAccountLogoffBinding bind(View view) {
    int id;
    // Leaving this block means the view with the current id was not found.
    missingId: {
      id = R.id.closeBtn;
      MaterialButton closeBtn = view.findViewById(id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      MaterialButton confirmBtn = view.findViewById(id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.subTitle2Tv;
      TextView subTitle2Tv = view.findViewById(id);
      if (subTitle2Tv == null) {
        break missingId;
      }

      id = R.id.subTitleTv;
      TextView subTitleTv = view.findViewById(id);
      if (subTitleTv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = view.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.xmlyLogoIv;
      AppCompatImageView logoIv = view.findViewById(id);
      if (logoIv == null) {
        break missingId;
      }

      return new ViewDialogAccountLogoffBinding((ConstraintLayout) view, closeBtn, confirmBtn,
          subTitle2Tv, subTitleTv, titleTv, logoIv);
    }
    // getResourceName turns the int id into its full resource name, so the message shows a
    // readable name instead of a raw number.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
