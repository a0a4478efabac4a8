/*
 * Background sender thread that takes requests from the head of the current connection's queue,
 * one at a time. Each request is framed as the API id bytes, then the transaction id bytes, then
 * the payload, and sent over the TCP client. When a request has a callback, the thread polls every
 * 100 ms for the response and then calls back with it or with code -2. A request leaves the queue
 * only after this handling, so a failed send keeps it at the head. Send failures and timeouts
 * reconnect and end the thread.
 */
package com.zentelio.net;

import com.brirenix.pool.Main;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;

public class TcpThreadSending extends Thread {

	/**
	 * Static, so the count is shared by every instance and kept after this thread returns; it goes
	 * back to 0 each time a request completes.
	 */
	private static int SOCKET_RESTART_TIME =0; //如果connect超过5次，就客户端状态变为断线
	/**
	 * Used for closing and reconnecting, while the loop fetches the current connection from
	 * NetManager on each pass.
	 */
	private NetConnect communication;//客户端
	private boolean running =true;
	/**
	 * A zero-length array used only as the wait/notify monitor.
	 */
	private byte[] lock = new byte[0];
	
	public TcpThreadSending(NetConnect communication){
		this.communication = communication;
	}
	
	public void quit()//网络连接正常退出
	{
		running = false;	
		synchronized(lock)
		{
			lock.notifyAll();
		}
	}
	
	public void notifyMessage()
	{
		synchronized(lock)
		{
			lock.notifyAll();
		}
	}
	
	@Override
	public void run() {
	  try{	
		  
		
		while(running)
		{
			NetConnect communication = NetManager.getInstance();
			if(communication==null) continue;
			TcpClient socket = communication.getTcpClient();
			// Without a TCP client there is nothing to send on, so the thread stops.
			if(socket == null)
			{
				running=false;
				break;
			}

			// peek rather than poll: the request stays queued until it has been sent and answered.
			NetConnect.RequestMessage message = communication.request_queue.peek();
			if(message==null) {
				synchronized(lock){
					try {
						// With an empty queue the thread sleeps until notifyMessage or quit is
						// called. Both are checked again under the lock, so neither is missed.
						if(running && communication.request_queue.isEmpty()) lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}	
				continue;
			}
			
			if(message.call_back_listener!=null)
			{
				//本地队列有回调请求，因此下面处理，保证发出请求后可以等到结果
				communication.setCallFilters(message.api+100);
				communication.setResponseMessage(null);
			}
			byte[] api=	Utils.intToByteArray(message.api);
			byte[] transaction_bytes=Utils.longToByteArray(message.transaction_id);
			byte[] buffer_send=new byte[api.length+transaction_bytes.length
			 +message.request.length];
			
			// Copies are placed back to back at running offsets, so the payload starts right after
			// the api and transaction bytes.
			System.arraycopy(api, 0, buffer_send,0, api.length);
			System.arraycopy(transaction_bytes, 0, buffer_send,api.length, transaction_bytes.length);
			System.arraycopy(message.request, 0, buffer_send,api.length+transaction_bytes.length,message.request.length);
			 
			LogUtils.out("send thread to socket: "+ message.api+"  "+message.transaction_id);
			
			
			try{
				socket.send(buffer_send);
			}catch (Exception e) {
				//发送失败包括两类,一类是超时,一类是连接不上
				e.printStackTrace();
				tryReconnect();
				// Returning here skips the poll at the end, leaving the unsent request at the head
				// of the queue.
				return;
			}
			
			if(message.call_back_listener!=null)//有回调的消息需要等待服务器的返回
			{
				// Counts 100 ms polls. A time_out of 50 ends after 51 polls, about 5.1 s.
				int wait_time=0;
				NetConnect.ResponseMessage response=null;
				while(true)
				{ 
				  response = communication.getResponseMessage();
				  if(response!=null)
				  {
				    break;//已经收到返回
				  }
				  if(wait_time>message.time_out)
				  {
					  if(LogUtils.DEBUG)LogUtils.out("== request time out , restart socket? :"+message.handle_time_out+"  "+message.api+" "+SOCKET_RESTART_TIME);
					  
					  if(message.handle_time_out)//true表示超时后本地回调一条错误消息
					  {
						  // The response stays null, so the callback below receives the -2 code.
						  break;
					  }else{
						  SOCKET_RESTART_TIME++;
						  // With the counter reset only after a completed request, the fifth
						  // timeout without one in between closes the connection and reports
						  // failure.
						  if(SOCKET_RESTART_TIME>4)//超过4次连接失败了
						  {
							  this.communication.Close_Connection(true);
							  try{
								  Main.app.connectFailed();  
							  }catch(Exception e){
								  e.printStackTrace();
							  }
							  return;//退出线程
						  }else{
							  LogUtils.out("restart tcpclient :"+SOCKET_RESTART_TIME); 
							  
							  tryReconnect();
							  return;
						  }
					  }
				  }
				  
				  try {
					  Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				  
				  wait_time++;
				}
				
				LogUtils.out("callback: "+ response);
				if(response!=null)
				{
					message.callBack(response); 
				}else{//超时的返回
					message.callBack(new NetConnect.ResponseMessage(-2,null));
				}
				}
				
				// Reached only after the send and any callback, so each request is removed once.
				communication.request_queue.poll();
				SOCKET_RESTART_TIME=0;
				LogUtils.out( "--- request over!");
		} 
	  }catch(Exception e)
	  {
		  e.printStackTrace();
	  }
	 }
	
	/**
	 * If Connect returns false the connection is closed again and the failure reported; exceptions
	 * from either step are printed and not rethrown.
	 */
	private void tryReconnect(){
		
		//先关闭链接，防止多个链接
		
		//再尝试链接
		try{
			
			//先关闭链接
			communication.Close_Connection(true);
			
			//再重启链接
			boolean flag = communication.Connect();
			
			if(!flag)
			{
				communication.Close_Connection(true);
				try{
					Main.app.connectFailed();
				  }catch(Exception e){
					  e.printStackTrace();
				  }
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
