/*
 * Sends a text message through SmsManager, reports its outcome, and picks an SMS destination
 * depending on whether a number belongs to CMCC. sendSMS registers one shared SMSReceiver for the
 * sent and delivered broadcasts and passes PendingIntents for both to SmsManager. The receiver
 * toasts the result and forwards the send result code to McdApp as message 120. It then
 * unregisters itself, unless a successful send is still waiting for its delivery report. Both
 * sides read the static isRegister flag to avoid registering twice.
 */
package com.sylavia.xwifi.mcdonalds.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.sylavia.xwifi.mcdonalds.McdApp;

public class SMSHelper {

    private static final String ACTION_SMS_SEND = "com.dorrevik.xwifi.mcdonalds.action.SEND_SMS";
    private static final String ACTION_SMS_DELIVERIED = "com.dorrevik.xwifi.mcdonalds.action.DELIVERIED_SMS";

    private static Boolean isRegister = false;

    public static void sendSMS(Context ctx, String addr, String smsBodyText) {

        IntentFilter filter = new IntentFilter(ACTION_SMS_SEND);
        filter.addAction(ACTION_SMS_DELIVERIED);
        synchronized (isRegister) {
            if (!isRegister) {
                // Registered on the passed Context, so the receiver lives as long as that Context
                // or until onReceive unregisters it.
                ctx.registerReceiver(new SMSReceiver(), filter);
                isRegister = true;
            }
        }

        SmsManager manager = SmsManager.getDefault();
        // Both PendingIntents use request code 0 and carry no extras, so repeated sends share the
        // same broadcasts and the receiver cannot tell which message a result belongs to.
        PendingIntent sentPI = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION_SMS_SEND), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION_SMS_DELIVERIED), 0);
        manager.sendTextMessage(addr, null, smsBodyText, sentPI, deliveredPI);
        Log.d("SMSHELPER", "sendTextMessage:" + smsBodyText + "\t" + addr);
    }

    public static String getSMSDest(final String mobileNumber, final String mobileOperatorCode, final String destForCMCC, final String destForOther) {

        boolean isCMCCMobile = false;

        // Without an operator code, CMCC is decided by the number's prefix; with one, only the
        // three listed codes count as CMCC.
        if (mobileOperatorCode == null) {

            String number = mobileNumber;
            // Keeps the last 11 characters so a country-code prefix is dropped; for example,
            // "+8613812345678" becomes "13812345678", whose head "|138|" is found in the list. A
            // number shorter than three characters makes substring throw.
            if (mobileNumber.length() > 11) {
                number = mobileNumber.substring(mobileNumber.length() - 11);
            }

            // The pipes around the prefix make indexOf match whole three-digit entries only, never
            // a fragment spanning two entries.
            String headNumber = "|" + number.substring(0, 3) + "|";
            final String chinaMobileNumberSection = "|134|135|136|137|138|139|147|150|151|152|157|158|159|182|183|184|187|188|";
            isCMCCMobile = chinaMobileNumberSection.indexOf(headNumber) > -1;
        } else {
            isCMCCMobile = "46000".equals(mobileOperatorCode) || "46002".equals(mobileOperatorCode) || "46007".equals(mobileOperatorCode);
        }

        return isCMCCMobile ? destForCMCC : destForOther;
    }

    public static boolean isMobileNumber(final String mobileNumber) {
        boolean ret = false;
        // Only the length and the first two characters are checked; "15012345678" passes because
        // "|15|" is listed, and the other characters are not checked to be digits.
        if (mobileNumber != null && mobileNumber.length() == 11) {
            String headNumber = "|" + mobileNumber.substring(0, 2) + "|";
            ret = "|13|14|15|18|".indexOf(headNumber) > -1;
        }
        return ret;
    }

    private static class SMSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Result code set when the broadcast fires; for the delivery broadcast it is read but
            // does not change what happens.
            int resultCode = getResultCode();
            if (action.equals(ACTION_SMS_SEND)) {
                switch (resultCode) {
                case Activity.RESULT_OK :
                    Toast.makeText(context, "send ok!", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE :
                    Toast.makeText(context, "send failure!", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE :
                    Toast.makeText(context, "RESULT_ERROR_NO_SERVICE", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU :
                    Toast.makeText(context, "RESULT_ERROR_NULL_PDU", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF :
                    Toast.makeText(context, "RESULT_ERROR_RADIO_OFF", Toast.LENGTH_SHORT).show();
                    break;
                default :
                    Toast.makeText(context, "getResultCode:" + resultCode, Toast.LENGTH_SHORT).show();
                    break;
                }

                // TODO log resultCode
                McdApp.get().sendMessage(120, null, resultCode, 0);

            } else if (action.equals(ACTION_SMS_DELIVERIED)) {
                Toast.makeText(context, "ACTION_SMS_DELIVERIED", Toast.LENGTH_SHORT).show();
            }

            synchronized (isRegister) {
                // After a successful send the receiver stays registered for the delivery report.
                if (isRegister && !(action.equals(ACTION_SMS_SEND) && resultCode == Activity.RESULT_OK)) {
                    context.unregisterReceiver(SMSReceiver.this);
                    isRegister = false;
                }
            }

        }

    }
}
