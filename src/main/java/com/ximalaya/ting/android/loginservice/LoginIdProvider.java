/*
 * Supplies platform ids chosen by LoginConfig.environment. Each getter returns its first constant
 * when environment is 1 and its second for any other value. The single instance is created lazily
 * through a holder class.
 */
package com.ximalaya.ting.android.loginservice;

public class LoginIdProvider {

    private final static class InstanceHolder{
        private static LoginIdProvider INSTANCE = new LoginIdProvider();
    }

    public static LoginIdProvider getInstance(){
        return InstanceHolder.INSTANCE;
    }


    public long getPlatformIdOne(){
        return LoginConfig.environment == 1 ? 139L : 143L;
    }

    public long getPlatformIdTwo(){
        return LoginConfig.environment == 1 ? 152L : 208L;
    }

    public long getPlatformIdThree(){
        return LoginConfig.environment == 1 ? 139L : 143L;
    }

    public long getPlatformIdFour(){
        return LoginConfig.environment == 1 ? 139L : 143L;
    }

    public long getPlatformIdFive(){
        return LoginConfig.environment == 1 ? 152L : 208L;
    }
}
