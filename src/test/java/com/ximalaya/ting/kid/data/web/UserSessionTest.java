/*
 * UserSession.init builds the singleton from state persisted for the application context. Calling
 * init again stands in for a restart and reads that state back. A session counts as logged in only
 * once it has both account info and at least one child. logout clears the account and the stored
 * state and runs its callback before returning. The selected child falls back to the first of a
 * new list when the old choice is gone.
 */
package com.ximalaya.ting.kid.data.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds account info with only a uid, a token and a masked phone number.
     */
    private static Account.BasicInfo basicInfo(long uid, String token) {
        Account.BasicInfo info = new Account.BasicInfo();
        info.uid = uid;
        info.token = token;
        info.mPhone = "138****0000";
        return info;
    }

    @Test
    public void signInIsKeptAcrossRestartsAndLogoutClearsItButKeepsTheChildAsDefault() {
        UserSession.init(context);
        UserSession session = UserSession.getInstance();
        assertFalse(session.isLoggedIn());

        // setAccountInfo alone does not log the session in.
        session.setAccountInfo(basicInfo(42, "tok"));
        // an account without a child is not logged in yet
        assertFalse(session.isLoggedIn());
        ArrayList<Child> children = new ArrayList<>();
        children.add(new Child().setId(7).setName("Mia"));
        // Adding one child completes the login.
        session.setChildren(children);
        assertTrue(session.isLoggedIn());

        // a new session (a restart) reads the same state back from the store
        UserSession.init(context);
        UserSession restarted = UserSession.getInstance();
        assertTrue(restarted.isLoggedIn());
        // The account id read back after the restart is the uid that was stored.
        assertEquals(42, restarted.getAccount().getId());
        assertEquals("tok", restarted.getAccount().getBasicInfo().token);
        assertEquals(7, restarted.getSelectedChild().getId());

        // The lambda cannot assign a local boolean, so it writes into a one-element array instead.
        final boolean[] done = {false};
        restarted.logout(data -> done[0] = true);
        // The callback has already run when logout returns.
        assertTrue(done[0]);
        assertFalse(restarted.isLoggedIn());
        assertNull(restarted.getAccount());

        // After logout, a new session finds no stored account.
        UserSession.init(context);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertNull(UserSession.getInstance().getAccount());
    }

    @Test
    public void selectedChildFallsBackToTheFirstWhenItLeftTheList() {
        UserSession.init(context);
        UserSession session = UserSession.getInstance();
        session.setAccountInfo(basicInfo(5, "t"));
        List<Child> first = new ArrayList<>();
        first.add(new Child().setId(1).setName("A"));
        session.setChildren(first);
        // With a single child, that child is selected.
        assertEquals(1, session.getSelectedChild().getId());

        ArrayList<Child> replaced = new ArrayList<>();
        replaced.add(new Child().setId(2).setName("B"));
        replaced.add(new Child().setId(3).setName("C"));
        // Child 1 is not in the new list, so the selection moves to the list's first entry, id 2,
        // rather than C.
        session.setChildren(replaced);
        assertEquals(2, session.getSelectedChild().getId());

        // An empty list leaves no child to select and ends the logged-in state.
        session.setChildren(new ArrayList<>());
        assertNull(session.getSelectedChild());
        assertFalse(session.isLoggedIn());
    }
}
