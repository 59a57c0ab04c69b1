/*
 * Gives typed access to the views of the no-network layout. inflate describes the call as an
 * AspectJ join point, packs its arguments into a NoNetworkInflater closure and lets
 * LayoutInflaterAgent.aroundInflate drive it; the closure's run invokes inflateView, and the
 * resulting root goes to bind, which checks four required children in order.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.huibenguan.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public final class FragmentNoNetworkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView avatarText;

  /**
   * Holds the HeadBarWhiteBinding built from the headBar child, so callers reach its views through
   * this nested binding.
   */
  @NonNull
  public final HeadBarWhiteBinding headBar;

  @NonNull
  public final MaterialButton retryButton;

  private FragmentNoNetworkBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView avatarImage, @NonNull TextView avatarText,
      @NonNull HeadBarWhiteBinding headBar, @NonNull MaterialButton retryButton) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.avatarText = avatarText;
    this.headBar = headBar;
    this.retryButton = retryButton;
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
  public static FragmentNoNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    try {
      // The argument list mirrors slots 1 to 3 of the state array below; attachToRoot is recorded
      // as false even when the caller passes true.
      JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, null, inflater, new Object[] { Conversions.intObject(R.layout.fragment_no_network), parent, Conversions.booleanObject(false) });
      LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
      // NoNetworkInflater.run reads this array by position, so any change in order or length must
      // be made there too.
      Object[] state = { inflater, Conversions.intObject(R.layout.fragment_no_network), parent, Conversions.booleanObject(false), joinPoint };
      // The inflation runs through the layout inflater aspect.
      View root = (View) agent.aroundInflate(new NoNetworkInflater(state).linkClosureAndJoinPoint(16));
      // Attaching after inflation keeps the inflater's own attach flag false; if parent is null
      // here, addView throws NullPointerException, which the catch rethrows as is.
      if (attachToParent) {
        parent.addView(root);
      }
      // bind runs after any attach, so a missing view is reported only after the root is already
      // in parent.
      return bind(root);
    } catch (Throwable throwable) {
      // Passes checked exceptions through unchanged, although inflate declares none.
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Package-private and static so NoNetworkInflater can call it directly.
   */
  @Nullable
  static final View inflateView(@NonNull LayoutInflater inflater, int layoutResourceId,
      @Nullable ViewGroup parent, boolean attachToParent, JoinPoint joinPoint) {
    return inflater.inflate(layoutResourceId, parent, attachToParent);
  }

  @NonNull
  public static FragmentNoNetworkBinding bind(@NonNull View rootView) {
    // Looks up each required view; breaks out with the id of the first one missing.
    int id;
    missingId: {
      // Checks stop at the first failure: with avatarIV present and avatarTV absent, the message
      // names R.id.avatarTV and headBar is never looked up.
      id = R.id.avatarIV;
      ImageView avatarImage = rootView.findViewById(id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.avatarTV;
      TextView avatarText = rootView.findViewById(id);
      if (avatarText == null) {
        break missingId;
      }

      id = R.id.headBar;
      View headBar = rootView.findViewById(id);
      if (headBar == null) {
        break missingId;
      }
      // If HeadBarWhiteBinding.bind throws, the exception leaves from here before retryBtn is
      // checked.
      HeadBarWhiteBinding binding_headBar = HeadBarWhiteBinding.bind(headBar);

      id = R.id.retryBtn;
      MaterialButton retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      return new FragmentNoNetworkBinding((ConstraintLayout) rootView, avatarImage, avatarText,
          binding_headBar, retryButton);
    }
    // Only reached via break, with id holding the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  private static JoinPoint.StaticPart inflateJoinPoint;
  static {
      initJoinPoints();
  }

  private static void initJoinPoints() {
      Factory factory = new Factory("FragmentNoNetworkBinding.java",
              FragmentNoNetworkBinding.class);
      // Built once per class load; inflate passes it to Factory.makeJP to create a fresh join
      // point per call.
      inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
              "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "",
              "android.view.View"), 59);
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
