/*
 * Besides delegating to the session, the class keeps two app stores in step. Bind-status changes
 * are copied onto Store.Login's basic info, and a refresh writes the fetched user into
 * StoreManager's user info. Logout first calls the server's logout URL and then clears the session
 * whatever the server answered. The upload members post to URLs from the inherited urlBuilder.
 * uploadFile and makeFile send the caller's token as the Authorization header.
 */
package com.ximalaya.huibenguan.android.data;

import android.content.Context;

import com.talreto.common.android.lib.util.UtilRxJavaKt;
import com.ximalaya.huibenguan.android.model.Store;
import com.ximalaya.huibenguan.android.model.StoreManager;
import com.ximalaya.huibenguan.android.schema.ApiRepository;
import com.ximalaya.ting.kid.data.DataStoreCompat;
import com.ximalaya.ting.kid.data.web.UserSession;
import com.ximalaya.ting.kid.data.web.internal.BaseDataSource;
import com.ximalaya.ting.kid.data.web.internal.http.CancelableCallback;
import com.ximalaya.ting.kid.data.web.internal.http.RequestFactory;
import com.ximalaya.ting.kid.data.web.internal.http.ResultCallback;
import com.ximalaya.ting.kid.data.web.internal.http.WebClient;
import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.FileMakeWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.TokenWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.UploadWrapper;
import com.ximalaya.ting.kid.domain.service.AccountDataSource;
import com.ximalaya.ting.kid.domain.service.ApiCallbacks;
import com.ximalaya.ting.kid.domain.service.ApiCallbacks.Callback2;
import com.ximalaya.ting.kid.domain.service.ApiCallbacks.Cancelable;
import com.ximalaya.ting.kid.domain.service.listener.DataListener;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.upload.UploadInfo;
import com.ximalaya.ting.kid.domain.model.upload.UploadToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Account operations are delegated to UserSession, the current user is reloaded through
 * ApiRepository, uploads go through WebClient, and a few members answer fixed values.
 */
public class KidAccountDataSource extends BaseDataSource implements AccountDataSource {

    private DataStoreCompat dataStore;
    private WebClient apiClient;
    private UserSession accountStore;

    public KidAccountDataSource(Context context, WebClient apiClient,
                                UserSession accountStore) {
        // apiClient must be non-null here. config and urlBuilder, used throughout, are inherited
        // from BaseDataSource.
        super(apiClient.getConfig());
        this.apiClient = apiClient;
        this.dataStore = new DataStoreCompat(config.getContext());
        this.accountStore = accountStore;
    }

    @Override
    public Account getAccount() {
        return accountStore.getAccount();
    }

    /**
     * Listeners are not stored, so adding one has no effect. removeListener is likewise empty.
     */
    @Override
    public void addListener(DataListener listener) {

    }

    @Override
    public boolean isLoggedIn() {
        return accountStore.isLoggedIn();
    }

    @Override
    public boolean isPreviewMode() {
        // Always false, whatever the session holds. isOperator below does the same.
        return false;
    }

    @Override
    public void setAccountInfo(Account.BasicInfo basicInfo) {
        accountStore.setAccountInfo(basicInfo);
    }

    @Override
    public void updateBindStatus(List<Account.ThirdPartyUserInfo> bindStatus, boolean shouldReportDataUpdate) {
        accountStore.updateBindStatus(bindStatus, shouldReportDataUpdate);
        Account.BasicInfo basicInfo = Store.Login.INSTANCE.getBasicInfo();
        if (basicInfo != null) {
            basicInfo.bindStatus = bindStatus;
        }
        // Written back even when it is null, so a missing basic info stays null and no new one is
        // created.
        Store.Login.INSTANCE.setBasicInfo(basicInfo);
    }

    /**
     * Reloads the current user through the app's user-info call into the user store; the callback
     * hears the outcome on the main thread.
     */
    @Override
    public Cancelable refreshAccount(Callback2<Void> callback) {
        // Subscribing starts the request at once. On success the user store is set before the
        // callback hears of it, and a null callback simply drops the outcome on either path.
        Disposable call = UtilRxJavaKt.composeForApi(UtilRxJavaKt.attemptGetResponseBody(ApiRepository.INSTANCE.fetchCurrentUser(), null), () -> Unit.INSTANCE)
                .subscribe(userInfo -> {
                    StoreManager.INSTANCE.userInfo().setValue(userInfo);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }, error -> {
                    if (callback != null) {
                        callback.onError(error);
                    }
                });
        // Cancelling disposes the subscription. After that, RxJava delivers neither the success
        // nor the error handler.
        return call::dispose;
    }

    @Override
    public ApiCallbacks.Cancelable logout(final ApiCallbacks.Callback2<Void> callback) {
        String urlString = urlBuilder.getLogoutUrl();
        return apiClient.getAsync(urlString, new CancelableCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onLogoutDone(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                onLogoutDone(callback);
            }
        });
    }

    @Override
    public void removeListener(DataListener listener) {

    }


    @Override
    public Cancelable requestUploadToken(File file, Callback2<UploadToken> callback) {
        // The extension after the last dot is cut from the name. For example, "face.v2.jpg"
        // becomes "face.v2", and a name with no dot is sent whole. fileSize is File.length(),
        // which is 0 for a file that does not exist.
        Map<String, Object> params = new HashMap<>();
        String fileName = file.getName();
        if (fileName.contains(".")) {
            int date = fileName.lastIndexOf(".");
            fileName = fileName.substring(0, date);
        }
        params.put("fileName", fileName);
        params.put("fileSize", file.length());
        params.put("uploadType", "face");
        String url = urlBuilder.getTokenUrl();

        // The same three values are sent twice: as the query string and as the post parameters.
        url = RequestFactory.appendQuery(url, params);
        // ResultCallback parses the reply as a TokenWrapper. deliver then hands the converted
        // UploadToken to the caller.
        return apiClient.postAsync(url, params, new ResultCallback<UploadToken, TokenWrapper>(callback) {
            @Override
            protected void deliver(TokenWrapper tokenWrapper, Callback2<UploadToken> callback) {
                callback.onSuccess(tokenWrapper.convert());
            }
        });
    }

    @Override
    public void uploadFile(String token, File file, Callback2<UploadInfo> callback) {
        // The whole file is posted as one octet-stream body. Unlike the token request, this
        // returns nothing the caller could cancel.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        String url = urlBuilder.getMkblkUrl();
        Request.Builder request = new Request.Builder().url(url).addHeader("Authorization", token)
                .post(body);
        apiClient.executeAsync(request, new ResultCallback<UploadInfo, UploadWrapper>(callback) {
            @Override
            protected void deliver(UploadWrapper wrapper, Callback2<UploadInfo> callback) {
                callback.onSuccess(wrapper.convert());
            }
        });
    }

    @Override
    public void makeFile(String ctxlis, String xip, String token, String content, String localPath, Callback2<String> callback) {
        // The mkfile URL template is filled with content first and localPath second. The body is
        // the plain text "ctxLis=" plus the given value, so "abc" is sent as "ctxLis=abc". xip
        // travels as the x-clamper-server-ip header.
        String url = String.format(urlBuilder.getMkfileUrl(), content, localPath);
        String stringContent = "ctxLis=" + ctxlis;
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), stringContent.getBytes());
        Request.Builder request = new Request.Builder().url(url)
                .addHeader("Content-Type", "text/plain")
                .addHeader("Authorization", token)
                .addHeader("x-clamper-server-ip", xip)
                .post(body);
        apiClient.executeAsync(request, new ResultCallback<String, FileMakeWrapper>(callback) {
            @Override
            protected void deliver(FileMakeWrapper fileMakeWrapper, Callback2<String> callback) {
                // Only the wrapper's fileUrl reaches the caller.
                callback.onSuccess(fileMakeWrapper.fileUrl);
            }
        });
    }

    @Override
    public boolean isOperator() {
        return false;
    }

    @Override
    public Child getSelectedChild() {
        return accountStore.getSelectedChild();
    }

    /**
     * Synchronized on this instance, so two logout completions can't run accountStore.logout at
     * the same time.
     */
    private synchronized void onLogoutDone(Callback2<Void> callback){
        accountStore.logout(callback);
    }

    @Override
    public void setDefaultChild(Child child) {
        // Besides setting the default, it replaces the session's children with a one-element list
        // holding only this child. Any other children are dropped from the session.
        accountStore.setDefaultChild(child);
        ArrayList<Child> children = new ArrayList<>();
        children.add(child);
        accountStore.setChildren(children);
    }

    @Override
    public void clear() {
        // Logs the session out with no callback. When the session is null, nothing happens.
        if (accountStore != null) {
            accountStore.logout(null);
        }
    }
}
