/*
 * Binds the user info layout's views into public final fields. Four fields are nested bindings,
 * one HeadBarWhiteBinding and three RecyclerItemSettingBinding, each built by passing the matching
 * subtree to that class's bind. inflate routes inflation through LayoutInflaterAgent's
 * around-inflate hook with a UserInfoInflateClosure, attaches the view on request, and then calls
 * bind. bind checks ids in order and throws on the first missing one, so a returned binding has no
 * null fields.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.huibenguan.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public final class UserInfoBinding implements ViewBinding {
    private static JoinPoint.StaticPart inflateJoinPoint = null;
    public final CardView avatarCard;
    public final ImageView avatarCamera;
    public final ImageView avatarImage;
    public final TextView avatarText;
    public final HeadBarWhiteBinding headBar;
    public final ConstraintLayout itemContent;
    public final BottomNavigationView navView;
    /**
     * Three bindings of the same class, one per subtree found under nickname, userBirthday and
     * userSex.
     */
    public final RecyclerItemSettingBinding nicknameItem;
    public final RecyclerItemSettingBinding userBirthday;
    public final RecyclerItemSettingBinding userSex;
    private final ConstraintLayout rootView;

    static {
        initInflateJoinPoint();
    }

    private static void initInflateJoinPoint() {
        // Describes LayoutInflater.inflate(int, ViewGroup, boolean) as a method-call static part,
        // built once and shared by every inflate call.
        Factory factory = new Factory("FragmentUserInfoBinding.java", UserInfoBinding.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 87);
    }

    @Override
    public View getRoot() {
        return this.getRootView();
    }

    /**
     * Private, so instances come only from bind. The three RecyclerItemSettingBinding parameters
     * share a type, so swapping them would compile but bind the wrong subtrees.
     */
    private UserInfoBinding(ConstraintLayout rootView, CardView avatarCard, ImageView avatarCamera, ImageView avatarImage, TextView avatarText, HeadBarWhiteBinding headBar, ConstraintLayout itemContent, BottomNavigationView navView, RecyclerItemSettingBinding nicknameItem, RecyclerItemSettingBinding userBirthday, RecyclerItemSettingBinding userSex) {
        this.rootView = rootView;
        this.avatarCard = avatarCard;
        this.avatarCamera = avatarCamera;
        this.avatarImage = avatarImage;
        this.avatarText = avatarText;
        this.headBar = headBar;
        this.itemContent = itemContent;
        this.navView = navView;
        this.nicknameItem = nicknameItem;
        this.userBirthday = userBirthday;
        this.userSex = userSex;
    }

    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    /**
     * The inflater is always told not to attach, so it returns the layout root. The view joins
     * parent only through addView when attachToParent is true, and a null parent then fails inside
     * addView; every throwable is rethrown unchanged.
     */
    public static UserInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        try {
            // The inflate call is routed through the layout inflater aspect
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, (Object) null, inflater, new Object[]{Conversions.intObject(R.layout.fragment_user_info), parent, Conversions.booleanObject(false)});
            // The state order inflater, layout id, parent, attach flag, join point is the index
            // order UserInfoInflateClosure.run reads.
            View view = (View) LayoutInflaterAgent.getInstance().aroundInflate(new UserInfoInflateClosure(new Object[]{inflater, Conversions.intObject(R.layout.fragment_user_info), parent, Conversions.booleanObject(false), joinPoint}).linkClosureAndJoinPoint(16));
            if (attachToParent) {
                parent.addView(view);
            }

            return bind(view);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final View inflateView(LayoutInflater inflater, int layoutId, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    public static UserInfoBinding bind(View view) {
        // id tracks the lookup in progress. For example, if avatar, avatarCamera and avatarIV are
        // found but avatarTV is missing, control falls through with id equal to R.id.avatarTV, and
        // the message names that resource.
        int id = R.id.avatar;
        CardView avatarCard = (CardView) view.findViewById(R.id.avatar);
        if (avatarCard != null) {
            id = R.id.avatarCamera;
            ImageView avatarCamera = (ImageView) view.findViewById(R.id.avatarCamera);
            if (avatarCamera != null) {
                id = R.id.avatarIV;
                ImageView avatarImage = (ImageView) view.findViewById(R.id.avatarIV);
                if (avatarImage != null) {
                    id = R.id.avatarTV;
                    TextView avatarText = (TextView) view.findViewById(R.id.avatarTV);
                    if (avatarText != null) {
                        id = R.id.headBar;
                        // The head bar is found as a plain View and handed to
                        // HeadBarWhiteBinding.bind; whatever that call requires of the subtree
                        // applies here too, and its exceptions propagate out of this method.
                        View headBarView = view.findViewById(R.id.headBar);
                        if (headBarView != null) {
                            HeadBarWhiteBinding headBar = HeadBarWhiteBinding.bind(headBarView);
                            id = R.id.itemContent;
                            ConstraintLayout itemContent = (ConstraintLayout) view.findViewById(R.id.itemContent);
                            if (itemContent != null) {
                                id = R.id.nav_view;
                                // The view under nav_view must be a BottomNavigationView or a
                                // subclass; otherwise the cast throws ClassCastException instead
                                // of the missing-view exception.
                                BottomNavigationView navView = (BottomNavigationView) view.findViewById(R.id.nav_view);
                                if (navView != null) {
                                    id = R.id.nickname;
                                    View nicknameView = view.findViewById(R.id.nickname);
                                    if (nicknameView != null) {
                                        // Each setting item's binding is created as soon as its
                                        // view is found, before the later ids are checked.
                                        RecyclerItemSettingBinding nicknameItem = RecyclerItemSettingBinding.bind(nicknameView);
                                        id = R.id.userBirthday;
                                        View userBirthdayView = view.findViewById(R.id.userBirthday);
                                        if (userBirthdayView != null) {
                                            RecyclerItemSettingBinding userBirthday = RecyclerItemSettingBinding.bind(userBirthdayView);
                                            id = R.id.userSex;
                                            View userSexView = view.findViewById(R.id.userSex);
                                            if (userSexView != null) {
                                                RecyclerItemSettingBinding userSex = RecyclerItemSettingBinding.bind(userSexView);
                                                // The root is cast to ConstraintLayout only after
                                                // all ten lookups pass.
                                                return new UserInfoBinding((ConstraintLayout) view, avatarCard, avatarCamera, avatarImage, avatarText, headBar, itemContent, navView, nicknameItem, userBirthday, userSex);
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

        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Throws the argument unwrapped; T is inferred as unchecked and the cast is erased, so checked
     * throwables need no throws clause, and the return type only allows throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
