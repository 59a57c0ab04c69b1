/*
 * View binding for activity_base, whose root view is itself the FragmentContainerView exposed as
 * container. inflate builds an AspectJ join point for the inflate call and packs the inflater
 * arguments into a ViewDialogPolicyInflater closure. It then passes the closure to
 * LayoutInflaterAgent.aroundInflate, attaches the resulting view to parent if asked, and binds it.
 * The static initializer must set inflateJoinPoint before inflate runs, because makeJP reads it.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.huibenguan.android.R;

public final class ActivityBaseBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView container;

  private ActivityBaseBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  /**
   * Makes the actual LayoutInflater call with the arguments it is given.
   */
  static final View inflateInternal(LayoutInflater inflater, int resource, android.view.ViewGroup root, boolean attachToRoot, org.aspectj.lang.JoinPoint thisJoinPoint) {
    return inflater.inflate(resource, root, attachToRoot);
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    try {
      // The inflate call runs through LayoutInflaterAgent, which records the layout id and inflate time.
      org.aspectj.lang.JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(inflateJoinPoint,null,inflater, new Object[]{org.aspectj.runtime.internal.Conversions.intObject(R.layout.activity_base),parent,org.aspectj.runtime.internal.Conversions.booleanObject(false)});
      // Throws NoAspectBoundException if the agent failed to initialize; the catch below passes it
      // on.
      LayoutInflaterAgent inflaterAgent = LayoutInflaterAgent.getInstance();
      Object[] params = new Object[]{inflater,org.aspectj.runtime.internal.Conversions.intObject(R.layout.activity_base),parent,org.aspectj.runtime.internal.Conversions.booleanObject(false),joinPoint};
      android.view.View view = (android.view.View)inflaterAgent.aroundInflate(new ViewDialogPolicyInflater(params).linkClosureAndJoinPoint(16));
      if (attachToParent) {
        parent.addView(view);
      }
      return bind(view);
    } catch (Throwable throwable) {
      // Checked throwables from aroundInflate leave through rethrow, since this method declares
      // none.
      throw rethrow(throwable);
    }
  }

  @NonNull
  public static ActivityBaseBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast directly because it is the container; a root of another type throws
    // ClassCastException.
    FragmentContainerView container = (FragmentContainerView) rootView;

    return new ActivityBaseBinding((FragmentContainerView) rootView, container);
  }


  /**
   * A static description of the inflate call site; each inflate passes it to makeJP.
   */
  private static org.aspectj.lang.JoinPoint.StaticPart inflateJoinPoint;

  private static void initJoinPoints() {
    org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("ActivityBaseBinding.java",
        ActivityBaseBinding.class);
    inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 42);
  }

  static {
    initJoinPoints();
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The return type only lets callers write throw rethrow(...); the method never returns
    // normally.
    throw (T) thrown;
  }
}
