/*
 * Helpers that convert dp to pixels, read the screen size and build the login screen's views: a
 * top title bar and a clause text with clickable links. The two view builders get colors and sizes
 * from the AuthThemeConfig held by the AuthnHelper instance for the given context. The title bar
 * takes its ids and click listener from the caller. The clause text ties each link to a
 * ClauseDialog that the caller passes in.
 */
package com.cmic.sso.sdk.h;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.widget.ClauseDialog;

import java.util.ArrayList;

public class UiUtils {

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 49 dp at density
     * 2.75 gives 134.75 + 0.5 = 135.25, so the result is 135.
     */
    public static int dipToPx(Context context, float dpValue) {
        // Negative input is not scaled; it is cast to int and returned as is.
        if (dpValue < 0) {
            return (int) dpValue;
        }
        float scale;
        // If reading the density throws, for example on a null context, the unscaled dp value is
        // returned instead.
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpValue;
        }
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns 0 when no WindowManager is available, because a new DisplayMetrics is left with its
     * default zero fields.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Returns a full-width bar aligned to the parent's top and carrying reLayoutId. Without a
     * custom view it gets a fixed height, a centred title and a left back button with id
     * imageBackId that calls onClickListener. With a custom view it wraps its content and holds
     * that view plus the title. The theme is read from the AuthnHelper instance for this context.
     */
    public static RelativeLayout createTitleBar(Context context, View customTitleView, int reLayoutId, int imageBackId,
                                                String navText,
                                                View.OnClickListener onClickListener) {
        AuthThemeConfig authThemeConfig = AuthnHelper.getInstance(context).getAuthThemeConfig();
        RelativeLayout.LayoutParams relativeLayoutParams;
        RelativeLayout navBar = new RelativeLayout(context);
        // Default bar height is 49 dp, scaled to pixels. A custom title view replaces it with
        // WRAP_CONTENT so the bar takes that view's height.
        int barHeightDp = 49;
        int barHeightPx = dipToPx(context, barHeightDp);
        if (customTitleView != null) {
            barHeightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        relativeLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, barHeightPx);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        navBar.setLayoutParams(relativeLayoutParams);
        navBar.setId(reLayoutId);
        // 标题文字
        TextView textView1 = new TextView(context);
        // The title is centred in the bar, with its color and sp size taken from the theme.
        relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textView1.setLayoutParams(relativeLayoutParams);
        textView1.setTextColor(authThemeConfig.getNavTextColor());
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, authThemeConfig.getNavTextSize());
        textView1.setText(navText);
        // 当自定义导航栏时
        if (customTitleView != null) {
            // The custom view is added before the title, so the title is drawn on top of it. In
            // this branch no back button is created and no background color is set.
            navBar.addView(customTitleView);
            navBar.addView(textView1);
        } else {
            navBar.addView(textView1);
            //返回图标
            ImageButton imageButton = new ImageButton(context);
            // The back button's size comes from the theme's return-image width and height in dp.
            // It is pinned to the left, centred vertically and inset 12 dp from the left edge.
            relativeLayoutParams = new RelativeLayout.LayoutParams(
                    UiUtils.dipToPx(context, authThemeConfig.getNavReturnImgWidth()),
                    UiUtils.dipToPx(context, authThemeConfig.getNavReturnImgHeight()));
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            relativeLayoutParams.setMargins(UiUtils.dipToPx(context, 12), 0, 0, 0);
            imageButton.setLayoutParams(relativeLayoutParams);
            imageButton.setId(imageBackId);
            imageButton.setOnClickListener(onClickListener);
            // A fully transparent background, so only the image set below shows.
            imageButton.setBackgroundColor(0x00000000);
            navBar.addView(imageButton);
            // The bar takes the theme's nav color; if reading it throws, a fixed fallback color is
            // used.
            try {
                navBar.setBackgroundColor(AuthnHelper.getInstance(context).getAuthThemeConfig().getNavColor());
            } catch (Exception e) {
                navBar.setBackgroundColor(0xff0086d0);
            }
            // The drawable is looked up by resource name through ResourceHelper.
            imageButton.setImageResource(ResourceHelper.getDrawableId(context, "umcsdk_return_bg"));
        }
        return navBar;
    }

    /**
     * Builds the clause text with clickable spans that open the matching clause dialogs.
     *
     * @return SpannableString
     */
    public static SpannableString createClauseText(final Context context, String desensitizedPhone,
                                                   String returnlist, final ClauseDialog currentDialog,
                                                   ArrayList<ClauseDialog> mClauseDialogs, ArrayList<String> nameList) {
        // The whole clause sentence is the text that gets the spans.
        SpannableString ss = new SpannableString(desensitizedPhone);
        try {
            // Span for the returnlist phrase, which opens currentDialog. The four other spans
            // built below follow the same pattern, each tied to one entry of mClauseDialogs. Each
            // hides the underline and uses the theme's clause color, with a fixed fallback if the
            // theme read throws.
            ClickableSpan ck = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    try {
                        ds.setColor(AuthnHelper.getInstance(context).getAuthThemeConfig().getClauseColor());
                    } catch (Exception e) {
                        ds.setColor(0xff0bbe06);
                    }
                }

                @Override
                public void onClick(View widget) {
                    // Shows the dialog only when it exists and is not already showing, so repeated
                    // taps do not open it twice.
                    if (currentDialog != null && !currentDialog.isShowing()) {
                        currentDialog.show();
                    }
                }
            };
            ClickableSpan ck1 = null;
            // A span is created for each dialog present, up to the first four. The dialog index is
            // read when the link is tapped, not when the span is built.
            if (mClauseDialogs.size() >= 1) {
                ck1 = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        try {
                            ds.setColor(AuthnHelper.getInstance(context).getAuthThemeConfig().getClauseColor());
                        } catch (Exception e) {
                            ds.setColor(0xff0bbe06);
                        }
                    }

                    @Override
                    public void onClick(View widget) {
                        if (mClauseDialogs.get(0) != null && !mClauseDialogs.get(0).isShowing()) {
                            mClauseDialogs.get(0).show();
                        }
                    }
                };
            }
            ClickableSpan ck2 = null;
            if (mClauseDialogs.size() >= 2) {
                ck2 = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        try {
                            ds.setColor(AuthnHelper.getInstance(context).getAuthThemeConfig().getClauseColor());
                        } catch (Exception e) {
                            ds.setColor(0xff0bbe06);
                        }
                    }

                    @Override
                    public void onClick(View widget) {
                        if (mClauseDialogs.get(1) != null && !mClauseDialogs.get(1).isShowing()) {
                            mClauseDialogs.get(1).show();
                        }
                    }
                };
            }
            ClickableSpan ck3 = null;
            if (mClauseDialogs.size() >= 3) {
                ck3 = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        try {
                            ds.setColor(AuthnHelper.getInstance(context).getAuthThemeConfig().getClauseColor());
                        } catch (Exception e) {
                            ds.setColor(0xff0bbe06);
                        }
                    }

                    @Override
                    public void onClick(View widget) {
                        if (mClauseDialogs.get(2) != null && !mClauseDialogs.get(2).isShowing()) {
                            mClauseDialogs.get(2).show();
                        }
                    }
                };
            }
            ClickableSpan ck4 = null;
            // The fourth span is created only when the list holds exactly four dialogs.
            if (mClauseDialogs.size() == 4) {
                ck4 = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        try {
                            ds.setColor(AuthnHelper.getInstance(context).getAuthThemeConfig().getClauseColor());
                        } catch (Exception e) {
                            ds.setColor(0xff0bbe06);
                        }
                    }

                    @Override
                    public void onClick(View widget) {
                        if (mClauseDialogs.get(3) != null && !mClauseDialogs.get(3).isShowing()) {
                            mClauseDialogs.get(3).show();
                        }
                    }
                };
            }
            AuthnHelper.getInstance(context).getAuthThemeConfig();
            int startClauseIndex;
            int endClauseIndex;
            // indexOf finds the first occurrence only, so an earlier identical substring takes the
            // span.
            int startIndex = desensitizedPhone.indexOf(returnlist);
            // SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either edge of the span become part
            // of it.
            ss.setSpan(ck, startIndex, startIndex + returnlist.length(),
                    SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            startClauseIndex = startIndex;
            // nameList.get(i) must be the visible text of mClauseDialogs.get(i); nameList needs at
            // least as many entries as there are dialogs.
            if (mClauseDialogs.size() >= 1) {
                endClauseIndex = desensitizedPhone.indexOf(nameList.get(0));
                ss.setSpan(ck1, endClauseIndex, endClauseIndex + nameList.get(0)
                        .length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                startClauseIndex = endClauseIndex;
            }
            // The second name is searched only after the end of the first match. For example, with
            // text "see X, Y" and names "X" and "Y", X is found at 4, giving a span from 4 to 5.
            // The search for Y then starts at 4 + 1 = 5 and finds Y at 7.
            if (mClauseDialogs.size() >= 2) {
                startIndex = startClauseIndex + nameList.get(0).length();
                endClauseIndex = desensitizedPhone.indexOf(nameList.get(1), startIndex);
                ss.setSpan(ck2, endClauseIndex, endClauseIndex + nameList.get(1)
                        .length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                startClauseIndex = endClauseIndex;
            }
            // The third name is searched from the end of the second name's match.
            if (mClauseDialogs.size() >= 3) {
                startIndex = startClauseIndex + nameList.get(1).length();
                endClauseIndex = desensitizedPhone.indexOf(nameList.get(2), startIndex);

                ss.setSpan(ck3, endClauseIndex, endClauseIndex + nameList.get(2)
                                .length(),
                        SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (mClauseDialogs.size() == 4) {
                startIndex = startClauseIndex + nameList.get(2).length();
                endClauseIndex = desensitizedPhone.indexOf(nameList.get(3), startIndex);
                ss.setSpan(ck4, endClauseIndex, endClauseIndex + nameList.get(3)
                                .length(),
                        SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

            }
        } catch (Exception e) {
            // Any exception is caught here, for example setSpan failing when a phrase is not in
            // the text and indexOf returns -1. The string is then returned with the spans set
            // before the failure.
            e.printStackTrace();
        }
        // The caller must still enable link clicks on the TextView that shows this text for the
        // spans to react to taps.
        return ss;
    }

}
