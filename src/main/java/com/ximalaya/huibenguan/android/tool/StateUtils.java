/*
 * Holds one global, mutable state number, 1 by default, with checks for the values 0, 1 and 2.
 */
package com.ximalaya.huibenguan.android.tool;

public class StateUtils {


    public static int state = 1;

    public static int getState(){
        return state;
    }
    public static boolean isStateOne(){
        return getState() == 1;
    }

    public static boolean isStateZero(){
        return getState() == 0;
    }
    public static boolean isStateTwo(){
        return getState() == 2;
    }

    /**
     * Swaps 1 and 2, keeps 0, and maps any other state to 0.
     */
    public static int getStateCode(){
        switch (state){
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 1;
        }
        return 0;
    }


}
