/*
 * Finds devices on the local Wi-Fi network by UDP broadcast. start keeps one shared instance,
 * calls kill to stop any earlier socket and threads, then calls run. run binds a broadcast socket,
 * then starts a sender thread that repeats a discovery command and a listener thread that decodes
 * replies. The socket field doubles as the stop signal: both loops run only while it is non-null,
 * and kill closes and nulls it before interrupting and joining each thread. Replies from this
 * device's own addresses are dropped, and others whose body splits into at least two
 * dash-separated parts go to onReceive.
 */
package vn.os.remotehd.v2.manager;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.model.SocketCommand;
import vn.os.remotehd.v2.sm.libs.XLog;

public class Discoverer {

	private static final String TAG = "Discoverer";
    /**
     * Receive timeout, so a blocked receive returns at least every 5000 ms and the listener loop
     * gets to recheck socket.
     */
    public static final int TIMEOUT_MS = 5000;
    
    private WifiManager mWifi;
	/**
	 * Created on the first start call and reused by every later start and stop.
	 */
	private static Discoverer instance;
    /**
     * Shared by the init, sender and listener threads; null means stopped.
     */
    DatagramSocket socket;
    
    Thread threadInit;
    Thread threadSending;
    Thread threadListening;
    /**
     * Filled on each run; used to drop datagrams sent from this device.
     */
    ArrayList<String> myIps;
    public OnReceiveUDPCommand onReceive;
    
    Discoverer(WifiManager mWifi){
    	this.mWifi = mWifi;
    }
    
    /**
     * The bind runs on threadInit, and the two loops start only after it succeeds, so a bind
     * failure is logged and nothing else runs.
     */
    public void run(){
        myIps = getMyIpAddresses();
        
        // Khởi tạo socket và gửi tin
        if(socket == null){
        	threadInit = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {   	
                        // Binds the same port the broadcasts go to, so this device also receives
                        // its own broadcasts, which is why myIps is checked.
                        socket = new DatagramSocket(Constant.HOST_PORT);
                        socket.setBroadcast(true);
                        socket.setSoTimeout(TIMEOUT_MS);
                        
                        startSendingDiscoveryRequest();
                        startListeningToResponse();
                        
                    } catch (IOException e) {
                        Log.e(TAG, "Could not send discovery request", e);
                    }
                }
            });
        	threadInit.start();
        }else{
        	// With a socket already open, the two loops are started on it directly.
        	startSendingDiscoveryRequest();
        	startListeningToResponse();
        }
    }
    
    /**
     * The socket is closed first so a receive blocked in the listener throws and the loop sees
     * socket as null. Each thread is then interrupted and joined in turn. Exceptions are
     * swallowed, so kill never throws.
     */
    public void kill(){
    	try{
    		if(socket != null){
    			socket.close();
    			socket = null;
    		}
    	}catch(Exception e){
    		
    	}
    	try{
	    	if(threadInit != null){
	    		threadInit.interrupt();
	    		threadInit.join();
	    		threadInit = null;
	    		// A socket the init thread opened after the close above is closed too, so the
	    		// loops below end
	    		if(socket != null){
	    			socket.close();
	    			socket = null;
	    		}
	    	}
	    	
	    	if(threadSending != null){
	    		threadSending.interrupt();
	    		threadSending.join();
	    		threadSending = null;
	    	}
	    	
	    	if(threadListening != null){
	    		threadListening.interrupt();
	    		threadListening.join();
	    		threadListening = null;
	    	}
	    }catch(Exception e){
	    	
	    }
    }
    
    private void startSendingDiscoveryRequest(){
    	threadSending = new Thread(new Runnable(){
    		/** Gửi udp broadcast mỗi 3 giây để tìm thiết bị, cho đến khi socket bị đóng */
            @Override
            public void run() {
            	// Built once and reused for every broadcast round.
            	final SocketCommand socketCommand = new SocketCommand((short) 16, 0, "");
                try {
                	 while (socket != null) {
						// Recomputed each round, so a change in the Wi-Fi DHCP details is picked
						// up on the next send.
						InetAddress broadcastAddress = getBroadcastAddress();
						DatagramPacket packet = new DatagramPacket(
								socketCommand.getData(), socketCommand.getLength(),
								broadcastAddress, Constant.HOST_PORT);
						// kill can null the field between the loop test and here.
						if(socket != null){
							// With no Wi-Fi address yet this round sends nothing, and the next one
							// tries again
							if(broadcastAddress != null){
								socket.send(packet);
							}
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								break;
							}
						}
                     }
                } catch (IOException e) {
                    // Any send failure ends the sender thread; the listener keeps running.
                    Log.e(TAG, "Sending package failed", e);
                }
            }	
        });
    	threadSending.start();
    }
    
    private void startListeningToResponse(){

        threadListening = new Thread(new Runnable() {
            @Override
            public void run() {
            	XLog.d(TAG, "UDP start listening...");
                while (socket != null) {
                    try {
                        // A new 1024-byte buffer for each datagram; anything longer is cut to 1024
                        // bytes by the receive.
                        byte[] resBuffer = new byte[1024];
                        DatagramPacket responsePacket = new DatagramPacket(resBuffer, resBuffer.length);
                        if(socket == null)
                        	continue;
                        socket.receive(responsePacket);
                        
                        String address = responsePacket.getAddress().getHostAddress();
                        if(myIps.contains(address)){
                        	// Tra loi chinh ban than
                        	continue;
                        }
                        
                        
                        final SocketCommand command = new SocketCommand();
                        if(command.decode(responsePacket.getData())){
                        	
                        	// Process
                        	String mess = command.getBody();
                            if (mess != null && mess.length()>0) {
                                // For example, a body "a-b-c" gives osVersion "a", hddName "b" and
                                // hddSerial "c". "a-b" gives an empty serial, and so does
                                // "a-b-c-d", since only exactly three parts fill it.
                                String[] parts = mess.split("-");
                                if (parts.length >= 2) {
	                            	String osVersion = parts[0];
	                                String hddName = parts[1].replace("\n", "");
	                                String hddSerial = parts.length == 3 ? parts[2].replace("\n", "") : "";
	                                if(onReceive != null){
	                                	onReceive.onReceiveUDPCommand(command, osVersion, hddName, hddSerial);
	                                }
                                }
                            }
                     
                            
                        }else{
                        	XLog.e(TAG, "UDP Received but error decoding.....: " + new String(responsePacket.getData(), 0, responsePacket.getLength()));
                        }
                       
                        // Paces handling to at most one reply every 500 ms; an interrupt during
                        // this sleep ends the listener.
                        Thread.sleep(500);
                    }catch (SocketTimeoutException e1){
                    	// A timeout only means no reply came in this window; the loop goes on.
                    	Log.e(TAG, "Receive timed out", e1);
                    }catch (IOException e2) {
						// Also reached once kill closes the socket; the loop test then sees null
						// and exits.
						XLog.e(TAG, "IOException : Receive package error");
						XLog.printStackTrace(e2);
					}catch (InterruptedException e3) {
						XLog.printStackTrace(e3);
						break;
					}
                }

            }
        });
        threadListening.start();

    }
    
    private InetAddress getBroadcastAddress() throws IOException {
        DhcpInfo dhcp = mWifi.getDhcpInfo();
        
        if (dhcp == null) {
        	XLog.d(TAG, "Could not get dhcp info");
            return null;
        }

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }
    
    /**
     * Collects every address of every interface as a host string, including loopback and IPv6. If
     * the interfaces can't be listed, the list is empty and no reply is filtered out.
     */
    private ArrayList<String> getMyIpAddresses(){
    	ArrayList<String> ips = new ArrayList<String>();
    	
    	Enumeration<NetworkInterface> interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e1) {
			
		}
    	if(interfaces == null){
    		return ips;
    	}
    	
    	for (NetworkInterface intf : Collections.list(interfaces)) {
    	    for (InetAddress address : Collections.list(intf.getInetAddresses())) {
            	    String sAddr = address.getHostAddress();
            	    ips.add(sAddr);
    	    }
    	}
    	return ips;
    }
    
	/**
	 * The callback is set after run has started the threads, and the listener checks it for null
	 * on each reply.
	 */
	public static void start(WifiManager wifiManager, OnReceiveUDPCommand callBack) {
		if (instance == null) {
			instance = new Discoverer(wifiManager);
		}
		
		instance.kill();
		instance.run();
		instance.onReceive = callBack;
	}
	
	public static void stop() {
		if (instance != null) {
			instance.kill();
		}
	}
	
	/**
	 * Has no effect before the first start call.
	 */
	public static void setOnReceiveCommand(OnReceiveUDPCommand onReceiveUdpCommand) {
		if(instance != null){
			instance.onReceive = onReceiveUdpCommand;
		}
	}
	
	public interface OnReceiveUDPCommand{
		void onReceiveUDPCommand(SocketCommand command, String osVersion, String hddName, String hddSerial);
	}
}
