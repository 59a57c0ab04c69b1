/*
 * Storage and network contract beneath the account service. It holds the account and the selected
 * child, answers the login, preview and operator checks, and runs the refresh, logout and upload
 * calls. DefaultAccountService reads state straight from it and wraps the refresh and logout
 * callbacks so that listeners are notified. The upload and make-file calls each take a token
 * string.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.upload.UploadInfo;
import com.ximalaya.ting.kid.domain.model.upload.UploadToken;
import com.ximalaya.ting.kid.domain.service.listener.DataListener;

import java.io.File;
import java.util.List;

/**
 * Where the account service keeps and fetches the account: the session store and the account
 * and upload endpoints.
 */
public interface AccountDataSource {
    Account getAccount();

    Child getSelectedChild();

    boolean isLoggedIn();

    boolean isPreviewMode();

    boolean isOperator();

    void setAccountInfo(Account.BasicInfo basicInfo);

    /**
     * DefaultAccountService passes its own notify flag through here as shouldReportDataUpdate.
     */
    void updateBindStatus(List<Account.ThirdPartyUserInfo> bindStatus, boolean shouldReportDataUpdate);

    /**
     * DefaultAccountService calls this for addChild and then notifies the account listeners.
     */
    void setDefaultChild(Child child);

    ApiCallbacks.Cancelable refreshAccount(ApiCallbacks.Callback2<Void> callback);

    ApiCallbacks.Cancelable logout(ApiCallbacks.Callback2<Void> callback);

    void clear();

    void addListener(DataListener listener);

    void removeListener(DataListener listener);

    /**
     * Returns a Cancelable, whereas uploadFile and makeFile return nothing, so once started those
     * two cannot be cancelled through this interface.
     */
    ApiCallbacks.Cancelable requestUploadToken(File file, ApiCallbacks.Callback2<UploadToken> callback);

    void uploadFile(String token, File file, ApiCallbacks.Callback2<UploadInfo> callback);

    void makeFile(String ctxlis, String xip, String token, String content, String localPath,
                  ApiCallbacks.Callback2<String> callback);

    /** The upload token request, under the name the profile page calls. */
    default ApiCallbacks.Cancelable getUploadToken(File file, ApiCallbacks.Callback2<UploadToken> callback) {
        // Only forwards to requestUploadToken, so an implementation overrides that method and both
        // names behave alike.
        return requestUploadToken(file, callback);
    }

    /** The make-file request, under the name the profile page calls. */
    default void createFile(String ctxlis, String xip, String token, String content, String localPath,
                            ApiCallbacks.Callback2<String> callback) {
        // Forwards every argument unchanged to makeFile.
        makeFile(ctxlis, xip, token, content, localPath, callback);
    }
}
