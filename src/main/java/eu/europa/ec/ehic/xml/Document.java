package eu.europa.ec.ehic.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The content-info XML: the timestamp of the offered data in seconds and its zip's size in
 * kilobytes.
 */
@Root(name = "document", strict = false)
public class Document {

	@Element(name = "timestamp")
	private long timestamp;

	@Element(name = "size")
	private long size;

	public long getTimestamp() {
		return timestamp;
	}

	public long getSize() {
		return size;
	}
}
