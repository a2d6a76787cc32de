package com.belronor.jnmdemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Activity that hosts the sync session. Socket and flag fields declared further down are shared
 * between the UI thread and the two listener threads.
 */
public class wifi_server extends Activity {

    /**
     * Cursor over tbl_main that onCreate uses to find the last row and stamp placeholder ids.
     */
    private Cursor cur;
    /**
     * Cursor walked one row per next-note request from the PC. It is rewound with requery when a
     * pass finishes and replaced by the note-by-id command.
     */
    private Cursor cur1;
    /**
     * Main-thread handler that the HTTP server's serve method posts to.
     */
    private Handler handler = new Handler();
    private SQLiteDatabase db;
    /**
     * Line drawable, tinted with the bar colour, that serves as background for the two divider
     * layouts.
     */
    private Drawable line_shape;
    private LinearLayout opt_lin0, opt_lin3;
    /**
     * mHandler1 shows status text and mHandler2 drives the connection state. Both are created in
     * handel() on the main thread, so their handleMessage runs there.
     */
    private Handler mHandler1, mHandler2;
    /**
     * Note id requested by the PC. The lookup steps it upward until an eligible row is found or
     * the maximum id is passed.
     */
    private Integer pc_last_id;
    /**
     * Status and instruction views. connection_text holds the latest status, and mHandler2
     * compares it against the Connection_closed string.
     */
    private TextView Connection_number, login_code, txt0, txt7, txt8, connection_text, log;
    private ScrollView scroll;
    private LinearLayout mlayout;
    private Button impb, wifi_settings;

    /**
     * Text size read from column 1 of tbl_settings and applied to every text view and button.
     */
    private float fl5;
    private int currtentColor_txt, currtentColor, currtentColor_bar;
    /**
     * categs is the comma-separated category list from column 9 of tbl_settings; incoming notes
     * extend it. ip_wifi_last is the last IPv4 octet, shown as the login code and restored on each
     * restart.
     */
    private String col_line, col_bk, col_txt, categs, ip_wifi_last;
    /**
     * Static, so a failed construction in a later onCreate leaves the previous instance in place.
     * Back press, onDestroy and the closed state stop it.
     */
    static MyHTTPD hserver;

    /**
     * Auto-flushing writer to the main PC socket. It is created once accept returns a connected
     * client, and every reply to the PC goes through it.
     */
    private PrintWriter socketOut;
    /**
     * Current command line read from the PC in the main loop.
     */
    String st;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wifi);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Lifts all StrictMode thread checks so that the socket and database calls made on the
            // main thread do not trigger StrictMode penalties. Those calls include the socket
            // closes in mHandler2, onKeyDown and onDestroy.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                // Creating the NanoHTTPD subclass binds PORT. An IOException, for example when the
                // port is already taken, is only printed.
                hserver = new MyHTTPD();
            } catch (IOException e) {
                e.printStackTrace();
            }

        SimpleDateFormat displaydate = new SimpleDateFormat("yyyy, MMM dd, h:mm a");
        Date mDateTime = new Date();
        // Single database handle used by onCreate and by both listener threads.
        db = openOrCreateDatabase("jnmd.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        final Cursor cur5 = db.query("tbl_settings", null, null, null, null, null, null);
        // Reads the first settings row and expects at least one row to exist. Columns 6, 7 and 8
        // hold the background, text and bar colours, and column 9 holds the categories.
        cur5.moveToPosition(0);

        fl5 = cur5.getFloat(1);
        col_bk = cur5.getString(6);
        // The literal "extra2" means no custom colour, so the colour resource is used. Any other
        // value must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws
        // IllegalArgumentException.
        if (col_bk.equals("extra2")) {
            currtentColor = Color.parseColor(getText(R.color.notes_background).toString());
        } else {
            currtentColor = Color.parseColor(col_bk);
        }
        col_txt = cur5.getString(7);
        if (col_txt.equals("extra3")) {
            currtentColor_txt = Color.parseColor(getText(R.color.notes_text).toString());
        } else {
            currtentColor_txt = Color.parseColor(col_txt);
        }
        col_line = cur5.getString(8);
        if (col_line.equals("extra4")) {
            currtentColor_bar = Color.parseColor(getText(R.color.bar).toString());
        } else {
            currtentColor_bar = Color.parseColor(col_line);
        }
        categs = cur5.getString(9);

        cur5.close();
        cur = db.query("tbl_main", null, null, null, null, null, null);
        // Moves to the last row returned so that its _id becomes last_id. An empty table leaves
        // both last-id fields at zero.
        cur.moveToLast();

        if (cur.getCount() != 0) {
            last_id = Integer.toString(cur.getInt(0));
            last_id_phone = cur.getInt(0);

            cur.moveToFirst();

            while (cur.isAfterLast() == false) {
                // A column-13 value equal to the literal "extra4" marks a note with no universal
                // id. Its extra4 column is set to the current time in milliseconds, so that the
                // delete and match commands, which look notes up by extra4, can find it.
                if (cur.getString(13).equals("extra4")) {
                    ContentValues updateCountry = new ContentValues();
                    updateCountry.put("extra4", String.valueOf(System.currentTimeMillis()));
                    db.update("tbl_main", updateCountry, "_id=?", new String[]{Integer.toString(cur.getInt(0))});
                }
                cur.moveToNext();
            }
        } else {
            last_id = "0";
            last_id_phone = 0;
        }
        Resources res = getResources();
        line_shape = res.getDrawable(R.drawable.line_shape);
        // MULTIPLY blends the bar colour into the line drawable, so the dividers take the user's
        // bar colour.
        line_shape.setColorFilter(currtentColor_bar, PorterDuff.Mode.MULTIPLY);

        scroll = (ScrollView) findViewById(R.id.con_sc);
        scroll.setBackgroundColor(currtentColor);
        mlayout = (LinearLayout) findViewById(R.id.con_bk);
        mlayout.setBackgroundColor(currtentColor);

        opt_lin0 = (LinearLayout) findViewById(R.id.lin0);
        opt_lin0.setBackgroundDrawable(line_shape);
        opt_lin3 = (LinearLayout) findViewById(R.id.lin3);
        opt_lin3.setBackgroundDrawable(line_shape);
        Connection_number = (TextView) findViewById(R.id.Connection_number);
        Connection_number.setTextSize(fl5);
        Connection_number.setTextColor(currtentColor_txt);
        login_code = (TextView) findViewById(R.id.login_code);
        login_code.setTextSize(fl5);
        login_code.setTextColor(currtentColor_bar);
        txt0 = (TextView) findViewById(R.id.txt0);
        txt0.setTextSize(fl5);
        txt0.setTextColor(currtentColor_txt);
        txt7 = (TextView) findViewById(R.id.txt7);
        txt7.setTextSize(fl5);
        txt7.setTextColor(currtentColor_txt);

        txt8 = (TextView) findViewById(R.id.txt8);
        txt8.setTextSize(fl5);
        txt8.setTextColor(currtentColor_bar);

        log = (TextView) findViewById(R.id.log);
        log.setTextSize(fl5);
        log.setTextColor(currtentColor_txt);
        log.setVisibility(View.GONE);

        connection_text = (TextView) findViewById(R.id.connection_text);
        connection_text.setTextSize(fl5);
        connection_text.setTextColor(currtentColor_txt);
        impb = (Button) findViewById(R.id.connect_button);
        impb.setTextSize(fl5);

        // Starts the command listener on port 38701 and the ping listener on port 38711, each on
        // its own thread. Their finally and error paths decide whether they are started again.
        new Thread(initializeConnection).start();
        new Thread(initializeConnectionPing).start();

        impb.setVisibility(View.GONE);
        txt8.setVisibility(View.GONE);
        connection_text.setVisibility(View.VISIBLE);
        connection_text.setText(getText(R.string.Click_SYNC_button_on_PC).toString());
        // msg collects status lines with the newest first; every mHandler1 message is prepended
        // the same way.
        msg = getText(R.string.Click_SYNC_button_on_PC).toString() + "\n" + msg;
        impb.setEnabled(false);

        // The connect button restarts the whole screen. recreate() on API 11 and later, or finish
        // plus startActivity with the same intent on older versions, reruns onCreate and so starts
        // fresh listeners.
        impb.setOnClickListener(new Button.OnClickListener() {
            @SuppressLint("NewApi")
            @Override public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    recreate();
                } else {
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
                Log.w("stert anew", "start");
            }
        });
        wifi_settings = (Button) findViewById(R.id.connect_button0);
        wifi_settings.setTextSize(fl5);
        wifi_settings.setOnClickListener(new Button.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the system Wi-Fi settings and finishes, so the user reopens this screen
                // after joining a network, which runs the setup again.
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                finish();
            }
        });

        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        ip_wifi_last = intToIp_last(ipAddress);
        String ip_wifi_first = intToIp_first(ipAddress);
        // Appends the subnet in bold, coloured with the stored bar colour string, to the existing
        // txt0 text. The whole text is then re-parsed as HTML so the markup renders.
        txt0.append(" <b><font color=" + col_line + ">" + ip_wifi_first + "</font></b>).");
        txt0.setText(Html.fromHtml(txt0.getText().toString()), TextView.BufferType.SPANNABLE);
        login_code.setText(ip_wifi_last);

        NetworkInfo wifi = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // With Wi-Fi connected or connecting, the instructions are prepared and the connect button
        // is enabled (still hidden until a closed state). Otherwise the address views are hidden
        // and only the settings button and a disconnected message stay.
        if (wifi.getState() == NetworkInfo.State.CONNECTED || wifi.getState() == NetworkInfo.State.CONNECTING) {
            txt8.setText(getText(R.string.Tap_CONNECT_on_device_before_clicking_CONNECT_on_PC2).toString());
            wifi_settings.setVisibility(View.GONE);
            impb.setEnabled(true);
        } else {
            Connection_number.setVisibility(View.GONE);
            wifi_settings.setVisibility(View.VISIBLE);
            impb.setVisibility(View.GONE);
            connection_text.setText(getText(R.string.Wireless_network_disconnected).toString());
            login_code.setVisibility(View.GONE);
            txt0.setVisibility(View.GONE);
        }

        handel();
    }

    /**
     * Builds the two UI handlers. mHandler1 shows and logs status text. mHandler2 reacts to
     * "connected", "restart" and any other text, which the threads send as "closed".
     */
    private void handel() {
        mHandler1 = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                String text = (String) mesg.obj;
                connection_text.setText(text);
                msg = text + "\n" + msg;
            }
        };

        mHandler2 = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                String text2 = (String) mesg.obj;

                // A PC has connected: clearing flag_restart lets a later "closed" be handled, and
                // the connect button and its hint are hidden.
                if (text2.equals("connected")) {
                    flag_restart = false;
                    Log.w("404", "handler 2 connect");
                    impb.setEnabled(false);
                    impb.setVisibility(View.GONE);

                    txt8.setVisibility(View.GONE);
                    connection_text.setVisibility(View.VISIBLE);
                } else if (text2.equals("restart")) {
                    flag_restart = true;
                    flag_keydown = false;
                    Log.w("404", "handler 2 restart");
                    impb.setVisibility(View.GONE);

                    txt8.setVisibility(View.GONE);
                    txt0.setVisibility(View.VISIBLE);
                    login_code.setText(ip_wifi_last);
                    connection_text.setVisibility(View.VISIBLE);
                    Log.w("402", "handler 2 restart");
                } else if (flag_restart == false) {
                    Log.w("404", "handler 2 closed");
                    Log.w("409", "handler 2 conn closed?");
                    if (connection_text.getText().equals(getText(R.string.Connection_closed).toString())) {
                        impb.setEnabled(true);
                        impb.setVisibility(View.VISIBLE);

                        txt8.setVisibility(View.VISIBLE);
                        login_code.setText(getText(R.string.Connection_closed).toString());

                        Connection_number.setVisibility(View.GONE);
                        txt0.setVisibility(View.GONE);
                        connection_text.setVisibility(View.GONE);
                        // Setting flag_keydown keeps the finally block from starting new
                        // listeners, so the session stays stopped until the connect button
                        // recreates the screen.
                        flag_keydown = true;

                        if (hserver != null) {
                            hserver.stop();
                        }
                        try {
                            if (server != null) {
                                server.close();
                            }
                            try {
                                // Client sockets get their own try, so a null client (nothing
                                // accepted yet) does not stop the remaining closes.
                                client.close();
                            } catch (Exception e) {
                            }
                            if (serverp != null) {
                                serverp.close();
                            }
                            try {
                                clientp.close();
                            } catch (Exception e) {
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Teardown mirrors back press. flag_keydown is set first so the finally block does not start
     * new threads. Closing the server sockets makes any blocked accept in the listeners throw,
     * which ends them.
     */
    public void onDestroy() {
        flag_keydown = true;

        if (hserver != null) {
            hserver.stop();
        }
        // "closed" is queued to mHandler2 on the main looper, so it is handled after onDestroy
        // returns, if at all.
        Message mesg2 = new Message();
        mesg2.obj = "closed";
        try {
            mHandler2.sendMessage(mesg2);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            if (server != null) {
                server.close();
            }
            try {
                client.close();
            } catch (Exception e) {
            }
            if (serverp != null) {
                serverp.close();
            }
            try {
                clientp.close();
            } catch (Exception e) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        flag_keydown = true;
        super.onDestroy();
    }

    /**
     * Back press runs the same teardown as onDestroy, finishes the screen and consumes the key by
     * returning true. Other keys fall through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // this block will run if back button pressed
            flag_keydown = true;
            if (hserver != null) {
                hserver.stop();
            }
            Message mesg2 = new Message();
            mesg2.obj = "closed";
            try {
                mHandler2.sendMessage(mesg2);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                if (server != null) {
                    server.close();
                }
                try {
                    client.close();
                } catch (Exception e) {
                }
                if (serverp != null) {
                    serverp.close();
                }
                try {
                    clientp.close();
                } catch (Exception e) {
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            finish();
            return true;
        }
        // otherwise do default stuff
        return super.onKeyDown(keyCode, event);
    }

    public String intToIp_last(int i) {
        return Integer.toString(((i >> 24) & 0xFF));
    }

    public String intToIp_first(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF);
    }

    // Server socket
    ServerSocket server = null;
    // Connection from client
    Socket client = null;
    /**
     * Listening socket for the ping channel on port 38711, paired with clientp below.
     */
    ServerSocket serverp = null;
    // Connection from client
    Socket clientp = null;
    //android main table last id
    private String last_id = "0";
    //android main table last id, converted to integer
    private Integer last_id_phone = 0;
    /**
     * Running status log, newest line first.
     */
    private String msg = "";
    //number of notes added
    protected int added = 0;

    /**
     * Number of new categories merged into categs by incoming notes, reported in the added-notes
     * status.
     */
    private Integer cat_added = 0;

    /**
     * Category field of the last received full note. "extra2" or an empty value means none, and
     * the category list is then left unchanged.
     */
    private String new_cat = "extra2";
    /**
     * Pieces of the last note line split on its separator. The split replaces this array, so its
     * initial size of six has no effect.
     */
    String[] start = new String[6];

    /**
     * File list for the current note: its id, then each attachment name, each followed by the
     * HAgbxnw3 separator.
     */
    private String fileToSend = "";

    /**
     * Port number taken from the third piece of the last put-files command.
     */
    int rec_socket = 28302;

    /**
     * Id of the last note sent. The next-note cursor starts at _id >= leftover - 2, so the reset
     * value 2 selects every note from _id 0 up.
     */
    protected int leftover = 2;

    /**
     * flag_pause marks a finished send pass, so the next request rereads the table from the start.
     * flag_2015 is set by the match command and by pong replies.
     */
    boolean flag_pause = false, flag_2015 = true;

    /**
     * Cleared for each command line. Any field of a received note that fails to parse sets it, and
     * the insert branch then skips that note.
     */
    private boolean flag_abort;

    /**
     * flag_restart is owned by mHandler2. flag_keydown, once set by back press, onDestroy or the
     * closed state, stops the automatic restart of the listeners.
     */
    private boolean flag_restart, flag_keydown = false;

    /**
     * Command loop for one PC session, run on a fresh Thread each cycle. The PC sends one command
     * per line, and each reply is one or two lines written through socketOut.
     */
    private Runnable initializeConnection = new Thread() {

        private Cursor cur21;
        private Cursor cur21match;
        private Cursor cur22;
        // Either "no" or the local _id to overwrite. The match command sets it, and the next note
        // line reads it, so the PC must send the match before the note.
        private String edit_it = "no";

        @Override
        public void run() {

            try {
                // Binding fails with an IOException while the port is still held. That lands in
                // the IOException catch, and the finally block retries after three seconds.
                server = new ServerSocket(38701);
                Log.w("server = new ServerSocket(38701)", "server = new ServerSocket(38701)");

                // Blocks until the PC connects or the server socket is closed by the ping thread,
                // onDestroy or back press.
                client = server.accept();

                if (client.isConnected()) {
                    Log.w("client.isConnected()", "client.isConnected()");
                    Message mesg1 = new Message();
                    mesg1.obj = getText(R.string.Connected_to_PC2).toString();
                    mHandler1.sendMessage(mesg1);
                    Message mesg2 = new Message();
                    mesg2.obj = "connected";

                    mHandler2.sendMessage(mesg2);
                    // added counts notes inserted during this connection and appears in the status
                    // messages.
                    added = 0;
                    socketOut = new PrintWriter(client.getOutputStream(), true);
                } else {
                    Log.w("client.NOTConnected()", "client.NOtConnected()");
                    Message mesg1 = new Message();
                    mesg1.obj = getText(R.string.Timed_out_waiting_for_PC_CONNECT2).toString();
                    mHandler1.sendMessage(mesg1);
                    Message mesg2 = new Message();
                    mesg2.obj = "closed";
                    mHandler2.sendMessage(mesg2);
                    try {
                        server.close();
                        client.close();
                        socketOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Cursor of candidate notes for sending, starting at leftover - 2; with leftover
                // at 2 that is the whole table.
                cur1 = db.query("tbl_main", null, "_id >= '" + String.valueOf(leftover - 2) + "'", null, null, null, null);
                cur1.moveToFirst();
                BufferedReader input = new BufferedReader(new InputStreamReader(client.getInputStream()));
                flag_pause = false;

                // Dispatches on the first marker found, and the order of tests matters.
                // "xc34d3ew90000" contains "xc34d3ew9", and "Hbanq234d-match" contains
                // "Hbanq234d", so the longer markers must be tested first. The loop ends when the
                // PC closes the stream.
                while ((st = input.readLine()) != null) {
                    flag_abort = false;
                    // Next-note request: sends the cursor's current row and advances, or replies
                    // "empty_record" at the end of the pass. After a finished pass, the next
                    // request first requeries and rewinds.
                    if (st.contains("xc34d3ew90000")) {
                        if (flag_pause) {
                            cur1.requery();
                            cur1.moveToFirst();
                            added = 0;
                        }
                        if (!cur1.isAfterLast()) {
                            Log.w("get fromphone", "version is 2015");
                            flag_pause = false;
                            try {
                                String flag_media = "none";
                                // "media" when column 5 is "picture", 6 "video", 7 "audio", 12
                                // "spen" or 8 "file"; otherwise "none".
                                if (!cur1.getString(5).equals("picture") && !cur1.getString(6).equals("video") && !cur1.getString(7).equals("audio") && !cur1.getString(12).equals("spen") && !cur1.getString(8).equals("file")) {
                                    flag_media = "none";
                                } else {
                                    flag_media = "media";
                                }

                                // Newlines become GAthabn23 so that the whole record fits on one
                                // line for the PC's line reader.
                                String note_cleaned = cur1.getString(3).replace("\n", "GAthabn23");
                                String cats;
                                // Column 11 is the category. A null value, "extra2" or "none" is
                                // sent as "extra2".
                                if (!cur1.isNull(11) && !cur1.getString(11).equals("extra2") && !cur1.getString(11).equals("none")) {
                                    cats = cur1.getString(11);
                                } else {
                                    cats = "extra2";
                                }
                                // Fields joined by xc34d3ew8, in order: id, column 1, column 2,
                                // the HTML-stripped text with newlines encoded, column 4,
                                // category, column 9, universal id (column 13), media flag, raw
                                // column 11, columns 15 and 14, the encoded raw text, and columns
                                // 5–8. The PC must parse the same order.
                                String one_record = Integer.toString(cur1.getInt(0)) + "xc34d3ew8" + cur1.getString(1) + "xc34d3ew8" + Integer.toString(cur1.getInt(2)) + "xc34d3ew8" + Html.fromHtml(note_cleaned).toString().replace("\n", "GAthabn23") + "xc34d3ew8" + Integer.toString(cur1.getInt(4)) + "xc34d3ew8" + cats + "xc34d3ew8" + cur1.getString(9) + "xc34d3ew8" + cur1.getString(13) + "xc34d3ew8" + flag_media + "xc34d3ew8" + cur1.getString(11) + "xc34d3ew8" + cur1.getString(15) + "xc34d3ew8" + cur1.getString(14) + "xc34d3ew8" + note_cleaned + " " + "xc34d3ew8" + cur1.getString(5) + "xc34d3ew8" + cur1.getString(6) + "xc34d3ew8" + cur1.getString(7) + "xc34d3ew8" + cur1.getString(8) + "xc34d3ew8";
                                Log.w("universal id: ", cur1.getString(13));
                                Log.w("phone id: ", Integer.toString(cur1.getInt(0)));
                                // Lists the note's attachment folder, named by its _id. Example:
                                // id 12 holding a.jpg gives "12HAgbxnw3a.jpgHAgbxnw3"; a missing
                                // folder gives only "12HAgbxnw3".
                                File images = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + cur1.getInt(0) + "/");
                                File[] imagelist = images.listFiles();
                                fileToSend = Integer.toString(cur1.getInt(0)) + "HAgbxnw3";
                                if (imagelist != null && imagelist.length > 0) {
                                    for (int f_ii = 0; f_ii < imagelist.length; f_ii++) {
                                        fileToSend = fileToSend + imagelist[f_ii].getName() + "HAgbxnw3";
                                    }
                                }

                                leftover = cur1.getInt(0);
                                // Two lines go out per note: the record followed by the file list
                                // and the end marker, then the file list alone.
                                socketOut.println(one_record + fileToSend + "xc34d3ew8H6a5t12end");
                                socketOut.println(fileToSend);
                                Log.w("socketOut.println(fileToSend)", fileToSend + "xc34d3ew8H6a5t12end");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Advances even if building the record threw, so one unreadable row is
                            // skipped rather than resent forever.
                            cur1.moveToNext();
                        } else {

                            // End of pass: the rewind and flag_pause make the next request start
                            // again from the first row.
                            socketOut.println("empty_record");
                            Log.w("socketOut.println(empty_record)", "empty_record");
                            flag_pause = true;
                            leftover = 2;
                            cur1.requery();
                            cur1.moveToFirst();
                        }
                    } else if (st.contains("xc34d3ew9")) {
                        // Takes everything after the nine-character marker as the id, so
                        // "xc34d3ew957" gives 57. A non-numeric rest throws NumberFormatException,
                        // which none of the catch clauses handle, so the finally block runs and
                        // the thread ends.
                        pc_last_id = Integer.parseInt(st.substring(9));
                        cur1 = db.query("tbl_main", null, "_id =  '" + String.valueOf(pc_last_id) + "'", null, null, null, null);
                        wifi_server.this.startManagingCursor(cur1);
                        cur1.moveToFirst();
                        // Local maximum _id, which bounds the upward search below and shadows the
                        // last_id field.
                        long last_id = DatabaseUtils.longForQuery(db, "SELECT MAX(_id) FROM tbl_main", null);

                        // Missing ids are stepped over until one exists or the maximum is passed.
                        // From a found row, rows whose column 12 is not "extra3" are skipped, and
                        // the skipping stops at the first missing id. Example: 10 missing and 11
                        // with column 12 "extra3" sends 11; if 11 had another value and 12 were
                        // missing, "empty_record" is sent.
                        while (true) {
                            if (cur1.getCount() == 0) {
                                pc_last_id++;
                                if (pc_last_id > last_id) {
                                    break; // no note from pc_last_id on: "empty_record"
                                }
                                cur1 = db.query("tbl_main", null, "_id =  '" + String.valueOf(pc_last_id) + "'", null, null, null, null);
                            } else {

                                try {
                                    if (cur1.getCount() != 0) {
                                        while (!cur1.getString(12).equals("extra3") || cur1.getString(12) == null) {
                                            pc_last_id++;
                                            cur1 = db.query("tbl_main", null, "_id =  '" + String.valueOf(pc_last_id) + "'", null, null, null, null);
                                            cur1.moveToFirst();
                                            if (cur1.getCount() == 0) {
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                cur1.moveToFirst();
                                break;
                            }
                        }
                        // Short reply of five fields; the id goes through getFloat, so id 11 is
                        // sent as "11.0".
                        if (cur1.getCount() != 0) {
                            String one_record2;
                            try {
                                one_record2 = Float.toString(cur1.getFloat(0)) + "xc34d3ew8" + cur1.getString(1) + "xc34d3ew8" + Integer.toString(cur1.getInt(2)) + "xc34d3ew8" + Html.fromHtml(cur1.getString(3)).toString() + "xc34d3ew8" + Integer.toString(cur1.getInt(4));
                            } catch (Exception e) {
                                // If HTML stripping throws, the raw column-3 text is sent instead.
                                one_record2 = Float.toString(cur1.getFloat(0)) + "xc34d3ew8" + cur1.getString(1) + "xc34d3ew8" + Integer.toString(cur1.getInt(2)) + "xc34d3ew8" + cur1.getString(3).toString() + "xc34d3ew8" + Integer.toString(cur1.getInt(4));
                                e.printStackTrace();
                            }
                            socketOut.println(one_record2);
                            Log.w("socketOut.println(one_record2)", "one_record2");
                        } else {
                            socketOut.println("empty_record");
                            Log.w("socketOut.println(empty_record2)", "empty_record2");
                        }

                    } else if (st.contains("delete4Aghnm1")) {
                        // Delete command: the line is split on the marker and each piece is read
                        // as a universal id (extra4).
                        String match = st;
                        Pattern sm = Pattern.compile("delete4Aghnm1");

                        String[] matchs = sm.split(match);
                        Log.w("dlete string: ", match);

                        if (matchs.length > 0) {
                            for (int i = 0; i < matchs.length; i++) {
                                Log.w("matchs[i]: ", matchs[i]);

                                // Each id is recorded once in tbl_edits so that the delete report
                                // can later tell the PC which notes were removed.
                                Cursor cur2 = db.query("tbl_edits", null, "note_id =  ?", new String[]{matchs[i]}, null, null, null);
                                if (cur2.getCount() == 0) {
                                    Log.w("added to del table: ", matchs[i]);
                                    ContentValues edit = new ContentValues();
                                    edit.put("note_id", matchs[i]);
                                    db.insert("tbl_edits", null, edit);
                                }

                                String[] country_del = {matchs[i]};
                                Cursor cur_del = db.query("tbl_main", null, "extra4=?", country_del, null, null, null);
                                cur_del.moveToFirst();
                                // cur_del was read before the delete to get the note's _id, which
                                // names its attachment folder.
                                int deletet = db.delete("tbl_main", "extra4=?", country_del);

                                if (deletet > 0) {
                                    Log.w("dleted: ", matchs[i]);
                                    Message mesg1 = new Message();
                                    // The count shown is the piece index plus one, with the
                                    // singular word for the first piece.
                                    if (i == 0) {
                                        textTochange = getText(R.string.Deleted).toString() + " " + Integer.toString(i + 1) + " " + getText(R.string.note).toString();
                                    } else {
                                        textTochange = getText(R.string.Deleted).toString() + " " + Integer.toString(i + 1) + " " + getText(R.string.notes).toString();
                                    }
                                    mesg1.obj = textTochange;
                                    mHandler1.sendMessage(mesg1);

                                    File images = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + cur_del.getInt(0) + "/");
                                    File[] imagelist = images.listFiles();
                                    try {
                                        // A missing folder makes listFiles return null, and the
                                        // resulting exception is swallowed. The folder delete
                                        // inside the loop succeeds only once the last file is
                                        // gone.
                                        String[] mFiles = new String[imagelist.length];
                                        for (int ki = 0; ki < imagelist.length; ki++) {
                                            mFiles[ki] = imagelist[ki].getAbsolutePath();
                                            File kl = new File(mFiles[ki]);
                                            kl.delete();
                                            images.delete();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                    } else if (st.contains("delete345fromphone")) {
                        Log.w("delete345fromphone", "delete345fromphone");
                        // Delete report: each tbl_edits column-1 value is prepended with the
                        // dele2habm12w separator after it, so rows a then b give
                        // "bdele2habm12wadele2habm12w".
                        Cursor cur22 = db.query("tbl_edits", null, null, null, null, null, null);
                        cur22.moveToFirst();
                        String deletes = "";
                        while (!cur22.isAfterLast()) {
                            deletes = cur22.getString(1) + "dele2habm12w" + deletes;
                            cur22.moveToNext();
                        }

                        // Both branches send the same string. An empty list therefore arrives as a
                        // blank line, which the PC must read as "no deletions".
                        if (deletes.length() != 0) {
                            socketOut.println(deletes);
                            Log.w("socketOut.println(delete_record)", deletes);
                        } else {
                            socketOut.println(deletes);
                            Log.w("socketOut.println(delete_record)", " no deletes");
                        }

                    } else if (st.contains("Hbanq234d-match")) {
                        Log.w("Hbanq234d-match>>>>>>>>>>>>>>>>", st);

                        // Match command: the payload splits on Swqa45ed into the universal id and
                        // the PC's edit time in milliseconds.
                        String match = st.replace("Hbanq234d-match", "");
                        flag_2015 = true;

                        Log.w("version version", "version 2015 put to phone");

                        Pattern sm = Pattern.compile("Swqa45ed");

                        String[] matchs = sm.split(match);
                        cur21match = db.query("tbl_main", null, "extra4 =  ?", new String[]{matchs[0]}, null, null, null);
                        // cur22 holds notes with that id whose local edit_time, with null as 0, is
                        // older than the PC's, meaning the PC copy is newer.
                        cur22 = db.query("tbl_main", null, "(extra4 =  ? AND CAST(coalesce(edit_time, 0) as long) < " + Long.parseLong(matchs[1]) + ")", new String[]{matchs[0]}, null, null, null);

                        // Replies: id "0" gives "matches". An unknown id gives "no_match" plus the
                        // next _id. A known id that is not older gives "matches". An older local
                        // copy gives "edit_match" plus its _id, and edit_it is set so the next
                        // note line overwrites it.
                        if (matchs[0].equals("0")) {
                            Log.w("no update no notes at all on the client", matchs[0] + "..." + matchs[1]);
                            socketOut.println("matches");
                            Log.w("matches", match);
                            edit_it = "no";
                        } else if (cur22.getCount() == 0 && flag_abort == false) {
                            Log.w("no update", matchs[0] + "..." + matchs[1]);
                            if (cur21match.getCount() == 0 && flag_abort == false) {
                                int record_number1 = 1;
                                // sqlite_sequence holds the last AUTOINCREMENT value for tbl_main,
                                // so a stored 41 yields "no_match42". With no row, the value is 1.
                                Cursor cur_r1 = db.query("sqlite_sequence", null, "name =  'tbl_main'", null, null, null, null);
                                if (cur_r1.getCount() > 0) {
                                    cur_r1.moveToLast();
                                    record_number1 = cur_r1.getInt(1) + 1;
                                }
                                cur_r1.close();
                                socketOut.println("no_match" + record_number1);
                                Log.w("no_match", match);
                                Log.w("insert record_number1", Integer.toString(record_number1));

                            } else {
                                socketOut.println("matches");
                                Log.w("matches", match);
                            }
                            edit_it = "no";
                        } else {
                            Log.w("updatetit pc to phone", matchs[0] + "..." + matchs[1]);
                            cur22.moveToFirst();
                            socketOut.println("edit_match" + Integer.toString(cur22.getInt(0)));
                            Log.w("edit_match", match);
                            Log.w("update record_number1", Integer.toString(cur22.getInt(0)));
                            edit_it = Integer.toString(cur22.getInt(0));
                        }
                        cur21match.close();
                        cur22.close();
                    } else if (st.contains("Hbanq234d")) {
                        // Note line: pieces are split on Hbanq234d, and both line-break encodings
                        // in the text piece become <br>.
                        Pattern s = Pattern.compile("Hbanq234d");
                        start = s.split(st);
                        start[1] = start[1].replace("GAthabn23", "<br>");
                        start[1] = start[1].replace("Uhanmqw2", "<br>");
                        ContentValues values = new ContentValues();
                        // More than eight pieces is the full format, with category, universal id,
                        // media columns and more. Shorter lines take the fixed placeholder values
                        // of the else branch.
                        if (start.length > 7) {

                            try {
                                values.put("country_name", start[1]);
                                values.put("plain_text", Html.fromHtml(start[1]).toString());

                                try {
                                    values.put("num_stars", Integer.parseInt(start[4]));
                                } catch (NumberFormatException e) {
                                    flag_abort = true;
                                    e.printStackTrace();
                                }

                                Log.w("datesssssssssssssssssssssssss1", start[2]);
                                try {
                                    // The date text is parsed with English month names and stored
                                    // reformatted in the device locale. If parsing fails, the raw
                                    // text is stored.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy, MMM d, h:mm a", Locale.ENGLISH);
                                    SimpleDateFormat dfl = new SimpleDateFormat("yyyy, MMM d, h:mm a", Locale.getDefault());
                                    Date dtt = df.parse(start[2]);
                                    values.put("timestamp", dfl.format(dtt));
                                    Log.w("datesssssssssssssssssssssssss", dfl.format(dtt));
                                } catch (ParseException e) {
                                    values.put("timestamp", start[2]);
                                    e.printStackTrace();
                                }

                                try {
                                    values.put("timestamp_raw", Integer.parseInt(start[3]));
                                } catch (NumberFormatException e) {
                                    flag_abort = true;
                                    e.printStackTrace();
                                }

                                values.put("todo", start[7]);
                                values.put("extra1", "nnn");
                                values.put("extra2", start[6]);

                                try {
                                    values.put("extra3", Integer.parseInt(start[0]));
                                } catch (NumberFormatException e) {
                                    flag_abort = true;
                                    e.printStackTrace();
                                }
                                values.put("extra4", start[5]);
                                values.put("picture", start[8]);
                                values.put("video", start[9]);
                                values.put("audio", start[10]);
                                values.put("files", start[11]);
                                // This second put for "extra3" replaces the value parsed from
                                // piece 0 with piece 12.
                                values.put("extra3", start[12]);
                                new_cat = start[6];

                                // The full format finds an existing note by universal id (piece
                                // 5).
                                cur21 = db.query("tbl_main", null, "extra4 =  ?", new String[]{start[5]}, null, null, null);
                            } catch (Exception e) {
                                flag_abort = true;
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                values.put("country_name", start[1]);
                                values.put("plain_text", Html.fromHtml(start[1]).toString());

                                try {
                                    values.put("num_stars", Integer.parseInt(start[4]));
                                } catch (NumberFormatException e) {
                                    flag_abort = true;
                                    e.printStackTrace();
                                }

                                Log.w("datesssssssssssssssssssssssss1", start[2]);
                                try {
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy, MMM d, h:mm a", Locale.ENGLISH);
                                    SimpleDateFormat dfl = new SimpleDateFormat("yyyy, MMM d, h:mm a", Locale.getDefault());
                                    Date dtt = df.parse(start[2]);
                                    values.put("timestamp", dfl.format(dtt));
                                    Log.w("datesssssssssssssssssssssssss", dfl.format(dtt));
                                } catch (ParseException e) {
                                    values.put("timestamp", start[2]);
                                }

                                try {
                                    values.put("timestamp_raw", Integer.parseInt(start[3]));
                                } catch (NumberFormatException e) {
                                    flag_abort = true;
                                    e.printStackTrace();
                                }

                                values.put("todo", "none");
                                values.put("extra1", "nnn");
                                values.put("extra2", "extra2");

                                try {
                                    values.put("extra3", Integer.parseInt(start[0]));
                                } catch (NumberFormatException e) {
                                    flag_abort = true;
                                    e.printStackTrace();
                                }
                                values.put("extra4", "extra4");
                                values.put("picture", "none");
                                values.put("video", "none");
                                values.put("audio", "none");
                                values.put("files", "none");
                                // The short format finds an existing note by column extra3
                                // instead, using piece 0.
                                cur21 = db.query("tbl_main", null, "extra3 =  ?", new String[]{start[0]}, null, null, null);
                            } catch (Exception e) {
                                flag_abort = true;
                                e.printStackTrace();
                            }
                        }

                        Log.w("datesssssssssssssssssssssssss1", start[2]);
                        // unixtime tries the device locale first, then English, and uses the
                        // current time if both fail.
                        try {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy, MMM d, h:mm a", Locale.getDefault());
                            Date dtt = df.parse(start[2]);
                            values.put("unixtime", dtt.getTime());
                            Log.w("datesssssssssssssssssssssssss", Long.toString(dtt.getTime()));
                        } catch (ParseException e) {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy, MMM d, h:mm a", Locale.ENGLISH);
                            try {
                                values.put("unixtime", df.parse(start[2]).getTime());
                            } catch (ParseException e1) {
                                values.put("unixtime", System.currentTimeMillis());
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }

                        // Inserts when no note was found and every field parsed. Piece 15, when
                        // present, replaces the computed unixtime; a short line throws here and
                        // the value is kept.
                        if (cur21.getCount() == 0 && flag_abort == false) {
                            Log.w("insert", start[0]);

                            try {
                                values.put("unixtime", start[15]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            db.insert("tbl_main", null, values);

                            // Commas become spaces so the category cannot break the
                            // comma-separated list. "extra5" is the empty-list placeholder. The
                            // contains test is a substring check, so with "work" stored, "wor" is
                            // not added. Example: "work" plus "home" becomes "work, home".
                            new_cat = new_cat.replaceAll(",", " ");
                            if (!(new_cat.equals("") || new_cat.equals("extra2"))) {
                                if (categs.equals("extra5")) {
                                    categs = new_cat;
                                    cat_added++;
                                } else if (!categs.contains(new_cat)) {
                                    categs = categs + ", " + new_cat;
                                    cat_added++;
                                }
                                ContentValues updatecat = new ContentValues();
                                updatecat.put("extra5", categs);
                                db.update("tbl_settings", updatecat, "_id=?", new String[]{"1"});
                            }

                            added++;
                        } else if (edit_it.equals("no") && flag_abort == false) {
                            Log.w("stopped flag abort or no update", start[0] + edit_it + Boolean.toString(flag_abort));
                            //dont add
                        } else {
                            Log.w("update it!!!!!", start[0]);
                            try {
                                values.put("edit_time", start[14]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                values.put("unixtime", start[15]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            db.update("tbl_main", values, "_id=?", new String[]{edit_it});
                        }
                        cur21.close();
                        textTochange = "";
                        Log.w("added", Integer.toString(added));
                        // Builds the status line from the notes added in this connection and the
                        // categories added. The finally block reuses textTochange for its summary.
                        if (added > 0) {
                            if (cat_added != 0) {
                                Message mesg1 = new Message();
                                textTochange = getText(R.string.Added_).toString() + " " + cat_added + " " + getText(R.string.Categories_and_).toString() + " " + added + " " + getText(R.string._new_notes_from_PC2).toString();
                                mesg1.obj = textTochange;
                                mHandler1.sendMessage(mesg1);
                            } else {
                                Message mesg1 = new Message();
                                textTochange = getText(R.string.Added_).toString() + " " + Integer.toString(added) + " " + getText(R.string._new_notes_from_PC2).toString();
                                mesg1.obj = textTochange;
                                mHandler1.sendMessage(mesg1);
                            }
                        } else {
                            Message mesg1 = new Message();
                            textTochange = getText(R.string.No_new_notes).toString();
                            mesg1.obj = textTochange;
                            mHandler1.sendMessage(mesg1);
                        }
                    } else if (st.contains("Fagbnq23d-putfiles:")) {
                        // Put-files command: the rest splits on UAvbq21w; piece 1 is a file name
                        // and piece 2 a port number.
                        st = st.replace("Fagbnq23d-putfiles:", "");

                        Pattern sp = Pattern.compile("UAvbq21w");
                        String[] stt = sp.split(st);

                        Cursor cur_r = db.query("sqlite_sequence", null, "name =  'tbl_main'", null, null, null, null);
                        int record_number = 1;
                        if (cur_r.getCount() > 0) {
                            cur_r.moveToLast();
                            record_number = cur_r.getInt(1) + 1;
                        }
                        cur_r.close();

                        // Creates the folder for the next _id, from sqlite_sequence + 1, so
                        // attachments sent before their note's insert land where the send loop
                        // will later list them.
                        File file = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + record_number);
                        try {
                            file.mkdirs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        rec_socket = Integer.parseInt(stt[2]);
                        Log.w("upload this one", Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/" + record_number + stt[1]);

                    }
                }
            } catch (SocketTimeoutException s) {
                Message mesg1 = new Message();
                mesg1.obj = getText(R.string.Timed_out_waiting_for_PC_CONNECT2).toString();
                try {
                    mHandler1.sendMessage(mesg1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                Message mesg2 = new Message();
                mesg2.obj = "closed";
                try {
                    mHandler2.sendMessage(mesg2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    server.close();
                    client.close();
                    socketOut.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (ConnectException n) {
                Log.w("main socket", "error connect ex");
                Message mesg1 = new Message();
                mesg1.obj = getText(R.string.Timed_out_waiting_for_PC_CONNECT2).toString();
                try {
                    mHandler1.sendMessage(mesg1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                Message mesg2 = new Message();
                mesg2.obj = "closed";
                try {
                    mHandler2.sendMessage(mesg2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    serverp.close();
                    server.close();
                    client.close();
                    socketOut.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (IOException in) {

                Message mesg1 = new Message();
                String textTochange1 = getText(R.string.Connection_closed).toString();
                Log.w("1381", "R.string.Connection_closed");
                flag_pause = true;
                leftover = 2;
                Log.w("main socket", "error io ex");
                mesg1.obj = textTochange1;
                try {
                    mHandler1.sendMessage(mesg1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                Message mesg2 = new Message();
                mesg2.obj = "closed";
                try {
                    mHandler2.sendMessage(mesg2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    serverp.close();
                    server.close();
                    client.close();
                    socketOut.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {

                if (!(flag_keydown)) {
                    Message mesg2 = new Message();
                    mesg2.obj = "restart";
                    try {
                        mHandler2.sendMessage(mesg2);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    serverp.close();
                    server.close();
                    client.close();
                    socketOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!(flag_keydown)) {
                    new Thread(initializeConnection).start();
                    new Thread(initializeConnectionPing).start();
                    Log.w("1642", "restart");
                }
                Message mesg = new Message();
                // Summary: with no text, or text already ending a sync, the status is "No new
                // notes" plus "Sync completed"; otherwise "Sync completed" is appended to the last
                // status.
                if (textTochange.equals("")) {
                    textTochange = getText(R.string.No_new_notes) + "\n" + getText(R.string.Sync_completed);
                } else if (textTochange.contains(getText(R.string.Sync_completed))) {
                    textTochange = getText(R.string.No_new_notes) + "\n" + getText(R.string.Sync_completed);
                } else {
                    textTochange = textTochange + ".\n" + getText(R.string.Sync_completed);
                }
                Log.w("1405", "R.string.Sync_completed");

                flag_pause = true;
                leftover = 2;

                mesg.obj = textTochange;
                try {
                    mHandler1.sendMessage(mesg);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    protected PrintWriter socketOutp;
    /**
     * Liveness channel. After accept, every read has a five-second timeout. A timeout, an
     * unexpected line or the end of the stream closes both server sockets, which also stops the
     * command loop and triggers its restart.
     */
    private Runnable initializeConnectionPing = new Thread() {
        public void run() {
            try {

                // If binding fails, the catch reports closed and closes sockets. Execution still
                // continues to accept below, whose failure is caught by the next block.
                serverp = new ServerSocket(38711);
                Log.w("serverp = new ServerSocket(38711)", "serverp = new ServerSocket(38711)");

            } catch (IOException e) {
                Log.w("444", "444");

                e.printStackTrace();
                Message mesg1 = new Message();
                String textTochange1 = getText(R.string.Connection_closed).toString();
                Log.w("474", "R.string.Connection_closed");
                flag_pause = true;
                leftover = 2;
                mesg1.obj = textTochange1;

                mHandler1.sendMessage(mesg1);
                Message mesg2 = new Message();
                mesg2.obj = "closed";
                mHandler2.sendMessage(mesg2);

                try {
                    server.close();
                    serverp.close();
                    clientp.close();
                    socketOutp.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            BufferedReader inputp = null;

            try {

                clientp = serverp.accept();
                // Five seconds without a line from the PC makes readLine throw
                // SocketTimeoutException, which the outer catch treats as a lost connection.
                clientp.setSoTimeout(5000);
                socketOutp = new PrintWriter(clientp.getOutputStream(), true);
                inputp = new BufferedReader(new InputStreamReader(clientp.getInputStream()));

            } catch (Exception e) {
                Log.w("456", "456");

                e.printStackTrace();
                Message mesg1 = new Message();
                String textTochange1 = getText(R.string.Connection_closed).toString();
                Log.w("474", "R.string.Connection_closed");
                flag_pause = true;
                leftover = 2;
                mesg1.obj = textTochange1;

                mHandler1.sendMessage(mesg1);
                Message mesg2 = new Message();
                mesg2.obj = "closed";
                mHandler2.sendMessage(mesg2);

                try {
                    server.close();
                    serverp.close();
                    clientp.close();
                    socketOutp.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            try {

                if (clientp.isConnected()) {

                    // Starts the exchange. Each line containing "pong" is answered with another
                    // ping, and "pong2015" sets flag_2015 while other pongs clear it.
                    socketOutp.println("ping");

                    String stp;
                    while ((stp = inputp.readLine()) != null) {

                        if (stp.contains("pong")) {
                            socketOutp.println("ping");
                            if (stp.contains("pong2015")){
                                flag_2015 = true;
                            } else {
                                flag_2015 = false;
                            }
                        } else {
                            Log.w("ping", "stopit here");
                            Message mesg1 = new Message();
                            String textTochange1 = getText(R.string.Connection_closed).toString();
                            Log.w("474", "R.string.Connection_closed");
                            flag_pause = true;
                            leftover = 2;
                            mesg1.obj = textTochange1;

                            mHandler1.sendMessage(mesg1);
                            Message mesg2 = new Message();
                            mesg2.obj = "closed";
                            mHandler2.sendMessage(mesg2);

                            try {
                                server.close();
                                serverp.close();
                                clientp.close();
                                socketOutp.close();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    // The PC closed the ping stream; "closed" is posted and all sockets are shut.
                    Log.w("ping", "stop stop");

                    Message mesg1 = new Message();
                    String textTochange1 = getText(R.string.Connection_closed).toString();
                    Log.w("501", "R.string.Connection_closed");
                    flag_pause = true;
                    leftover = 2;
                    mesg1.obj = textTochange1;
                    Message mesg2 = new Message();
                    mesg2.obj = "closed";
                    mHandler2.sendMessage(mesg2);

                    try {
                        server.close();
                        serverp.close();
                        clientp.close();
                        socketOutp.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }

            } catch (Exception e) {
                Log.w("ping", "error stop");

                e.printStackTrace();
                Message mesg1 = new Message();
                String textTochange1 = getText(R.string.Connection_closed).toString();
                Log.w("529", "R.string.Connection_closed");
                flag_pause = true;
                leftover = 2;
                mesg1.obj = textTochange1;

                mHandler1.sendMessage(mesg1);
                Message mesg2 = new Message();
                mesg2.obj = "closed";
                mHandler2.sendMessage(mesg2);

                try {
                    server.close();
                    serverp.close();
                    socketOutp.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * Status summary shared by the note-insert branch and the finally block of the command loop.
     */
    protected String textTochange = "";

    TextView textIn;
    EditText textOut;

    /**
     * Port of the embedded HTTP server that serves note attachments to the PC.
     */
    private static final int PORT = 48103;

    /**
     * File server through which the PC downloads attachments. The null second argument passes no
     * web root, and each request picks its own root in serve.
     */
    class MyHTTPD extends NanoHTTPD {
        public MyHTTPD() throws IOException {
            super(PORT, null);
        }

        @Override
        public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {

            String msg = "error";

            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

            // Any of the three folder names is mapped onto "/JournalNotesDemo/" and served from
            // the external storage root. For example, /NotesApp/notes/12/a.jpg maps to the
            // notes/12 folder that the send loop lists. Directory listing is off.
            if (uri.contains("/JournalNotes/") || uri.contains("/JournalNotesDemo/")|| uri.contains("/NotesApp/") ) {
                // Serve the file
                uri = uri.replace("/NotesApp/", "/JournalNotesDemo/").replace("/JournalNotes/", "/JournalNotesDemo/");
                Log.w("uri.replace", uri);
                return serveFile(uri, header, new File(Environment.getExternalStorageDirectory().getPath()), false);
            } else {
                    uri = uri.replace("/NotesApp/", "/JournalNotesDemo/").replace("/JournalNotes/", "/JournalNotesDemo/");
                    Log.w("ijewfbwerjb", uri);
                    // Other URIs are served from a root formed by appending a fixed suffix
                    // directly to the storage path, not from the storage root itself.
                    return serveFile(uri, header, new File(Environment.getExternalStorageDirectory().getPath() + "ijewfbwerjb"), false);
            }
        }
    }
}
