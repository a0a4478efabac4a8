/*
 * Reads framed messages from a socket on its own thread and hands each one to the TcpCallBack. A
 * frame is a 4-byte size, a 4-byte api number, and then size minus 4 bytes of body;
 * Utils.byteArrayToInt turns the header bytes into ints. Any exception, including end of stream,
 * ends the loop. Unless quit was requested, it first closes the NetConnect silently and
 * reconnects, and closes with notification if that fails. On exit it closes the stream and the
 * socket.
 */
package com.zentelio.net;

import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TcpThreadReceiving extends Thread {
    private BufferedInputStream bufferedReader;
     private TcpClient.TcpCallBack callback;
     /**
      * volatile so that quit() from another thread is seen; it is only checked between reads, so a
      * blocked read returns first.
      */
     private volatile boolean quit = false;
     private Socket socket;  
     private NetConnect communication;
     public  TcpThreadReceiving(NetConnect communication,BufferedInputStream bufferedReader,Socket socket, TcpClient.TcpCallBack callback) {
     this.communication = communication;
         this.bufferedReader = bufferedReader;
         this.socket = socket;
         this.callback = callback;
     }
     public void quit() {
         this.quit = true;
     }

     @Override
     public void run() {
         while (true) {
        	 if(quit){
        		 break;
        	 }
             try {             	
              byte[] msg = new byte[4];
                            
            	// 包长 
            	int msg_size = 0;
                // read can return fewer bytes than asked for, so the header loop adds them up.
                // Once pos reaches 4 the requested length is 0, read returns 0, and the loop ends.
                int size = 0,pos = 0;
                // 开始读取数据头
                
                while(0 < (size = bufferedReader.read(msg, pos, 4-pos)))
                {
                	pos +=size;
                }
                if (size < 0) throw new IOException("end of stream"); // the server closed the socket
            	                
                if (quit) {
                    break;
                }
                msg_size = Utils.byteArrayToInt(msg);
                // For example, a size of 12 leaves 8 body bytes after the api.
                msg_size -= 4;
                // A size below 4 drops this header and moves on to the next one without reading an
                // api.
                if(msg_size < 0){
                	continue;
                }
                for(int n = 0; n < 4; n++){
                	msg[n] = 0;
                }
                
                int api = 0;
                pos = 0;
                // 开始读取API号
                while(0 < (size = bufferedReader.read(msg, pos, 4-pos)))
                {
                	pos +=size;
                }
                if (size < 0) throw new IOException("end of stream");

                if (quit) {
                    break;
                }
                api = Utils.byteArrayToInt(msg);
                
                // Only api numbers 0 to 999 reach the callback.
                if (api >= 0 && api < 1000) {
                	if(msg_size > 0){
                		// The body is read in chunks of at most 8192 bytes, so no array of the
                		// full size is allocated up front. For example, 20000 bytes arrive as
                		// reads of up to 8192, 8192 and 3616.
                		byte[] chunk = new byte[Math.min(msg_size, 8192)];
                		ByteArrayOutputStream body = new ByteArrayOutputStream(chunk.length);
                    	pos = 0;
                        // 开始读取数据
                        while(pos < msg_size && 0 < (size = bufferedReader.read(chunk, 0, Math.min(chunk.length, msg_size-pos))))
                        {
                        	if(quit){
                        		break;
                        	}
                        	body.write(chunk, 0, size);
                        	pos +=size;
                        }
                        if(quit){
                        	break;
                        }
                        if (pos < msg_size) throw new IOException("end of stream"); // cut inside the body
                        msg = body.toByteArray();
                        callback.onMessageReceived(api, msg);
                	}else{
                		// An empty body is passed as null, not as an empty array.
                		callback.onMessageReceived(api, null);
                	}
                } else {
                	// Other api values are not passed on, but their body is read past.
                	pos = 0;
                	// skip can return 0, which also ends this loop.
                	while(pos < msg_size && 0 < (size = (int) bufferedReader.skip(msg_size-pos)))
                	{
                		pos +=size;
                	}
                }

            } catch (Exception e) {
            	e.printStackTrace();
            	 try {
            		 // There is no reconnect after a requested quit. Otherwise it does a silent
            		 // close and then a Connect, and if that fails, a close that notifies
            		 // call_back_listener.
            		 if(!quit){
                		 communication.Close_Connection(true);
                    	if(!communication.Connect()){
                    		communication.Close_Connection(false);
                    	}
            		 }
                 } catch (Exception ex) {
                	 ex.printStackTrace();
                 }
            	// The thread exits after the recovery attempt either way.
            	quit = true;
            	break;
                
            }

     }
     
        // The stream and the socket are closed in separate try blocks, so a failure closing one
        // does not skip the other.
        try{
       	 bufferedReader.close();
        }
        catch(Exception e){
       	 e.printStackTrace();
        }
        try{
       	 socket.close();
        }
        catch(IOException e){
       	 e.printStackTrace();
        }
        
     LogUtils.out("==== thread receiving quit!!!"+ Thread.currentThread().toString());       
    }

}
