package com.brirenix.pool.sprite;

import java.util.Locale;

/**
 * A TextSprite showing prefix + a number. The number is zero-filled to digits (2 shows 5 as "05")
 * unless setFillZero(false).
 */
public class IntegerSprite extends TextSprite {
	private final String prefix;
	private final int digits;
	private int value = 0;
	private boolean fillZero = true;

	public IntegerSprite(String prefix, TileTextureFont font, int digits) {
		super(font);
		this.prefix = prefix;
		this.digits = digits;
	}

	public void setFillZero(boolean fillZero) {
		this.fillZero = fillZero;
	}

	public void setValue(int v) {
		value = v;
		setText(prefix + (fillZero ? String.format(Locale.US, "%0" + digits + "d", v) : String.valueOf(v)));
	}

	/**
	 * Shows the text as given (e.g. "--"); the value stays as it was.
	 */
	public void setValue(CharSequence s) {
		setText(prefix + s);
	}

	public int getValue() {
		return value;
	}
}
