package com.zentelio.net;

import com.brirenix.pool.Main;
import com.brirenix.pool.R;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The one socket to the game server. send() puts a 4-byte length (the bytes that follow it) in
 * front of the frame built by TcpThreadSending; connect() starts a TcpThreadReceiving that reads
 * the server's frames and hands them to the callback.
 */
public class TcpClient {
	private static final int CONNECT_TIME_OUT = 10 * 1000;

	private static TcpClient instance;

	public static synchronized TcpClient getInstance() {
		if (instance == null) {
			instance = new TcpClient();
		}
		return instance;
	}

	/**
	 * The server address. Left null, connect() takes it from res/values/server.xml; a value set
	 * before connect() is used instead.
	 */
	public String host;
	public int port;

	private TcpCallBack callBack;
	private Socket socket;
	private OutputStream out;
	private TcpThreadReceiving receiver;

	private TcpClient() {
	}

	public void setCallBack(TcpCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Opens a new socket and starts its receiving thread. Returns false if the server cannot be
	 * reached.
	 */
	public synchronized boolean connect() {
		close();
		try {
			if (host == null) {
				host = Main.app.getString(R.string.server_host);
				port = Main.app.getResources().getInteger(R.integer.server_port);
			}
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIME_OUT);
			socket.setTcpNoDelay(true);
			out = socket.getOutputStream();
			receiver = new TcpThreadReceiving(NetManager.getInstance(),
					new BufferedInputStream(socket.getInputStream()), socket, callBack);
			receiver.start();
			LogUtils.out("tcp client connected: " + host + ":" + port);
			return true;
		} catch (Exception e) {
			LogUtils.out("tcp client connect failed: " + host + ":" + port + " " + e);
			close();
			return false;
		}
	}

	/**
	 * Writes one frame: the length of frame, then frame.
	 */
	public void send(byte[] frame) throws IOException {
		OutputStream o = out;
		if (o == null) {
			throw new IOException("not connected");
		}
		byte[] buffer = new byte[4 + frame.length];
		System.arraycopy(Utils.intToByteArray(frame.length), 0, buffer, 0, 4);
		System.arraycopy(frame, 0, buffer, 4, frame.length);
		synchronized (o) {
			o.write(buffer);
			o.flush();
		}
	}

	/**
	 * The receiver is told to quit before the socket closes, so the error its read then gets does
	 * not make it reconnect. Never waits for the receiver: it may be the caller.
	 */
	public synchronized void close() {
		if (receiver != null) {
			receiver.quit();
			receiver = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
		out = null;
	}

	public static interface TcpCallBack {
		/**
		 * msg is null when the frame has no body.
		 */
		void onMessageReceived(int api, byte[] msg);

		void onConnectionLost();
	}
}
