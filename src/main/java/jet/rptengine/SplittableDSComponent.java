/*
 * Lets the engine place a result too large for one page in pieces: split is called page by page,
 * then the piece on each page and the end position on the last page are read.
 */
package jet.rptengine;

import jet.dataengine.api.DSException;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * A result that the engine may cut across pages: split lays it out from startY on the given page
 * and gives how far it got; getSplittedComponentInPage gives the part on a page, and
 * getEndYOfLastPage where the last part ends.
 */
public interface SplittableDSComponent
{
	int split(int page, int startY, boolean isOverLeft) throws UserException, DSException, JRScheduleException;

	JRVisiableResult getSplittedComponentInPage(int page);

	int getEndYOfLastPage();
}
