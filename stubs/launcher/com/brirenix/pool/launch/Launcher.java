// Starts the game on the Phone stand-in (Robolectric is the host) and turns lines typed on
// standard input into touches and keys, in 800x480 screen pixels:
// tap X Y, drag X1 Y1 X2 Y2, back, wait MS, press WORD, type TEXT, quit. It prints the log, the
// toasts and the native dialogs shown; press and type answer a native dialog.
package com.brirenix.pool.launch;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
				// end of input
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();

		Phone phone = new Phone();
		System.out.println("> ready: tap X Y | drag X1 Y1 X2 Y2 | back | wait MS | press WORD | type TEXT | quit");
		while (true) {
			String line = lines.poll();
			if (line == null) {
				phone.frame();
				report(phone);
				continue;
			}
			System.out.println("> " + line);
			String[] w = line.trim().split("\\s+");
			try {
				switch (w[0]) {
				case "tap":
					phone.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
					break;
				case "drag":
					phone.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
					break;
				case "back":
					phone.back();
					break;
				case "press":
					if (!phone.press(line.trim().substring(5).trim())) {
						System.out.println("> no such button in a native dialog: " + line);
					}
					break;
				case "type":
					if (!phone.type(line.trim().substring(4).trim())) {
						System.out.println("> no native dialog with a text box");
					}
					break;
				case "wait":
					for (long t = 0; t < Long.parseLong(w[1]); t += Phone.FRAME_MS) {
						phone.frame();
						report(phone);
					}
					break;
				case "quit":
					phone.quit();
					System.out.println("> bye");
					return;
				case "":
					break;
				default:
					System.out.println("> unknown command: " + line);
				}
			} catch (RuntimeException e) {
				System.out.println("> bad command: " + line + " (" + e + ")");
			}
			report(phone);
			if (phone.main.isFinishing()) {
				System.out.println("> the game has left");
				phone.quit();
				return;
			}
		}
	}

	private static void report(Phone phone) {
		String toast = phone.newToast();
		if (toast != null) {
			System.out.println("> toast: " + toast);
		}
		String dialog = phone.newDialog();
		if (dialog != null) {
			System.out.println("> dialog: " + dialog);
		}
	}
}
