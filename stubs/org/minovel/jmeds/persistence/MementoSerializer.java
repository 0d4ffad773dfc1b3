/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.persistence;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Writes a memento as XML: one element per entry, {@code <e k="key" t="type" c="class">}; types
 * int, long, bool, str, enum, memento, obj (a MementoSupport: class and nested memento), list and
 * map (alternating key and value elements).
 */
public class MementoSerializer<T extends Memento> {
	private final OutputStream out;

	public MementoSerializer(OutputStream out) {
		this.out = out;
	}

	public void save(T memento) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<memento>\n");
		writeEntries(sb, memento, 1);
		sb.append("</memento>\n");
		PrintStream ps = new PrintStream(out, false, StandardCharsets.UTF_8);
		ps.print(sb);
		ps.flush();
	}

	private static void writeEntries(StringBuilder sb, Memento memento, int depth) {
		for (Map.Entry<String, Object> entry : memento.values.entrySet()) {
			write(sb, entry.getKey(), entry.getValue(), depth);
		}
	}

	private static void write(StringBuilder sb, String key, Object value, int depth) {
		String indent = "\t".repeat(depth);
		sb.append(indent).append("<e");
		if (key != null) {
			sb.append(" k=\"").append(escape(key)).append("\"");
		}
		if (value instanceof Integer || value instanceof Long || value instanceof Boolean || value instanceof String) {
			String t = value instanceof Integer ? "int" : value instanceof Long ? "long" : value instanceof Boolean ? "bool" : "str";
			sb.append(" t=\"").append(t).append("\">").append(escape(value.toString())).append("</e>\n");
			return;
		}
		if (value instanceof Enum) {
			sb.append(" t=\"enum\" c=\"").append(((Enum<?>) value).getDeclaringClass().getName()).append("\">");
			sb.append(((Enum<?>) value).name()).append("</e>\n");
			return;
		}
		if (value instanceof Memento) {
			sb.append(" t=\"memento\">\n");
			writeEntries(sb, (Memento) value, depth + 1);
		} else if (value instanceof MementoSupport) {
			sb.append(" t=\"obj\" c=\"").append(value.getClass().getName()).append("\">\n");
			writeEntries(sb, ((MementoSupport) value).getAsMemento(), depth + 1);
		} else if (value instanceof Collection) {
			sb.append(" t=\"list\" c=\"").append(value.getClass().getName()).append("\">\n");
			for (Object element : (Collection<?>) value) {
				write(sb, null, element, depth + 1);
			}
		} else if (value instanceof Map) {
			sb.append(" t=\"map\" c=\"").append(value.getClass().getName()).append("\">\n");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				write(sb, null, entry.getKey(), depth + 1);
				write(sb, null, entry.getValue(), depth + 1);
			}
		} else {
			sb.append(" t=\"str\">").append(escape(String.valueOf(value))).append("</e>\n");
			return;
		}
		sb.append(indent).append("</e>\n");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
