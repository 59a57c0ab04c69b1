/*
 * Static holder of the domain services: init builds one instance from the given services, and
 * getInstance returns it. The account service is created here over the account data source, so
 * every account getter hands back that same object under different names and types. init must run
 * before getInstance is used.
 */
package com.ximalaya.ting.kid.domain.service;

/**
 * Holds the domain services the app reaches from anywhere; null until init has run.
 */
public class ServiceManager implements DomainRepo {

    /**
     * Written by init and read by getInstance with no synchronization. A second init replaces the
     * instance, and services obtained from the old instance stay tied to it.
     */
    private static ServiceManager instance;

    private final AccountDataSource accountDataSource;
    private final DefaultAccountService accountService;
    private final WebService webService;
    private final ChildService childService;
    private final UserService userService;
    private final BaseApiCallback apiCallback;
    private final DataProvider dataProvider;
    private final ListenerService listenerService;

    private ServiceManager(AccountDataSource accountDataSource, WebService webService,
                           ChildService childService, UserService userService,
                           BaseApiCallback apiCallback, DataProvider dataProvider,
                           ListenerService listenerService) {
        this.accountDataSource = accountDataSource;
        // One account service per manager, shared by all the account getters, so listeners added
        // through any of them hear the same changes.
        this.accountService = new DefaultAccountService(accountDataSource);
        this.webService = webService;
        this.childService = childService;
        this.userService = userService;
        this.apiCallback = apiCallback;
        this.dataProvider = dataProvider;
        this.listenerService = listenerService;
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    public static void init(AccountDataSource accountDataSource, WebService webService,
                            ChildService childService, UserService userService,
                            BaseApiCallback apiCallback, DataProvider dataProvider,
                            ListenerService listenerService) {
        instance = new ServiceManager(accountDataSource, webService, childService, userService,
                apiCallback, dataProvider, listenerService);
    }

    public AccountService getAccountService() {
        return accountService;
    }

    /**
     * Same object as getAccountService; only the name differs for callers.
     */
    public AccountService getAccountManager() {
        return accountService;
    }

    public AccountService getUserRepository() {
        return accountService;
    }

    public AccountService getAccount() {
        return accountService;
    }

    /**
     * Same object again, typed as the read-only view.
     */
    public AccountHolder getAccountHolder() {
        return accountService;
    }

    public Repo getRepo() {
        return accountService;
    }

    public DomainRepo getDomainRepo() {
        return this;
    }

    /**
     * The upload endpoints (token, upload, make file) of the account data source.
     */
    public AccountDataSource getUploader() {
        // Returns the data source itself rather than the account service, so account changes made
        // through it skip the listener notifications.
        return accountDataSource;
    }
}
