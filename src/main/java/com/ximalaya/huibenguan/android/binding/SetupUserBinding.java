/*
 * Binds the views of the setup user layout into public final fields; bind requires thirty-four
 * children under a ConstraintLayout root. inflate routes inflation through LayoutInflaterAgent's
 * around-inflate hook with a SetupUserInflateClosure that calls back into inflateView. It then
 * attaches the view to the parent on request and hands it to bind. bind checks every id in a fixed
 * order and throws on the first missing one, so a returned binding never holds a null field. The
 * static join point is built once when the class loads and reused by every inflate call.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.huibenguan.android.R;
import com.ximalaya.huibenguan.android.view.BirthdayView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public final class SetupUserBinding implements ViewBinding {
    /**
     * Written only by the static initializer; each inflate call wraps it in a new runtime join
     * point carrying that call's arguments.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;
    public final ConstraintLayout animationRel;
    public final ImageView avatar2Step2Image;
    public final ImageView avatar2Step3Image;
    public final ImageView avatar2Step3OkImage;
    public final ImageView avatarMImage;
    public final CardView avatarStep2Card;
    public final ImageView avatarStep2Image;
    public final CardView avatarStep3Card;
    public final ImageView avatarStep3Image;
    public final BirthdayView birthdayView;
    public final ConstraintLayout boyRel;
    public final ConstraintLayout girlRel;
    /**
     * Typed as plain View: bind applies no cast to lineView through line4View, so any view class
     * under these ids is accepted.
     */
    public final View lineView;
    public final View line2View;
    public final View line3View;
    public final View line4View;
    public final AppCompatEditText phoneNumEdit;
    public final LottieAnimationView playingAnimation;
    public final ImageView qiqiIcon;
    public final RelativeLayout sayHelloRel;
    public final TextView sayHelloText;
    public final ImageView sayhelloBookImage;
    public final AppCompatTextView skipButton;
    public final ImageView startLeftImage;
    public final ImageView startRightImage;
    public final ConstraintLayout step1;
    public final ConstraintLayout step2;
    public final ImageView step2DeleteActionImage;
    public final ConstraintLayout step3;
    public final LinearLayout stepProgress1;
    public final LinearLayout stepProgress2;
    public final LinearLayout stepProgress3;
    public final ConstraintLayout stepProgressRel;
    public final TextView yunBgText;
    /**
     * The layout root, exposed through getRootView and the getRoot override; bind takes it from
     * the view it is given rather than looking it up by id.
     */
    private final ConstraintLayout rootView;

    static {
        // Runs once when the class loads, so inflateJoinPoint is set before any inflate call can
        // read it.
        initInflateJoinPoint();
    }

    /**
     * Builds the static part describing LayoutInflater.inflate(int, ViewGroup, boolean) as a
     * method call, with parameter types and names matching the three arguments inflate records.
     */
    private static void initInflateJoinPoint() {
        Factory factory = new Factory("FragmentSetupUserBinding.java", SetupUserBinding.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 198);
    }

    /**
     * Satisfies ViewBinding by returning the same ConstraintLayout as getRootView under the wider
     * View type.
     */
    @Override
    public View getRoot() {
        return this.getRootView();
    }

    /**
     * Private, so every instance comes from bind after all thirty-four lookups have succeeded. The
     * parameter order must match the argument order at bind's final call; many neighbouring
     * parameters share a type such as ImageView, so a swap would still compile but bind the wrong
     * views.
     */
    private SetupUserBinding(ConstraintLayout rootView, ConstraintLayout animationRel, ImageView avatar2Step2Image, ImageView avatar2Step3Image, ImageView avatar2Step3OkImage, ImageView avatarMImage, CardView avatarStep2Card, ImageView avatarStep2Image, CardView avatarStep3Card, ImageView avatarStep3Image, BirthdayView birthdayView, ConstraintLayout boyRel, ConstraintLayout girlRel, View lineView, View line2View, View line3View, View line4View, AppCompatEditText phoneNumEdit, LottieAnimationView playingAnimation, ImageView qiqiIcon, RelativeLayout sayHelloRel, TextView sayHelloText, ImageView sayhelloBookImage, AppCompatTextView skipButton, ImageView startLeftImage, ImageView startRightImage, ConstraintLayout step1, ConstraintLayout step2, ImageView step2DeleteActionImage, ConstraintLayout step3, LinearLayout stepProgress1, LinearLayout stepProgress2, LinearLayout stepProgress3, ConstraintLayout stepProgressRel, TextView yunBgText) {
        this.rootView = rootView;
        this.animationRel = animationRel;
        this.avatar2Step2Image = avatar2Step2Image;
        this.avatar2Step3Image = avatar2Step3Image;
        this.avatar2Step3OkImage = avatar2Step3OkImage;
        this.avatarMImage = avatarMImage;
        this.avatarStep2Card = avatarStep2Card;
        this.avatarStep2Image = avatarStep2Image;
        this.avatarStep3Card = avatarStep3Card;
        this.avatarStep3Image = avatarStep3Image;
        this.birthdayView = birthdayView;
        this.boyRel = boyRel;
        this.girlRel = girlRel;
        this.lineView = lineView;
        this.line2View = line2View;
        this.line3View = line3View;
        this.line4View = line4View;
        this.phoneNumEdit = phoneNumEdit;
        this.playingAnimation = playingAnimation;
        this.qiqiIcon = qiqiIcon;
        this.sayHelloRel = sayHelloRel;
        this.sayHelloText = sayHelloText;
        this.sayhelloBookImage = sayhelloBookImage;
        this.skipButton = skipButton;
        this.startLeftImage = startLeftImage;
        this.startRightImage = startRightImage;
        this.step1 = step1;
        this.step2 = step2;
        this.step2DeleteActionImage = step2DeleteActionImage;
        this.step3 = step3;
        this.stepProgress1 = stepProgress1;
        this.stepProgress2 = stepProgress2;
        this.stepProgress3 = stepProgress3;
        this.stepProgressRel = stepProgressRel;
        this.yunBgText = yunBgText;
    }

    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    /**
     * The inflater always gets false as attachToRoot, so it returns the layout root rather than
     * the parent, and a non-null parent can still supply layout params. The view is added to
     * parent only when attachToParent is true, which then requires a non-null parent.
     */
    public static SetupUserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        try {
            // The inflate call is routed through the layout inflater aspect
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, (Object) null, inflater, new Object[]{Conversions.intObject(R.layout.fragment_setup_user), parent, Conversions.booleanObject(false)});
            // The closure's state must keep the order inflater, layout id, parent, attach flag,
            // join point, because SetupUserInflateClosure.run reads it by index. aroundInflate's
            // result is cast to View.
            View view = (View) LayoutInflaterAgent.getInstance().aroundInflate(new SetupUserInflateClosure(new Object[]{inflater, Conversions.intObject(R.layout.fragment_setup_user), parent, Conversions.booleanObject(false), joinPoint}).linkClosureAndJoinPoint(16));
            // Attaching happens before bind, but bind searches only within the inflated view, so
            // the parent's other children cannot satisfy or disturb any lookup.
            if (attachToParent) {
                parent.addView(view);
            }

            return bind(view);
        } catch (Throwable throwable) {
            // Any throwable from the advice, addView or bind leaves here unchanged through
            // rethrow, checked or not.
            throw rethrow(throwable);
        }
    }

    /**
     * Target of SetupUserInflateClosure.run; the join point argument is unused, and the call is a
     * plain LayoutInflater.inflate.
     */
    static final View inflateView(LayoutInflater inflater, int layoutId, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    /**
     * Works on any view whose subtree holds the ids below, whether or not it came from inflate.
     * findViewById searches the view itself and all its descendants, so no id has to be a direct
     * child.
     */
    public static SetupUserBinding bind(View view) {
        // id is updated before each lookup, so after any failed null check control falls to the
        // end with id naming the missing view. For example, if every view through birthdayView is
        // found but boyRel is absent, id is R.id.boyRel when the exception is built.
        int id = R.id.animationRel;
        // Lookups run in the order of the constructor's parameters, so when several ids are
        // absent, only the first one in that order is reported.
        ConstraintLayout animationRel = (ConstraintLayout) view.findViewById(R.id.animationRel);
        if (animationRel != null) {
            id = R.id.avatar2Step2IV;
            // Each cast happens before its null check, so a view found under the right id but of
            // an incompatible class throws ClassCastException instead of the missing-view
            // exception.
            ImageView avatar2Step2Image = (ImageView) view.findViewById(R.id.avatar2Step2IV);
            if (avatar2Step2Image != null) {
                id = R.id.avatar2Step3IV;
                ImageView avatar2Step3Image = (ImageView) view.findViewById(R.id.avatar2Step3IV);
                if (avatar2Step3Image != null) {
                    id = R.id.avatar2Step3Ok;
                    // avatar2Step3Ok and avatar2Step3IV are distinct ids; each is required and
                    // bound to its own field.
                    ImageView avatar2Step3OkImage = (ImageView) view.findViewById(R.id.avatar2Step3Ok);
                    if (avatar2Step3OkImage != null) {
                        id = R.id.avatarMIV;
                        ImageView avatarMImage = (ImageView) view.findViewById(R.id.avatarMIV);
                        if (avatarMImage != null) {
                            id = R.id.avatarStep2;
                            // The views under avatarStep2 and avatarStep3 must be CardView or a
                            // subclass to pass these casts.
                            CardView avatarStep2Card = (CardView) view.findViewById(R.id.avatarStep2);
                            if (avatarStep2Card != null) {
                                id = R.id.avatarStep2IV;
                                // avatarStep2IV is found from the root, not from within
                                // avatarStep2Card, so bind does not check that it sits inside the
                                // card.
                                ImageView avatarStep2Image = (ImageView) view.findViewById(R.id.avatarStep2IV);
                                if (avatarStep2Image != null) {
                                    id = R.id.avatarStep3;
                                    CardView avatarStep3Card = (CardView) view.findViewById(R.id.avatarStep3);
                                    if (avatarStep3Card != null) {
                                        id = R.id.avatarStep3IV;
                                        ImageView avatarStep3Image = (ImageView) view.findViewById(R.id.avatarStep3IV);
                                        if (avatarStep3Image != null) {
                                            id = R.id.birthdayView;
                                            // BirthdayView is the app's own class, and this cast
                                            // requires the view declared under birthdayView to be
                                            // that class or a subclass.
                                            BirthdayView birthdayView = (BirthdayView) view.findViewById(R.id.birthdayView);
                                            if (birthdayView != null) {
                                                id = R.id.boyRel;
                                                // boyRel and girlRel are both required
                                                // ConstraintLayouts; neither alone lets the binding
                                                // succeed.
                                                ConstraintLayout boyRel = (ConstraintLayout) view.findViewById(R.id.boyRel);
                                                if (boyRel != null) {
                                                    id = R.id.girlRel;
                                                    ConstraintLayout girlRel = (ConstraintLayout) view.findViewById(R.id.girlRel);
                                                    if (girlRel != null) {
                                                        id = R.id.line;
                                                        // Only presence is checked here, yet a missing line
                                                        // id still aborts the whole binding.
                                                        View lineView = view.findViewById(R.id.line);
                                                        if (lineView != null) {
                                                            id = R.id.line2;
                                                            View line2View = view.findViewById(R.id.line2);
                                                            if (line2View != null) {
                                                                id = R.id.line3;
                                                                View line3View = view.findViewById(R.id.line3);
                                                                if (line3View != null) {
                                                                    id = R.id.line4;
                                                                    View line4View = view.findViewById(R.id.line4);
                                                                    if (line4View != null) {
                                                                        id = R.id.phoneNumET;
                                                                        // The view under phoneNumET must be an
                                                                        // AppCompatEditText or a subclass; any other class
                                                                        // fails at the cast.
                                                                        AppCompatEditText phoneNumEdit = (AppCompatEditText) view.findViewById(R.id.phoneNumET);
                                                                        if (phoneNumEdit != null) {
                                                                            id = R.id.playingAV;
                                                                            // The Lottie animation view is only bound here;
                                                                            // nothing in this method starts or configures the
                                                                            // animation.
                                                                            LottieAnimationView playingAnimation = (LottieAnimationView) view.findViewById(R.id.playingAV);
                                                                            if (playingAnimation != null) {
                                                                                id = R.id.qiqiIcon;
                                                                                ImageView qiqiIcon = (ImageView) view.findViewById(R.id.qiqiIcon);
                                                                                if (qiqiIcon != null) {
                                                                                    id = R.id.sayHelloRel;
                                                                                    // sayHelloRel is cast to RelativeLayout, unlike the
                                                                                    // ConstraintLayout containers elsewhere in this
                                                                                    // method.
                                                                                    RelativeLayout sayHelloRel = (RelativeLayout) view.findViewById(R.id.sayHelloRel);
                                                                                    if (sayHelloRel != null) {
                                                                                        id = R.id.sayHelloTV;
                                                                                        // sayHelloTV is bound as a plain TextView, so any
                                                                                        // TextView subclass under that id passes.
                                                                                        TextView sayHelloText = (TextView) view.findViewById(R.id.sayHelloTV);
                                                                                        if (sayHelloText != null) {
                                                                                            id = R.id.sayhelloBook;
                                                                                            ImageView sayhelloBookImage = (ImageView) view.findViewById(R.id.sayhelloBook);
                                                                                            if (sayhelloBookImage != null) {
                                                                                                id = R.id.skipButton;
                                                                                                // skipButton is typed AppCompatTextView, so any
                                                                                                // subclass of it under this id passes the cast.
                                                                                                AppCompatTextView skipButton = (AppCompatTextView) view.findViewById(R.id.skipButton);
                                                                                                if (skipButton != null) {
                                                                                                    id = R.id.startLeft;
                                                                                                    // startLeft and startRight are two independent
                                                                                                    // ImageView lookups; no relation between them is
                                                                                                    // checked.
                                                                                                    ImageView startLeftImage = (ImageView) view.findViewById(R.id.startLeft);
                                                                                                    if (startLeftImage != null) {
                                                                                                        id = R.id.startRight;
                                                                                                        ImageView startRightImage = (ImageView) view.findViewById(R.id.startRight);
                                                                                                        if (startRightImage != null) {
                                                                                                            id = R.id.step1;
                                                                                                            // step1, step2 and step3 are all required at once;
                                                                                                            // bind has no optional views, so a layout lacking
                                                                                                            // any of them cannot be bound.
                                                                                                            ConstraintLayout step1 = (ConstraintLayout) view.findViewById(R.id.step1);
                                                                                                            if (step1 != null) {
                                                                                                                id = R.id.step2;
                                                                                                                ConstraintLayout step2 = (ConstraintLayout) view.findViewById(R.id.step2);
                                                                                                                if (step2 != null) {
                                                                                                                    id = R.id.step2DeleteActionIV;
                                                                                                                    // step2DeleteActionIV is looked up between step2 and
                                                                                                                    // step3, matching its place in the constructor's
                                                                                                                    // parameter list.
                                                                                                                    ImageView step2DeleteActionImage = (ImageView) view.findViewById(R.id.step2DeleteActionIV);
                                                                                                                    if (step2DeleteActionImage != null) {
                                                                                                                        id = R.id.step3;
                                                                                                                        ConstraintLayout step3 = (ConstraintLayout) view.findViewById(R.id.step3);
                                                                                                                        if (step3 != null) {
                                                                                                                            id = R.id.stepProgress1;
                                                                                                                            // stepProgress1 to stepProgress3 are cast to
                                                                                                                            // LinearLayout and stepProgressRel to
                                                                                                                            // ConstraintLayout; changing a view's class in the
                                                                                                                            // layout means changing the matching cast and field
                                                                                                                            // type here too.
                                                                                                                            LinearLayout stepProgress1 = (LinearLayout) view.findViewById(R.id.stepProgress1);
                                                                                                                            if (stepProgress1 != null) {
                                                                                                                                id = R.id.stepProgress2;
                                                                                                                                LinearLayout stepProgress2 = (LinearLayout) view.findViewById(R.id.stepProgress2);
                                                                                                                                if (stepProgress2 != null) {
                                                                                                                                    id = R.id.stepProgress3;
                                                                                                                                    LinearLayout stepProgress3 = (LinearLayout) view.findViewById(R.id.stepProgress3);
                                                                                                                                    if (stepProgress3 != null) {
                                                                                                                                        id = R.id.stepProgressRel;
                                                                                                                                        ConstraintLayout stepProgressRel = (ConstraintLayout) view.findViewById(R.id.stepProgressRel);
                                                                                                                                        if (stepProgressRel != null) {
                                                                                                                                            id = R.id.yunBg;
                                                                                                                                            // yunBg is the last lookup; control reaches the
                                                                                                                                            // constructor only when it is found.
                                                                                                                                            TextView yunBgText = (TextView) view.findViewById(R.id.yunBg);
                                                                                                                                            if (yunBgText != null) {
                                                                                                                                                // The passed view becomes rootView through an
                                                                                                                                                // unchecked cast, so a root that is not a
                                                                                                                                                // ConstraintLayout fails here with
                                                                                                                                                // ClassCastException even after every child has been
                                                                                                                                                // found.
                                                                                                                                                return new SetupUserBinding((ConstraintLayout) view, animationRel, avatar2Step2Image, avatar2Step3Image, avatar2Step3OkImage, avatarMImage, avatarStep2Card, avatarStep2Image, avatarStep3Card, avatarStep3Image, birthdayView, boyRel, girlRel, lineView, line2View, line3View, line4View, phoneNumEdit, playingAnimation, qiqiIcon, sayHelloRel, sayHelloText, sayhelloBookImage, skipButton, startLeftImage, startRightImage, step1, step2, step2DeleteActionImage, step3, stepProgress1, stepProgress2, stepProgress3, stepProgressRel, yunBgText);
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // getResourceName turns the recorded id into its package:type/entry form for the message.
        // A NullPointerException, being unchecked, means callers need no throws clause.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Rethrows the given throwable without wrapping: the cast to T is erased at run time and T is
     * inferred as unchecked at the call site, so even checked throwables pass undeclared. It never
     * returns; the RuntimeException result type only lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
