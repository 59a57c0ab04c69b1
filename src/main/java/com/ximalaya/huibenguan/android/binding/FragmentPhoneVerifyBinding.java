/*
 * Exposes ten children of the phone-verify layout as typed fields. inflate records the call as an
 * AspectJ join point, packs the arguments into a ViewBindingFactoryClosure that it hands to
 * LayoutInflaterAgent.aroundInflate, attaches the returned root to parent when asked and passes it
 * to bind. bind checks each required child in a fixed order and throws NullPointerException with
 * the name of the first missing id.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talreto.common.android.lib.widget.CustomPhoneEditText;
import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.huibenguan.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public final class FragmentPhoneVerifyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView avatarCard;

  @NonNull
  public final ImageView avatar2Image;

  /**
   * Typed only as View, so a view of any class carrying the avatarGap id satisfies the lookup.
   */
  @NonNull
  public final View avatarGap;

  @NonNull
  public final ImageView avatarImage;

  /**
   * Not a View: bind wraps the headBar child in a HeadBarWhiteBinding and stores that.
   */
  @NonNull
  public final HeadBarWhiteBinding headBar;

  @NonNull
  public final TextView mobText;

  @NonNull
  public final TextView phoneCodeText;

  @NonNull
  public final ImageView phoneDeleteAction;

  @NonNull
  public final CustomPhoneEditText phoneNumberInput;

  @NonNull
  public final TextView titleText;

  private FragmentPhoneVerifyBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView avatarCard, @NonNull ImageView avatar2Image, @NonNull View avatarGap,
      @NonNull ImageView avatarImage, @NonNull HeadBarWhiteBinding headBar,
      @NonNull TextView mobText, @NonNull TextView phoneCodeText,
      @NonNull ImageView phoneDeleteAction, @NonNull CustomPhoneEditText phoneNumberInput,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.avatarCard = avatarCard;
    this.avatar2Image = avatar2Image;
    this.avatarGap = avatarGap;
    this.avatarImage = avatarImage;
    this.headBar = headBar;
    this.mobText = mobText;
    this.phoneCodeText = phoneCodeText;
    this.phoneDeleteAction = phoneDeleteAction;
    this.phoneNumberInput = phoneNumberInput;
    this.titleText = titleText;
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

  @NonNull
  public static FragmentPhoneVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    try {
      // The this-object is null because inflate is static; the recorded attachToRoot is false
      // regardless of attachToParent.
      JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, null, inflater, new Object[] { Conversions.intObject(R.layout.fragment_phone_verify), parent, Conversions.booleanObject(false) });
      LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
      // Same five-slot layout the sibling bindings use: inflater, boxed layout id, parent, boxed
      // false, join point.
      Object[] state = { inflater, Conversions.intObject(R.layout.fragment_phone_verify), parent, Conversions.booleanObject(false), joinPoint };
      // The inflation runs through the layout inflater aspect.
      View root = (View) agent.aroundInflate(new ViewBindingFactoryClosure(state).linkClosureAndJoinPoint(16));
      // Attachment is separate from inflation, which always used false; a null parent with
      // attachToParent true makes addView throw NullPointerException.
      if (attachToParent) {
        parent.addView(root);
      }
      // bind runs after attachment, so a failed lookup leaves the root already added to parent.
      return bind(root);
    } catch (Throwable throwable) {
      // Whatever aroundInflate, addView or bind throws reaches the caller with its original type.
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Package-private helper that performs the actual LayoutInflater.inflate call with the given id,
   * parent and flag.
   */
  @Nullable
  static final View inflateView(@NonNull LayoutInflater inflater, int layoutResourceId,
      @Nullable ViewGroup parent, boolean attachToParent, JoinPoint joinPoint) {
    return inflater.inflate(layoutResourceId, parent, attachToParent);
  }

  @NonNull
  public static FragmentPhoneVerifyBinding bind(@NonNull View rootView) {
    // Looks up each required view; breaks out with the id of the first one missing.
    int id;
    missingId: {
      // Ten lookups run in order; if avatar is found but avatar2IV is not, id is R.id.avatar2IV at
      // the break and later ids are never searched.
      id = R.id.avatar;
      CardView avatarCard = rootView.findViewById(id);
      if (avatarCard == null) {
        break missingId;
      }

      id = R.id.avatar2IV;
      ImageView avatar2Image = rootView.findViewById(id);
      if (avatar2Image == null) {
        break missingId;
      }

      id = R.id.avatarGap;
      View avatarGap = rootView.findViewById(id);
      if (avatarGap == null) {
        break missingId;
      }

      id = R.id.avatarIV;
      ImageView avatarImage = rootView.findViewById(id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.headBar;
      View headBar = rootView.findViewById(id);
      if (headBar == null) {
        break missingId;
      }
      // Built before mobTV and the later ids are checked, so an exception from
      // HeadBarWhiteBinding.bind comes first.
      HeadBarWhiteBinding binding_headBar = HeadBarWhiteBinding.bind(headBar);

      id = R.id.mobTV;
      TextView mobText = rootView.findViewById(id);
      if (mobText == null) {
        break missingId;
      }

      id = R.id.phoneCode;
      TextView phoneCodeText = rootView.findViewById(id);
      if (phoneCodeText == null) {
        break missingId;
      }

      id = R.id.phoneDeleteActionIV;
      ImageView phoneDeleteAction = rootView.findViewById(id);
      if (phoneDeleteAction == null) {
        break missingId;
      }

      id = R.id.phoneNumET;
      CustomPhoneEditText phoneNumberInput = rootView.findViewById(id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // Casting the root happens last, so a root that is not a ConstraintLayout throws
      // ClassCastException only after all ten lookups pass.
      return new FragmentPhoneVerifyBinding((ConstraintLayout) rootView, avatarCard, avatar2Image,
          avatarGap, avatarImage, binding_headBar, mobText, phoneCodeText, phoneDeleteAction,
          phoneNumberInput, titleText);
    }
    // Converts the numeric id from the failed step into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  /**
   * Filled by the static initializer when the class initializes, so inflate never reads it unset.
   */
  private static JoinPoint.StaticPart inflateJoinPoint;
  static {
      initJoinPoints();
  }

  private static void initJoinPoints() {
      Factory factory = new Factory("FragmentPhoneVerifyBinding.java",
              FragmentPhoneVerifyBinding.class);
      // Signature of the intercepted call: LayoutInflater.inflate taking int, ViewGroup and
      // boolean, with parameter names resource, root and attachToRoot, returning View.
      inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
              "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "",
              "android.view.View"), 86);
  }

  /**
   * The unchecked cast to T vanishes after erasure, letting any Throwable be thrown from a method
   * that declares none.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
