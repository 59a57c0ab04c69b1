/*
 * Wires the account service over a real UserSession and checks that login steps and logout reach
 * account listeners and the session. SessionDataSource forwards the AccountDataSource calls the
 * test needs to the session singleton, and ServiceManager.init gets it as its only non-null
 * argument. The test then drives the service the manager returns: basic info and a child log it
 * in, the user repository's logout clears it, and a second logout through the account manager must
 * go through without a callback.
 */
package com.ximalaya.ting.kid.domain.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ximalaya.ting.kid.data.web.UserSession;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.upload.UploadInfo;
import com.ximalaya.ting.kid.domain.model.upload.UploadToken;
import com.ximalaya.ting.kid.domain.service.listener.DataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    /** The session-backed data source the app hands in, reduced to the account calls. */
    private static class SessionDataSource implements AccountDataSource {
        /**
         * Every forwarded call reads or writes this session, so the service under test sees the
         * state that UserSession keeps.
         */
        private final UserSession session;

        SessionDataSource(UserSession session) {
            this.session = session;
        }

        public Account getAccount() { return session.getAccount(); }
        public Child getSelectedChild() { return session.getSelectedChild(); }
        public boolean isLoggedIn() { return session.isLoggedIn(); }
        public boolean isPreviewMode() { return session.isPreviewMode(); }
        public boolean isOperator() { return session.isOperator(); }
        public void setAccountInfo(Account.BasicInfo info) { session.setAccountInfo(info); }
        public void updateBindStatus(List<Account.ThirdPartyUserInfo> s, boolean n) { session.updateBindStatus(s, n); }
        /**
         * Besides setting the default child, this replaces the session's child list with a list
         * holding only this child, so the list and the selection agree.
         */
        public void setDefaultChild(Child child) {
            session.setDefaultChild(child);
            ArrayList<Child> children = new ArrayList<>();
            children.add(child);
            session.setChildren(children);
        }
        /**
         * Refresh, upload and file calls do nothing and return null; the test never waits on their
         * callbacks.
         */
        public ApiCallbacks.Cancelable refreshAccount(ApiCallbacks.Callback2<Void> c) { return null; }
        /**
         * The caller's callback goes straight to the session, so whether and when onSuccess runs
         * is up to UserSession.logout.
         */
        public ApiCallbacks.Cancelable logout(ApiCallbacks.Callback2<Void> c) { session.logout(c); return null; }
        public void clear() { session.logout(null); }
        /**
         * Registration here is ignored; the test hears account changes through
         * AccountService.addAccountListener instead.
         */
        public void addListener(DataListener l) { }
        public void removeListener(DataListener l) { }
        public ApiCallbacks.Cancelable requestUploadToken(File f, ApiCallbacks.Callback2<UploadToken> c) { return null; }
        public void uploadFile(String t, File f, ApiCallbacks.Callback2<UploadInfo> c) { }
        public void makeFile(String a, String b, String t, String c, String p, ApiCallbacks.Callback2<String> cb) { }
    }

    @Test
    public void loginThroughTheAccountServiceTellsListenersAndLogoutClearsTheAccount() {
        Context context = RuntimeEnvironment.getApplication();
        // The session singleton has to exist before the data source is built from getInstance.
        UserSession.init(context);
        ServiceManager.init(new SessionDataSource(UserSession.getInstance()), null, null, null, null, null, null);
        ServiceManager manager = ServiceManager.getInstance();
        AccountService service = manager.getAccountService();
        // The account service and the repository are the same object, so changes made through one
        // are seen through the other.
        assertSame(service, manager.getRepo());
        // A one-element array lets the lambda count notices, since a captured local must be
        // effectively final.
        final int[] changes = {0};
        service.addAccountListener(() -> changes[0]++);

        Account.BasicInfo info = new Account.BasicInfo();
        info.uid = 9;
        info.token = "abc";
        service.setBasicInfo(info);
        service.addChild(new Child().setId(3));
        assertTrue(service.hasLogin());
        assertEquals(9, service.getCurrentAccount().getId());
        assertEquals(3, service.getSelectedChild().getId());
        // Setting basic info and adding a child each raise one notice: 1 after setBasicInfo, 2
        // after addChild.
        assertEquals(2, changes[0]);

        final boolean[] loggedOut = {false};
        // Logout goes through the user repository, not the account service, yet the same listeners
        // must fire.
        manager.getUserRepository().logout(new ApiCallbacks.Callback2<Void>() {
            @Override
            public void onSuccess(Void data) {
                loggedOut[0] = true;
            }

            @Override
            public void onError(Throwable cause) {
            }
        });
        // Checked right after the call returns, so the success callback has to run synchronously
        // in this setup.
        assertTrue(loggedOut[0]);
        // Logout adds exactly one more notice, taking the count from 2 to 3, and leaves no account
        // behind.
        assertEquals(3, changes[0]);
        assertFalse(service.isLoggedIn());
        assertNull(service.getAccount());
        // logging out again without a callback is allowed
        manager.getAccountManager().logout();
        assertFalse(service.hasLogin());
    }
}
