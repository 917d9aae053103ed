// Stand-in for the service's API (not the real service): the tiny JSON reader and writer it uses.
package apistub;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Reads a flat request object; every value comes back as text (null stays null). */
	static Map<String, String> read(String text) {
		Json j = new Json(text);
		Map<String, String> m = new HashMap<>();
		if (j.next() != '{') throw new IllegalArgumentException(text);
		if (j.skip() == '}') return m;
		do {
			String k = j.value();
			j.next();
			m.put(k, j.value());
		} while (j.next() == ',');
		return m;
	}

	/** Writes maps, collections, strings, numbers, booleans and null. */
	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	private static void write(Object o, StringBuilder b) {
		String sep = "";
		if (o instanceof Map<?, ?> m) {
			b.append('{');
			for (Map.Entry<?, ?> e : m.entrySet()) {
				quote(e.getKey().toString(), b.append(sep));
				write(e.getValue(), b.append(':'));
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof Collection<?> l) {
			b.append('[');
			for (Object v : l) {
				write(v, b.append(sep));
				sep = ",";
			}
			b.append(']');
		} else if (o instanceof String str) {
			quote(str, b);
		} else {
			b.append(o);
		}
	}

	private static void quote(String str, StringBuilder b) {
		b.append('"');
		for (char c : str.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}

	private String value() {
		if (next() == '"') {
			StringBuilder b = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"'; b.append(c)) {
				if (c != '\\') continue;
				c = s.charAt(i++);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
					i += 4;
				} else if ("bfnrt".indexOf(c) >= 0) {
					c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
				}
			}
			return b.toString();
		}
		int start = i - 1;
		while (",} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
		String w = s.substring(start, i);
		return w.equals("null") ? null : w;
	}

	private char skip() {
		while (Character.isWhitespace(s.charAt(i))) i++;
		return s.charAt(i);
	}

	private char next() {
		skip();
		return s.charAt(i++);
	}
}
