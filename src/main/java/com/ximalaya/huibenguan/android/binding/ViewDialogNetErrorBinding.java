/*
 * View binding for a dialog layout with a confirm button and a tip text under a ConstraintLayout
 * root. bind looks up both children by id and builds the binding only if both exist. Otherwise it
 * throws a NullPointerException naming the first id missing.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.ximalaya.huibenguan.android.R;

public final class ViewDialogNetErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final MaterialButton confirmBtn;

  @NonNull
  public final TextView tip;

  private ViewDialogNetErrorBinding(@NonNull ConstraintLayout root,
      @NonNull MaterialButton confirmBtn, @NonNull TextView tip) {
    this.root = root;
    this.confirmBtn = confirmBtn;
    this.tip = tip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }



  @NonNull
  public static ViewDialogNetErrorBinding bind(@NonNull View rootView) {
    int id;
    // If confirmBtn is missing, id stays R.id.confirmBtn and tip is never looked up.
    missingId: {
      id = R.id.confirmBtn;
      MaterialButton confirmBtn = rootView.findViewById(id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = rootView.findViewById(id);
      if (tip == null) {
        break missingId;
      }

      // The root is cast without a check; a root that is not a ConstraintLayout throws
      // ClassCastException.
      return new ViewDialogNetErrorBinding((ConstraintLayout) rootView, confirmBtn, tip);
    }
    // Runs only after a break and names the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }


  private static org.aspectj.lang.JoinPoint.StaticPart joinPointInfo;

  private static void initJoinPoints() {
    org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("ViewDialogNetErrorBinding.java",
        ViewDialogNetErrorBinding.class);
    joinPointInfo = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 49);
  }

  static {
    initJoinPoints();
  }
}
