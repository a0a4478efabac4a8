/*
 * Checks IntegerSprite's formatting by overriding setText so each shown string lands in the shown
 * field. With 2 digits, 5 shows as "05" and 123 keeps all three; with zero filling off, 42 shows
 * plainly.
 */
package com.brirenix.pool.sprite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntegerSpriteTest {
	private String shown;

	private IntegerSprite sprite(int digits) {
		return new IntegerSprite("", null, digits) {
			@Override
			public void setText(CharSequence text) {
				shown = text.toString();
			}
		};
	}

	@Test
	public void fillsZerosToItsDigitsUnlessToldNot() {
		IntegerSprite minutes = sprite(2);
		minutes.setValue(5);
		assertEquals("05", shown);
		minutes.setValue(123);
		assertEquals("123", shown);

		IntegerSprite score = sprite(6);
		score.setFillZero(false);
		score.setValue(42);
		assertEquals("42", shown);
		assertEquals(42, score.getValue());

		// text as given; the value stays
		score.setValue("--");
		assertEquals("--", shown);
		assertEquals(42, score.getValue());
	}
}
