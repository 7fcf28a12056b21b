package com.dorravex.System.sms.smsradar;

/**
 * Told about each new SMS that SmsRadar sees, on the main thread.
 */
public interface SmsListener {

    void onSmsSent(Sms sms);

    void onSmsReceived(Sms sms);
}
