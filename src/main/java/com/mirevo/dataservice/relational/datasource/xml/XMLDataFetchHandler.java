/*
 * Turns a SAX parse of an XML document into one RelationPool per relation model. The constructor
 * creates the pools and registers a TupleHandler for each transform rule under that rule's xpath,
 * sorting the xpaths into exact paths and paths containing "//". As elements open, it builds a
 * slash-joined path of qnames; when that path matches registered xpaths, those xpaths become the
 * open record, and any record already open is pushed onto the finished stacks. When an element
 * closes, its text goes to the handlers of the open record and of every suspended record. When the
 * record element itself closes, the record is appended and the innermost suspended record resumes.
 */
package com.mirevo.dataservice.relational.datasource.xml;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.RelationPool;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelation;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelationRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDataFetchHandler extends DefaultHandler {
	/**
	 * Each entry is a copy of one open element's attributes, with the innermost element on top;
	 * handlers read the whole stack.
	 */
	private Stack attributeStack = new Stack();
	/**
	 * Holds the depth of each open element as a string, in step with attributeStack.
	 */
	private Stack depthStack = new Stack();
	/**
	 * Emptied buffers from closed elements, reused by later elements so each element does not
	 * allocate a new one.
	 */
	private Stack bufferPool = new Stack();
	/**
	 * Saves the parent's textBuffer while a child is open, so the text of parent and child builds
	 * up in separate buffers.
	 */
	private Stack nodeStack = new Stack();
	/**
	 * finishedNames and finishedMessages are parallel stacks: the same index holds the xpath array
	 * and the record path of one enclosing record suspended by a nested match.
	 */
	private Stack finishedNames = new Stack();
	private Stack finishedMessages = new Stack();
	/**
	 * Scratch list that matchPaths fills and empties within a single call.
	 */
	private Vector matchedPaths = new Vector();
	private Vector exactPaths = new Vector();
	/**
	 * Xpaths containing "//" are matched by suffix; every other xpath is matched by whole-path
	 * equality.
	 */
	private Vector descendantPaths = new Vector();
	private StringBuffer textBuffer = null;
	private HashMap relationDataSets = new HashMap();
	private Hashtable handlersByPath = new Hashtable(); //<String(XPath),ArrayList
											// of TupleHandler>
	private IRelationData[] relationData;
	private int depth = 0;
	private int tableCount;
	private boolean inRecord = false;
	/**
	 * Volatile so that a setCancel call from another thread is seen by the parsing thread.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Slash-joined qnames of the open elements, e.g. "/a/b/c"; it is empty outside the root
	 * element.
	 */
	private String currentPath = "";
	private String recordPath = "";
	private String[] recordPaths;
	/**
	 * "." followed by the part of currentPath below recordPath, e.g. record "/a/b" and current
	 * "/a/b/c" give "./c".
	 */
	private String relativePath = null;
	private DSLog log = DSLog.getDSLog(getClass().getName());

	/**
	 * @param relationModels
	 * @param jetTimeZone
	 * @param jetLocale
	 * @throws DSException
	 */
	public XMLDataFetchHandler(TransformRelationModel[] relationModels, TimeZone jetTimeZone, Locale jetLocale) throws DSException {
		tableCount = relationModels.length;
		relationData = new IRelationData[tableCount];
		log.debug("***[XMLDataFetchHandler] was created. there: " + tableCount + " tables ***");
		XmlTransformToRelationRule[] rules;
		TransformRelationModel model;
		for (int i = 0; i < tableCount; i++) {
			model = relationModels[i];
			relationData[i] = new RelationPool(model.getName(), new RelationMetaData(model.getAttributes()));
			// Keyed by the model object itself, so getRelationDataSet callers look up a pool by
			// its model.
			relationDataSets.put(relationModels[i], relationData[i]);
			rules = model.getTransformToRelation().getXmlTransformRules();
			for (int j = 0; j < rules.length; j++) {
			    log.debug("*** Table:"+ (i + 1)
                        + " , XmlTransformToRelationRule " + (j + 1) +
                        " xpath is:" + rules[j].getXmlTransformSource().getXpath() + ".***");
				// Several rules may share one xpath; registerHandler keeps them in one list under
				// that xpath.
				registerHandler(new TupleHandler(rules[j], relationData[i], jetTimeZone, jetLocale), rules[j].getXmlTransformSource().getXpath());
			}
		}
	}

	public void startDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qname,
			Attributes attributes) throws SAXException {
		// Cancellation is checked only when an element starts; clear() closes all handlers before
		// the exception aborts the parse.
		if (cancelled) {
			clear();
			throw new SAXException("stop process by outside");
		}
		// The parent's buffer is saved here and restored in endElement.
		nodeStack.push(textBuffer);
		if (bufferPool.size() > 0) {
			textBuffer = (StringBuffer) bufferPool.pop();
		} else {
			textBuffer = new StringBuffer();
		}
		depth++;
		currentPath = currentPath + "/" + qname;
		depthStack.push(String.valueOf(depth));
		pushAttributes(attributes);
		// On a match, matchPaths has already replaced recordPaths and pushed any enclosing record.
		if (matchPaths(currentPath)) {
			recordPath = currentPath;
			inRecord = true;
			for (int i = 0; i < this.recordPaths.length; i++)
			{
			// Every entry of recordPaths came from a registered xpath, so this lookup finds a list
			// while the handlers are still registered.
			ArrayList handlers = (ArrayList) handlersByPath.get(recordPaths[i]);
			try {
				for (int j = 0; j < handlers.size(); j++) {
					((TupleHandler) handlers.get(j)).startNewRecord(currentPath,
							attributeStack, depthStack);
				}
			} catch (DSException e) {
				throw new SAXException(e);
			}
			}
		}
		// Runs after any new match, so at the record element itself the relative path is ".".
		if (inRecord) {
			relativePath = "."
					+ currentPath.substring(recordPath.length(), currentPath
							.length());
		}
	}

	private void pushAttributes(Attributes attributes) {
		AttributesImpl attributesCopy = null;
		attributesCopy = new AttributesImpl(attributes);
		attributeStack.push(attributesCopy);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String content = new String(ch, start, length);
		textBuffer.append(content);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		ArrayList handlers;
		TupleHandler handler;
		// The buffer holds only this element's direct text, because child text went to the
		// children's own buffers.
		if (inRecord) {
			for (int i = 0; i < this.recordPaths.length; i++)
			{
			handlers = (ArrayList) handlersByPath.get(recordPaths[i]);
			for (int j = 0; j < handlers.size(); j++) {
				handler = (TupleHandler) handlers.get(j);
				handler.dealNode(recordPath, relativePath, attributeStack,
						textBuffer.toString());
			}
			}
			// also feed the text to the enclosing records that are still open
			int size = finishedNames.size();
			String[] names;
			String lastPath;
			String lastRelativePath;
			for (int k = 0; k < size; k++) {
				names = (String[]) finishedNames.get(k);
				lastPath = (String) finishedMessages.get(k);
				// e.g. a suspended record at "/a" with current path "/a/b/c" gives "./b/c".
				lastRelativePath = "."
						+ currentPath.substring(lastPath.length(), currentPath
								.length());
				for (int i = 0; i < names.length; i++) {
					handlers = (ArrayList) handlersByPath.get(names[i]);
					int count = handlers.size();
					for (int j = 0; j < count; j++) {
						handler = (TupleHandler) handlers.get(j);
						handler.dealNode(lastPath, lastRelativePath,
								attributeStack, textBuffer.toString());
					}
				}
			}
		}
		// The buffer is emptied before it goes back to the pool, so a reused buffer starts with no
		// text.
		textBuffer.delete(0, textBuffer.length());
		bufferPool.push(textBuffer);
		textBuffer = (StringBuffer) nodeStack.pop();
		// The record element itself is closing; all text inside it has already been delivered, so
		// the record can be appended.
		if (currentPath.equals(recordPath)) {
			try {
				for (int i = 0; i < recordPaths.length; i++)
				{
				handlers = (ArrayList) handlersByPath.get(recordPaths[i]);
				for (int j = 0; j < handlers.size(); j++) {
					handler = (TupleHandler) handlers.get(j);
					handler.apendRecord();
				}
				}
			} catch (DSException e) {
				throw new SAXException(e.getMessage(), e);
			}
			relativePath = null;
			recordPath = null;
			recordPaths = null;
			inRecord = false;
			// Pops both stacks together, so the resumed record's path and xpaths stay paired.
			if (finishedNames.size() > 0) {
				recordPath = (String) finishedMessages.pop();
				recordPaths = (String[]) finishedNames.pop();
				inRecord = true;
			}
		}
		// Popped only after the handlers ran, because dealNode needs this element's attributes on
		// top of the stack.
		depthStack.pop();
		attributeStack.pop();
		// Removes the last "/qname" segment, leaving the parent's path.
		currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
		// recordPath is null when no record is open; otherwise the relative path is recomputed for
		// the parent level.
		if(recordPath!=null)
		relativePath = "."
			+ currentPath.substring(recordPath.length(), currentPath
				.length());
	}

	public void endDocument() throws SAXException {
		// The cast holds because the constructor fills relationData only with RelationPool
		// instances.
		for (int i = 0; i < tableCount; i++) {
			((RelationPool) this.relationData[i]).appendFinished();
		}
		clear();
	}

	/**
	 * Empties the parse state and closes and removes every registered handler; it runs at
	 * endDocument and on cancellation.
	 */
	public void clear() {
		this.attributeStack.clear();
		this.depthStack.clear();
		this.bufferPool.clear();
		this.nodeStack.clear();
		textBuffer = null;
		this.finishedMessages.clear();
		this.matchedPaths.clear();
		ArrayList handlers;
		TupleHandler handler;
		Iterator iter = handlersByPath.values().iterator();
		while (iter.hasNext()) {
			handlers = (ArrayList) iter.next();
			int size = handlers.size();
			for (int i = 0; i < size; i++) {
				handler = (TupleHandler) handlers.get(i);
				handler.close();
			}
			handlers.clear();
		}
		handlersByPath.clear();
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {

	}

	public void endPrefixMapping(String arg0) throws SAXException {

	}

	public void skippedEntity(String arg0) throws SAXException {

	}

	public void setDocumentLocator(Locator arg0) {

	}

	public void processingInstruction(String arg0, String arg1)
			throws SAXException {

	}

	public void startPrefixMapping(String arg0, String arg1)
			throws SAXException {

	}

	private void registerHandler(TupleHandler tupleHandler, String xpath) {
		if (handlersByPath.containsKey(xpath)) {
			((ArrayList) handlersByPath.get(xpath)).add(tupleHandler);
		} else {
			ArrayList handlers = new ArrayList();
			handlers.add(tupleHandler);
			handlersByPath.put(xpath, handlers);
		}
		// A "//" anywhere in the xpath puts it in the suffix-matched list.
		if (xpath.indexOf("//") != -1) {
			descendantPaths.add(xpath);
		} else {
			exactPaths.add(xpath);
		}

	}

	/**
	 * Collects the registered xpaths that match the given path; on a match the
	 * current record (if any) is saved and the matched xpaths become the new one.
	 */
	private boolean matchPaths(String currentPath2) {
		boolean matched = false;
		if (exactPaths.contains(currentPath2)) {
			matched = true;
			addMatch(currentPath2);
		}
		String xpath;
		for (int i = 0, count = descendantPaths.size(); i < count; i++) {
			xpath = (String) descendantPaths.get(i);
			// e.g. xpath "//item" becomes "/item", which "/root/list/item" ends with, so that
			// element matches.
			if (currentPath2.endsWith(xpath.substring(1, xpath.length()))) {
				matched = true;
				addMatch(xpath);
			}
		}
		if (matched) {
			// The enclosing open record is suspended, not ended; endElement resumes it when the
			// new record closes.
			if (inRecord) {
				finishedNames.push(recordPaths);
				finishedMessages.push(recordPath);
			}
			recordPaths = new String[matchedPaths.size()];
			for(int i=0; i<matchedPaths.size();i++){
				recordPaths[i] = (String)matchedPaths.get(i);
			}
		}
		// Cleared on every call, so the list never carries matches from one element to the next.
		matchedPaths.clear();
		return matched;
	}

	private void addMatch(String xpath) {
		// Skips an xpath that is already listed, so no xpath appears twice in recordPaths.
		if (!matchedPaths.contains(xpath)) {
			matchedPaths.add(xpath);
		}

	}

	/**
	 * Prints the limits of the numeric wrapper types; the parsing code does not call it.
	 */
	public static void main(String[] args) {
		System.out.println("double :" + String.valueOf(Double.MAX_VALUE));
		System.out.println("double :" + String.valueOf(Double.MIN_VALUE));
		System.out.println("long :" + String.valueOf(Long.MAX_VALUE));
		System.out.println("long :" + String.valueOf(Long.MIN_VALUE));
		System.out.println("float :" + String.valueOf(Float.MAX_VALUE));
		System.out.println("float :" + String.valueOf(Float.MIN_VALUE));
		System.out.println("int :" + String.valueOf(Integer.MAX_VALUE));
		System.out.println("int :" + String.valueOf(Integer.MIN_VALUE));
		System.out.println("short :" + String.valueOf(Short.MAX_VALUE));
		System.out.println("short :" + String.valueOf(Short.MIN_VALUE));

	}
	
	/**
	 * The pools hold rows only after the parse has reached endDocument.
	 */
	public Map getRelationDataSet() {
		return this.relationDataSets;
	}

	public void setCancel(boolean cancel) {
		cancelled = cancel;
	}
}
