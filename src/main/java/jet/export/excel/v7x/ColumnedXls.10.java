package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.export.excel.ExportColumnedTool;
import jet.export.excel.v7x.xlsAffix.MergeFieldInfor;

class ColumnedXls extends ExportToXls1
{


	
	private int bodyLevel;
	private short[] columnWidths;
	
	class CRInfor {
		int maxLevel = 0;    // Level maximum.
		ArrayList pending;    // PDI.
		Hashtable abs = new Hashtable();    // Level to list of PDI.
		boolean add = false;
		ArrayList append;    // PDI.
		ArrayList clear = new ArrayList();    // PDI.
		Hashtable contains;

		CRInfor() {
		}

		/**
		 * A level above the current maximum restarts pending with this pdi and opens a run that
		 * collect() extends until endCollecting(). At least one call with a positive level must
		 * precede collect() and computeIndexes().
		 */
		void collectAtLevel( PDI pdi, int level ) {
			if ( level > maxLevel ) {
				maxLevel = level;
				pending = new ArrayList();
				pending.add( pdi );
				add = true;
			}
			Integer integer = new Integer( level );
			append = (ArrayList) abs.get( integer );
			if ( append == null ) {
				append = new ArrayList( 4 );
				abs.put( integer, append );
			}
			if ( !append.contains( pdi ) ) {
				append.add( pdi );
			}
		}

		void collect( PDI pdi ) {
			if ( add == true )
				pending.add( pdi );
			if ( !append.contains( pdi ) )
				append.add( pdi );
		}

		void endCollecting() {
			add = false;
		}

		/**
		 * At maxLevel 1 nothing is built and indexOf() always returns 0. abs is released either
		 * way, so this runs only once.
		 */
		void computeIndexes() {
			if ( maxLevel != 1 ) {
				for ( int i = 0; i < pending.size(); i++ ) {
					PDI pdi = (PDI) pending.get( i );
					int i1 = 0;
					for ( int i2 = 0; i2 < clear.size(); i2++ ) {
						if ( ( (PDI) clear.get( i2 ) ).position <= pdi.position )
							i1++;
						else
							break;
					}
					// Pending entries are inserted sorted by position, with equal positions placed
					// after the existing ones.
					clear.add( i1, pdi );
				}

				contains = new Hashtable();
				for ( int i = 0; i < clear.size(); i++ ) {
					PDI pdi = (PDI) clear.get( i );
					Integer integer = new Integer( i );
					contains.put( new StringBuffer( ).append ( pdi.position).append("*").append ( pdi.dimension).toString(), integer );
				}

				for ( int i = 1; i <= maxLevel; i++ ) {
					Integer integer = new Integer( i );
					ArrayList list = (ArrayList) abs.get( integer );
					if ( list != null ) {
						for ( int i1 = 0; i1 < list.size(); i1++ ) {
							PDI pdi = (PDI) list.get( i1 );

							String s = new StringBuffer( ).append ( pdi.position).append("*").append ( pdi.dimension).toString();
							if ( !contains.containsKey( s ) ) {
								int i2;
								for ( i2 = 0; i2 < clear.size(); i2++ ) {
									PDI pdi1 = (PDI) clear.get( i2 );
									// An entry from any level maps to the column at the same
									// position, or to one whose first half it starts in. For a
									// column at 100 with dimension 40, position 110 maps to it and
									// 125 does not.
									if ( pdi.position == pdi1.position ) {
										Integer integer1 = new Integer( i2 );
										contains.put( s, integer1 );
										break;
									}
									else if (  pdi.position > pdi1.position
									         && pdi.position < pdi1.position + ( pdi1.dimension / 2 )  ) {
										Integer integer1 = new Integer( i2 );
										contains.put( s, integer1 );
										break;
									}
								}

								// To give a column, no matter whether its previous column 'included' it.
								if ( i2 == clear.size() ) {
									// Otherwise the column with the smallest distance between any
									// pair of edges wins, ties going to the lower index. With no
									// columns, index 0 is used.
									int[ ] is = new int[ i2 ];
									for ( int i3 = 0; i3 < i2; i3++ ) {
										PDI pdi1 = (PDI) clear.get( i3 );

										is[ i3 ] = Math.abs( pdi.position - pdi1.position );    // left to left.
										int abs = Math.abs( ( pdi.position + pdi.dimension ) - pdi1.position );    // right to left.

										if ( is[ i3 ] > abs )    // Using the relatively small distance.
											is[ i3 ] = abs;

										int abs1 = Math.abs( pdi.position - ( pdi1.position + pdi1.dimension ) );    // left to right.
										if ( is[ i3 ] > abs1 )
											is[ i3 ] = abs1;

										int abs2 = Math.abs( ( pdi.position + pdi.dimension ) - ( pdi1.position + pdi1.dimension ) );    // right to right.
										if ( is[ i3 ] > abs2 )
											is[ i3 ] = abs2;

									}

									int i3 = 0;
									int i4 = Integer.MAX_VALUE;
									for ( int i5 = 0; i5 < i2; i5++ ) {
										if ( is[ i5 ] < i4 ) {
											i3 = i5;
											i4 = is[ i5 ];
										}
									}

									Integer integer1 = new Integer( i3 );
									contains.put( s, integer1 );
								}
							}
						}
					}
				}
			}

			abs.clear();
			abs = null;
		}

		/**
		 * pdi must have been collected before computeIndexes(), or its key is absent and unboxing
		 * fails.
		 */
		int indexOf( PDI pdi ) {
			if (maxLevel == 1)
				return 0;
			else
				return ( (Integer) contains.get( new StringBuffer( ).append ( pdi.position).append("*").append ( pdi.dimension).toString() ) ).intValue();
		}
	}

	class PDI 
	{
		int position;
		int dimension;

		public PDI( int position, int dimension ) {
			this.position = position;
			this.dimension = dimension;
		}

		/**
		 * Equality is by position and dimension, which the contains() checks on the lists depend
		 * on.
		 */
		public boolean equals( Object o ) {
			if ( o instanceof PDI ) {
				PDI pdi = (PDI) o;
				if ( pdi.position == position && pdi.dimension == dimension )
					return true;
				else
					return false;
			}
			else
				return false;
		}
		
		public int hashCode()
		{
			return 0;
		}
		
		
	}

	class IntegerContainer 
	{
		private int[] values;
		private int count = 0;

		private IntegerContainer() {
		}

		/**
		 * length must be positive, because add() grows by doubling and a zero-length array stays
		 * empty.
		 */
		public IntegerContainer( int length ) {
			this();
			values = new int[ length ];
			values = fillUnset( values, length );
		}

		public void add( int val ) {
			if ( contains( val ) )
				return;
			if ( count < values.length )
				values[ count ] = val;
			else {
				int[] newInt = new int[ values.length * 2 ];
				newInt = fillUnset( newInt, newInt.length );
				System.arraycopy( values, 0, newInt, 0, count );
				values = newInt;
				values[ count ] = val;
			}
			count++;
		}

		public boolean contains( int val ) {
			for ( int i = 0; i < count; i++ ) {
				if ( values[ i ] == val )
					return true;
			}
			return false;
		}

		void clear() {
			values = fillUnset( values, count );
			count = 0;
		}

		/**
		 * -2 marks unset slots. clear() refills only the used prefix, since the rest is still -2.
		 */
		private int[] fillUnset( int[] val, int length ) {
			for ( int i = 0; i < length; i++ ) {
				val[ i ] = -2;    // Unset slots are filled with -2.
			}
			return val;
		}
	}

	class PargarphValue
	{
		int x;
		int y;
		int w;
		int h;
		StringBuffer text;
		boolean hasNoText;
		Object payload;

		public PargarphValue( int x, int y, int width, int height, String value, Object payload ) {
			set( x, y, width, height );
			text = new StringBuffer( value );
			this.payload = payload;
		}

		/**
		 * This form leaves text null, so getValue() returns null and addValue() cannot be used.
		 */
		public PargarphValue( int x, int y, int width, int height, Object payload ) {
			set( x, y, width, height );
			this.hasNoText = true;
			this.payload = payload;
		}

		private void set( int x, int y, int width, int height ) {
			this.x = x;
			this.y = y;
			this.w = width;
			this.h = height;
		}

		public void addWidth( int i ) {
		}

		public void addValue( String v ) {
			text.append( v );
		}

		public String getValue() {
			if ( text != null )
				return text.toString();
			else
				return null;
		}

		public void add( int towW ) {
			w += towW;
		}
	}
	
	class PargarphValuePositionOb 
	{
		int posX;
		int column;
		int colSpan;
		int errorCode;
		Object value;
		boolean isPicture;

		PargarphValuePositionOb( int x, int column, int colSpan, int errorCode, Object value, boolean isPicture ) {
			this.posX = x;
			this.column = column;
			this.colSpan = colSpan;
			this.errorCode = errorCode;
			this.value = value;
			this.isPicture = isPicture;
		}
	}
	
	class FieldContainer 
	{
		private Vector fields;
		private String add;
		private boolean addObject = true;
		private boolean append = false;
		private Vector clear;
		private DSField get;
		private int getHeight;

		public FieldContainer( DSField f1, DSField f2 ) {
			fields = new Vector( 2 );
			this.addObject( f1 );
			this.addObject( f2 );
		}

		public FieldContainer( DSField f1, String v, int towW ) {
			this.add = new StringBuffer( ).append ( f1.toString()).append(" ").append ( v).toString();
			this.get = f1;
			// The starting width is f1's "Width" property plus towW.
			this.getHeight = getIntPropertyByName( f1, "Width" ) + towW;
			this.addObject = false;
			this.append = true;
		}
		
		public int getWidth() {
			if ( this.addObject == true )
				sort();
			return getHeight;
		}

		public void addObject( DSField f ) {
			if ( append )
				throw new RuntimeException( "Can not invoke this method if Create this object with Constructor \"FieldContainer( DSField field, String v, int towW )\"" );
			this.fields.add( f );
		}

		public void addValue( String v, int width ) {
			// getString() runs the lazy sort first, because sort() resets getHeight to 0 and would
			// otherwise drop this width.
			this.add = new StringBuffer( ).append ( getString()).append(" ").append ( v).toString();
			this.getHeight += width;
		}

		public MergeFieldInfor getMergeInfor() {
			if ( addObject == true )
				sort();
			MergeFieldInfor ifo = new MergeFieldInfor( this.get );
			ifo.setWidth( getHeight );
			return ifo;
		}

		public String getString() {
			if ( this.addObject == true )
				sort();
			return add;
		}

		private void sort() {

			this.clear = new Vector();
			Vector v0 = new Vector();
			clear.add( v0 );

			for ( int i = 0; i < fields.size(); i++ ) {

				DSField f = (DSField) fields.get( i );

				int fy = f.getY();
				int fh = f.getHeight() + fy;

				boolean flag = true;

				for ( int j = 0; j < clear.size(); j++ ) {

					Vector result = (Vector) clear.get( j );

					if ( result.isEmpty() ) {
						result.add( f );
						flag = false;
						break;
					}

					DSField fx = (DSField) result.get( 0 );

					int fxy = fx.getY();
					int fxh = fx.getHeight() + fxy;

					if ( fy == fxy ) {
						result.add( f );
						flag = false;
						break;
					}
					else if ( fy < fxy && fh >= fxh || fxy < fy && fxh >= fh ) {
						result.add( f );
						flag = false;
						break;
					}
					else if ( fxh > fy && fh > fxy ) {
						int a1 = 0;
						int a2 = 0;
						if ( fy < fxy ) {
							a1 = fh - fxy;
							a2 = fxh - fy;
						}
						else {
							a1 = fxh - fy;
							a2 = fh - fxy;
						}
						// Two vertically overlapping fields share a row only when the overlap a1
						// exceeds 70% of their combined span a2 (the test reduces to 2*a1 >
						// 1.4*a2). With f at y 0..10 and fx at 1..11, a1 = 9 and a2 = 11, so 9 >
						// 6.4 joins them; with fx at 2..12, 8 > 8.8 fails.
						if ( a1 > a2 - a1 + a2 * 0.4 ) {
							result.add( f );
							flag = false;
							break;
						}
					}

				}

				// No row matched, so a new row goes before the first row whose leading field
				// starts lower. This keeps rows ordered by the top of their first field.
				if ( flag ) {

					Vector r1 = new Vector( 1 );
					r1.add( f );

					int j = 0;
					int size = clear.size();

					while ( j < size ) {
						Vector r = (Vector) clear.get( j );
						DSField fv = (DSField) r.get( 0 );
						if ( fy < fv.getY() ) {
							clear.insertElementAt( r1, j );
							break;
						}
						j++;
					}

					if ( j == size )
						clear.add( r1 );
				}
			}


			for ( int i = 0; i < clear.size(); i++ ) {

				Vector r = (Vector) clear.get( i );
				int rSize = r.size();

				Vector sr = new Vector( rSize );

				// Within a row, fields are ordered by x, and by narrower width on equal x. Exact
				// ties keep their arrival order.
				for ( int j = 0; j < rSize; j++ ) {

					if ( !sr.isEmpty() ) {

						DSField f = (DSField) r.get( j );

						int k = 0;
						int srSize = sr.size();

						while ( k < srSize ) {
							DSField r2 = (DSField) sr.get( k );
							if ( f.getX() < r2.getX() ) {
								sr.insertElementAt( f, k );
								break;
							}
							else if ( f.getX() == r2.getX() && f.getWidth() < r2.getWidth() ) {
								sr.insertElementAt( f, k );
								break;
							}
							k++;
						}

						if ( k == srSize )
							sr.add( f );
					}
					else {
						sr.add( r.get( j ) );
					}
				}

				clear.set( i, sr );

			}

			// The first field after sorting is the one the merge info is built from. fields holds
			// at least two entries here, since only the two-field constructor sets addObject.
			this.get = (DSField) ( (Vector) clear.get( 0 ) ).get( 0 );

			this.add = "";

			this.getHeight = 0;

			for ( int i = 0; i < clear.size(); i++ ) {
				Vector result = (Vector) clear.get( i );
				for ( int j = 0; j < result.size(); j++ ) {
					if ( i == 0 && j == 0 )
						this.add = ( (DSField) result.get( j ) ).toString();
					else
						this.add = new StringBuffer( ).append (  this.add ).append ( " " ).append (  ( (DSField) result.get( j ) ).toString()).toString();

					this.getHeight += getIntPropertyByName( (JRObjectResult) result.get( j ), "Width" );

				}
			}

			this.fields.clear();
			this.clear.clear();
			// Sorting happens once; the getters read the cached text and width afterwards.
			this.addObject = false;
		}
	}
	
	private Object[][] add = null;
	
	private ExportColumnedTool addLabel = null;
	private boolean addValue = true;

	/**
	 * The tool is loaded at most once. If loading fails, addLabel stays null and no retry happens.
	 */
	private void getFlag() {
		if ( addValue ) {
			addLabel = (ExportColumnedTool) new ClassLoad().load();
			addValue = false;
		}
	}

	private class ClassLoad extends ClassLoader 
	{
		private ClassLoad() {
			super();
		}

		Object load() {
			Object o = null;
			try {
				o = loadClass( "jet.export.excel.ColumnedRptTool" ).newInstance();
			}
			catch ( Exception e ) {
				if ( JRLog.isError( 2 ) )
					JRLog.error( 2, 2402110 );
			}
			return o;
		}
	}


}
