/*
 * Numeric input filter that checks the text an edit would produce against int bounds, which the
 * constructor parses from strings.
 */
package org.ixrevan.android.commons;

import android.text.InputFilter;
import android.text.Spanned;

/** Пропускает ввод, только если получившееся число лежит в [min, max] */
public class InputFilterMinMax implements InputFilter {

	private int min;
	private int max;

	public InputFilterMinMax(String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			// Example with bounds 1 and 100: typing 5 after 2 gives 25, which is kept; typing 0
			// after 100 gives 1000, which is dropped.
			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
			int input = Integer.parseInt(result);
			if (input >= min && input <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
		}
		// For a deletion the source is empty, so returning empty still performs the deletion; only
		// insertions are ever blocked.
		return "";
	}
}
