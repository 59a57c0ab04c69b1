/*
 * Holds the logged-in account, its children, the selected child and the default child in memory,
 * loads them from a key-value store and writes changes back under per-account keys. A single
 * instance is created by init and then read through getInstance, so init must run before any use.
 * Setters persist and then notify child or account listeners, held in copy-on-write sets so
 * notifying while the sets change does not fail. Outside the main process a file observer reloads
 * the state when the selected-child or current-account entries are created or modified.
 */
package com.ximalaya.ting.kid.data.web;

import android.content.Context;
import android.os.FileObserver;
import android.os.SystemClock;

import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.data.DataStoreCompat;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.ApiCallbacks;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.ChildChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UserSession {

    private DataStoreCompat store;

    private Set<ChildChangeListener> childListeners;
    private Set<AccountChangeListener> accountListeners;
    private Set<Object> subscribers;

    private List<com.ximalaya.ting.kid.domain.model.account.Child> children;
    private Account account;
    /**
     * Child kept across logouts: logout fills it from the selected child when it is empty.
     */
    private Child defaultChild;
    private Child selectedChild;
    private SettingsObserver observer;

    private static UserSession instance;

    public static UserSession getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new UserSession(context);
    }

    private UserSession(Context context) {
        super();
        store = new DataStoreCompat(context);

        childListeners = new CopyOnWriteArraySet<>();
        accountListeners = new CopyOnWriteArraySet<>();
        subscribers = new CopyOnWriteArraySet<>();

        // State is loaded once here; afterwards only explicit loadFromStore calls or the observer
        // refresh it.
        loadFromStore();

        // Only secondary processes watch the store, so changes written by another process reach
        // them; the main process keeps its own in-memory copy.
        if (!ProcessUtils.isMainProcess(context)) {
            observer = new SettingsObserver(store.getString());
            observer.startWatching();
        }
    }

    public synchronized Account getAccount() {
        return account;
    }

    public synchronized Child getSelectedChild() {
        // Returns null when no children are loaded, so isLoggedIn is false even when an account
        // exists.
        if (children == null || children.size() == 0) {
            return null;
        }
        // A selected child missing from the list falls back to the first child: with children [A,
        // B] and selected C, the result is A. contains relies on Child.equals.
        if (children.contains(selectedChild)) {
            return selectedChild;
        }
        return children.get(0);
    }

    public synchronized boolean isLoggedIn() {
        return getAccount() != null && getSelectedChild() != null;
    }

    public boolean isOperator() {
        Account account = getAccount();
        return account != null && account.isOperator();
    }

    public boolean isPreviewMode() {
        Account account = getAccount();
        return account != null && account.isPreviewModeEnabled();
    }

    /**
     * Replaces the in-memory account only; nothing is written to the store and no listener is
     * notified here.
     */
    public void setAccountInfo(Account.BasicInfo accountInfo) {
        account = new Account();
        account.setPhone(accountInfo.mPhone);
        account.setId(accountInfo.uid);
        account.setBasicInfo(accountInfo);
    }

    public void updateBindStatus(List<Account.ThirdPartyUserInfo> bindStatus, boolean forceNotify) {
        // Bind status is set only when an account with basic info exists; without forceNotify the
        // change stays in memory.
        if(null != account && null != account.getBasicInfo()) {
            account.getBasicInfo().bindStatus = bindStatus;
        }
        if(forceNotify) {
            store.put("current_account", getAccount());
            notifyAccountChanged();
        }
    }

    /**
     * Reads the default child and the account, then the children list and selected child under
     * keys suffixed with the account id, e.g. "children" + 42. With no account the per-account
     * fields are cleared. A failing read or cast is printed, keeping the fields assigned before it
     * and leaving the rest unchanged.
     */
    public synchronized void loadFromStore() {
        try {
            defaultChild = (Child) store.get("default_child");
            account = (Account) store.get("current_account");

            if (account != null) {
                children = (List<com.ximalaya.ting.kid.domain.model.account.Child>) store.get("children" + account.getId());
                selectedChild = (com.ximalaya.ting.kid.domain.model.account.Child) store.get("selected_child" + account.getId());
            } else {
                children = null;
                selectedChild = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void notifyAccountChanged() {
        for (AccountChangeListener listener : accountListeners) {
            listener.onAccountChanged();
        }
    }

    public synchronized void setChildren(List<com.ximalaya.ting.kid.domain.model.account.Child> children) {
        updateChildren(children, false);
    }

    public synchronized void updateChildren(List<com.ximalaya.ting.kid.domain.model.account.Child> updated, boolean forceNotify) {
        children = updated;
        // Defaults to true, so listeners are notified when no child is selected or the selected
        // child's id is absent from the new list.
        boolean childUpdated = true;
        if(null != selectedChild) {
            for (Child updatedChild : updated) {
                // On an id match, notify only if the data differs, and swap in the new object so
                // it is the one contained in the list that getSelectedChild checks.
                if (selectedChild.getId() == updatedChild.getId()) {
                    childUpdated = !selectedChild.equals(updatedChild);
                    selectedChild = updatedChild;
                    break;
                }
            }
        }
        // Persists the list under the account-specific key and rewrites the current account; the
        // list is cast to ArrayList for storage.
        store.put("children" + getAccount().getId(), (ArrayList<Child>) updated);
        store.put("current_account", getAccount());
        if(childUpdated || forceNotify) {
            notifyChildChanged();
        }
    }
    /**
     * Unlike setChildren, this always notifies child listeners.
     */
    public void setDefaultChild(Child child) {
        defaultChild = child;
        store.put("default_child", child);
        notifyChildChanged();
    }

    public void notifyChildChanged() {
        for (ChildChangeListener listener : childListeners) {
            listener.onChildChanged();
        }
    }

    public synchronized void logout(ApiCallbacks.Callback<Void> callback) {
        // Before clearing, the current child is saved as the default child with its name removed,
        // but only when no default child exists yet.
        Child sel = getSelectedChild();
        if (sel != null && defaultChild == null) {
            defaultChild = sel;
            defaultChild.setName(null);
            store.put("default_child", defaultChild);
        }
        selectedChild = null;
        account = null;
        children = null;
        // Writing the null account makes a later loadFromStore clear the children and selected
        // child too.
        store.put("current_account", account);
        // Account listeners run before child listeners, and the callback only after both.
        notifyAccountChanged();
        notifyChildChanged();
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Watches the store's path for create and modify events and refreshes the session from them.
     */
    private class SettingsObserver extends FileObserver {

        private long lastEventTime = 0;

        public SettingsObserver(String path) {
            super(path, CREATE | MODIFY);
        }

        @Override
        public void onEvent(int event, String path) {
            // Only names starting with selected_child or current_account matter; other names and
            // null paths are ignored.
            if (path == null || !path.startsWith("selected_child") && !path.startsWith("current_account")) {
                return;
            }
            loadFromStore();
            // Child changes notify at once; account changes go through the 500 ms debounce, which
            // is checked only for account paths.
            if (path.startsWith("selected_child")) {
                for (ChildChangeListener listener : childListeners) {
                    listener.onChildChanged();
                }
            } else if (path.startsWith("current_account") && !isDebounced()) {
                notifyAccountChanged();
            }
        }

        /**
         * 简单的防抖：距上次事件 500ms 以内的事件将被丢弃
         *
         * @return 是否要丢弃该事件
         */
        private boolean isDebounced() {
            // uptimeMillis is monotonic, so wall-clock changes cannot shift the window. Example:
            // events at 1000 and 1400 ms drop the second; the kept time stays 1000, so an event at
            // 1600 passes.
            long now = SystemClock.uptimeMillis();

            if (now - lastEventTime <= 500) {
                return true;
            }

            lastEventTime = now;

            return false;
        }
    }
}
