/*
 * Reports each successful charge to TDGAVirtualCurrency.onChargeSuccess. onSDKChargeReturn passes
 * a result on only while the flag is true, and it starts true. Failed charges are never reported.
 */
package org.cocos2dx.lua;

import com.tendcloud.tenddata.TDGAVirtualCurrency;

public class ThirdPartHelper {

    private static boolean actionOnChargeSuccess = true;

    public static void setChargeSuccessActionStatus(boolean status) {
        actionOnChargeSuccess = status;
    }

    public static void notifyChargeStatus(String orderId, boolean isSuccess) {
        if (isSuccess) {
            TDGAVirtualCurrency.onChargeSuccess(orderId);
        }
    }

    public static void onSDKChargeReturn(String orderId, boolean isSuccess) {
        if (actionOnChargeSuccess) {
            notifyChargeStatus(orderId, isSuccess);
        }
    }
}
