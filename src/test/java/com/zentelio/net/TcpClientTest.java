package com.zentelio.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TcpClient against a bare socket on a free loopback port, speaking the frames by hand. */
@RunWith(RobolectricTestRunner.class)
public class TcpClientTest {
	private ServerSocket server;
	private Socket peer;
	private TcpClient client;

	@Before
	public void setUp() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		client = TcpClient.getInstance();
		client.host = "127.0.0.1";
		client.port = server.getLocalPort();
	}

	@After
	public void tearDown() throws Exception {
		client.close();
		NetManager.getInstance().setCallBackListener(null);
		if (peer != null) peer.close();
		server.close();
	}

	@Test
	public void framesTravelBothWays() throws Exception {
		BlockingQueue<Object[]> received = received();
		assertTrue(client.connect());
		peer = server.accept();

		// what TcpThreadSending hands over: api, transaction id, body; the client puts the length first
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream frame = new DataOutputStream(bytes);
		frame.writeInt(10);
		frame.writeLong(1234567890123L);
		frame.write(new byte[] { 1, 2, 3 });
		client.send(bytes.toByteArray());
		DataInputStream in = new DataInputStream(peer.getInputStream());
		assertEquals(15, in.readInt());
		assertEquals(10, in.readInt());
		assertEquals(1234567890123L, in.readLong());
		byte[] body = new byte[3];
		in.readFully(body);
		assertArrayEquals(new byte[] { 1, 2, 3 }, body);

		// the server's frames: length (api + body), api, body; an empty body comes as null
		DataOutputStream out = new DataOutputStream(peer.getOutputStream());
		out.writeInt(4 + 2);
		out.writeInt(110);
		out.write(new byte[] { 9, 8 });
		out.writeInt(4);
		out.writeInt(123);
		out.flush();
		Object[] first = received.poll(5, TimeUnit.SECONDS);
		assertEquals(110, first[0]);
		assertArrayEquals(new byte[] { 9, 8 }, (byte[]) first[1]);
		Object[] second = received.poll(5, TimeUnit.SECONDS);
		assertEquals(123, second[0]);
		assertNull(second[1]);
	}

	@Test
	public void serverGoneReachesOnConnectionLost() throws Exception {
		CountDownLatch lost = lost();
		assertTrue(client.connect());
		peer = server.accept();

		// the server goes away: the receiver sees the end of the stream, fails to reconnect
		server.close();
		peer.close();
		assertTrue(lost.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void foreignApiSkippedAndCutBodyDropped() throws Exception {
		BlockingQueue<Object[]> received = received();
		CountDownLatch lost = lost();
		assertTrue(client.connect());
		peer = server.accept();

		// api 1000 is not passed on, yet its body is read past; then a body cut short by the close
		DataOutputStream out = new DataOutputStream(peer.getOutputStream());
		out.writeInt(4 + 2);
		out.writeInt(1000);
		out.write(new byte[] { 1, 2 });
		out.writeInt(4 + 2);
		out.writeInt(110);
		out.write(new byte[] { 9, 8 });
		out.writeInt(4 + 5);
		out.writeInt(111);
		out.write(new byte[] { 7, 7 });
		out.flush();
		Object[] first = received.poll(5, TimeUnit.SECONDS);
		assertEquals(110, first[0]);
		assertArrayEquals(new byte[] { 9, 8 }, (byte[]) first[1]);
		server.close();
		peer.close();
		assertTrue(lost.await(5, TimeUnit.SECONDS));
		assertNull(received.poll());
	}

	/** The frames the client passes on, as {api, body}. */
	private BlockingQueue<Object[]> received() {
		final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
		client.setCallBack(new TcpClient.TcpCallBack() {
			public void onMessageReceived(int api, byte[] msg) {
				received.add(new Object[] { api, msg });
			}

			public void onConnectionLost() {
			}
		});
		return received;
	}

	/** Counts down when the connection is reported lost. */
	private CountDownLatch lost() {
		final CountDownLatch lost = new CountDownLatch(1);
		NetManager.getInstance().setCallBackListener(new TcpClient.TcpCallBack() {
			public void onMessageReceived(int api, byte[] msg) {
			}

			public void onConnectionLost() {
				lost.countDown();
			}
		});
		return lost;
	}
}
