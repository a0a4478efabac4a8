/*
 * Connects a shared TcpClient, queues outgoing RequestMessages in request_queue and wakes a
 * TcpThreadSending to send them, and sorts each incoming response by its api. Connect must succeed
 * before send has a client to work with. If send finds no client, it tears the connection down and
 * queues a (-1, null) response as a marker. Close_Connection resets the client, the thread, both
 * queues and the status, and with quit false it reports the loss to call_back_listener.
 * RequestMessage carries its own callback, run on the app thread, and a retry count that gives up
 * after three resends.
 */
package com.zentelio.net;

import com.brirenix.pool.Main;
import com.zentelio.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Owns the TcpClient and the sending thread. Each incoming response is either captured once by the
 * call filter into call_responsemessage, or queued in response_queue for On_Message to poll.
 */
public class NetConnect {
	
	
	// 网络相关..
	protected final Map<SocketCallBack, SocketCallBack> recvListeners = new ConcurrentHashMap<NetConnect.SocketCallBack, SocketCallBack>();
	/**
	 * Told of a lost connection by Close_Connection(false); this is separate from the callback
	 * handed to the TcpClient in Connect.
	 */
	private TcpClient.TcpCallBack call_back_listener;
	public final static int TIME_OUT_DEFAULT = 1000;

	private TcpClient client;
	private TcpThreadSending sending_thread;
	/**
	 * Holds the one response captured by call_filter until it is read with getResponseMessage or
	 * replaced with setResponseMessage.
	 */
	ResponseMessage call_responsemessage;
	private ConcurrentLinkedQueue<ResponseMessage> response_queue = new ConcurrentLinkedQueue<ResponseMessage>();
	/**
	 * -1 by default; -2 captures the next response of any api, and any other value captures the
	 * next response with that api. After one capture the filter goes back to -1.
	 */
	private int call_filter = -1;
	private boolean connect_status;

	public ConcurrentLinkedQueue<RequestMessage> request_queue = new ConcurrentLinkedQueue<RequestMessage>();

	protected NetConnect() {
	}

	public boolean getStatus() {
		return connect_status;
	}

	public boolean Connect() {
		boolean result = false;
		try {
			if (client == null) {
				// The client is kept across reconnects; getInstance is only asked again after
				// Close_Connection has cleared it.
				client = TcpClient.getInstance();
			}
			// Responses left from an earlier connection are dropped before the new callback is
			// installed.
			response_queue.clear();
			// 设置tcp回调
			client.setCallBack(new TcpClient.TcpCallBack() {
				@Override
				public void onMessageReceived(int api, byte[] msg) {
					try {
						ResponseMessage response = new ResponseMessage(api, msg);
						// 响应消息的过滤
						boolean add = true;
						// A filter of -100000 turns capture off, so every response goes to
						// response_queue.
						if (call_filter != -100000) {
							if (call_filter == response.api
									|| call_filter == -2) {

								call_responsemessage = response;
								call_filter = -1;
								add = false;
							}
						}
						if (add) {
							response_queue.add(response);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onConnectionLost() {
					// Closes with quit false so that call_back_listener hears of the loss.
					Close_Connection(false);
				}
			});
			if (client != null) {
				connect_status = client.connect();
			}

			if (connect_status) {
				// An earlier sending thread is told to quit before its replacement starts.
				if (sending_thread != null) {
					sending_thread.quit();
				}
				sending_thread = new TcpThreadSending(this);
				sending_thread.start();
			}
			LogUtils.out("=== tcpclient connect status !!!" + connect_status);

			// A successful connect logs in at once, with no listener for the reply.
			if (connect_status) {
				// 登录
				NetManager.getInstance().login(null);
			}
			result = connect_status;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void addRecvMsgListener(SocketCallBack listener) {
		if (listener == null) {
			throw new NullPointerException("listener is null");
		}
		recvListeners.put(listener, listener);
	}

	public void removeRecvMsgListener(SocketCallBack listener) {
		recvListeners.remove(listener);
	}

	public Map<SocketCallBack, SocketCallBack> getRecvListeners() {
		return recvListeners;
	}

	public void setCallBackListener(TcpClient.TcpCallBack call_back_listener) {
		this.call_back_listener = call_back_listener;
	}

	/**
	 * quit true is the silent close used for shutdown and for reconnecting; false also calls
	 * call_back_listener.onConnectionLost.
	 */
	public void Close_Connection(boolean quit) {
		if (sending_thread != null) {
			sending_thread.quit();
		}
		sending_thread = null;

		try {
			if (client != null) {
				client.close();
			}
			// Nulled after closing so that the next Connect fetches the client again through
			// TcpClient.getInstance.
			client = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		request_queue.clear();
		response_queue.clear();
		connect_status = false;
		if (!quit) {
			if (call_back_listener != null) {
				call_back_listener.onConnectionLost();
			}
		}
	}

	/**
	 * Returns the oldest queued response, or null when none is waiting; it does not block.
	 */
	public ResponseMessage On_Message() {
		return response_queue.poll();
	}

	public TcpClient getTcpClient() {
		return client;
	}

	public ResponseMessage getResponseMessage() {
		return call_responsemessage;
	}

	public void setCallFilters(int api_code) {
		this.call_filter = api_code;
	}

	public void setResponseMessage(ResponseMessage msg) {
		this.call_responsemessage = msg;
	}

	/**
	 * @param handle_time_out
	 *            是否进行超时处理
	 * @param transaction_id
	 *            消息的transaction_id
	 * @param api
	 *            请求和响应的消息api
	 * @param request
	 *            protobuf的消息内容
	 */
	public void call(boolean handle_time_out, boolean quiet,
			long transaction_id, int api, byte[] request,
			SocketCallBack call_back_listener, int time_out) {
		// Unlike the shorter overload, this one sets quiet and time_out; the other keeps quiet
		// false and time_out at TIME_OUT_DEFAULT (1000 ms).
		RequestMessage message = new RequestMessage();
		message.api = api;
		message.quiet = quiet;
		message.request = request;
		message.transaction_id = transaction_id;
		message.handle_time_out = handle_time_out;
		message.call_back_listener = call_back_listener;
		message.time_out = time_out;
		LogUtils.out("add request to queue:  " + api);
		this.send(message);
	}

	public void call(boolean handle_time_out, long transaction_id, int api,
			byte[] request, SocketCallBack call_back_listener) {
		RequestMessage message = new RequestMessage();
		message.api = api;
		message.quiet = false;
		message.request = request;
		message.transaction_id = transaction_id;
		message.handle_time_out = handle_time_out;
		message.call_back_listener = call_back_listener;
		LogUtils.out("add request to queue:  " + api + "  " + transaction_id);
		this.send(message);
	}

	public void send(final RequestMessage request) {
		boolean is_connect = checkNetwork();
		if (is_connect) {
			// Close_Connection clears response_queue, so the (-1, null) marker must be added
			// afterwards, or the poller would never see it.
			if (client == null) {
				Close_Connection(false);
				response_queue.add(new ResponseMessage(-1, null));
			} else {
				// The sending thread is started on demand, for example after a Connect whose
				// connect failed left the client set but started no thread.
				if (sending_thread == null) {
					sending_thread = new TcpThreadSending(this);
					sending_thread.start();
				}
				request_queue.add(request);
				// The request is added before notifyMessage, so the woken thread finds it already
				// queued.
				sending_thread.notifyMessage();
			}
		}
	}

	public boolean checkNetwork() {
		// 检查网络
		boolean is_connect = true;
		return is_connect;
	}

	public static interface SocketCallBack {
		/**
		 * 从网路返回了response消息。这个方法是用于获取联网的数据。
		 */
		void socketCallBack(RequestMessage request, ResponseMessage response)
				throws Exception;

		/**
		 * 检查是否接受该消息(防止处理广播消息的重复性问题)
		 * 
		 * @param api
		 * @return true, 接受，处理该消息；false，不接受，不处理该消息。
		 */
		public boolean accept(int api);
	}

	public static class RequestMessage {
		public int api;
		public byte[] request;
		public long transaction_id;
		public boolean handle_time_out = false;
		public boolean quiet = false;
		public int time_out = TIME_OUT_DEFAULT;// ms

		/**
		 * Counts resend calls: the first three send again, and the fourth closes the connection
		 * instead.
		 */
		private int resend_count = 0;

		SocketCallBack call_back_listener = null;

		/**
		 * Nothing happens for a null listener or for an api the listener's accept rejects.
		 * Otherwise the listener runs later on the app thread, and its exceptions are printed, not
		 * rethrown.
		 */
		public void callBack(final ResponseMessage msg) {
			if (call_back_listener != null
					&& call_back_listener.accept(msg.api)) {
				// 回调callback.
				Main.app.postRunnable(new Runnable() {
					public void run() {
						try {
							call_back_listener.socketCallBack(
									RequestMessage.this, msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		/**
		 * Goes through the NetManager singleton rather than the connection that first sent the
		 * request. It returns true only when the request was handed to send again.
		 */
		public boolean resend() {
			boolean result = false;
			resend_count++;
			if (LogUtils.DEBUG) {
				LogUtils.out("=== request message resending " + api
						+ " resendcount:" + resend_count + " ...");
			}
			if (resend_count > 3) {
				// 还是重试失败，需要重新进入.

				NetManager.getInstance().Close_Connection(false);
			} else {
				try {
					NetManager.getInstance().send(this);
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}

	public static class ResponseMessage {
		public int api;
		public byte[] content;

		public ResponseMessage(int api, byte[] content) {
			this.api = api;
			this.content = content;
		}
	}

}
