package com.zentelio.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.brirenix.pool.sprite.ButtonSprite;
import com.privalor.basket.resources.TextureRegion;

public class Utils {

	/**
	 * True for null, empty or blank text.
	 */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Four bytes in network order (big-endian); byteArrayToInt reads them back.
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8),
				(byte) value };
	}

	/**
	 * Eight bytes in network order (big-endian).
	 */
	public static byte[] longToByteArray(long value) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (value >>> (56 - 8 * i));
		}
		return b;
	}

	/**
	 * Reads b[0..3] in network order (big-endian).
	 */
	public static int byteArrayToInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/**
	 * 32-character lowercase hex MD5 of the UTF-8 bytes of text.
	 */
	public static String getMD5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			LogUtils.out("md5 not available: " + e);
			return "";
		}
	}

	/**
	 * Seconds as "mm:ss".
	 */
	public static String formatTime(int seconds) {
		return two(seconds / 60) + ":" + two(seconds % 60);
	}

	/**
	 * Seconds as "hh:mm:ss".
	 */
	public static String formatTimeInHour(int seconds) {
		return two(seconds / 3600) + ":" + two(seconds / 60 % 60) + ":" + two(seconds % 60);
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * Text for a Var.REASON_* foul, shown after "... fouled, "; "" for anything else.
	 */
	public static String getFouledReason(int reason) {
		switch (reason) {
		case Var.REASON_CUE_BALL:
			return "cue ball off the table";
		case Var.REASON_NO_BALL_HITTED:
			return "no ball hit";
		case Var.REASON_NO_BALL_HIT_BLOCK:
			return "no ball potted or hit a cushion";
		case Var.REASON_BREAKOFF:
			return "illegal break";
		default:
			return "";
		}
	}

	public static ButtonSprite bt(TextureRegion region, int id, ButtonSprite.Handler handler) {
		ButtonSprite button = new ButtonSprite(region);
		button.id = id;
		button.handler = handler;
		return button;
	}

	public static ButtonSprite bt(TextureRegion region, int id, float captureScale,
			ButtonSprite.Handler handler) {
		ButtonSprite button = bt(region, id, handler);
		button.captureScale = captureScale;
		return button;
	}

	/**
	 * touchRgb is the tint while pressed (ButtonSprite.touch_rgb), insideScale the size while
	 * pressed and captureScale the hit area.
	 */
	public static ButtonSprite bt(TextureRegion region, int id, float touchRgb, float insideScale,
			float captureScale, ButtonSprite.Handler handler) {
		ButtonSprite button = bt(region, id, captureScale, handler);
		button.insideScale = insideScale;
		button.setTouchable(true, touchRgb);
		return button;
	}
}
