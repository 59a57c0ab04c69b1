/*
 * View binding for a dialog layout with a ConstraintLayout root and five required children: a
 * close image, a confirm button, a delete image, an editable text field and a title. bind searches
 * for each by id in declaration order and builds the binding only if all five are present.
 * Otherwise it throws a NullPointerException that names the first missing resource.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.ximalaya.huibenguan.android.R;

public final class ViewDialogChangeNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView closeDialog;

  @NonNull
  public final MaterialButton confirmBtn;

  @NonNull
  public final ImageView deleteActionIV;

  /**
   * An AppCompatEditText, so the dialog's text can be read from and written to this field.
   */
  @NonNull
  public final AppCompatEditText infoET;

  @NonNull
  public final TextView title;

  private ViewDialogChangeNameBinding(@NonNull ConstraintLayout root,
      @NonNull ImageView closeDialog, @NonNull MaterialButton confirmBtn,
      @NonNull ImageView deleteActionIV, @NonNull AppCompatEditText infoET,
      @NonNull TextView title) {
    this.root = root;
    this.closeDialog = closeDialog;
    this.confirmBtn = confirmBtn;
    this.deleteActionIV = deleteActionIV;
    this.infoET = infoET;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }



  @NonNull
  public static ViewDialogChangeNameBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to the missing view. If closeDialog,
    // confirmBtn and deleteActionIV exist but infoET does not, the exception names infoET and
    // title is never looked up.
    missingId: {
      id = R.id.closeDialog;
      ImageView closeDialog = rootView.findViewById(id);
      if (closeDialog == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      MaterialButton confirmBtn = rootView.findViewById(id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.deleteActionIV;
      ImageView deleteActionIV = rootView.findViewById(id);
      if (deleteActionIV == null) {
        break missingId;
      }

      id = R.id.infoET;
      AppCompatEditText infoET = rootView.findViewById(id);
      if (infoET == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The unchecked cast throws ClassCastException when the root is not a ConstraintLayout.
      return new ViewDialogChangeNameBinding((ConstraintLayout) rootView, closeDialog, confirmBtn,
          deleteActionIV, infoET, title);
    }
    // Reached only through break, and it turns the numeric id into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }


  /**
   * A static join point description set up once by initJoinPoints when the class loads.
   */
  private static org.aspectj.lang.JoinPoint.StaticPart joinPointInfo;

  private static void initJoinPoints() {
    org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("ViewDialogChangeNameBinding.java",
        ViewDialogChangeNameBinding.class);
    joinPointInfo = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 65);
  }

  static {
    initJoinPoints();
  }
}
