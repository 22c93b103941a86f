package PrineVel;

import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;

import java.util.Locale;
import java.util.Vector;

/**
 * Turns business object text in the string form (BusinessObject.toStringMessage) into the name
 * form (saveBO) and back (loadBO). The name form is lines:
 * <pre>
 * [Customer]          the business object's name
 * Verb=Create         its verb, then its locale ("" for none)
 * Locale=en_US
 * Name=John           one NAME=text line per attribute, in any order; CxIgnore when not set
 * Address=1           an object-type attribute: the number of its children, each following
 * [Address]
 * ...
 * [End Address]
 * [End Customer]
 * </pre>
 */
public class NameFormatHandler {

	public String saveBO(String boText) throws BOFormatException, BusObjSpecNameNotFoundException {
		StringBuffer out = new StringBuffer();
		write(BusinessObject.fromStringMessage(boText), out);
		return out.toString();
	}

	/** An unknown business object name in the text is a BOFormatException here. */
	public String loadBO(String boText) throws BOFormatException {
		String[] lines = boText.split("\r?\n");
		int[] next = {0};
		try {
			BusinessObject bo = read(lines, next);
			if (next[0] != lines.length)
				throw new BOFormatException("Line " + (next[0] + 1) + ": text after [End " + bo.getName() + "]");
			return bo.toStringMessage().toString();
		} catch (BusObjSpecNameNotFoundException e) {
			throw new BOFormatException(e.getMessage());
		}
	}

	private void write(BusinessObject bo, StringBuffer out) {
		out.append('[').append(bo.getName()).append("]\nVerb=").append(bo.getVerb());
		out.append("\nLocale=").append(bo.getLocale() == null ? "" : bo.getLocale().toString()).append('\n');
		for (int i = 0; i < bo.getAttrCount(); i++) {
			out.append(bo.attrs[i].getName()).append('=').append(bo.textOf(i)).append('\n');
			Vector children = bo.children(i);
			for (int k = 0; k < children.size(); k++)
				write((BusinessObject) children.elementAt(k), out);
		}
		out.append("[End ").append(bo.getName()).append("]\n");
	}

	private BusinessObject read(String[] lines, int[] next) throws BOFormatException, BusObjSpecNameNotFoundException {
		String head = line(lines, next);
		if (!head.startsWith("[") || !head.endsWith("]"))
			throw new BOFormatException("Line " + next[0] + ": expected [Name], found " + head);
		BusinessObject bo = new BusinessObject(head.substring(1, head.length() - 1), (Locale) null);
		bo.setVerb(field(lines, next, "Verb"));
		bo.setLocale(BusinessObject.localeFromText(field(lines, next, "Locale")));
		for (String line = line(lines, next); !line.equals("[End " + bo.getName() + "]"); line = line(lines, next)) {
			int eq = line.indexOf('=');
			if (eq < 0)
				throw new BOFormatException("Line " + next[0] + ": expected NAME=text, found " + line);
			try {
				bo.setFromText(bo.getAttributeIndex(line.substring(0, eq)), line.substring(eq + 1), this::read, lines, next);
			} catch (CxObjectNoSuchAttributeException e) {
				throw new BOFormatException("Line " + next[0] + ": " + e.getMessage());
			}
		}
		return bo;
	}

	private String line(String[] lines, int[] next) throws BOFormatException {
		if (next[0] >= lines.length)
			throw new BOFormatException("Business object text ends early");
		return lines[next[0]++];
	}

	private String field(String[] lines, int[] next, String name) throws BOFormatException {
		String line = line(lines, next);
		if (!line.startsWith(name + "="))
			throw new BOFormatException("Line " + next[0] + ": expected " + name + "=, found " + line);
		return line.substring(name.length() + 1);
	}
}
