/*
 * Binds a settings list row laid out in a ConstraintLayout, giving direct fields for its eight
 * child views plus the root. bind builds every instance: it looks up each child by id and throws
 * NullPointerException with the name of the first missing id. layout and the private rootView
 * refer to the same root object, so either can be used for the row itself.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.huibenguan.android.R;

public final class RecyclerItemSettingBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView bottomLine;

  public final ImageView bottomLine2;

  public final ImageView image;

  public final ImageView rightArrow;

  /**
   * This view is not looked up by id; it is the bound root view itself.
   */
  public final ConstraintLayout layout;

  public final TextView settingMessageTv;

  public final TextView subTitle;

  public final TextView title;

  public final TextView titleMid;

  @Override
  public View getRoot() {
    return getRootLayout();
  }

  private RecyclerItemSettingBinding(ConstraintLayout rootView, ImageView bottomLine,
      ImageView bottomLine2, ImageView image, ImageView rightArrow,
      ConstraintLayout layout, TextView settingMessageTv, TextView subTitle, TextView title,
      TextView titleMid) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.bottomLine2 = bottomLine2;
    this.image = image;
    this.rightArrow = rightArrow;
    this.layout = layout;
    this.settingMessageTv = settingMessageTv;
    this.subTitle = subTitle;
    this.title = title;
    this.titleMid = titleMid;
  }

  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  public static RecyclerItemSettingBinding bind(View view) {
    int id;
    // Leaving this block means the view with the current id was not found.
    missingId: {
      id = R.id.bottomLine;
      ImageView bottomLine = view.findViewById(id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.bottomLine2;
      ImageView bottomLine2 = view.findViewById(id);
      if (bottomLine2 == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = view.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.rightArrow;
      ImageView rightArrow = view.findViewById(id);
      if (rightArrow == null) {
        break missingId;
      }

      // The root is cast after the first four lookups and before the last four. Once the first
      // four children are found, a root that is not a ConstraintLayout throws ClassCastException
      // even if settingMessageTV, subTitle, title or titleMid is also missing.
      ConstraintLayout layout = (ConstraintLayout) view;

      id = R.id.settingMessageTV;
      TextView settingMessageTv = view.findViewById(id);
      if (settingMessageTv == null) {
        break missingId;
      }

      id = R.id.subTitle;
      TextView subTitle = view.findViewById(id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = view.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleMid;
      TextView titleMid = view.findViewById(id);
      if (titleMid == null) {
        break missingId;
      }

      return new RecyclerItemSettingBinding((ConstraintLayout) view, bottomLine, bottomLine2, image,
          rightArrow, layout, settingMessageTv, subTitle, title, titleMid);
    }
    // id still holds the lookup that failed. For example, if both title and titleMid are missing,
    // the message names title only, because lookups stop at the first null.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
