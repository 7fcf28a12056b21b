/*
 * Keeps one XMPP session over TCP for the app. connect() builds a connection from the stored login
 * config, registers two extension providers and a message listener, then connects and logs in.
 * Incoming chat messages become receive models that go onto the receive queue, and each outgoing
 * message goes through a short-lived chat. The manager listens to its own connection: when that
 * connection closes, drops with an error other than a stream conflict, or fails its first login,
 * one background reconnect thread is started. The closed flag is set by closeConnection() and
 * cleared by connect(), and while it is set no reconnect is started.
 */
package com.dorravex.OAConnect.im;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.im.chatservice.receive.ReceiveQueue;
import com.dorravex.OAConnect.im.message.provider.DelayExtensionProvider;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinExtensionProvider;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageUtil;
import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.Async;

/**
 * 该类用于管理xmpp链接
 * <p/>
 * 1:connect()
 * <p/>
 * 2:closeConnection()
 */
public class XmppConnectionManager extends BaseManager implements ConnectionListener {

    /**
     * Created lazily by getInstance() while holding the class lock.
     */
    private static XmppConnectionManager instance;
    /**
     * volatile because the reconnect thread reads it outside the lock in shouldReconnect, while
     * closeConnection() may set it to null.
     */
    private volatile XMPPTCPConnection connection;
    private ChatManager chatManager;
    /**
     * Read by shouldReconnect, scheduleReconnect and connectionClosed, so a close asked for by the
     * app never starts a reconnect.
     */
    private volatile boolean closed;

    /**
     * scheduleReconnect starts a new worker only when this is null or no longer alive, so it never
     * starts a second worker while one is running.
     */
    private Thread reconnectThread;

    /**
     * While disconnected, waits up to three one-second ticks (leaving early once the connection is
     * back, closed or gone), then tries connect and login once. While connected but not
     * authenticated, it retries login every second. It exits when closed, when the connection is
     * null, or when connected and authenticated.
     */
    private final Runnable reconnectRunnable = new Thread() {
        @Override
        public void run() {
            MyLogUtil.d("reconnectionRunnable1");
            while (true) {
                if (shouldReconnect(connection)) {
                    MyLogUtil.d("test=======================");
                    // Three ticks of one second each, so connect attempts happen about every three
                    // seconds.
                    int nextTry = 3;

                    while (shouldReconnect(connection)
                            && nextTry > 0) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            MyLogUtil.v("waiting for reconnection interrupted");
                            // An interrupt only cuts the wait short; the connect attempt below
                            // still runs.
                            break;
                        }
                        --nextTry;
                        MyLogUtil.d("reconnectionRunnable2");
                    }

                    MyLogUtil.d("reconnectionRunnable3");

                    // Holding the manager lock stops connect() or closeConnection() from replacing
                    // or nulling the connection mid-attempt; the state is checked again because it
                    // may have changed during the wait.
                    synchronized (XmppConnectionManager.this) {
                        if (NetUtil.isNetWorkAvailable() && shouldReconnect(connection)) {
                            try {
                                MyLogUtil.d("reconnectionRunnable4");
                                // A failure is only logged; the outer loop sees the connection
                                // still down and waits again.
                                connection.connect().login();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (connection != null && !connection.isAuthenticated()) {
                        try {
                            MyLogUtil.d("reconnectionRunnable5");
                            connection.login();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Goes round again after the delay so a failed login is retried.
                        continue;
                    }
                    // Reached when closed, when the connection is null, or when connected and
                    // authenticated, which ends the thread.
                    break;
                }
            }
            MyLogUtil.d("reconnectionRunnable6");
        }
    };

    private XmppConnectionManager() {
    }

    public static synchronized XmppConnectionManager getInstance() {
        if (null == instance) {
            instance = new XmppConnectionManager();
        }
        return instance;
    }

    /**
     * Returns true only if the send completed without an exception. Each call makes a chat to
     * msg.getTo() and closes it in finally, so no chat outlives a send. Before the first connect()
     * the chat manager is null and this returns false.
     */
    public synchronized boolean sendMessage(Message msg) {
        boolean retbool = false;
        if (null != chatManager) {
            try {
                if (msg == null) {
                    MyLogUtil.i(getClassName() + "--sendMsg--msg is null");
                } else {
                    if (null != msg) {
                        MyLogUtil.i(getClassName() + "--sendMsg--msg is xml:" + msg.toXML());
                    }

                    Chat newChat = chatManager.createChat(msg.getTo());
                    if (null == newChat) {
                        MyLogUtil.i(getClassName() + "--sendMsg--newChat is null");
                    } else {
                        try {
                            newChat.sendMessage(msg);
                            retbool = true;
                        } finally {
                            newChat.close();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            MyLogUtil.i(getClassName() + "---chatManager is null");
        }

        return retbool;
    }

    public synchronized void connect() {
        /* 连接服务器操作 */
        MyLogUtil.e("connect1");
        // An online, authenticated session is kept as it is.
        if (null != connection && connection.isConnected() && connection.isAuthenticated()) {
            return;
        }
        MyLogUtil.e("connect2");
        // The listener is removed before disconnecting, so closing the old connection does not
        // call connectionClosed and schedule a reconnect.
        if (null != connection) {
            connection.removeConnectionListener(this);
            if (connection.isConnected()) {
                connection.disconnect();
            }
        }
        // Cleared so the reconnect logic works again after an earlier closeConnection().
        closed = false;
        LoginConfig loginConfig = LoginConfigStore.load();
        String loginname = loginConfig.getJID();
        // Strips the session id, then the server host, then every "@" from the stored JID. For
        // example, "u1S9@host" with session id "S9" and host "host" gives "u1". The password only
        // has the session id removed.
        loginname = loginname.replace(loginConfig.getSessionId(), "").replace(ApiConfig.imServerHost, "").replace("@", "");
        String loginpwd = loginConfig.getJIDPWD().replace(loginConfig.getSessionId(), "");
        // TLS is required on port 5222 with a fixed resource name; the server host is also the
        // service name.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration
                .builder()
                .setUsernameAndPassword(loginname, loginpwd)
                .setResource("DBN_Android")
                .setServiceName(ApiConfig.imServerHost)
                .setHost(ApiConfig.imServerHost)
                .setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCompressionEnabled(false)
                .setDebuggerEnabled(true)
                .build();

        // Registered before connecting, so stanzas that carry these elements are parsed by the
        // app's providers from the first one on.
        ProviderManager.addExtensionProvider("nxin", "www.nxin.com", new NxinExtensionProvider());
        ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new DelayExtensionProvider());

        connection = new XMPPTCPConnection(config);
        connection.addConnectionListener(this);
        // A synchronous listener filtered to Message stanzas, which makes the cast safe to
        // perform.
        connection.addSyncStanzaListener(new StanzaListener() {
                                             @Override
                                             public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                                                 handleIncomingMessage((Message) packet);
                                             }
                                         }
                , new StanzaTypeFilter(Message.class));

        // Bound to the new connection; sendMessage uses it from now on.
        this.chatManager = ChatManager.getInstanceFor(this.connection);
        try {
            // If connect or login throws, the reconnect thread takes over.
            connection.connect().login();
        } catch (Exception e) {
            e.printStackTrace();
            scheduleReconnect();
        }
    }

    /**
     * Ignores authentication; true only when not closed, a connection exists and it is not
     * connected.
     */
    private boolean shouldReconnect(XMPPConnection connection) {
        if(!closed && connection != null && !connection.isConnected()){
            return true;
        }

        return false;
    }

    /**
     * synchronized so two close callbacks at once cannot start two workers; the thread name
     * carries the connection counter.
     */
    private synchronized void scheduleReconnect() {
        if (!closed && connection != null) {
            if (reconnectThread == null || !reconnectThread.isAlive()) {
                reconnectThread = Async.go(reconnectRunnable,
                        "Smack Reconnection Manager ("
                                + connection.getConnectionCounter() + ")");
            }
        } else {
            MyLogUtil.v("Connection is null, will not reconnect");
        }
    }

    /**
     * 关闭和服务器之间的链接
     */
    public synchronized void closeConnection() {
        /* 关闭链接操作 */
        MyLogUtil.i("closeConnection 1");
        // Set before disconnecting, so the connectionClosed callback that the disconnect fires
        // sees closed and does not reconnect.
        closed = true;
        if (null != connection) {
            MyLogUtil.i("closeConnection 2");
            if (connection.isConnected()) {
                connection.disconnect();
            }
            // With the connection null, shouldReconnect and scheduleReconnect treat the manager as
            // idle.
            connection = null;
        }
    }

    /**
     * ConnectionListener
     */
    @Override
    public void connected(XMPPConnection connection) {
        MyLogUtil.i("connected " + connection.isAuthenticated());
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        MyLogUtil.i("authenticated " + connection.isAuthenticated());
        MyLogUtil.i("resumed =============" + resumed);
    }

    @Override
    public void connectionClosed() {
        MyLogUtil.i("connectionClosed=====================================");
        if (!closed) {
            scheduleReconnect();
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        MyLogUtil.i("connectionClosedOnError");
        if (e instanceof XMPPException.StreamErrorException) {
            XMPPException.StreamErrorException xmppEx = (XMPPException.StreamErrorException) e;
            StreamError error = xmppEx.getStreamError();
            // A conflict stream error, which XMPP uses when another session replaces this one,
            // ends here without a reconnect, so this client does not log back in over the other
            // session.
            if (StreamError.Condition.conflict == error.getCondition()) {
                return;
            }
        }
        // scheduleReconnect checks closed itself, so this path needs no separate check.
        scheduleReconnect();
    }

    /**
     * Smack's own reconnection callbacks only log; reconnecting here goes through
     * scheduleReconnect.
     */
    @Override
    public void reconnectionSuccessful() {
        MyLogUtil.i("reconnectionSuccessful");
    }

    @Override
    public void reconnectingIn(int seconds) {
        MyLogUtil.i("reconnectingIn");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        MyLogUtil.i("reconnectionFailed");
    }

    /**
     * Handles chat-type messages only. The body must parse as an int; a non-numeric body throws,
     * and the catch below drops the message. A body of -1 is skipped. After NxinMessageUtil parses
     * it, the message is queued if its body is the received value or it passes isValidMessage.
     */
    private void handleIncomingMessage(Message message) {
        try {
            String msgXml = message.toXML().toString();
            MyLogUtil.i(getClassName() + "--nxinPacket=================" + msgXml);
            if (message.getType().equals(Message.Type.chat)) {
                ReceiveMessageModel receiveModel = new ReceiveMessageModel();
                receiveModel.setBody(Integer.parseInt(message.getBody()));
                receiveModel.setFrom(message.getFrom());
                receiveModel.setTo(message.getTo());
                receiveModel.setMsgId(message.getPacketID());
                if (receiveModel.getBody() != -1) {
                    receiveModel = NxinMessageUtil.parseMessage(message, receiveModel);
                    if (receiveModel.getBody() == NxinChatMessageBodyStyle.received.getValue() || NxinMessageUtil.isValidMessage(receiveModel)) {
                        // A plain substring check over the whole XML marks the message as delayed
                        // and pulls its timestamp.
                        if (msgXml.contains("delay")) {
                            receiveModel.setDelay(true);
                            receiveModel.setStamp(NxinMessageUtil.getStamp(msgXml));
                        }
                        ReceiveQueue.getInstance().enqueue(receiveModel);
                    }
                }
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }
}
