/*
 * Binds a layout whose root is a NestedScrollView to typed fields: three plain views and eight
 * nested bindings, seven FragmentItemLayoutBinding and one HeadBarWhiteBinding. inflate sends a
 * FragmentAboutAppInflater closure to LayoutInflaterAgent.aroundInflate. The closure holds the
 * inflater, layout id, parent and a join point from ajc$tjp_0. Its run calls inflateView, which
 * does the actual inflation. The result is added to the parent if requested and then passed to
 * bind. bind finds each child, wraps each included part in its own binding, and throws naming the
 * first missing id.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.huibenguan.android.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 为view generate初始化代码。
 */
public final class FragmentAboutAppBinding implements ViewBinding {
    // AspectJ static part of the woven inflate call
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    /**
     * Typed as NestedScrollView, so bind requires the inflated root to be one.
     */
    @NonNull
    private final NestedScrollView rootView;
    @NonNull
    public final AppCompatImageView aboutIcon;
    @NonNull
    public final AppCompatTextView versionText;
    @NonNull
    public final AppCompatTextView companyText;
    /**
     * Holds FragmentItemLayoutBinding.bind applied to the view with id businessLicense, not the
     * view itself. Reach the included views through this binding's fields.
     */
    @NonNull
    public final FragmentItemLayoutBinding businessLicense;
    /**
     * Built from the view with id customerServiceTelephone.
     */
    @NonNull
    public final FragmentItemLayoutBinding customerServicePhone;
    /**
     * A HeadBarWhiteBinding built from the view with id headBar.
     */
    @NonNull
    public final HeadBarWhiteBinding headBar;
    /**
     * This and the next four item fields come from ids policyAboutChildProtection,
     * policyAboutPermissions, policyAboutPrivacy, policyAboutThirdpartSdk and policyAboutUser, in
     * that order.
     */
    @NonNull
    public final FragmentItemLayoutBinding childProtectionItem;
    @NonNull
    public final FragmentItemLayoutBinding permissionsItem;
    @NonNull
    public final FragmentItemLayoutBinding privacyItem;
    @NonNull
    public final FragmentItemLayoutBinding thirdPartySdkItem;
    @NonNull
    public final FragmentItemLayoutBinding userPolicyItem;

    static {
        // Runs at class load so ajc$tjp_0 is set before inflate builds a join point from it.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        // The same inflate(int, ViewGroup, boolean) description is reused for every join point
        // made in inflate.
        ajc$tjp_0 = (factory = new Factory("FragmentAboutAppBinding.java", FragmentAboutAppBinding.class))
                .makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 93);
    }

    /**
     * Private. bind is the only caller, after every lookup and nested bind has succeeded.
     */
    private FragmentAboutAppBinding(@NonNull NestedScrollView rootView,
            @NonNull AppCompatImageView aboutIcon,
            @NonNull AppCompatTextView versionText, @NonNull AppCompatTextView companyText,
            @NonNull FragmentItemLayoutBinding businessLicense,
            @NonNull FragmentItemLayoutBinding customerServicePhone,
            @NonNull HeadBarWhiteBinding headBar,
            @NonNull FragmentItemLayoutBinding childProtectionItem,
            @NonNull FragmentItemLayoutBinding permissionsItem,
            @NonNull FragmentItemLayoutBinding privacyItem,
            @NonNull FragmentItemLayoutBinding thirdPartySdkItem,
            @NonNull FragmentItemLayoutBinding userPolicyItem) {
        this.rootView = rootView;
        this.aboutIcon = aboutIcon;
        this.versionText = versionText;
        this.companyText = companyText;
        this.businessLicense = businessLicense;
        this.customerServicePhone = customerServicePhone;
        this.headBar = headBar;
        this.childProtectionItem = childProtectionItem;
        this.permissionsItem = permissionsItem;
        this.privacyItem = privacyItem;
        this.thirdPartySdkItem = thirdPartySdkItem;
        this.userPolicyItem = userPolicyItem;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Reached from FragmentAboutAppInflater.run with the unpacked state. It is package-private so
     * that closure can call it.
     */
    static final View inflateView(@NonNull LayoutInflater inflater, int resource,
            @Nullable ViewGroup root, boolean attachToRoot, @NonNull JoinPoint thisJoinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @NonNull
    public static FragmentAboutAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        try {
            // The state array order (inflater, boxed layout id, parent, boxed false, join point)
            // must match the indices in FragmentAboutAppInflater.run. attachToRoot stays false, so
            // the parent only supplies layout params.
            View root = (View) LayoutInflaterAgent.getInstance().aroundInflate(new FragmentAboutAppInflater(
                    new Object[]{inflater, Conversions.intObject(R.layout.fragment_about_app), parent, Conversions.booleanObject(false), Factory
                            .makeJP(ajc$tjp_0, (Object) null, inflater,
                                    new Object[]{Conversions.intObject(R.layout.fragment_about_app),
                                            parent, Conversions.booleanObject(false)})}).linkClosureAndJoinPoint(16));
            // attachToParent true with a null parent throws NullPointerException at addView.
            if (attachToParent) {
                parent.addView(root);
            }
            // Binding runs after any attach, so a missing id throws even though the root is
            // already in the parent.
            return bind(root);
        } catch (Throwable undeclared) {
            // Whatever the inflate path throws is passed on unchanged, not wrapped.
            throw rethrow(undeclared);
        }
    }

    /**
     * The plain views are looked up first, then the included parts in id order. For each included
     * part, the view is null-checked and its own bind is called at once. Any failure in a nested
     * bind therefore surfaces before later ids here are checked. For example, if
     * policyAboutPrivacy is missing, id holds R.id.policyAboutPrivacy, the bindings already built
     * for earlier parts are dropped, and the exception names that id.
     */
    @NonNull
    public static FragmentAboutAppBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.aboutAppIv;
            AppCompatImageView aboutIcon = rootView.findViewById(id);
            if (aboutIcon == null) {
                break missingId;
            }

            id = R.id.aboutAppVersionTv;
            AppCompatTextView versionText = rootView.findViewById(id);
            if (versionText == null) {
                break missingId;
            }

            id = R.id.aboutCompanyTv;
            AppCompatTextView companyText = rootView.findViewById(id);
            if (companyText == null) {
                break missingId;
            }

            id = R.id.businessLicense;
            View businessLicense = rootView.findViewById(id);
            if (businessLicense == null) {
                break missingId;
            }
            // The included view becomes the root for the nested binding.
            FragmentItemLayoutBinding binding_businessLicense = FragmentItemLayoutBinding.bind(businessLicense);

            id = R.id.customerServiceTelephone;
            View customerServicePhone = rootView.findViewById(id);
            if (customerServicePhone == null) {
                break missingId;
            }
            FragmentItemLayoutBinding binding_customerServicePhone = FragmentItemLayoutBinding.bind(customerServicePhone);

            id = R.id.headBar;
            View headBar = rootView.findViewById(id);
            if (headBar == null) {
                break missingId;
            }
            // Uses HeadBarWhiteBinding rather than the item binding used by the other seven
            // included parts.
            HeadBarWhiteBinding binding_headBar = HeadBarWhiteBinding.bind(headBar);

            id = R.id.policyAboutChildProtection;
            View childProtectionItem = rootView.findViewById(id);
            if (childProtectionItem == null) {
                break missingId;
            }
            FragmentItemLayoutBinding binding_childProtectionItem = FragmentItemLayoutBinding.bind(childProtectionItem);

            id = R.id.policyAboutPermissions;
            View permissionsItem = rootView.findViewById(id);
            if (permissionsItem == null) {
                break missingId;
            }
            FragmentItemLayoutBinding binding_permissionsItem = FragmentItemLayoutBinding.bind(permissionsItem);

            id = R.id.policyAboutPrivacy;
            View privacyItem = rootView.findViewById(id);
            if (privacyItem == null) {
                break missingId;
            }
            FragmentItemLayoutBinding binding_privacyItem = FragmentItemLayoutBinding.bind(privacyItem);

            id = R.id.policyAboutThirdpartSdk;
            View thirdPartySdkItem = rootView.findViewById(id);
            if (thirdPartySdkItem == null) {
                break missingId;
            }
            FragmentItemLayoutBinding binding_thirdPartySdkItem = FragmentItemLayoutBinding.bind(thirdPartySdkItem);

            id = R.id.policyAboutUser;
            View userPolicyItem = rootView.findViewById(id);
            if (userPolicyItem == null) {
                break missingId;
            }
            FragmentItemLayoutBinding binding_userPolicyItem = FragmentItemLayoutBinding.bind(userPolicyItem);

            // A root that is not a NestedScrollView throws ClassCastException here, after all
            // lookups succeed.
            return new FragmentAboutAppBinding((NestedScrollView) rootView, aboutIcon,
                    versionText, companyText, binding_businessLicense, binding_customerServicePhone,
                    binding_headBar, binding_childProtectionItem, binding_permissionsItem,
                    binding_privacyItem, binding_thirdPartySdkItem, binding_userPolicyItem);
        }
        // The message ends with the package:type/entry name of the first missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets a checked throwable escape without a throws clause. The return type
        // exists only for "throw rethrow(...)".
        throw (T) thrown;
    }

}
