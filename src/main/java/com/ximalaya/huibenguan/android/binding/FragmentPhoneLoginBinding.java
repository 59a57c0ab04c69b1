/*
 * Exposes the fifteen children of the phone-login layout as typed fields, plus its root. inflate
 * wraps the inflation arguments in a PhoneLoginInflater closure and an AspectJ join point, hands
 * them to LayoutInflaterAgent.aroundInflate, optionally attaches the result to the parent and then
 * calls bind. bind can also be used alone on a root inflated elsewhere; it validates every child
 * in a fixed order and either returns a complete binding or throws for the first missing id.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public final class FragmentPhoneLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under the id avatar and typed as CardView; a view with that id but another class throws
   * ClassCastException at the lookup rather than reaching the null check.
   */
  @NonNull
  public final CardView avatarCard;

  @NonNull
  public final ImageView avatar2Image;

  @NonNull
  public final ImageView avatarImage;

  /**
   * Nested binding for the head bar, built from the view with id headBar.
   */
  @NonNull
  public final HeadBarWhiteBinding headBar;

  @NonNull
  public final TextView legText;

  @NonNull
  public final ImageView loginCheckbox;

  @NonNull
  public final RelativeLayout loginCheckboxLayout;

  @NonNull
  public final TextView mobText;

  @NonNull
  public final ImageView otherLoginTypeArrow;

  @NonNull
  public final TextView otherLoginTypeText;

  @NonNull
  public final TextView phoneCodeText;

  @NonNull
  public final ImageView phoneDeleteAction;

  /**
   * Typed as CustomPhoneEditText, so the element with id phoneNumET must be that class or a
   * subclass.
   */
  @NonNull
  public final CustomPhoneEditText phoneNumberInput;

  @NonNull
  public final RelativeLayout privacyLayout;

  @NonNull
  public final TextView titleText;

  /**
   * There are five ImageView and five TextView parameters, so a swapped argument in bind would
   * still compile; the call there must follow exactly this order.
   */
  private FragmentPhoneLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView avatarCard, @NonNull ImageView avatar2Image, @NonNull ImageView avatarImage,
      @NonNull HeadBarWhiteBinding headBar, @NonNull TextView legText,
      @NonNull ImageView loginCheckbox, @NonNull RelativeLayout loginCheckboxLayout,
      @NonNull TextView mobText, @NonNull ImageView otherLoginTypeArrow,
      @NonNull TextView otherLoginTypeText, @NonNull TextView phoneCodeText,
      @NonNull ImageView phoneDeleteAction, @NonNull CustomPhoneEditText phoneNumberInput,
      @NonNull RelativeLayout privacyLayout, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.avatarCard = avatarCard;
    this.avatar2Image = avatar2Image;
    this.avatarImage = avatarImage;
    this.headBar = headBar;
    this.legText = legText;
    this.loginCheckbox = loginCheckbox;
    this.loginCheckboxLayout = loginCheckboxLayout;
    this.mobText = mobText;
    this.otherLoginTypeArrow = otherLoginTypeArrow;
    this.otherLoginTypeText = otherLoginTypeText;
    this.phoneCodeText = phoneCodeText;
    this.phoneDeleteAction = phoneDeleteAction;
    this.phoneNumberInput = phoneNumberInput;
    this.privacyLayout = privacyLayout;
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
  public static FragmentPhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    try {
      // Join point arguments are the layout id, parent and false; the target is the inflater, and
      // the this-object is null because inflate is static.
      JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, null, inflater, new Object[] { Conversions.intObject(R.layout.fragment_phone_login), parent, Conversions.booleanObject(false) });
      LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
      // PhoneLoginInflater.run unpacks these five slots by index, so this order is fixed.
      Object[] state = { inflater, Conversions.intObject(R.layout.fragment_phone_login), parent, Conversions.booleanObject(false), joinPoint };
      // The inflation runs through the layout inflater aspect.
      View root = (View) agent.aroundInflate(new PhoneLoginInflater(state).linkClosureAndJoinPoint(16));
      // The inflater itself never attaches, having been given false; attachment is done here
      // instead. Passing true with a null parent makes addView throw NullPointerException.
      if (attachToParent) {
        parent.addView(root);
      }
      // bind runs on the already attached root, so if a child is missing the view stays in parent
      // when the exception leaves.
      return bind(root);
    } catch (Throwable throwable) {
      // Rethrows the original Throwable, keeping its type and stack.
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Static and package-private so PhoneLoginInflater can reach the real LayoutInflater call.
   */
  @Nullable
  static final View inflateView(@NonNull LayoutInflater inflater, int layoutResourceId,
      @Nullable ViewGroup parent, boolean attachToParent, JoinPoint joinPoint) {
    return inflater.inflate(layoutResourceId, parent, attachToParent);
  }

  @NonNull
  public static FragmentPhoneLoginBinding bind(@NonNull View rootView) {
    // Looks up each required view; breaks out with the id of the first one missing.
    int id;
    missingId: {
      // With fifteen lookups in sequence the first absent id wins: if avatar and avatar2IV exist
      // but avatarIV does not, the exception names avatarIV and nothing after it is searched.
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
      // The head bar binding is created before the remaining eleven lookups, so an exception from
      // HeadBarWhiteBinding.bind surfaces before any later id is checked.
      HeadBarWhiteBinding binding_headBar = HeadBarWhiteBinding.bind(headBar);

      id = R.id.legTV;
      TextView legText = rootView.findViewById(id);
      if (legText == null) {
        break missingId;
      }

      id = R.id.loginCheckbox;
      ImageView loginCheckbox = rootView.findViewById(id);
      if (loginCheckbox == null) {
        break missingId;
      }

      id = R.id.loginCheckboxRel;
      RelativeLayout loginCheckboxLayout = rootView.findViewById(id);
      if (loginCheckboxLayout == null) {
        break missingId;
      }

      id = R.id.mobTV;
      TextView mobText = rootView.findViewById(id);
      if (mobText == null) {
        break missingId;
      }

      id = R.id.otherLoginTypeArrow;
      ImageView otherLoginTypeArrow = rootView.findViewById(id);
      if (otherLoginTypeArrow == null) {
        break missingId;
      }

      id = R.id.otherLogintype;
      TextView otherLoginTypeText = rootView.findViewById(id);
      if (otherLoginTypeText == null) {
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

      id = R.id.privacyRel;
      RelativeLayout privacyLayout = rootView.findViewById(id);
      if (privacyLayout == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups, so a wrong root type
      // fails with ClassCastException last.
      return new FragmentPhoneLoginBinding((ConstraintLayout) rootView, avatarCard, avatar2Image,
          avatarImage, binding_headBar, legText, loginCheckbox, loginCheckboxLayout, mobText,
          otherLoginTypeArrow, otherLoginTypeText, phoneCodeText, phoneDeleteAction,
          phoneNumberInput, privacyLayout, titleText);
    }
    // id still holds the value from the failed lookup because each step assigns it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  /**
   * Static descriptor shared by every inflate call; the static initializer sets it when the class
   * is initialized, before inflate can run.
   */
  private static JoinPoint.StaticPart inflateJoinPoint;
  static {
      initJoinPoints();
  }

  private static void initJoinPoints() {
      Factory factory = new Factory("FragmentPhoneLoginBinding.java",
              FragmentPhoneLoginBinding.class);
      inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
              "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "",
              "android.view.View"), 110);
  }

  /**
   * Erasure turns the cast to T into nothing at runtime, so a checked exception leaves inflate
   * undeclared; the return type exists only so call sites can use throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
