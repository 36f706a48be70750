/*
 * Records one security name with its page numbers and, per group panel, its group values. Pages
 * live in a growable int array whose first pageCount slots are valid; add appends in any order and
 * insertPage keeps ascending order. mergeFrom folds another record into this one, which the report
 * creator does with the public record before building the page ACL.
 */
package jet.rptengine.creator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.report.JetRptGroupPanel;

class SecurityInfo {

	/**
	 * The report creator splits this on "|", so one record can stand for several roles.
	 */
	String names;
  	int pageCount;
	int[] pages;
	Hashtable panelGroups;

	SecurityInfo( String name ) {
		names = name;
	}

	SecurityInfo( String name, SecurityInfo source ) {
		this( name );
		if( source.pageCount > 0 ) {
			pageCount = source.pageCount;
			pages = new int[pageCount];
			System.arraycopy( source.pages, 0, pages, 0, pageCount );
		}
		if( source.panelGroups != null ) {
			panelGroups = (Hashtable) source.panelGroups.clone();
		}
	}

	/**
	 * Keeps pages ascending, provided they already are, by scanning from the end for the last
	 * smaller page. For example, inserting 6 into 2,5,9 stops at 5, shifts 9 right and gives
	 * 2,5,6,9. A page already present is skipped.
	 */
	void insertPage( int pageNum ) {

		// ensure enough slots are available
		if( pages == null ) {
			// Capacity starts at four slots and doubles whenever it is full.
			pages = new int[4];
		} else if( pageCount == pages.length ) {
			int[] tmpPages = new int[(pageCount << 1)];
			System.arraycopy( pages, 0, tmpPages, 0, pageCount );
			pages = tmpPages;
		}

		if( pageCount == 0 ) {
			pages[pageCount++] = pageNum;
		} else {
			int pos = pageCount;
			while( --pos >= 0 )  {
				if( pages[pos] == pageNum ) {
					return;
				} else if( pages[pos] < pageNum )	{
					break;
				}
			}

			// allocate a new slot
			if( pos == pageCount - 1 ) {
				pages[pageCount++] = pageNum;
			} else {
				// pos refers to the last page less than the new page,
				// insert on its right
				pos++;
				System.arraycopy( pages, pos, pages, pos + 1,
					pageCount - pos );
				// make insertion
				pages[pos] = pageNum;
				pageCount++;
			}
		}
	}

	/**
	 * Appends at the end after a linear duplicate check, so unlike insertPage it does not keep the
	 * pages sorted.
	 */
	void add( int pageValue ) {
		if( indexOfPage(pageValue) == -1 ) {
			// ensure enough slots are available
			if( pages == null ) {
				pages = new int[4];
			}
			if( pageCount == pages.length ) {
				int[] tmpPages = new int[(pageCount << 1)];
				System.arraycopy( pages, 0, tmpPages, 0, pageCount );
				pages = tmpPages;
			}
			pages[pageCount++] = pageValue;
		}
	}

	void add( JetRptGroupPanel panel, Object groupValue ) {
		if( panelGroups == null ) {
			panelGroups = new Hashtable();
		}
		Vector groupValues = ( Vector ) panelGroups.get( panel );
		if( groupValues == null ) {
			groupValues = new Vector();
			panelGroups.put( panel, groupValues );
		}
		if( ! groupValues.contains(groupValue) ) {
			groupValues.addElement( groupValue );
		}
	}

	/**
	 * Closes the gap left by the removed page; a value that is not present leaves the record
	 * unchanged.
	 */
	void remove( int value ) {
		int pos = pageCount;
		while( --pos >= 0 ) {
			if( pages[pos] == value ) {
				if( pos < pageCount - 1 ) {
					System.arraycopy( pages, pos + 1, pages, pos,
						pageCount - pos - 1 );
				}
				--pageCount;
				break;
			}
		}
	}

	/**
	 * Returns a copy trimmed to pageCount, so callers never see or change the spare slots.
	 */
	int[] getPages() {
		int[] newPages = new int[pageCount];
        if( pageCount != 0 ) {
			System.arraycopy( pages, 0, newPages, 0, pageCount );
		}
		return newPages;
	}

	Hashtable getGroups() {
		return panelGroups;
	}

	int indexOfPage( int value ) {
		int pos = pageCount;
		while( --pos >= 0 )  {
			if( pages[pos] == value ) {
				return pos;
			}
		}
		return -1;
	}

	/**
	 * Inserts each source page in sorted position and adds group values that are not already
	 * listed.
	 */
	void mergeFrom( SecurityInfo source ) {
		int pageCount = source.pageCount;
		for( int i=0; i<pageCount; i++ ) {
			insertPage( source.pages[i] );
		}
		Hashtable groups = source.panelGroups;
		if( groups != null ) {
			Enumeration panels = groups.keys();
			while( panels.hasMoreElements() ) {
				JetRptGroupPanel panel = ( JetRptGroupPanel ) panels.nextElement();
				Vector list = (Vector) groups.get( panel );
				for( int i=0; i<list.size(); i++ ) {
					add( panel, list.elementAt(i) );
				}
			}
		}
	}
}
