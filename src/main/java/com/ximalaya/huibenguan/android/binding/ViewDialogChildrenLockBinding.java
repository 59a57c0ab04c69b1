/*
 * View binding for the view_dialog_children_lock layout, which has a ConstraintLayout root and
 * eleven required children: text views for two numbers, an operator, an equals sign, a result and
 * tips, plus images, a card, an inner layout and a RecyclerView. inflate builds a join point and
 * packs the inflater arguments into a ChildrenLockInflateClosure.
 * LayoutInflaterAgent.aroundInflate runs that closure, which calls inflateInternal. The view is
 * then attached if asked and passed to bind, which either returns a binding with every child or
 * throws naming the first one missing.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.huibenguan.android.R;

public final class ViewDialogChildrenLockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final CardView contentCV;

  @NonNull
  public final ConstraintLayout contentCl;

  @NonNull
  public final TextView equalTv;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final TextView num1Tv;

  @NonNull
  public final TextView num2Tv;

  @NonNull
  public final TextView operatorTv;

  @NonNull
  public final TextView resultTv;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tipsTv;

  private ViewDialogChildrenLockBinding(@NonNull ConstraintLayout root,
      @NonNull ImageView closeIv, @NonNull CardView contentCV, @NonNull ConstraintLayout contentCl,
      @NonNull TextView equalTv, @NonNull ImageView iv, @NonNull TextView num1Tv,
      @NonNull TextView num2Tv, @NonNull TextView operatorTv, @NonNull TextView resultTv,
      @NonNull RecyclerView rv, @NonNull TextView tipsTv) {
    this.root = root;
    this.closeIv = closeIv;
    this.contentCV = contentCV;
    this.contentCl = contentCl;
    this.equalTv = equalTv;
    this.iv = iv;
    this.num1Tv = num1Tv;
    this.num2Tv = num2Tv;
    this.operatorTv = operatorTv;
    this.resultTv = resultTv;
    this.rv = rv;
    this.tipsTv = tipsTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * ChildrenLockInflateClosure.run calls this with the values unpacked from its state.
   */
  static final View inflateInternal(LayoutInflater inflater, int resource, android.view.ViewGroup root, boolean attachToRoot, org.aspectj.lang.JoinPoint thisJoinPoint) {
    return inflater.inflate(resource, root, attachToRoot);
  }

  @NonNull
  public static ViewDialogChildrenLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    try {
      // The inflate call runs through LayoutInflaterAgent, which records the layout id and inflate time.
      org.aspectj.lang.JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(joinPointInfo,null,inflater, new Object[]{org.aspectj.runtime.internal.Conversions.intObject(R.layout.view_dialog_children_lock),parent,org.aspectj.runtime.internal.Conversions.booleanObject(false)});
      LayoutInflaterAgent inflaterAgent = LayoutInflaterAgent.getInstance();
      // The order must match what ChildrenLockInflateClosure.run reads: 0 is the inflater, 1 the
      // boxed layout id, 2 the parent, 3 the boxed false and 4 the join point.
      Object[] params = new Object[]{inflater,org.aspectj.runtime.internal.Conversions.intObject(R.layout.view_dialog_children_lock),parent,org.aspectj.runtime.internal.Conversions.booleanObject(false),joinPoint};
      // The agent tags the view with its layout id and reports the timing, then returns what the
      // closure produced.
      android.view.View view = (android.view.View)inflaterAgent.aroundInflate(new ChildrenLockInflateClosure(params).linkClosureAndJoinPoint(16));
      // The layout is never attached during the inflate call itself. A true flag with a null
      // parent throws NullPointerException, and the catch below passes it on.
      if (attachToParent) {
        parent.addView(view);
      }
      return bind(view);
    } catch (Throwable throwable) {
      // rethrow lets any Throwable from the advice, checked or not, leave this method unchanged.
      throw rethrow(throwable);
    }
  }

  @NonNull
  public static ViewDialogChildrenLockBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order, and the first null breaks out with id set to that child.
    // With closeIv and contentCV found but contentCl missing, the message names contentCl and the
    // remaining eight ids are never checked.
    missingId: {
      id = R.id.closeIv;
      ImageView closeIv = rootView.findViewById(id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.contentCV;
      CardView contentCV = rootView.findViewById(id);
      if (contentCV == null) {
        break missingId;
      }

      id = R.id.contentCl;
      ConstraintLayout contentCl = rootView.findViewById(id);
      if (contentCl == null) {
        break missingId;
      }

      id = R.id.equalTv;
      TextView equalTv = rootView.findViewById(id);
      if (equalTv == null) {
        break missingId;
      }

      id = R.id.iv;
      ImageView iv = rootView.findViewById(id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.num1Tv;
      TextView num1Tv = rootView.findViewById(id);
      if (num1Tv == null) {
        break missingId;
      }

      id = R.id.num2Tv;
      TextView num2Tv = rootView.findViewById(id);
      if (num2Tv == null) {
        break missingId;
      }

      id = R.id.operatorTv;
      TextView operatorTv = rootView.findViewById(id);
      if (operatorTv == null) {
        break missingId;
      }

      id = R.id.resultTv;
      TextView resultTv = rootView.findViewById(id);
      if (resultTv == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = rootView.findViewById(id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tipsTv;
      TextView tipsTv = rootView.findViewById(id);
      if (tipsTv == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check; any other root type throws
      // ClassCastException.
      return new ViewDialogChildrenLockBinding((ConstraintLayout) rootView, closeIv, contentCV,
          contentCl, equalTv, iv, num1Tv, num2Tv, operatorTv, resultTv, rv, tipsTv);
    }
    // Runs only after a break; the id becomes its resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }


  /**
   * Read by makeJP on every inflate, so it must be set before inflate is first called.
   */
  private static org.aspectj.lang.JoinPoint.StaticPart joinPointInfo;

  private static void initJoinPoints() {
    org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("ViewDialogChildrenLockBinding.java",
        ViewDialogChildrenLockBinding.class);
    joinPointInfo = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 90);
  }

  static {
    // Runs when the class loads, before any static method such as inflate can be called.
    initJoinPoints();
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Never returns normally; the return type exists only so callers can write throw rethrow(...).
    throw (T) thrown;
  }
}
