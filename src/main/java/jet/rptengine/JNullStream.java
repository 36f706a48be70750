/*
 * Ignores every added page, so getPage gives null for any number and no spool file is ever made.
 */
package jet.rptengine;

import jet.datastream.DSPage;

/**
 * The main stream of a run that failed before it had one: it holds no pages.
 */
public class JNullStream extends JDataStream
{
	public JNullStream(JCommunicator communicator)
	{
		super(communicator, 0, 0);
	}

	public synchronized void addPage(DSPage page)
	{
	}

	public synchronized void addFastPassPage(DSPage page)
	{
	}
}
