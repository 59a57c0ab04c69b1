/*
 * Tracks the hybrid pages opened in-app as one process-wide stack so that a page can unwind back
 * to an earlier page by its tag. mStack and tagStack are kept in parallel, with one entry each per
 * page, and tagTimes counts how many entries carry each tag. Pages are pushed by
 * insertComponentPage, removed singly by destroy, and unwound by popToTag.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.hybridview.HybridContainerHelper;
import com.ximalaya.ting.android.hybridview.IfragmentCarrier;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PageStackManager {

    public static final int HOST_NOT_COMPONENT = -2;
    public static final int HAS_NO_PAGE_TAG_SET_NOW = -3;
    public static final int ACTIVITY_ALREADY_IN_STACK = -4;
    public static final int SET_PAGE_ID_IS_EMPTY_OR_EXIST = -5;
    public static final int ERROR_TAG_NOT_EXIST = -10;
    public static final int RECHANGE_ID = -6;
    /**
     * Fragments are held weakly, so an entry can outlive its fragment and read back as null.
     */
    private static Stack<WeakReference<Fragment>> mStack = new Stack<>();
    private static Stack<String> tagStack = new Stack<>();
    private static Map<String, Integer> tagTimes = new HashMap<>();

    public static int insertComponentPage(Fragment fragment, Uri uri, String tag) {
        // Opening a page whose URL is neither http(s) nor host component.xm breaks the chain, so
        // the whole history is dropped.
        if (uri == null || !isComponentUrlHost(uri)) {
            clear();
            return HOST_NOT_COMPONENT;
        } else {
            // Re-inserting the fragment already on top is ignored, so no duplicate entry is added.
            if (mStack.size() > 0 && mStack.peek().get() == fragment) {
                return ACTIVITY_ALREADY_IN_STACK;
            }
            push(tag, fragment);
            return 0;
        }
    }


    private static boolean isComponentUrlHost(Uri uri) {
        return "component.xm".equals(uri.getHost()) || "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    public static void clear() {
        if (!mStack.empty()) {
            mStack.clear();
            tagStack.clear();
            tagTimes.clear();
        }
    }

    public static void destroy(Fragment fragment) {
        // Only the top fragment is removed; a fragment deeper in the stack leaves every structure
        // unchanged.
        if (mStack.size() > 0 && mStack.peek().get() == fragment) {
            mStack.pop();
            String tag = tagStack.pop();
            if (!tagTimes.containsKey(tag)) {
                return;
            }

            int times = tagTimes.get(tag);

            // The tag count drops by one and is deleted at zero, so tagTimes stays in step with
            // tagStack.
            if (times <= 1) {
                tagTimes.remove(tag);
            } else {
                times--;
                tagTimes.put(tag, times);
            }
        }
    }

    private static void push(String tag, Fragment fragment) {
        //可以回到这个TAG 的，最后一个页面
        mStack.push(new WeakReference<>(fragment));
        tagStack.push(tag);
        int times = 1;
        if (tagTimes.containsKey(tag)) {
            times = tagTimes.get(tag);
            times++;
        }
        tagTimes.put(tag, times);
    }

    /**
     * Pops and destroys pages from the top until the oldest remaining entry with this tag is
     * reached, then pops and destroys that one too and returns 0. With tags A,B,A,C from bottom to
     * top, popToTag("A") removes C, then the upper A (count 2 to 1), then B, then the lower A.
     */
    public static int popToTag(String tag) {
        if (tag == null) {
            return ERROR_TAG_NOT_EXIST;
        }
        while (isExist(tag)) {
            String firstOne = tagStack.peek();
            int times = 0;

            if (tagTimes.containsKey(firstOne)) {
                times = tagTimes.get(firstOne);
            }

            // A count of 1 means this top entry is the last, lowest occurrence of the tag, so
            // unwinding stops here.
            if (tag.equals(firstOne) && times <= 1) {
                WeakReference<Fragment> ref = mStack.peek();
                //检测目标对象是否已经销毁
                if (ref == null || ref.get() == null || !HybridContainerHelper.checkLifecycle(ref.get())) {
                    tagStack.pop();
                    mStack.pop();

                    if (tagTimes.containsKey(firstOne)) {
                        tagTimes.remove(firstOne);
                    }
                    return ERROR_TAG_NOT_EXIST;
                }

                if (mStack.size() > 0) {
                    tagStack.pop();
                    WeakReference<Fragment> fragmentWeakReference = mStack.pop();

                    Fragment dest = fragmentWeakReference.get();
                    if (dest instanceof IfragmentCarrier) {
                        IfragmentCarrier carrier = (IfragmentCarrier) dest;
                        carrier.destoryCurrentFragmentDirectly();
                    }

                    if (tagTimes.containsKey(firstOne)) {
                        tagTimes.remove(firstOne);
                    }
                }
                return 0;
            }
            //栈出栈
            tagStack.pop();
            Fragment dest = mStack.pop().get();

            //移除过程中，可以直接销毁
            if (HybridContainerHelper.checkLifecycle(dest) && dest instanceof IfragmentCarrier) {
                IfragmentCarrier carrier = (IfragmentCarrier) dest;
                carrier.destoryCurrentFragmentDirectly();
            }

            //后进先出
            if (times == 1) {
                tagTimes.remove(firstOne);
            } else if (times > 1) {
                times--;
                tagTimes.put(firstOne, times);
            }
        }
        // Reached when the tag is null or not on the stack, in which case nothing is popped, or
        // after the loop has run out of matching entries.
        return ERROR_TAG_NOT_EXIST;
    }


    public static boolean isTopFragment(Fragment fragment) {
        return !mStack.empty() && fragment == mStack.peek().get();
    }

    /**
     * 判断堆栈是否为空
     */
    public static boolean isStackEmpty() {
        return tagStack.size() == 0;
    }


    private static boolean isExist(String tag) {
        if (tagStack.empty()) {
            return false;
        }
        // Stack.search gives a 1-based distance from the top, or -1 if absent, so any non-negative
        // result means present.
        int position = tagStack.search(tag);
        return position >= 0;
    }

    public static boolean contains(Fragment fragment) {
        for (WeakReference<Fragment> fragmentWeakReference : mStack) {
            if (fragmentWeakReference != null && fragmentWeakReference.get() != null && fragmentWeakReference.get() == fragment) {
                return true;
            }
        }
        return false;
    }


    /**
     * lastElement is the top of the stack and throws NoSuchElementException when the stack is
     * empty; getLastStringTag behaves the same way.
     */
    public static WeakReference<Fragment> getLastFragment() {
        return mStack.lastElement();
    }

    public static String getLastStringTag() {
        return tagStack.lastElement();
    }
}
