// Stand-in for the printpp_yt vendor SDK class printpp.printpp_yt.PrintPP_CPCL (Bluetooth CPCL label
// printer). There is no printer: connect finds none answering, so isConnected stays false. The
// page commands are still composed as CPCL text; print sends nothing without a connection.
package printpp.printpp_yt;

import android.util.Log;

public class PrintPP_CPCL {
    private static final String TAG = "PrintPP_CPCL";
    private final StringBuilder page = new StringBuilder();
    private boolean connected;
    private int feedLength;

    /** Tries to reach the printer at the Bluetooth address: no printer answers here. */
    public boolean connect(String address) {
        Log.w(TAG, "connect " + address + ": no printer");
        connected = false;
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public void pageSetup(int width, int height) {
        page.setLength(0);
        page.append("! 0 200 200 ").append(height).append(" 1\r\nPAGE-WIDTH ").append(width).append("\r\n");
    }

    public void drawText(int x, int y, String text, int fontSize, int rotate, int bold, boolean reverse, boolean underline) {
        page.append(rotate == 0 ? "TEXT " : "TEXT" + rotate + " ").append(fontSize).append(" 0 ")
                .append(x).append(' ').append(y).append(' ').append(text).append("\r\n");
    }

    public void setPaperFeedLength(int length) {
        feedLength = length;
    }

    /** Sends the page: false, as nothing is connected. */
    public boolean print(int horizontal, int skip) {
        page.append("PRINT\r\n");
        if (!connected) {
            Log.w(TAG, "print: not connected");
            return false;
        }
        return true;
    }
}
