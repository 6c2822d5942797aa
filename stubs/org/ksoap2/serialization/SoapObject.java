// Replacement for ksoap2's SoapObject: a named element with ordered named properties
// (Strings for text leaves, SoapObjects otherwise; an empty element is an empty "anyType").
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	public final String namespace, name;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public Object getProperty(String name) {
		int i = names.indexOf(name);
		if (i < 0)
			throw new RuntimeException("illegal property: " + name);
		return values.get(i);
	}

	public int getPropertyCount() {
		return values.size();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++)
			b.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		return b.append('}').toString();
	}
}
