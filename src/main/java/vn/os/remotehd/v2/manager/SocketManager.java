/*
 * Keeps one TCP connection to the box at the address App reports and runs it with three worker
 * threads. Callers queue commands through sendRequestControlBox, and the send thread writes each
 * one as a little-endian header (2-byte command, 4-byte request id, 2-byte body length) followed
 * by the body. The receive thread parses frames with the same layout into SocketCommand objects.
 * The process thread then hands them on one at a time, by command number, to the main listener or
 * to a static listener field. openSocket restarts the threads and the connect loop only after 7500
 * ms with no received frame or restart; closeSocket stops them and empties both queues.
 */
package vn.os.remotehd.v2.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;

import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.CloudUser;
import vn.os.remotehd.v2.model.SocketCommand;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.sm.libs.XLog;

/**
 * Process-wide singleton. Dispatch reads the static listener fields at the moment each command is
 * handled, so a screen can set or replace its listener at any time. When a listener is null, the
 * matching command is still consumed: it is removed from the queue and still reported through
 * onReceivePing, but no feature callback runs for it.
 */
public class SocketManager {
    /**
     * Created on first use by getSyncInstance and never reset, so every caller shares the same
     * queues, threads and socket.
     */
    private static SocketManager instance;
    protected static final String TAG = "SocketManager";
    /**
     * Main listener. The process thread only dispatches while this is non-null, so commands that
     * arrive before it is set stay in the receive queue until it is set.
     */
    private ISocketManagerInterface mISocketManagerInterface;
    /**
     * One static slot per feature area. Each case in processSocketCommand checks its own slot for
     * null before calling it, and a slot keeps whatever object was last assigned until it is
     * overwritten with another object or with null.
     */
    public static OnHotspotListener onHotspotListener;
    public static OnDebugLog onDebugLog;

    public static OnReceiveAdminDeleteAutoPlay onReceiveAdminDeleteAutoPlay;
    public static OnReceiveAdminAutoPlay onReceiveAdminAutoPlay;
    public static OnReceiveAdminAddAutoPlay onReceiveAdminAddAutoPlay;
    public static OnReceiverUsb onReceiverUsb;
    public static OnReceiveAdminRemoteCode onReceiveAdminRemoteCode;
    public static OnReceiveAdminWifi onReceiveAdminWifi;
    public static OnReceiveSetAdminPassword onReceiveSetAdminPassword;
    public static OnReceiveCheckAdminPassword onReceiveCheckAdminPassword;
    public static OnReceiveTextAnoucement onReceiveTextAnoucement;
    public static OnReceiveVideoMode onReceiveVideoMode;
    public static OnReceiveSetupBarName onReceiveSetupBarName;
    public static OnReceiveDBInfo onReceiveDBInfo;
    public static OnReceiveSystemInfo onReceiveSystemInfo;
    public static OnReceiveLanguage onReceiveLanguage;
    public static OnReceiveUpdateCloud onReceiveUpdateCloud;
    public static OnReceiveScanHdd onReceiveScanHdd;
    public static OnReceiveDownloadDb onReceiveDownloadDb;
    public static OnReceiveDownloadUserDb onReceiveDownloadUserDb;
    public static OnReceiveUpdateUsb onReceiveUpdateUsb;
    public static OnReceiveUpdateSoftWare onReceiveUpdateSoftWare;
    public static OnReceiveSoundInfo onReceiveSoundInfo;
    public static OnAnnoucementSetting onAnnoucementSetting;
    public static OnWifiStatus onWifiStatus;
    public static OnReceiveMusicStore onReceiveMusicStore;
    public static OnReceiveQrCode onReceiveQrCode;
    public static OnReceiveLanServerSetting onReceiveLanServerSetting;
    public static OnChangedRecentSongsListener onChangedRecentSongs;
    public static OnSelectSongStateChaned onSelectSongStateChaned;
    public static OnConnectWifi onConnectWifi;

    //=============Karabox Cloud===========================
    public static OnOCloudListener onOCloudListener;

    /**
     * Null means not connected. All three worker threads poll this field every 1500 ms while it is
     * null. The openSocket worker assigns it once a connection succeeds, and both that worker and
     * closeSocket set it back to null.
     */
    Socket socket = null;
    /**
     * Runs the close-and-reconnect loop started by openSocket. It is interrupted when a newer
     * restart or closeSocket takes over.
     */
    Thread openSocket;
    /**
     * Filled by the receive thread and drained from the head by the process thread, which keeps
     * commands in arrival order. The queue is safe for the two threads to share without a common
     * lock.
     */
    protected ConcurrentLinkedQueue<SocketCommand> receiveSocketCommandsQueues = new ConcurrentLinkedQueue<>();
    /**
     * Filled by sendRequestControlBox and drained from the head by the send thread. It is cleared
     * whenever a new connection starts. The queue is safe for the callers' threads and the send
     * thread to share.
     */
    private ConcurrentLinkedQueue<SocketCommand> sendSocketCommandQueues = new ConcurrentLinkedQueue<>();

    /**
     * Callbacks run on the process thread, except onSendCommand, which runs on whatever thread
     * queues the command, and onDisconnect, which runs on the thread that calls openSocket.
     * Implementations that touch views must therefore switch to the UI thread themselves.
     */
    public interface ISocketManagerInterface {
        /**
         * songPlay is null when the song row does not have the length expected for the box
         * version, and also for the old comma format with five fields.
         */
        void onChangePlaybackInfo(int playState, int index, int songDuration, int currentTime, SongPlay songPlay);
        void onChangePlaylist(ArrayList<SongPlay> songPlayArrayList);
        /**
         * Called before each command is queued, except commands 16 and 54, so it marks user
         * activity rather than a confirmed send.
         */
        void onSendCommand();
        /**
         * Called after every received command except 54, including commands that no case handles,
         * with that frame's request id.
         */
        void onReceivePing(int requestId);
        /**
         * Raised by openSocket each time it decides to restart, before the old socket is closed.
         */
        void onDisconnect();
        void onShowMessage(String msg);
        void onReceiverSongUsbInfo(String data, int requestId);
        void onDownloadQueueChanged(String body);
        void onSongUndownloaded(String body);
        void onDownloadedSong(int songId, int state);
        void onDownloadSongProgress(int songId, int progress);
        void onVerifyCode(String code);
    }

    /**
     * Fed by command 86, whose body is a JSON array. A first element of 0 selects onGet with
     * elements 1 to 5; any other value selects onSet, which receives true only when element 1
     * equals 1.
     */
    public interface OnHotspotListener {

        void onGet(int state, int resetPassword, String hotspotName, String hotspotPassword, String hotspotCode);

        void onSet(boolean isSuccess);
    }

    /**
     * Fed by command 46, whose body is "downloaded|toSync|message". If either number fails to
     * parse, or there are fewer than three fields, the update is dropped without a callback.
     */
    public interface OnReceiveDownloadDb {
        void onReceiveDownloadDb(int totalSongDownloaded, int totalSongHaveSunc, String message);
    }

    /**
     * Fed by command 64, whose body is "status|message|current|total". Bodies with fewer than four
     * fields, or with non-numeric values, are dropped.
     */
    public interface OnReceiveScanHdd {
        void onReceiveInfo(int status, String message, int current, int total);
    }

    /**
     * Fed by command 47, with the same three-field pipe format and the same dropping rules as the
     * song database progress.
     */
    public interface OnReceiveDownloadUserDb {
        void onReceiveDownloadUserDb(int totalUserDownloaded, int totalUserHaveSunc, String message);
    }

    /**
     * Fed by command 61, whose body is "step|status|message"; both numbers must parse for the
     * callback to run.
     */
    public interface OnReceiveUpdateSoftWare {
        void onReceiveInfo(int step, int status, String message);
    }

    /**
     * Fed by command 63. The first pipe field must be an integer, and msg is null when the body
     * has no second field.
     */
    public interface OnReceiveUpdateUsb {
        void onReceiveInfo(int status, String msg);
    }

    /**
     * Fed by command 39, which passes the raw body on unparsed; empty bodies are skipped.
     */
    public interface OnReceiveDBInfo {
        void onGetDbInfo(String data);
    }

    /**
     * Fed by command 28. Unlike most cases, there is no empty-body check, so an empty string can
     * reach onGetAutoPlay.
     */
    public interface OnReceiveAdminAutoPlay {
        void onGetAutoPlay(String data);
    }

    /**
     * Fed by command 62, whose body is "step|status|message" with both numbers parsed.
     */
    public interface OnReceiveUpdateCloud {
        void onReceiveInfo(int step, int status, String message);
    }

    /**
     * Fed by command 30 with the raw body; empty bodies are skipped.
     */
    public interface OnReceiveAdminDeleteAutoPlay {
        void onDeleteAutoPlay(String data);
    }

    /**
     * Fed by command 29 with the raw body; empty bodies are skipped.
     */
    public interface OnReceiveAdminAddAutoPlay {
        void onAddAutoPlay(String data);
    }

    /**
     * Fed by command 101 with the raw body; empty bodies are skipped.
     */
    public interface OnReceiverUsb {
        void onReceiverSongs(String data);
    }

    /**
     * Fed by command 37. The comma-split body "1,CODE" goes to onGetRemoteCode("CODE"). Anything
     * else, for example "0" or a lone "1", goes to onSetRemoteCode with the first field.
     */
    public interface OnReceiveAdminRemoteCode {
        void onGetRemoteCode(String data);

        void onSetRemoteCode(String data);
    }

    /**
     * Command 23 goes to onGetWifi and command 22 to onSetWifi, both with the raw body.
     */
    public interface OnReceiveAdminWifi {
        void onGetWifi(String data);

        void onSetWifi(String data);
    }

    /**
     * Fed by command 21 with the raw body; empty bodies are skipped.
     */
    public interface OnReceiveSetAdminPassword {
        void onSetAdminPassword(String data);
    }

    /**
     * Fed by both command 20 and command 42, with the request id, so a reply can be matched to the
     * request that asked for it.
     */
    public interface OnReceiveCheckAdminPassword {
        void onCheckAdminPassword(int requestId, String data);
    }

    /**
     * Command 24 goes to onSetTextAnnoucementSuccess and command 25 to onReceive, both with the
     * raw body.
     */
    public interface OnReceiveTextAnoucement {
        void onSetTextAnnoucementSuccess(String data);

        void onReceive(String text);
    }

    /**
     * Command 26 goes to onSetVideoOutputSuccess and command 27 to onReceive.
     */
    public interface OnReceiveVideoMode {
        void onSetVideoOutputSuccess(String data);

        void onReceive(String data);
    }

    /**
     * Fed by command 66, split on '|'. Eight, seven or six fields fill that many leading
     * parameters. Any other count of five or more passes only the first five, with the last three
     * null, so a nine-field body also gives three nulls. Fewer than five fields means no callback.
     */
    public interface OnReceiveSystemInfo {
        void onReceive(String cpuUsage, String memoryUsageMB, String remainingDiskMB,
                       String versionCodeApp, String versionCodeKaraBox,
                       String verionCloudBox, String totalSong, String reciverPlaySong);
    }

    /**
     * Fed by command 42, whose body is also delivered to the admin-password listener.
     */
    public interface OnReceiveLanguage {
        void onRecive(String data);
    }

    /**
     * Fed by command 35. "1,name,address,phone" (at least four fields) reaches
     * onReceiveSetupBarName. "2,N" reaches onSetInfoSetupBarName with N > 0 as the success flag.
     */
    public interface OnReceiveSetupBarName {
        void onReceiveSetupBarName(String nameBar, String address, String phoneNumber);

        void onSetInfoSetupBarName(boolean isSuccess);
    }

    /**
     * Called on the connect thread just before each connection attempt made while an IP is known,
     * including retries.
     */
    public interface OnDebugLog {
        void onOpenSocket();
    }

    /**
     * Command 69 goes to onReceiveInfo and command 70 to onSaveSuccess. Neither checks whether the
     * body is empty.
     */
    public interface OnReceiveSoundInfo {
        void onReceiveInfo(String handshake);

        void onSaveSuccess(String message);
    }

    /**
     * Fed by command 71, split on ','. A first field of "0" carries six gains; for example
     * "0,,3,4,5,6,7" gives mic gain 5 by default because field 1 is empty. Any other first field
     * sends whether field 1 equals "1".
     */
    public interface OnAnnoucementSetting {
        void onGetAnnoucementSetting(int selectMicGain, int selectOutputLine1Gain, int selectOutputLine2Gain,
                                     int selectSouceGain, int selectEquilizerHeight, int selectEquilizerBass);

        void onSetAnnoucementResult(Boolean b);
    }

    /**
     * Fed by command 73. "0,x" reaches onWifiStatus("x"); any other first field reaches
     * onUpdateStatusWifiResult with field 1.
     */
    public interface OnWifiStatus {
        void onWifiStatus(String data);

        void onUpdateStatusWifiResult(String result);

    }

    /**
     * Fed by command 36, split on '|'. "1|list" reaches onWifiList, and the codes 2 to 6 select
     * the other callbacks in declaration order. A lone "1" or any other code gets no callback.
     */
    public interface OnConnectWifi {
        void onWifiList(String data);

        void onConnected();

        void onForgetOK();// đã bắt đầu xử lý dữ liệu cho quên wifi

        void onScanFailed();// quét wifi thất bại

        void onConnectFailed();// ko kêt nối đc wifi

        void onForgetFailed();// quên wifi thất bại
    }

    /**
     * Fed by command 74, split on ','. "0,path,status" reaches onReceiveInfo with the status
     * parsed as an int. Any other first field reaches onReceiveChangeSetting with field 1 equal to
     * "1" as the flag.
     */
    public interface OnReceiveMusicStore {
        void onReceiveInfo(String path, int status);

        void onReceiveChangeSetting(boolean b);
    }

    /**
     * Fed by command 75. A first field of 1 calls onGet with fields 1 to 3. Otherwise onSet gets
     * the first field as the type, followed by fields 1 to 3.
     */
    public interface OnReceiveQrCode {
        void onGet(int openApp, int swithPlayList, int playMedia);

        void onSet(int qrcodeType, int DeleteTo, int Song, int VolumeUpDown);
    }

    /**
     * Fed by command 41, which needs at least eight comma fields even for type 2. Type 1 passes
     * field 1 > 0 and fields 2 to 7. Type 2 reports true once field 1 parses as an integer.
     */
    public interface OnReceiveLanServerSetting {
        void onReceiveLanServerInfo(boolean check, String mac, String ip, String dns, String maskAddres, String gateway, String serverIp);

        void onSetLanServerSetting(boolean b);
    }

    /**
     * Fed by command 105, whose song list is parsed in the same three version formats as the
     * playlist.
     */
    public interface OnChangedRecentSongsListener {
        public void onChangedRecentSongs(ArrayList<SongPlay> songPlayArrayList);
    }

    /**
     * Fed by command 31. In the oldest format only the id, source type and request id are filled,
     * and the text fields are empty strings.
     */
    public interface OnSelectSongStateChaned {
        public void onSelectSongStateChanged(int songId, int sourceType, String title, String artist, String author, String filename, int requestId);
    }

    //========================OCLOUD===================

    public interface OnOCloudListener {
        /**
         * Commands 76 to 79 call these methods with a JSON array [code, message, user]. A code of
         * 0 builds a CloudUser from an 18-element row, reading elements 5, 6, 9 and 13 as ints;
         * any other code passes null. Logout carries only the code and the message.
         */
        public void onAutoJoin(int code, String message, CloudUser user);
        public void onLogin(int code, String message, CloudUser user);
        public void onActive(int code, String message, CloudUser user);
        public void onLogout(int code, String message);
    }

    /**
     * Synchronized so that two threads calling at the same moment for the first time still end up
     * with a single instance.
     */
    private static synchronized SocketManager getSyncInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    /**
     * Entry point for all callers; it goes through the synchronized getter on every call.
     */
    public static SocketManager getInstance() {
        return getSyncInstance();
    }

    /**
     * Writes queued commands to the socket. It is replaced on each restart by openSocket.
     */
    Thread sendSocket;
    /**
     * Handles at most one command per pass and then sleeps 100 ms, so it sends roughly ten
     * commands a second at most. While there is no socket it waits 1500 ms per pass. The thread
     * ends when it is interrupted during either sleep.
     */
    private Runnable runSend = new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (socket != null) {
                    // The queue lock is held across the write. sendRequestControlBox adds to the
                    // queue without taking this lock, so callers are not held up by a slow write.
                    synchronized (sendSocketCommandQueues) {
                        if (!sendSocketCommandQueues.isEmpty()) {
                            SocketCommand object = sendSocketCommandQueues.peek();
                            if (object == null) {
                                continue;
                            }
                            short command = object.getCommand();
                            String body = object.getBody();
                            int requestId = object.getRequestId();
                            // 16 = ping, không ghi log
                            if (object.getCommand() != 16) {
                                XLog.d(TAG, "send SocketCommand " + object.getCommand() + " body " + object.getBody() + " rId =" + object.getRequestId());
                            }

                            // A null body leaves the length at 0. Header bytes 6 and 7 then stay 0
                            // from array initialisation, which gives a header-only frame.
                            byte[] bodyBuffer = null;
                            int bodyLength = 0;
                            if (body != null) {
                                // The body is encoded with the platform default charset, which is
                                // UTF-8 on Android. The length field counts bytes, not characters,
                                // so the receiver reads the right amount.
                                bodyBuffer = body.getBytes();
                                bodyLength = bodyBuffer.length;
                            }

                            // Example: command 13, request id 258 and body "ab" produce the bytes
                            // 13,0, 2,1,0,0, 2,0, 'a','b'. Each value is written low byte first,
                            // matching the little-endian parsing in bytesToShort and bytesToInt.
                            byte[] buffer = new byte[bodyLength + SocketCommand.HEADER_LENGTH];
                            buffer[0] = (byte) (command & 0xff);
                            buffer[1] = (byte) ((command >> 8) & 0xff);

                            buffer[2] = (byte) (requestId & 0xff);
                            buffer[3] = (byte) ((requestId >> 8) & 0xff);
                            buffer[4] = (byte) ((requestId >> 16) & 0xff);
                            buffer[5] = (byte) ((requestId >> 24) & 0xff);

                            if (body != null) {
                                // Only the low 16 bits of the length go into the header, which
                                // matches the two length bytes that the receive thread reads.
                                buffer[6] = (byte) (bodyLength & 0xff);
                                buffer[7] = (byte) ((bodyLength >> 8) & 0xff);
                                System.arraycopy(bodyBuffer, 0, buffer, SocketCommand.HEADER_LENGTH, bodyLength);
                            }


                            try {
                                // Checked again here because openSocket's worker or closeSocket
                                // can set the field to null between the outer check and the write.
                                if (socket == null) {
                                    throw new Exception("SOCKET NULL ON SENDING");
                                }
                                OutputStream out = socket.getOutputStream();
                                out.write(buffer);
                                out.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The head of the queue is removed even when the write failed, so a
                            // failed command is dropped and not retried. Only this command is
                            // removed: one queued after a clear stays to be sent.
                            sendSocketCommandQueues.remove(object);
                        }
                    }
                } else {
                    // Not connected yet: wait for the connect loop to assign the socket instead of
                    // spinning.
                    try {
                        Thread.sleep(1500);
                        continue;
                    } catch (InterruptedException e) {
                        XLog.d(TAG, "CLOSED SEND THREAD");
                        break;
                    }
                }

                // Pause between commands; an interrupt here also ends the thread.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    };

    /**
     * Dispatches received commands to listeners. It is replaced on each restart.
     */
    Thread processReceiveSocket;
    /**
     * Handles at most one queued command per pass, then sleeps 100 ms. Without a main listener it
     * only sleeps, so commands build up in the receive queue.
     */
    private Runnable runProcessReceive = new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (socket != null) {
                    if (mISocketManagerInterface != null) {
                        processSocketCommand(mISocketManagerInterface);
                    }
                } else {
                    try {
                        Thread.sleep(1500);
                        continue;
                    } catch (InterruptedException e) {
                        Log.d(TAG, "CLOSED PROCESS RECEIVE THREAD");
                        break;
                    }
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    };

    /**
     * Reads frames from the socket. It is replaced on each restart.
     */
    Thread receiveSocket;
    /**
     * Set whenever a frame header is parsed, whatever the command, and also by openSocket when it
     * restarts. closeSocket sets it to 0, so the next openSocket call always sees a gap above 7500
     * ms and reconnects.
     */
    private long lastReceivePingTime =0;
    /**
     * Unlike the other two workers, this loop only exits when it is interrupted during the 1500 ms
     * wait with no socket. While a socket exists, each exception ends just the current pass.
     */
    private Runnable runReceive = new Runnable() {
        @Override
        public void run() {

            // One header buffer is reused for every frame; each frame fully overwrites it before
            // parsing.
            byte[] header = new byte[SocketCommand.HEADER_LENGTH];
            while (true) {
                if (socket != null) {
                    try {
                        // The process thread takes a different lock (this), so holding this one
                        // does not delay dispatch.
                        synchronized (receiveSocketCommandsQueues) {
                            if (socket != null && !socket.isClosed()) {
                                InputStream in = socket.getInputStream();
                                // Reading only when bytes are already buffered keeps the read
                                // below from blocking. When nothing is available the loop comes
                                // straight back.
                                if (in.available() <= 0) {
                                    continue;
                                }
                                int headerRead = in.read(header);
                                if (headerRead == -1) {
                                    continue;
                                }
                                // A short header read is completed from the stream, as the body
                                // is below, so the next frame starts where this one ends. Only a
                                // stream that ends inside a header leaves it short, and parsing
                                // only ever runs on a full 8-byte header.
                                while (headerRead < SocketCommand.HEADER_LENGTH) {
                                    // Asks for exactly the missing header bytes so that the read
                                    // never consumes body bytes.
                                    int read = in.read(header, headerRead, SocketCommand.HEADER_LENGTH - headerRead);
                                    if (read == -1) {
                                        break;
                                    }
                                    headerRead += read;
                                }
                                if (headerRead != SocketCommand.HEADER_LENGTH) {
                                    continue;
                                }

                                // Bytes 0 and 1 form the command, low byte first; for example
                                // 0x0D,0x00 gives 13.
                                byte[] tmp = new byte[2];
                                tmp[0] = header[0];
                                tmp[1] = header[1];
                                short command = bytesToShort(tmp);

                                tmp = new byte[4];
                                tmp[0] = header[2];
                                tmp[1] = header[3];
                                tmp[2] = header[4];
                                tmp[3] = header[5];
                                int requestId = bytesToInt(tmp);

                                // The two length bytes are padded with two zero bytes and read as
                                // an int, so the length is unsigned from 0 to 65535. For example,
                                // 0xFF,0xFF gives 65535 rather than -1, and 0x00,0x01 gives 256.
                                tmp = new byte[4];
                                tmp[0] = header[6];
                                tmp[1] = header[7];
                                tmp[2] = 0;
                                tmp[3] = 0;
                                int bodyLength = bytesToInt(tmp);

                                lastReceivePingTime = System.currentTimeMillis();
                                // A zero-length frame leaves the body as "" rather than null. The
                                // isEmpty checks in dispatch then skip it.
                                String body = "";
                                if (bodyLength > 0) {
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    tmp = null;
                                    // Reads in chunks of at most 1024 bytes. When fewer than 1024
                                    // bytes are left, the buffer shrinks to exactly that many, so
                                    // a read never runs past this frame into the next header. For
                                    // example, with a length of 2500 the buffer sizes are 1024,
                                    // 1024 and then 452.
                                    if (bodyLength < 1024) {
                                        tmp = new byte[bodyLength];
                                    } else {
                                        tmp = new byte[1024];
                                    }
                                    boolean loop = true;
                                    int total = 0;
                                    while (loop) {
                                        int read = in.read(tmp);
                                        bos.write(tmp, 0, read);
                                        total += read;
                                        if (total == bodyLength) {
                                            loop = false;
                                        }

                                        int left = bodyLength - total;
                                        if (left < 1024) {
                                            tmp = new byte[left];
                                        }
                                    }
                                    bos.flush();
                                    // Decoded with the default charset, the same one the send side
                                    // uses to encode.
                                    body = new String(bos.toByteArray());
                                }

                                final SocketCommand socketCommand = new SocketCommand(command, requestId, body);
                                // The command is queued before it is logged, so the process thread
                                // can pick it up at once.
                                receiveSocketCommandsQueues.add(socketCommand);

                                // Command 16 and command 57, which carries download progress,
                                // arrive often, so they are left out of the log.
                                if (command != 16 && command != 57) {
                                    XLog.d(TAG, "RECEIVE OK: cmd: " + command + ", params: "
                                            + body + ", " + "reqId: "
                                            + requestId);

                                }
                            }
                        }
                    } catch (Exception ex) {
                        // The exception is only printed. The loop runs again on the same socket
                        // unless something else has set the field to null.
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "CLOSED RECEIVE THREAD");
                        break;
                    }
                }
            }
        }
    };

    /**
     * Mở kết nối socket
     */
    public void openSocket() {
        // Safe to call repeatedly. It does nothing while frames keep arriving, because the restart
        // only happens when the gap since the last frame or restart exceeds 7500 ms. Example: last
        // frame at 10 000 ms; a call at 16 000 ms sees a gap of 6000 and returns, while a call at
        // 18 000 ms sees 8000 and restarts.
        long currentTime = System.currentTimeMillis();
        long difference = currentTime - lastReceivePingTime;
        //nếu chênh lệch thời gian giữa hiện tại và thời gian nhận ping lớn hơn 7500 thì
        // reset lại thread
        if(difference > 7500){
            //Dừng thread mở socket cũ nếu nó vẫn đang chạy
            if(openSocket!=null&&openSocket.isAlive()){
        		// An interrupt ends the old connect loop only during one of its sleeps. The new
        		// worker starts regardless of this.
        		openSocket.interrupt();
        	}

            //Thông báo socket ngắt kết nối
            if (mISocketManagerInterface != null) {
                // Listeners hear about the disconnect before the old socket is closed, on the
                // caller's thread.
                mISocketManagerInterface.onDisconnect();
            }

            // The worker closes the old connection, replaces the three threads and then loops
            // until a new socket opens. This keeps the blocking connect off the caller's thread.
            openSocket = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Closing the socket and setting the field to null makes the old workers
                        // drop into their 1500 ms wait branch, where the interrupts below end
                        // them.
                        if (socket != null) {
                            socket.close();
                            socket = null;
                        }
                    } catch (IOException e1) {

                    }
                    if (sendSocket != null && sendSocket.isAlive()) {
                        sendSocket.interrupt();
                    }
                    if (receiveSocket != null && receiveSocket.isAlive()) {
                        receiveSocket.interrupt();
                    }
                    if (processReceiveSocket != null && processReceiveSocket.isAlive()) {
                        processReceiveSocket.interrupt();
                    }


                    // New workers start before the connection exists. They poll every 1500 ms, so
                    // traffic can begin up to about 1.5 s after the socket is assigned.
                    receiveSocket = new Thread(runReceive);
                    sendSocket = new Thread(runSend);
                    processReceiveSocket = new Thread(runProcessReceive);

                    if (receiveSocket != null) receiveSocket.start();
                    if (sendSocket != null) sendSocket.start();
                    if (processReceiveSocket != null) processReceiveSocket.start();

                    // Retries every 1500 ms until a socket is assigned, or until this thread is
                    // interrupted during a sleep.
                    while (socket == null) {
                        XLog.d(TAG, "========== OPEN SOCKET ========== " + App.getInstance().getIp() + " - " + App.getInstance().getNetworkCode());
                        try {
                            if (App.getInstance().getIp() != null) {
                                // Cleared before every attempt, including retries after a failed
                                // connect, so commands queued while disconnected are never sent
                                // over the new link.
                                if (sendSocketCommandQueues != null) {
                                    sendSocketCommandQueues.clear();
                                }
                    			if (onDebugLog != null) {
									onDebugLog.onOpenSocket();
								}
                                // The constructor blocks until it connects or throws. A throw
                                // lands in the catch below, which sets the socket to null and
                                // retries after 1500 ms.
                                socket = new Socket(App.getInstance().getIp(), Constant.HOST_PORT);
                                // A timeout of 0 makes reads wait without limit. The receive loop
                                // relies on available() rather than timeouts to avoid blocking.
                                socket.setSoTimeout(0);
                                if(socket.isConnected()==false){
                                	throw new Exception("Can not open socket");
                                }
                            } else {
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            XLog.e(TAG, "Open socket error: Exception: " + e.toString());
                            socket = null;
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException ex) {
                                break;
                            }
                        }
                    }
                }
            });
            openSocket.start();
            //gán lại lastReceivePingTime = currentTime sau khi khởi tạo lại thread
            lastReceivePingTime = currentTime;
        }
    }

    /**
     * Set listener
     *
     * @param listener
     */
    public void setISocketManagerInterface(ISocketManagerInterface listener) {
        // The new listener takes effect on the next dispatch. Passing null pauses dispatch, while
        // receiving continues and the queue keeps growing.
        this.mISocketManagerInterface = listener;
    }


    /**
     * Sends with request id 0 and no body, which gives a header-only frame.
     */
    public void sendRequestControlBox(Context context, short command) {
        sendRequestControlBox(context, command, 0, null);
    }

    /**
     * Sends with request id 0.
     */
    public void sendRequestControlBox(Context context, short command, String body) {
        sendRequestControlBox(context, command, 0, body);
    }

    /**
     * Sends with no body, so the length bytes are 0.
     */
    public void sendRequestControlBox(Context context, short command, int requestId) {
        sendRequestControlBox(context, command, requestId, null);
    }

    /**
     * Đưa request gửi đến KARABOX vào hàng đợi
     *
     * @param command
     * @param requestId
     * @param body
     */
    public void sendRequestControlBox(Context context, short command, int requestId, String body) {
        // Only queues the command and returns nothing. The send thread writes it later, and a
        // failed write drops it without notice.
        if (mISocketManagerInterface != null) {
            // 16 = ping, 54 = verify code
            if (command != 16 && command != 54) {
                mISocketManagerInterface.onSendCommand();
            }
        }
        // The queue is unbounded, so commands added while disconnected accumulate until the next
        // connection attempt clears them.
        sendSocketCommandQueues.add(new SocketCommand(command, requestId, body));
    }

    /**
     * Xử lý các command nhận từ KARABOX
     *
     * @param listener giao tiếp giữa Karabox và người dùng
     */
    private void processSocketCommand(final ISocketManagerInterface listener) {
        // The lock here is on this object, so an old process thread still finishing a command and
        // the new one never handle the same head; the queue itself is shared safely with the
        // receive thread.
        synchronized (this) {
            // Handles only the head of the queue on each call. The caller's 100 ms loop provides
            // the pacing.
            if (!receiveSocketCommandsQueues.isEmpty()) {
                // peek, not poll: the command is removed only after its callbacks, at the end of
                // this method.
                final SocketCommand object = receiveSocketCommandsQueues.peek();
                if (object == null) {
                    return;
                }
                // Command numbers that no case matches produce no feature callback, but they still
                // reach onReceivePing and are removed.
                switch (object.getCommand()) {
                    case 14: {
                        // Command 14 is acted on only when its request id marks a playlist change.
                        // Other request ids are ignored apart from the ping.
                        if (object.getRequestId() == Constant.REQUEST_CODE_PLAYLIST_CHANGED) {
                            try {
                                ArrayList<SongPlay> songPlayArrayList = new ArrayList<>();
                                // Three formats, chosen by the box version held in Global. From
                                // 63, JSON rows are [state, id, title, artist, author, path]. From
                                // 46 to 62, the rows have no path. Below 46, a comma list of
                                // "id-state" entries is used, where a bare id gets state 1.
                                if (Global.versionCodeKaraBox >= 63) {
                                    String data = object.getBody();
                                    JSONArray array = new JSONArray(data);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONArray row = array.getJSONArray(i);
                                        int id = row.getInt(1);
                                        int state = row.getInt(0);
                                        String title = row.getString(2);
                                        String artist = row.getString(3);
                                        String author = row.getString(4);
                                        String path = row.getString(5);
                                        SongPlay songPlay = new SongPlay(id, state, title, artist, author, path);
                                        songPlayArrayList.add(songPlay);
                                    }
                                } else if (Global.versionCodeKaraBox >= 46) {
                                    String data = object.getBody();
                                    JSONArray array = new JSONArray(data);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONArray row = array.getJSONArray(i);
                                        int id = row.getInt(1);
                                        int state = row.getInt(0);
                                        String title = row.getString(2);
                                        String artist = row.getString(3);
                                        String author = row.getString(4);
                                        SongPlay songPlay = new SongPlay(id, state, title, artist, author, "");
                                        songPlayArrayList.add(songPlay);
                                    }
                                } else {
                                    // quote = old version karabox
                                    String[] songs = object.getBody().split(",");
                                    // Example: "12-0,15,,7-2" gives (12,0), (15,1) and (7,2), and
                                    // the empty entry is skipped. A bad number anywhere drops the
                                    // whole list silently.
                                    for (String song : songs) {
                                        if (song.length() > 0) {
                                            String[] songInfos = song.split("-");
                                            if (songInfos.length == 2) {
                                                songPlayArrayList.add(new SongPlay(Integer.parseInt(songInfos[0]), Integer.parseInt(songInfos[1])));
                                            } else {
                                                songPlayArrayList.add(new SongPlay(Integer.parseInt(song), 1));
                                            }
                                        }
                                    }
                                }
                                if (listener != null) {
                                    listener.onChangePlaylist(songPlayArrayList);
                                }
                            } catch (Exception e) {
                            }
                        }

                        break;
                    }
                    // Commands 21 to 30 pass the body straight on. Apart from 28, each skips empty
                    // bodies.
                    case 21: {
                        if (onReceiveSetAdminPassword != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveSetAdminPassword.onSetAdminPassword(object.getBody());
                        }
                        break;
                    }
                    case 22: {
                        if (onReceiveAdminWifi != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveAdminWifi.onSetWifi(object.getBody());
                        }
                        break;
                    }
                    case 23: {
                        if (onReceiveAdminWifi != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveAdminWifi.onGetWifi(object.getBody());
                        }
                        break;
                    }
                    case 24: {
                        if (onReceiveTextAnoucement != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveTextAnoucement.onSetTextAnnoucementSuccess(object.getBody());
                        }
                        break;
                    }
                    case 25: {
                        if (onReceiveTextAnoucement != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveTextAnoucement.onReceive(object.getBody());
                        }
                        break;
                    }
                    case 26: {
                        if (onReceiveVideoMode != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveVideoMode.onSetVideoOutputSuccess(object.getBody());
                        }
                        break;
                    }
                    case 27: {
                        if (onReceiveVideoMode != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveVideoMode.onReceive(object.getBody());
                        }
                        break;
                    }
                    case 28: {
                        if (onReceiveAdminAutoPlay != null) {
                            onReceiveAdminAutoPlay.onGetAutoPlay(object.getBody());
                        }
                        break;
                    }
                    case 29: {
                        if (onReceiveAdminAddAutoPlay != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveAdminAddAutoPlay.onAddAutoPlay(object.getBody());
                        }
                        break;
                    }
                    case 30: {
                        if (onReceiveAdminDeleteAutoPlay != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveAdminDeleteAutoPlay.onDeleteAutoPlay(object.getBody());
                        }
                        break;
                    }
                    case 31: {

                        if (onSelectSongStateChaned != null && !TextUtils.isEmpty(object.getBody())) {
                            try{
                                XLog.d(TAG, "Global.versionCodeKaraBox: "+Global.versionCodeKaraBox);
                                // Three layouts, chosen by the box version. From 63 there are
                                // seven elements with the request id last. From 46 to 62 there are
                                // six, with the filename left empty.
                                if (Global.versionCodeKaraBox >= 63) {
                                    String data = object.getBody();
                                    JSONArray array = new JSONArray(data);

                                    int songId = array.getInt(0);
                                    int sourceType = array.getInt(1);
                                    String title = array.getString(2);
                                    String artist = array.getString(3);
                                    String author = array.getString(4);
                                    String filename = array.getString(5);
                                    int requestId = array.getInt(6);
                                    onSelectSongStateChaned.onSelectSongStateChanged(songId, sourceType, title, artist, author, filename, requestId);
                                } else if (Global.versionCodeKaraBox >= 46) {
                                    String data = object.getBody();
                                    JSONArray array = new JSONArray(data);

                                    int songId = array.getInt(0);
                                    int sourceType = array.getInt(1);
                                    String title = array.getString(2);
                                    String artist = array.getString(3);
                                    String author = array.getString(4);
                                    String filename ="";
                                    int requestId = array.getInt(5);
                                    onSelectSongStateChaned.onSelectSongStateChanged(songId, sourceType, title, artist, author, filename, requestId);
                                } else {
                                    // The old comma form puts the source type first. For example,
                                    // "2,345,7" gives song id 345, source type 2 and request id 7.
                                    String[] songInfos = object.getBody().split(",");
                                    onSelectSongStateChaned.onSelectSongStateChanged(Integer.parseInt(songInfos[1]), Integer.parseInt(songInfos[0]), "", "", "", "", Integer.parseInt(songInfos[2]));
                                }

                            }catch (Exception e){
                                XLog.e(TAG, e.getMessage());
                            }

                        }
                        break;
                    }
                    case 37: {
                        if (onReceiveAdminRemoteCode != null && !TextUtils.isEmpty(object.getBody())) {
                            String[] saveRemote = object.getBody().split(",");
                            // Both a leading "1" and exactly two fields are required for a get.
                            // Example: "1,ABC" gets "ABC".
                            if (saveRemote[0].equals("1") && saveRemote.length == 2) {
                                onReceiveAdminRemoteCode.onGetRemoteCode(saveRemote[1]);
                            } else {
                                onReceiveAdminRemoteCode.onSetRemoteCode(saveRemote[0]);
                            }
                        }
                        break;
                    }
                    case 36: {
                        if (onConnectWifi != null && !TextUtils.isEmpty(object.getBody())) {
                            // '|' is escaped because split takes a regular expression; without the
                            // escape the body would be split between every character.
                            String[] wifiConnect = object.getBody().split("\\|");
                            if (wifiConnect[0].equals("1") && wifiConnect.length == 2) {
                                onConnectWifi.onWifiList(wifiConnect[1]);
                            } else if (wifiConnect[0].equals("2")) {
                                onConnectWifi.onConnected();
                            } else if (wifiConnect[0].equals("3")) {
                                onConnectWifi.onForgetOK();
                            } else if (wifiConnect[0].equals("4")) {
                                onConnectWifi.onScanFailed();
                            } else if (wifiConnect[0].equals("5")) {
                                onConnectWifi.onConnectFailed();
                            } else if (wifiConnect[0].equals("6")) {
                                onConnectWifi.onForgetFailed();
                            }
                        }
                        break;
                    }
                    case 35: {
                        if (onReceiveSetupBarName != null && !TextUtils.isEmpty(object.getBody())) {
                            // The check uses the prefix "1," or "2,", so a bare "1" or "2" body
                            // matches neither branch.
                            if (object.getBody().startsWith("1,")) {
                                String[] infos = object.getBody().split(",");
                                XLog.d(TAG, "infos: " + infos.length);
                                if (infos.length >= 4) {
                                    onReceiveSetupBarName.onReceiveSetupBarName(infos[1], infos[2], infos[3]);
                                }
                            } else if (object.getBody().startsWith("2,")) {
                                String[] temp = object.getBody().split(",");
                                boolean status = Integer.parseInt(temp[1]) > 0;
                                onReceiveSetupBarName.onSetInfoSetupBarName(status);
                            }
                        }
                        break;
                    }
                    case 66: {
                        if (onReceiveSystemInfo != null && !TextUtils.isEmpty(object.getBody())) {
                            // Example: "10|200|5000|3|70|1|900|4" fills all eight parameters.
                            // "10|200|5000|3|70|1" leaves the last two null.
                            String[] system = object.getBody().split("\\|");
                            if (system.length == 8) {
                                onReceiveSystemInfo.onReceive(system[0], system[1], system[2], system[3], system[4], system[5], system[6],  system[7]);
                            } else if (system.length == 7) {
                                onReceiveSystemInfo.onReceive(system[0], system[1], system[2], system[3], system[4], system[5], system[6], null);
                            } else if (system.length == 6) {
                                onReceiveSystemInfo.onReceive(system[0], system[1], system[2], system[3], system[4], system[5], null, null);
                            } else if (system.length >= 5) {
                                onReceiveSystemInfo.onReceive(system[0], system[1], system[2], system[3], system[4], null, null, null);
                            }
                        }
                        break;
                    }
                    case 42: {
                        // The same body goes to both the language listener and the admin-password
                        // listener, when each is set.
                        if (onReceiveLanguage != null && !TextUtils.isEmpty(object.getBody())) {
                            String data = object.getBody();
                            onReceiveLanguage.onRecive(data);
                        }
                        if (onReceiveCheckAdminPassword != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveCheckAdminPassword.onCheckAdminPassword(object.getRequestId(), object.getBody());
                        }
                        break;
                    }
                    case 20: {
                        if (onReceiveCheckAdminPassword != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveCheckAdminPassword.onCheckAdminPassword(object.getRequestId(), object.getBody());
                        }
                        break;
                    }
                    case 39: {
                        if (onReceiveDBInfo != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiveDBInfo.onGetDbInfo(object.getBody());
                        }
                        break;
                    }
                    case 47: {
                        if (onReceiveDownloadUserDb != null && !TextUtils.isEmpty(object.getBody())) {
                            // Fields beyond the third are ignored. A message that itself contains
                            // '|' is cut at its first '|'.
                            String[] infos = object.getBody().split("\\|");
                            if (infos.length >= 3) {
                                try {
                                    int totalDownloaded = Integer.parseInt(infos[0]);
                                    int totalHaveSync = Integer.parseInt(infos[1]);
                                    String msg = infos[2];
                                    onReceiveDownloadUserDb.onReceiveDownloadUserDb(totalDownloaded, totalHaveSync, msg);
                                } catch (Exception ex) {
                                }
                            }
                        }
                        break;
                    }
                    case 46: {
                        if (onReceiveDownloadDb != null && !TextUtils.isEmpty(object.getBody())) {
                            String[] infos = object.getBody().split("\\|");
                            if (infos.length >= 3) {
                                try {
                                    int totalDownloaded = Integer.parseInt(infos[0]);
                                    int totalHaveSync = Integer.parseInt(infos[1]);
                                    String msg = infos[2];
                                    onReceiveDownloadDb.onReceiveDownloadDb(totalDownloaded, totalHaveSync, msg);
                                } catch (Exception ex) {
                                }
                            }
                        }
                        break;
                    }
                    case 62: {
                        if (onReceiveUpdateCloud != null && !TextUtils.isEmpty(object.getBody())) {
                            String[] infos = object.getBody().split("\\|");
                            if (infos.length >= 3) {
                                try {
                                    int step = Integer.parseInt(infos[0]);
                                    int status = Integer.parseInt(infos[1]);
                                    String message = infos[2];
                                    onReceiveUpdateCloud.onReceiveInfo(step, status, message);
                                } catch (Exception ex) {
                                }
                            }
                        }
                        break;
                    }
                    case 63: {
                        if (onReceiveUpdateUsb != null && !TextUtils.isEmpty(object.getBody())) {
                            String[] infos = object.getBody().split("\\|");
                            // A split result always has at least one element, so this test always
                            // holds. The integer parse is the real check.
                            if (infos.length >= 1) {
                                try {
                                    int status = Integer.parseInt(infos[0]);
                                    String message = infos.length >= 2 ? infos[1] : null;
                                    onReceiveUpdateUsb.onReceiveInfo(status, message);
                                } catch (Exception ex) {
                                }
                            }
                        }
                        break;
                    }
                    case 101: {
                        if (onReceiverUsb != null && !TextUtils.isEmpty(object.getBody())) {
                            onReceiverUsb.onReceiverSongs(object.getBody());
                        }
                        break;
                    }
                    case 74: {
                        if (onReceiveMusicStore != null && !TextUtils.isEmpty(object.getBody())) {
                            // Example: "0,/music,1" gives onReceiveInfo("/music", 1), and "1,1"
                            // gives onReceiveChangeSetting(true).
                            String[] musicStore = object.getBody().split(",");
                            if (musicStore[0].equals("0")) {
                                onReceiveMusicStore.onReceiveInfo(musicStore[1], Integer.parseInt(musicStore[2]));
                            } else {
                                onReceiveMusicStore.onReceiveChangeSetting(musicStore[1].equals("1"));
                            }
                        }
                        break;
                    }
                    case 75: {
                        if (onReceiveQrCode != null && !TextUtils.isEmpty(object.getBody())) {
                            // Example: "1,1,0,1" gives onGet(1,0,1), and "2,3,1,0" gives
                            // onSet(2,3,1,0).
                            String[] qr = object.getBody().split(",");
                            if (Integer.parseInt(qr[0]) == 1) {
                                onReceiveQrCode.onGet(Integer.parseInt(qr[1]), Integer.parseInt(qr[2]), Integer.parseInt(qr[3]));
                            } else {
                                onReceiveQrCode.onSet(Integer.parseInt(qr[0]), Integer.parseInt(qr[1]), Integer.parseInt(qr[2]), Integer.parseInt(qr[3]));
                            }
                        }
                        break;
                    }
                    case 41: {
                        XLog.d(TAG, "SOCKET_COMMAND_LAN_SERVER_SETTING ");
                        if (onReceiveLanServerSetting != null && !TextUtils.isEmpty(object.getBody())) {
                            String[] infos = object.getBody().split(",");
                            XLog.d(TAG, "infos: " + infos.length);
                            // Example: "1,1,mac,ip,dns,mask,gw,server" reports enabled = true
                            // along with the six address strings.
                            if (infos.length >= 8) {
                                try {
                                    int type = Integer.parseInt(infos[0]);
                                    if (type == 1) {
                                        boolean isCheck = Integer.parseInt(infos[1]) > 0;
                                        onReceiveLanServerSetting.onReceiveLanServerInfo(isCheck, infos[2], infos[3], infos[4], infos[5], infos[6], infos[7]);
                                    } else if (type == 2) {
                                        // kết quả không được dùng, chỉ kiểm tra định dạng
                                        Integer.parseInt(infos[1]);
                                        onReceiveLanServerSetting.onSetLanServerSetting(true);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                        break;
                    }

                    case 13: {

                        try {
                            // The layouts follow the same version thresholds as the playlist. The
                            // song row must have exactly 6 elements (63 and up) or 5 (46 to 62);
                            // otherwise the song passed on is null while the playback numbers are
                            // still reported.
                            if (Global.versionCodeKaraBox >= 63) {

                                // body: [playState, currentSongIndex, songDuration, currentTime, [bài hát]]
                                String data = object.getBody();
                                JSONArray array = new JSONArray(data);

                                int playState = array.getInt(0);
                                int index = array.getInt(1);
                                int songDuration = array.getInt(2);
                                int currentTime = array.getInt(3);
                                JSONArray row = array.getJSONArray(4);
                                SongPlay songPlay = null;
                                if (row.length() == 6) {
                                    int id = row.getInt(1);
                                    int state = row.getInt(0);
                                    String title = row.getString(2);
                                    String artist = row.getString(3);
                                    String author = row.getString(4);
                                    String path = row.getString(5);
                                    songPlay = new SongPlay(id, state, title, artist, author, path);
                                }

                                if (listener != null) {
                                    listener.onChangePlaybackInfo(playState, index, songDuration, currentTime, songPlay);
                                }
                            }
                            //BOX 46 đến 62
                            else if (Global.versionCodeKaraBox >= 46) {
                                String data = object.getBody();
                                JSONArray array = new JSONArray(data);

                                int playState = array.getInt(0);
                                int index = array.getInt(1);
                                int songDuration = array.getInt(2);
                                int currentTime = array.getInt(3);
                                JSONArray row = array.getJSONArray(4);
                                SongPlay songPlay = null;
                                if (row.length() == 5) {
                                    int id = row.getInt(1);
                                    int state = row.getInt(0);
                                    String title = row.getString(2);
                                    String artist = row.getString(3);
                                    String author = row.getString(4);
                                    String path = "";

                                    songPlay = new SongPlay(id, state, title, artist, author, path);


                                }

                                if (listener != null) {
                                    listener.onChangePlaybackInfo(playState, index, songDuration, currentTime, songPlay);
                                }
                            }
                            //BOX cũ hơn 46
                            else {
                                // quy ước cho các phiên bản cũ hơn
                                // params: 'playState, currentPLayingIndex, songDuration(ms), currentTime(ms)'
                                final String[] songInfos = object.getBody().split(",");
                                // Five fields carry no song. Six add a song id and its state. For
                                // example, "1,3,240000,12000,88,2" gives state 1, index 3, 240000
                                // ms, 12000 ms and SongPlay(88,2). Any other field count sends
                                // nothing.
                                if (songInfos.length == 5) {
                                    int playState = Integer.parseInt(songInfos[0]);
                                    int index = Integer.parseInt(songInfos[1]);
                                    int songDuration = Integer.parseInt(songInfos[2]);
                                    int currentTime = Integer.parseInt(songInfos[3]);

                                    if (listener != null) {
                                        listener.onChangePlaybackInfo(playState, index, songDuration, currentTime, null);
                                    }
                                }
                                if (songInfos.length == 6) {
                                    int playState = Integer.parseInt(songInfos[0]);
                                    int index = Integer.parseInt(songInfos[1]);
                                    int songDuration = Integer.parseInt(songInfos[2]);
                                    int currentTime = Integer.parseInt(songInfos[3]);
                                    int songId = Integer.parseInt(songInfos[4]);
                                    int songPlayState = Integer.parseInt(songInfos[5]);

                                    if (listener != null) {
                                        listener.onChangePlaybackInfo(playState, index, songDuration, currentTime, new SongPlay(songId, songPlayState));
                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();


                        }
                        break;
                    }
                    case 69: {
                        // Commands 69 and 70 pass the body on without an emptiness check.
                        if (onReceiveSoundInfo != null) {
                            onReceiveSoundInfo.onReceiveInfo(object.getBody());
                        }
                        break;
                    }
                    case 70: {
                        if (onReceiveSoundInfo != null) {
                            onReceiveSoundInfo.onSaveSuccess(object.getBody());
                        }
                        break;
                    }

                    case 104: {
                        // Command 104 passes the body together with its request id, so the reply
                        // can be matched to its request.
                        if (listener != null && !TextUtils.isEmpty(object.getBody())) {
                            listener.onReceiverSongUsbInfo(object.getBody(), object.getRequestId());
                        }
                        break;
                    }

                    case 6: {
                        try {
                            ArrayList<SongPlay> songPlayArrayList = new ArrayList<>();
                            // Same formats as command 14, except there is no request-id filter and
                            // the old format skips entries without a '-' instead of giving them
                            // state 1.
                            if (Global.versionCodeKaraBox >= 63) {
                                String data = object.getBody();
                                JSONArray array = new JSONArray(data);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONArray row = array.getJSONArray(i);
                                    int id = row.getInt(1);
                                    int state = row.getInt(0);
                                    String title = row.getString(2);
                                    String artist = row.getString(3);
                                    String author = row.getString(4);
                                    String path = row.getString(5);

                                    SongPlay songPlay = new SongPlay(id, state, title, artist, author, path);
                                    songPlayArrayList.add(songPlay);
                                }
                            } else if (Global.versionCodeKaraBox >= 46) {
                                String data = object.getBody();
                                JSONArray array = new JSONArray(data);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONArray row = array.getJSONArray(i);
                                    int id = row.getInt(1);
                                    int state = row.getInt(0);
                                    String title = row.getString(2);
                                    String artist = row.getString(3);
                                    String author = row.getString(4);
                                    SongPlay songPlay = new SongPlay(id, state, title, artist, author, "");

                                    songPlayArrayList.add(songPlay);
                                }
                            } else {
                                // quote = old version karabox
                                String[] songs = object.getBody().split(",");
                                for (String song : songs) {
                                    if (song.length() > 0) {
                                        String[] songInfos = song.split("-");
                                        if (songInfos.length == 2) {
                                            songPlayArrayList.add(new SongPlay(Integer.parseInt(songInfos[0]), Integer.parseInt(songInfos[1])));
                                        }

                                    }
                                }
                            }
                            if (listener != null) {
                                listener.onChangePlaylist(songPlayArrayList);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                    case 105: {
                        try {
                            ArrayList<SongPlay> songPlayArrayList = new ArrayList<>();
                            // Parsed exactly like command 14, but the list goes to the
                            // recent-songs listener instead of the main listener.
                            if (Global.versionCodeKaraBox >= 63) {
                                String data = object.getBody();
                                JSONArray array = new JSONArray(data);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONArray row = array.getJSONArray(i);
                                    int id = row.getInt(1);
                                    int state = row.getInt(0);
                                    String title = row.getString(2);
                                    String artist = row.getString(3);
                                    String author = row.getString(4);
                                    String path = row.getString(5);

                                    SongPlay songPlay = new SongPlay(id, state, title, artist, author, path);
                                    songPlayArrayList.add(songPlay);
                                }
                            } else if (Global.versionCodeKaraBox >= 46) {
                                String data = object.getBody();
                                JSONArray array = new JSONArray(data);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONArray row = array.getJSONArray(i);
                                    int id = row.getInt(1);
                                    int state = row.getInt(0);
                                    String title = row.getString(2);
                                    String artist = row.getString(3);
                                    String author = row.getString(4);
                                    SongPlay songPlay = new SongPlay(id, state, title, artist, author, "");

                                    songPlayArrayList.add(songPlay);
                                }
                            } else {
                                // quote = old version karabox
                                String[] songs = object.getBody().split(",");
                                for (String song : songs) {
                                    if (song.length() > 0) {
                                        String[] songInfos = song.split("-");
                                        if (songInfos.length == 2) {
                                            songPlayArrayList.add(new SongPlay(Integer.parseInt(songInfos[0]), Integer.parseInt(songInfos[1])));
                                        } else {
                                            songPlayArrayList.add(new SongPlay(Integer.parseInt(song), 1));
                                        }

                                    }
                                }
                            }
                            if (onChangedRecentSongs != null) {
                                onChangedRecentSongs.onChangedRecentSongs(songPlayArrayList);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                    case 71: {

                        if (onAnnoucementSetting != null && !TextUtils.isEmpty(object.getBody())) {
                            // All six values must parse; a missing field or a bad number throws
                            // here, since this case has no catch of its own.
                            String[] aanouce = object.getBody().split(",");
                            if (aanouce[0].equals("0")) {
                                int select_mic_gain = aanouce[1] == null || aanouce[1].equals("") ? 5 : Integer.parseInt(aanouce[1]);
                                onAnnoucementSetting.onGetAnnoucementSetting(select_mic_gain, Integer.parseInt(aanouce[2]), Integer.parseInt(aanouce[3]), Integer.parseInt(aanouce[4]), Integer.parseInt(aanouce[5]), Integer.parseInt(aanouce[6]));
                            } else {
                                onAnnoucementSetting.onSetAnnoucementResult(aanouce[1].equals("1"));
                            }
                        }
                        break;
                    }
                    case 73: {
                        if (onWifiStatus != null && !TextUtils.isEmpty(object.getBody())) {
                            // The split needs at least two fields: "0,x" is a status, while any
                            // other first field is an update result.
                            String[] wifi = object.getBody().split(",");
                            if (wifi[0].equals("0")) {
                                onWifiStatus.onWifiStatus(wifi[1]);
                            } else {
                                onWifiStatus.onUpdateStatusWifiResult(wifi[1]);
                            }
                        }
                        break;
                    }
                    case 60: {
                        // Command 60 shows the box's message text as given.
                        if (!TextUtils.isEmpty(object.getBody()) && listener != null) {
                            listener.onShowMessage(object.getBody());
                        }
                        break;
                    }
                    case 54: {
                        // Only null is rejected, so an empty verify code is still passed on. This
                        // command is also the one that never triggers onReceivePing.
                        if (object.getBody() != null && listener != null) {
                            listener.onVerifyCode(object.getBody());
                        }
                        break;
                    }

                    case 64: {
                        if (onReceiveScanHdd != null && !TextUtils.isEmpty(object.getBody())) {
                            // Example: "1|scanning|40|200" gives status 1, message "scanning",
                            // current 40 and total 200.
                            String[] infos = object.getBody().split("\\|");
                            if (infos.length >= 4) {
                                try {
                                    int status = Integer.parseInt(infos[0]);
                                    String message = infos[1];
                                    int current = Integer.parseInt(infos[2]);
                                    int total = Integer.parseInt(infos[3]);
                                    onReceiveScanHdd.onReceiveInfo(status, message, current, total);
                                } catch (Exception ex) {
                                }
                            }
                        }
                        break;
                    }
                    case 61: {
                        if (onReceiveUpdateSoftWare != null && !TextUtils.isEmpty(object.getBody())) {
                            // Fields beyond the third are ignored, and both numbers must parse.
                            String[] infos = object.getBody().split("\\|");
                            if (infos.length >= 3) {
                                try {
                                    int step = Integer.parseInt(infos[0]);
                                    int status = Integer.parseInt(infos[1]);
                                    String message = infos[2];
                                    onReceiveUpdateSoftWare.onReceiveInfo(step, status, message);
                                } catch (Exception ex) {
                                }
                            }
                        }
                        break;
                    }

                    case 58: {
                        // Command 58 reports a finished download as "songId|state" to the main
                        // listener.
                        if (!TextUtils.isEmpty(object.getBody())) {
                            String[] infos = object.getBody().split("\\|");
                            if (infos.length >= 2) {
                                try {
                                    int songId = Integer.parseInt(infos[0]);
                                    int songPlayState = Integer.parseInt(infos[1]);
                                    if (listener != null) {
                                        listener.onDownloadedSong(songId, songPlayState);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                    case 57: {
                        try {
                            if (object.getBody() != null) {
                                // Both the whole body and each field are trimmed. For example, "
                                // 12 | 80 " gives song 12 at progress 80.
                                String[] infos = object.getBody().trim().split("\\|");
                                if (infos.length >= 2) {
                                    final int songId = Integer.parseInt(infos[0].trim());
                                    final int progress = Integer.parseInt(infos[1].trim());
                                    if (listener != null) {
                                        listener.onDownloadSongProgress(songId, progress);
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        break;
                    }
                    // Commands 18 and 17 pass the raw body on, even when it is empty.
                    case 18: {
                        if (listener != null) {
                            listener.onDownloadQueueChanged(object.getBody());
                        }
                        break;
                    }
                    case 17: {
                        if (listener != null) {
                            listener.onSongUndownloaded(object.getBody());
                        }
                        break;
                    }
                    case 86: {
                        if (onHotspotListener != null && !TextUtils.isEmpty(object.getBody())) {
                            try {
                                // Element 0 selects a get (0) or a set result. For a get, elements
                                // 1 and 2 are ints and elements 3 to 5 are strings.
                                JSONArray array = new JSONArray(object.getBody());
                                if (array.getInt(0) == 0) {
                                    onHotspotListener.onGet(array.getInt(1), array.getInt(2),array.getString(3),array.getString(4),array.getString(5));
                                } else {
                                    onHotspotListener.onSet(array.getInt(1) == 1);
                                }
                            } catch (Exception ex) {
                            }
                        }
                        break;
                    }

                    case 76: {
                        // Commands 76, 77 and 78 share one layout and differ only in the callback.
                        // Only JSONException is caught, so a failure from the CloudUser
                        // constructor is not caught here.
                        if (onOCloudListener != null && !TextUtils.isEmpty(object.getBody())) {
                            try {
                                JSONArray array = new JSONArray(object.getBody());
                                if (array.getInt(0) == 0) {
                                    JSONArray rowUser = array.getJSONArray(2);
                                    CloudUser cloudUser = new CloudUser(rowUser.getString(0), rowUser.getString(1), rowUser.getString(2), rowUser.getString(3),
                                            rowUser.getString(4), rowUser.getInt(5), rowUser.getInt(6), rowUser.getString(7), rowUser.getString(8),
                                            rowUser.getInt(9), rowUser.getString(10), rowUser.getString(11), rowUser.getString(12), rowUser.getInt(13),
                                            rowUser.getString(14), rowUser.getString(15), rowUser.getString(16), rowUser.getString(17));

                                    onOCloudListener.onAutoJoin(array.getInt(0), array.getString(1), cloudUser);
                                } else {
                                    onOCloudListener.onAutoJoin(array.getInt(0), array.getString(1), null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }

                    case 77: {
                        if (onOCloudListener != null && !TextUtils.isEmpty(object.getBody())) {
                            try {
                                JSONArray array = new JSONArray(object.getBody());
                                if (array.getInt(0) == 0) {
                                    JSONArray rowUser = array.getJSONArray(2);
                                    CloudUser cloudUser = new CloudUser(rowUser.getString(0), rowUser.getString(1), rowUser.getString(2), rowUser.getString(3),
                                            rowUser.getString(4), rowUser.getInt(5), rowUser.getInt(6), rowUser.getString(7), rowUser.getString(8),
                                            rowUser.getInt(9), rowUser.getString(10), rowUser.getString(11), rowUser.getString(12), rowUser.getInt(13),
                                            rowUser.getString(14), rowUser.getString(15), rowUser.getString(16), rowUser.getString(17));

                                    onOCloudListener.onLogin(array.getInt(0), array.getString(1), cloudUser);
                                } else {
                                    onOCloudListener.onLogin(array.getInt(0), array.getString(1), null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }

                    case 78: {
                        if (onOCloudListener != null && !TextUtils.isEmpty(object.getBody())) {
                            try {
                                JSONArray array = new JSONArray(object.getBody());
                                if (array.getInt(0) == 0) {
                                    JSONArray rowUser = array.getJSONArray(2);
                                    CloudUser cloudUser = new CloudUser(rowUser.getString(0), rowUser.getString(1), rowUser.getString(2), rowUser.getString(3),
                                            rowUser.getString(4), rowUser.getInt(5), rowUser.getInt(6), rowUser.getString(7), rowUser.getString(8),
                                            rowUser.getInt(9), rowUser.getString(10), rowUser.getString(11), rowUser.getString(12), rowUser.getInt(13),
                                            rowUser.getString(14), rowUser.getString(15), rowUser.getString(16), rowUser.getString(17));

                                    onOCloudListener.onActive(array.getInt(0), array.getString(1), cloudUser);
                                } else {
                                    onOCloudListener.onActive(array.getInt(0), array.getString(1), null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }

                    case 79: {
                        if (onOCloudListener != null && !TextUtils.isEmpty(object.getBody())) {
                            try {
                                JSONArray array = new JSONArray(object.getBody());
                                // The logout body needs only [code, message].
                                onOCloudListener.onLogout(array.getInt(0), array.getString(1));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }

                // báo đã nhận dữ liệu từ box (trừ verify code)
                if (object.getCommand() != 54) {
                    // Sent for every command except 54, whether or not it was handled, so the
                    // listener can treat it as proof that the box is alive.
                    if (listener != null) {
                        listener.onReceivePing(object.getRequestId());
                    }
                }
                // The head of the queue is removed only after the command has been handled, so a
                // command stays visible in the queue while its callbacks run. Only this command is
                // removed: one received after a clear stays to be handled.
                receiveSocketCommandsQueues.remove(object);

            }

        }
    }

    /**
     * Đóng kết nối socket
     */
    public void closeSocket() {
        // Zeroing the timestamp makes the next openSocket call restart immediately instead of
        // waiting out the 7500 ms gap.
        lastReceivePingTime = 0;
        // Both queues are emptied first, so nothing left over from this session is sent or
        // dispatched on a later connection.
        receiveSocketCommandsQueues.clear();
        sendSocketCommandQueues.clear();

        // The connect worker is stopped first so that it cannot assign a new socket after the
        // close below.
        if (openSocket != null) {
            openSocket.interrupt();
            openSocket = null;
        }

        if (receiveSocket != null) {
            receiveSocket.interrupt();
            receiveSocket = null;
        }

        if (processReceiveSocket != null) {
            processReceiveSocket.interrupt();
            processReceiveSocket = null;
        }

        if (sendSocket != null) {
            sendSocket.interrupt();
            sendSocket = null;
        }

        // The socket is closed last. Workers that are still running then fall into their
        // null-socket wait, where the interrupts above end them.
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * byte[] -> short
     * @param bytes
     * @return
     */
    public short bytesToShort(byte[] bytes) {
        // Reads the first two bytes, low byte first. For example, {0x0D,0x00} gives 13 and
        // {0xFF,0xFF} gives -1. The array needs at least two bytes.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }


    /**
     * byte[] -> int
     * @param bytes dữ liệu dạng byte
     * @return ket qua int
     */
    public int bytesToInt(byte[] bytes) {
        // Reads the first four bytes, low byte first. For example, {0x02,0x01,0,0} gives 258. The
        // array needs at least four bytes.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }


    /**
     * Kiểm tra tình trạng kết nối của socket
     * @return Trạng thái kết nối
     */
    public boolean isConnected() {
        // Reflects only the local socket state. A box that stops answering is detected through the
        // received-frame time checked in openSocket.
        return socket != null && !socket.isClosed() && socket.isConnected();
    }
}
