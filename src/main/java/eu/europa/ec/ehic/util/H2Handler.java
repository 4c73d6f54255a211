/*
 * Turns a SAX stream of an HTML fragment into a flat list of ContentItems: h2 text becomes titles,
 * li text becomes list items, and other text becomes content blocks. One shared buffer gathers
 * text plus any other tags, re-written as inline markup, and is flushed into an item at h2 and li
 * boundaries and at document end. The indent field counts open ul elements. Callers read getItems
 * once parsing has finished.
 */
package eu.europa.ec.ehic.util;

import com.pelsavia.commons.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class H2Handler implements ContentHandler {

    /**
     * One rendered block; type is one of the ITEM_ constants and indent is the list depth it was
     * recorded at.
     */
    public static class ContentItem {

        public static final int ITEM_CONTENT = 0;
        public static final int ITEM_TITLE = 1;
        public static final int ITEM_LIST = 2;

        public int type;
        public String content;
        public int indent = 0;
        /**
         * Set on the last item emitted before a closing ul, marking where a list ends.
         */
        public boolean addBottomSpacing;

        public ContentItem(int type, String content, int identation) {
            this.type = type;
            this.content = content;
            this.indent = identation;
        }

    }

    private List<ContentItem> items = new ArrayList<ContentItem>();
    private int indent = 0;

    /**
     * Text and re-serialized inline tags gathered since the last flush; a new builder replaces it
     * after each flush.
     */
    StringBuilder content = new StringBuilder();

	@Override
	public void characters(char[] data, int startIndex, int length) throws SAXException {
        Log.v(this.getClass().getName(), "Content: " + new String(data, startIndex, length));

        // A single text run may arrive in several chunks, so chunks are appended rather than
        // treated as complete.
        content.append(new String(data, startIndex, length));

	}

	@Override
	public void endDocument() throws SAXException {
        // Flushes text after the last block element; unlike the other flushes, this adds an item
        // even when the buffer is empty or whitespace.
        ContentItem contentItem = new ContentItem(ContentItem.ITEM_CONTENT,content.toString(), indent);
        items.add(contentItem);

        for (ContentItem i:items){
            Log.v(getClass().getName(),i.type+" : "+i.content);
        }

	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

        Log.v(this.getClass().getName(), "Start element: "+localName);

        if (localName.equals("h2")){

            if (content.toString().trim().length()>0){
                ContentItem contentItem = new ContentItem(ContentItem.ITEM_CONTENT,content.toString(), indent);
                items.add(contentItem);
            }

            content = new StringBuilder();
        }
        else if (localName.equals("li")){
            if (content.toString().trim().length()>0){
                // Example: in <ul><li>A<ul><li>B, the inner li arrives with indent 2, so the
                // pending A is the outer item's text and becomes ITEM_LIST at indent 1. At the
                // outer li, indent is 1, so text before the list stays content.
                boolean isTopLevel = indent < 2;
                ContentItem contentItem = new ContentItem(
                        isTopLevel?ContentItem.ITEM_CONTENT:ContentItem.ITEM_LIST
                        ,content.toString(), isTopLevel?indent:indent-1);
                items.add(contentItem);
            }
            content = new StringBuilder();
        }
        else if (localName.equals("ul")){
            indent++;
        }
        else if (localName.equals("html")){}
        else if (localName.equals("body")){}
        else {
            // Unhandled tags such as an inline link stay in the text as markup; attribute values
            // are looked up by qualified name.
            content.append("<").append(localName);
            for (int i=0;i<attributes.getLength();i++){
                content.append(" ").append(attributes.getLocalName(i))
                        .append("='")
                        .append(attributes.getValue(attributes.getQName(i)))
                        .append("'");
            }
            content.append(">");
        }

    }

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

        Log.v(this.getClass().getName(),"End tag: "+localName);

        if (localName.equals("h2")){

            // The heading text becomes a title even when empty, since no trim check is made here.
            ContentItem contentItem = new ContentItem(ContentItem.ITEM_TITLE,content.toString(), indent);
            items.add(contentItem);

            content = new StringBuilder();

        }
        else if (localName.equals("li")){

            if (content.toString().trim().length()>0){
                ContentItem contentItem = new ContentItem(ContentItem.ITEM_LIST,content.toString(), indent);
                items.add(contentItem);
            }

            content = new StringBuilder();
        }
        else if (localName.equals("ul")){

            // Only the last item gets the spacing flag; if no items exist nothing is marked, but
            // indent still drops.
            int size = items.size();
            if (size>0){
                items.get(size-1).addBottomSpacing = true;
            }

            indent--;
        }
        else if (localName.equals("html")){}
        else if (localName.equals("body")){}
        else {
            content.append("</").append(localName).append(">");
        }

    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {}

    @Override
    public void ignorableWhitespace(char[] whitespace, int startIndex, int count) throws SAXException {}

    @Override
    public void processingInstruction(String target, String data) throws SAXException {}

    @Override
    public void setDocumentLocator(Locator locator) {}

    @Override
    public void skippedEntity(String name) throws SAXException {}

    @Override
    public void startDocument() throws SAXException {}

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {}

    public List<ContentItem> getItems() {
        return items;
    }



}
