/*
 * Binds an already inflated item layout to typed view fields; only bind is offered, so the caller
 * inflates the tree and passes its root. bind searches for each required child by id in a fixed
 * order and throws NullPointerException naming the first id it cannot find, so a returned binding
 * has every field set.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.huibenguan.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class FragmentItemLayoutBinding implements ViewBinding {
  /**
   * The view passed to bind; getRoot and getRootView both return it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomLine;

  @NonNull
  public final ImageView bottomLine2;

  /**
   * Not found by id: bind assigns the root itself, so container and rootView are the same object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView rightArrow;

  @NonNull
  public final TextView settingMessage;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleMid;

  private FragmentItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomLine, @NonNull ImageView bottomLine2,
      @NonNull ConstraintLayout container, @NonNull ImageView image,
      @NonNull ImageView rightArrow, @NonNull TextView settingMessage, @NonNull TextView subTitle,
      @NonNull TextView title, @NonNull TextView titleMid) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.bottomLine2 = bottomLine2;
    this.container = container;
    this.image = image;
    this.rightArrow = rightArrow;
    this.settingMessage = settingMessage;
    this.subTitle = subTitle;
    this.title = title;
    this.titleMid = titleMid;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * findViewById searches the root and all its descendants, so a child nested at any depth
   * satisfies the lookup.
   */
  @NonNull
  public static FragmentItemLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required view; breaks out with the id of the first one missing.
    int id;
    missingId: {
      // If bottomLine is found but bottomLine2 is not, id is R.id.bottomLine2 at the break, that
      // name alone appears in the message, and the remaining views are never searched.
      id = R.id.bottomLine;
      ImageView bottomLine = rootView.findViewById(id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.bottomLine2;
      ImageView bottomLine2 = rootView.findViewById(id);
      if (bottomLine2 == null) {
        break missingId;
      }

      // This cast sits mid-sequence, so a root that is not a ConstraintLayout fails with
      // ClassCastException before image, rightArrow and the text views are checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.rightArrow;
      ImageView rightArrow = rootView.findViewById(id);
      if (rightArrow == null) {
        break missingId;
      }

      id = R.id.settingMessageTV;
      TextView settingMessage = rootView.findViewById(id);
      if (settingMessage == null) {
        break missingId;
      }

      id = R.id.subTitle;
      TextView subTitle = rootView.findViewById(id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleMid;
      TextView titleMid = rootView.findViewById(id);
      if (titleMid == null) {
        break missingId;
      }

      // The second cast of rootView cannot fail here, since the same cast already succeeded for
      // container.
      return new FragmentItemLayoutBinding((ConstraintLayout) rootView, bottomLine, bottomLine2,
          container, image, rightArrow, settingMessage, subTitle, title, titleMid);
    }
    // Resolves the id through the root's own resources to a package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  private static JoinPoint.StaticPart inflateJoinPoint;
  static {
      initJoinPoints();
  }

  private static void initJoinPoints() {
      Factory factory = new Factory("FragmentItemLayoutBinding.java",
              FragmentItemLayoutBinding.class);
      inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
              "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "",
              "android.view.View"), 80);
  }


}
