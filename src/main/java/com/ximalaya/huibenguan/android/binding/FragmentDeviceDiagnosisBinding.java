/*
 * Gives typed access to the views of the device-diagnosis layout, built in two steps: inflate
 * creates the view tree and passes its root to bind, which finds each required child by id and
 * fails on the first one missing. Inflation goes through LayoutInflaterAgent.aroundInflate, which
 * receives a DeviceDiagnosisInflater closure whose run calls back into inflateView. The static
 * join-point descriptor is built once when the class loads and is reused by every inflate call.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.huibenguan.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public final class FragmentDeviceDiagnosisBinding implements ViewBinding {
  /**
   * The view bind received, cast to ConstraintLayout; both root getters return it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueButton;

  /**
   * A nested binding made by HeadBarWhiteBinding.bind from the child with id headBar, not the raw
   * view.
   */
  @NonNull
  public final HeadBarWhiteBinding headBar;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  @NonNull
  public final RecyclerView diagnosisList;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final Button xlogButton;

  private FragmentDeviceDiagnosisBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView text1, @NonNull TextView text2, @NonNull TextView text3,
      @NonNull MaterialButton continueButton, @NonNull HeadBarWhiteBinding headBar,
      @NonNull RecyclerView diagnosisList, @NonNull TextView bottomText,
      @NonNull Button xlogButton) {
    this.rootView = rootView;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.continueButton = continueButton;
    this.headBar = headBar;
    this.diagnosisList = diagnosisList;
    this.bottomText = bottomText;
    this.xlogButton = xlogButton;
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
  public static FragmentDeviceDiagnosisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    try {
      // Records the call for the aspect with the inflater as target and the layout id, parent and
      // false as arguments, so advice always sees attachToRoot as false.
      JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, null, inflater, new Object[] { Conversions.intObject(R.layout.fragment_device_diagnosis), parent, Conversions.booleanObject(false) });
      LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
      // Order is a contract with DeviceDiagnosisInflater.run, which casts slots 0 to 4 by
      // position.
      Object[] state = { inflater, Conversions.intObject(R.layout.fragment_device_diagnosis), parent, Conversions.booleanObject(false), joinPoint };
      // The inflation runs through the layout inflater aspect.
      View root = (View) agent.aroundInflate(new DeviceDiagnosisInflater(state).linkClosureAndJoinPoint(16));
      // The inflater was told false, so attaching happens here; a non-null parent still lets it
      // build layout params. With attachToParent true and parent null, addView throws
      // NullPointerException.
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    } catch (Throwable throwable) {
      // Rethrows any Throwable, checked or not, unchanged instead of wrapping it.
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Package-private so the closure class in this package can perform the actual LayoutInflater
   * call.
   */
  @Nullable
  static final View inflateView(@NonNull LayoutInflater inflater, int layoutResourceId,
      @Nullable ViewGroup parent, boolean attachToParent, JoinPoint joinPoint) {
    return inflater.inflate(layoutResourceId, parent, attachToParent);
  }

  @NonNull
  public static FragmentDeviceDiagnosisBinding bind(@NonNull View rootView) {
    // Looks up each required view; breaks out with the id of the first one missing.
    int id;
    missingId: {
      // Lookups run in this fixed order; if text1 exists but text2 does not, id holds R.id.bbb at
      // the break and the message names only that resource.
      id = R.id.aaa;
      TextView text1 = rootView.findViewById(id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.bbb;
      TextView text2 = rootView.findViewById(id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.ccc;
      TextView text3 = rootView.findViewById(id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.continueBtn;
      MaterialButton continueButton = rootView.findViewById(id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.headBar;
      View headBar = rootView.findViewById(id);
      if (headBar == null) {
        break missingId;
      }
      HeadBarWhiteBinding binding_headBar = HeadBarWhiteBinding.bind(headBar);

      id = R.id.recyclerViewDiagnosis;
      RecyclerView diagnosisList = rootView.findViewById(id);
      if (diagnosisList == null) {
        break missingId;
      }

      id = R.id.textBottom;
      TextView bottomText = rootView.findViewById(id);
      if (bottomText == null) {
        break missingId;
      }

      id = R.id.xlogBtn;
      Button xlogButton = rootView.findViewById(id);
      if (xlogButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even after every lookup
      // succeeded.
      return new FragmentDeviceDiagnosisBinding((ConstraintLayout) rootView, text1, text2, text3,
          continueButton, binding_headBar, diagnosisList, bottomText, xlogButton);
    }
    // Reached only by a break; getResourceName turns the numeric id into its package:type/name
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  private static JoinPoint.StaticPart inflateJoinPoint;
  static {
      initJoinPoints();
  }

  private static void initJoinPoints() {
      Factory factory = new Factory("FragmentDeviceDiagnosisBinding.java",
              FragmentDeviceDiagnosisBinding.class);
      inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
              "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "",
              "android.view.View"), 77);
  }

  /**
   * Type erasure makes the cast to T a no-op at runtime, so a checked Throwable escapes without a
   * throws clause; the RuntimeException return type only lets callers write throw
   * sneakyThrow(...).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
