/*
 * View binding for a dialog layout with a title, a message and cancel and confirm buttons under a
 * ConstraintLayout root. bind looks up each required child by id in a fixed order and builds the
 * binding only when all four are found. The first missing child ends the search and is named in a
 * NullPointerException.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.ximalaya.huibenguan.android.R;

public final class ViewDialogChangeAcceptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final MaterialButton cancelBtn;

  @NonNull
  public final MaterialButton confirmBtn;

  @NonNull
  public final TextView messageTV;

  @NonNull
  public final TextView title;

  private ViewDialogChangeAcceptBinding(@NonNull ConstraintLayout root,
      @NonNull MaterialButton cancelBtn, @NonNull MaterialButton confirmBtn,
      @NonNull TextView messageTV, @NonNull TextView title) {
    this.root = root;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.messageTV = messageTV;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }



  @NonNull
  public static ViewDialogChangeAcceptBinding bind(@NonNull View rootView) {
    int id;
    // break leaves id holding the first id not found. If cancelBtn is found but confirmBtn is not,
    // id is R.id.confirmBtn and the later ids are never checked.
    missingId: {
      id = R.id.cancelBtn;
      MaterialButton cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      MaterialButton confirmBtn = rootView.findViewById(id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.messageTV;
      TextView messageTV = rootView.findViewById(id);
      if (messageTV == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so a root of another type throws
      // ClassCastException.
      return new ViewDialogChangeAcceptBinding((ConstraintLayout) rootView, cancelBtn, confirmBtn,
          messageTV, title);
    }
    // This line runs only after a break; getResourceName turns the missing id into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }


  /**
   * A static description of an inflate call site, built once when the class loads.
   */
  private static org.aspectj.lang.JoinPoint.StaticPart joinPointInfo;

  private static void initJoinPoints() {
    org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("ViewDialogChangeAcceptBinding.java",
        ViewDialogChangeAcceptBinding.class);
    joinPointInfo = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 58);
  }

  static {
    initJoinPoints();
  }
}
