/*
 * Binds a dialog layout with a ConstraintLayout root, two MaterialButtons, a message text and a
 * title, exposing each as a field. bind looks up the four children by id in order and throws
 * NullPointerException naming the first one it cannot find.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.ximalaya.huibenguan.android.R;

public final class UserInfoKeepDialogBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final MaterialButton cancelBtn;

  public final MaterialButton confirmBtn;

  public final TextView messageTv;

  public final TextView title;

  @Override
  public View getRoot() {
    return getRootLayout();
  }

  private UserInfoKeepDialogBinding(ConstraintLayout rootView,
      MaterialButton cancelBtn, MaterialButton confirmBtn, TextView messageTv,
      TextView title) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.messageTv = messageTv;
    this.title = title;
  }

  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  /**
   * The order matters only for the error: if both cancelBtn and title are missing, only cancelBtn
   * is reported.
   */
  public static UserInfoKeepDialogBinding bind(View view) {
    int id;
    // Leaving this block means the view with the current id was not found.
    missingId: {
      id = R.id.cancelBtn;
      MaterialButton cancelBtn = view.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      MaterialButton confirmBtn = view.findViewById(id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.messageTV;
      TextView messageTv = view.findViewById(id);
      if (messageTv == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = view.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root cast runs last, so a wrong root type shows up as ClassCastException only when all
      // four children exist.
      return new UserInfoKeepDialogBinding((ConstraintLayout) view, cancelBtn, confirmBtn,
          messageTv, title);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
