/*
 * Prints a text passed in the launching intent on a paired Bluetooth imaging-class printer, one
 * label per copy. onCreate reads the extras, turns Bluetooth on if needed, and fills the spinner
 * with bonded imaging devices. The connect button connects or disconnects through PrintPP_CPCL,
 * doing the connect on a worker thread. The print button starts printTask, which prints one label
 * and reposts itself every 1500 ms until the copy count runs out. Every screen change goes through
 * uiHandler as one of the MSG_ codes, so the worker thread never touches views itself.
 */
package com.dorravex.OAConnect.ui.xlw;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import printpp.printpp_yt.PrintPP_CPCL;

public class DLWPrintActivity extends BaseActivity {

    /**
     * Each code maps to one UI state in uiHandler: status text plus which buttons are enabled and
     * what the connect button says.
     */
    private static final int MSG_CONNECTING = 10;
    private static final int MSG_CONNECTED = 11;
    private static final int MSG_PRINTING = 12;
    private static final int MSG_PRINT_DONE = 13;
    private static final int MSG_DISCONNECTED = 14;
    private Button printButton,connectButton;
    private Spinner deviceSpinner;
    private TextView statusText;
    private String selectedAddress;
    /**
     * Filled in the same loop as the spinner's labels, so index N here is the address shown at
     * spinner position N.
     */
    private List<String> deviceAddresses = new ArrayList<>();
    private PrintPP_CPCL printer;
    /**
     * Reset from copyCount on each print click and decremented once per printed label.
     */
    private int remainingCopies;
    /**
     * Created during activity construction, so it is bound to the main looper; the connect thread
     * posts here instead of touching views directly.
     */
    Handler uiHandler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
                case MSG_CONNECTING:  
                    statusText.setText("正在连接打印机...");  
                    // Keeping connect disabled while connecting prevents a second click from
                    // starting another connect thread.
                    connectButton.setEnabled(false);
                    break;  
                case MSG_CONNECTED:
                    statusText.setText("打印机已经连接");
                    connectButton.setEnabled(true);
                    connectButton.setText("断开");
                    printButton.setEnabled(true);
                    break;
                case MSG_PRINTING:
                    statusText.setText("正在打印...");
                    connectButton.setEnabled(false);
                    printButton.setEnabled(false);
                    break;
                case MSG_PRINT_DONE:
                    statusText.setText("打印已完成");
                    connectButton.setEnabled(true);
                    printButton.setEnabled(true);
                    break;
                case MSG_DISCONNECTED:
                    statusText.setText("打印机已断开");
                    connectButton.setEnabled(true);
                    connectButton.setText("连接");
                    printButton.setEnabled(false);
                    break;
            }  
        }  
    };
    /**
     * Taken from the "i1" extra and drawn twice on every label.
     */
    private String printText;
    /**
     * From the "i2" extra, default 0; with 0 the count drops to -1 after the first label, so
     * exactly one label still prints.
     */
    private int copyCount;
    /**
     * enable() only starts turning Bluetooth on, and no paired device is listed until it is on, so
     * the screen is built again once the adapter reports STATE_ON.
     */
    private BroadcastReceiver btStateReceiver;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlw_print);
        printText = getIntent().getStringExtra("i1");
        copyCount = getIntent().getIntExtra("i2", 0);
        initTitleBar("溯源单打印", null);
        printButton = (Button) findViewById( R.id.buttonSimple );
        connectButton = (Button)findViewById( R.id.buttonConnect );
        deviceSpinner = (Spinner)findViewById( R.id.spSelector );
        statusText = (TextView) findViewById(R.id.tvInfo);

        printer = new PrintPP_CPCL();
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if( btAdapter==null ){
            Toast.makeText(this, "No Bluetooth Device", Toast.LENGTH_SHORT).show();
            finish();
        }
        else{
            // enable() is asynchronous, so the bonded list read just below may be empty; the
            // receiver recreates the activity once the state reaches STATE_ON.
            if( !btAdapter.isEnabled()){
                btAdapter.enable();
                Toast.makeText(this, "Bluetooth Opened", Toast.LENGTH_SHORT).show();
                btStateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The ERROR default means a missing extra never counts as STATE_ON.
                        if( intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON ){
                            recreate();
                        }
                    }
                };
                registerReceiver(btStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            }
            Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
            List<String> strList = new ArrayList<>();
            for( BluetoothDevice device : devices){
                BluetoothClass btClass = device.getBluetoothClass();
                // only list imaging-class devices (printers)
                if( btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING ){
                    deviceAddresses.add( device.getAddress());
                    strList.add( device.getName() + " [" + device.getAddress() + "]");
                }
            }
            ArrayAdapter<String> btListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strList);
            deviceSpinner.setAdapter( btListAdapter );
            deviceSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The bounds check keeps selectedAddress unchanged if the spinner reports a
                    // position outside the address list.
                    if( position >=0 && position < deviceAddresses.size() ){
                        selectedAddress = deviceAddresses.get(position);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            deviceSpinner.setPrompt("请选择打印机:");
            if( deviceAddresses.isEmpty() ){
                connectButton.setEnabled( false );
            }
            // Print stays disabled until MSG_CONNECTED arrives, so printTask normally starts only
            // with a live connection.
            printButton.setEnabled(false);
            printButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remainingCopies = copyCount;
                    // delayHandler is bound to the main looper, so printTask and the printing
                    // calls run on the main thread.
                    delayHandler.postDelayed(printTask, 0);
                }
            });
            connectButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disconnecting runs directly on the click thread; only connecting is moved
                    // off it.
                    if( printer.isConnected() ){
                        printer.disconnect();
                        uiHandler.sendEmptyMessage( MSG_DISCONNECTED );
                    }
                    else{
                        new Thread( new Runnable() {
                            @Override
                            public void run() {
                                uiHandler.sendEmptyMessage( MSG_CONNECTING );
                                // connect blocks until it succeeds or fails, which is why it runs
                                // on this worker thread and the result is read with isConnected
                                // afterwards.
                                printer.connect( selectedAddress );
                                if( !printer.isConnected() ){
                                    printer.disconnect();
                                    uiHandler.sendEmptyMessage( MSG_DISCONNECTED );
                                }
                                else{
                                    uiHandler.sendEmptyMessage( MSG_CONNECTED );
                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if( btStateReceiver != null ){
            unregisterReceiver(btStateReceiver);
        }
        // Dropping any queued printTask stops further copies from printing after the activity is
        // gone.
        delayHandler.removeCallbacks(printTask);
        printer.disconnect();
        super.onDestroy();
    }

    private Handler delayHandler = new Handler();
    private Runnable printTask = new Runnable() {
        @Override
        public void run() {
            // Not connected: the loop ends here, no further copies are queued and the buttons
            // return to the disconnected state.
            if( !printer.isConnected() ){
                Log.e("dlwprint", "!iPrinter.isConnected()" );
                uiHandler.sendEmptyMessage( MSG_DISCONNECTED );
                return;
            }
            uiHandler.sendEmptyMessage( MSG_PRINTING );
            // Both drawText calls share one page, at x 26 and x 340, so each label carries the
            // text twice side by side.
            printer.pageSetup(600, 95);
            printer.drawText(26, 0, printText, 4, 0, 0, false, false);
            printer.drawText(340, 0, printText, 4, 0, 0, false, false);
            printer.print( 0, 0 );
            printer.setPaperFeedLength( 0 );
            // With copyCount 3 the count goes 2, 1, 0: two reposts and then MSG_PRINT_DONE, giving
            // three labels 1500 ms apart.
            remainingCopies--;
            Log.d( "dlwprint", "max = " + remainingCopies );
            if( remainingCopies > 0 ){
                // Reposting instead of looping leaves the main thread free between copies and lets
                // onDestroy cancel the rest.
                delayHandler.postDelayed( this, 1500 );
            }else {
                uiHandler.sendEmptyMessage( MSG_PRINT_DONE );
            }
        }
    };
}
