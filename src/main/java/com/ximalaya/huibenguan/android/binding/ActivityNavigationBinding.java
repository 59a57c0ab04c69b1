/*
 * Holds typed references to the views of one layout and builds them from its root view. The
 * one-argument inflate uses no parent. The three-argument inflate packs the inflater, layout id,
 * parent and a join point made from ajc$tjp_1 into an ActivityNavigationInflater closure, passes
 * it to LayoutInflaterAgent.aroundInflate, adds the result to the parent if asked, and then calls
 * bind. The closure's run calls back into the package-private five-argument inflate, which does
 * the real LayoutInflater.inflate call. bind finds each required child by id and throws on the
 * first one it cannot find, naming that id.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.huibenguan.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 为view generate初始化代码。
 */
public final class ActivityNavigationBinding implements ViewBinding {
    // AspectJ static part of the woven inflate call
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * This is the same object as rootView, because bind passes the root view for both arguments.
     */
    @NonNull
    public final ConstraintLayout rootLayout;
    /**
     * Set from the view with id loadingStep2. Several fields here differ from their layout ids, so
     * search by id when the layout changes.
     */
    @NonNull
    public final ConstraintLayout loadingStep;
    /**
     * Set from the view with id lottieLoadingSetp2.
     */
    @NonNull
    public final com.airbnb.lottie.LottieAnimationView loadingAnimation;
    @NonNull
    public final ImageView mainPageBackground;
    @NonNull
    public final FrameLayout navHostFragment;
    /**
     * Set from the view with id playingAV.
     */
    @NonNull
    public final LottieAnimationView playingAnimation;
    /**
     * Set from the view with id tip2.
     */
    @NonNull
    public final TextView tipText;

    static {
        // Runs once when the class loads, so ajc$tjp_1 is set before any inflate call reads it to
        // build a join point.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        // Describes a call to LayoutInflater.inflate(int, ViewGroup, boolean) returning View, with
        // parameter names resource, root and attachToRoot. Every join point made in inflate reuses
        // this single description.
        ajc$tjp_1 = (factory = new Factory("ActivityNavigationBinding.java", ActivityNavigationBinding.class))
                .makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 74);
    }

    /**
     * Private, so instances come only from bind, and only after every lookup there returned a
     * non-null view.
     */
    private ActivityNavigationBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout loadingStep2,
            @NonNull com.airbnb.lottie.LottieAnimationView lottieLoadingSetp2,
            @NonNull ImageView mainPageBackground, @NonNull FrameLayout navHostFragment,
            @NonNull LottieAnimationView playingAnimation, @NonNull TextView tip2) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.loadingStep = loadingStep2;
        this.loadingAnimation = lottieLoadingSetp2;
        this.mainPageBackground = mainPageBackground;
        this.navHostFragment = navHostFragment;
        this.playingAnimation = playingAnimation;
        this.tipText = tip2;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, LayoutInflater has no parent to build layout params from, so the
        // root's own layout_* attributes are not applied.
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Reached through ActivityNavigationInflater.run. It performs the plain inflate with the
     * unpacked arguments and is package-private so the closure in the same package can call it.
     */
    static final View inflate(@NonNull LayoutInflater inflater, int resource,
            @Nullable ViewGroup root, boolean attachToRoot, @NonNull JoinPoint thisJoinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @NonNull
    public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        try {
            // The state array order (inflater, boxed layout id, parent, boxed false, join point)
            // must match the indices read in ActivityNavigationInflater.run. attachToRoot is
            // always false here, so the parent only supplies layout params and any attaching
            // happens below.
            View root = (View) LayoutInflaterAgent.getInstance().aroundInflate(new ActivityNavigationInflater(
                    new Object[]{inflater, Conversions.intObject(R.layout.activity_navigation), parent, Conversions.booleanObject(false), Factory
                            .makeJP(ajc$tjp_1, (Object) null, inflater,
                                    new Object[]{Conversions.intObject(R.layout.activity_navigation),
                                            parent, Conversions.booleanObject(false)})}).linkClosureAndJoinPoint(16));
            // A null parent with attachToParent true throws NullPointerException at addView. For
            // example, inflate(inflater, container, true) inflates, adds the root to container,
            // then binds.
            if (attachToParent) {
                parent.addView(root);
            }
            // bind runs on the inflated root whether or not it was attached.
            return bind(root);
        } catch (Throwable undeclared) {
            // Any Throwable, checked or not, leaves unchanged through rethrow, so callers see the
            // original exception type rather than a wrapper.
            throw rethrow(undeclared);
        }
    }

    /**
     * Each step stores its id before the lookup. On the first miss, the labeled block exits and
     * the error reports that id. For example, if mainPageBackground is absent, the two earlier
     * lookups succeed, id ends as R.id.mainPageBackground, and nothing after it is checked.
     */
    @NonNull
    public static ActivityNavigationBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            // If the root is not a ConstraintLayout, this cast throws ClassCastException before
            // any id is looked up.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.loadingStep2;
            ConstraintLayout loadingStep2 = rootView.findViewById(id);
            if (loadingStep2 == null) {
                break missingId;
            }

            id = R.id.lottieLoadingSetp2;
            com.airbnb.lottie.LottieAnimationView lottieLoadingSetp2 = rootView.findViewById(id);
            if (lottieLoadingSetp2 == null) {
                break missingId;
            }

            id = R.id.mainPageBackground;
            ImageView mainPageBackground = rootView.findViewById(id);
            if (mainPageBackground == null) {
                break missingId;
            }

            id = R.id.nav_host_fragment;
            FrameLayout navHostFragment = rootView.findViewById(id);
            if (navHostFragment == null) {
                break missingId;
            }

            id = R.id.playingAV;
            LottieAnimationView playingAnimation = rootView.findViewById(id);
            if (playingAnimation == null) {
                break missingId;
            }

            id = R.id.tip2;
            TextView tip2 = rootView.findViewById(id);
            if (tip2 == null) {
                break missingId;
            }

            return new ActivityNavigationBinding((ConstraintLayout) rootView, rootLayout,
                    loadingStep2, lottieLoadingSetp2, mainPageBackground, navHostFragment,
                    playingAnimation, tip2);
        }
        // getResourceName returns the full package:type/entry form, so the message ends with a
        // name such as "package:id/tip2" rather than a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write "throw rethrow(e)" so the compiler
        // treats the branch as ending.
        throw (T) thrown;
    }

}
