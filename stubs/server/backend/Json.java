// Stands in for the shop's backend server: a tiny JSON writer (Map, List, String, Number) and the
// hex text encoding the client decodes with toStringHex.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {

	/** An ordered JSON object from key, value, key, value, ... */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			// the client reads JSON null as the text "null": send an empty string instead
			sb.append("\"\"");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				string(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object v : (List<?>) o) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, v);
			}
			sb.append(']');
		} else if (o instanceof Number) {
			sb.append(o.toString());
		} else if (o instanceof String) {
			string(sb, (String) o);
		} else {
			// flags travel as 1/0, never as JSON booleans
			throw new IllegalArgumentException("cannot write " + o.getClass());
		}
	}

	private static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	/** The UTF-8 bytes of s, two hex digits each ("AB" gives "4142"). */
	public static String hex(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
