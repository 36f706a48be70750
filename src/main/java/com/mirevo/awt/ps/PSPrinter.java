package com.mirevo.awt.ps;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A graphics that writes PostScript: each page is painted on one (the first from the
 * constructor, the next ones from getPrintJob().getGraphics()), dispose() ends the page and
 * disposeEndPage() ends the last one and the document. Drawing is in pixels: the page size set
 * (in inches) over the first clip set on the first page gives the scale. Shapes are written as
 * filled paths (lines through their stroke), images as RGB samples, and Latin-1 strings as text
 * in the printer's standard fonts (Helvetica, Times, Courier); other text through its glyph
 * outlines.
 */
public class PSPrinter extends Graphics2D
{
	/** The document all the pages' graphics write to. */
	private static class Doc
	{
		PrintWriter out;
		boolean noMargin;
		double widthInch = 8.5, heightInch = 11;
		double pixelWidth, pixelHeight;
		int pages;
		boolean pageOpen;
		boolean ended;
	}

	private final Doc doc;
	/** Whether this graphics is a page's own (not a create() copy): its dispose ends the page. */
	private final boolean page;
	private AffineTransform transform = new AffineTransform();
	private Shape clip;
	private Color color = Color.black;
	private Paint paint = Color.black;
	private Color background = Color.white;
	private Font font = new Font( "SansSerif", Font.PLAIN, 12 );
	private Stroke stroke = new BasicStroke( 1f );
	private Composite composite = java.awt.AlphaComposite.SrcOver;
	private final RenderingHints hints = new RenderingHints( null );
	private static final Graphics2D METRICS = new BufferedImage( 1, 1, BufferedImage.TYPE_INT_RGB ).createGraphics();

	public PSPrinter(File file, boolean noMargin) throws IOException
	{
		this( new FileOutputStream( file ), noMargin );
	}

	public PSPrinter(OutputStream out, boolean noMargin)
	{
		doc = new Doc();
		doc.out = new PrintWriter( new OutputStreamWriter( new BufferedOutputStream( out ), java.nio.charset.StandardCharsets.ISO_8859_1 ) );
		doc.noMargin = noMargin;
		page = true;
	}

	private PSPrinter(Doc doc, boolean page)
	{
		this.doc = doc;
		this.page = page;
	}

	/** The paper size in inches. */
	public void setPageSize(double widthInch, double heightInch)
	{
		doc.widthInch = widthInch;
		doc.heightInch = heightInch;
	}

	/** The job that gives the graphics of the next page and ends the document. */
	public PrintJob getPrintJob()
	{
		return new PrintJob()
		{
			public Graphics getGraphics()
			{
				PSPrinter next = new PSPrinter( doc, true );
				next.font = font;
				return next;
			}

			public java.awt.Dimension getPageDimension()
			{
				return new java.awt.Dimension( (int) (doc.widthInch * 72), (int) (doc.heightInch * 72) );
			}

			public int getPageResolution()
			{
				return 72;
			}

			public boolean lastPageFirst()
			{
				return false;
			}

			public void end()
			{
				endDocument();
				doc.out.close();
			}
		};
	}

	// ---------------------------------------------------------------- the document

	private void beginPage()
	{
		if( doc.pageOpen )
			return;
		PrintWriter o = doc.out;
		int w = (int) Math.round( doc.widthInch * 72 ), h = (int) Math.round( doc.heightInch * 72 );
		if( doc.pages == 0 )
		{
			o.print( "%!PS-Adobe-3.0\n%%BoundingBox: 0 0 " + w + " " + h + "\n%%Pages: (atend)\n%%EndComments\n" );
			o.print( "/m {moveto} bind def /l {lineto} bind def /c {curveto} bind def /h {closepath} bind def\n" );
			if( doc.pixelWidth <= 0 && clip != null )
			{
				Rectangle r = clip.getBounds();
				doc.pixelWidth = r.x + r.width;
				doc.pixelHeight = r.y + r.height;
			}
		}
		doc.pages++;
		doc.pageOpen = true;
		double sx = doc.pixelWidth > 0 ? w / doc.pixelWidth : 1, sy = doc.pixelHeight > 0 ? h / doc.pixelHeight : sx;
		o.print( "%%Page: " + doc.pages + " " + doc.pages + "\n%%PageBoundingBox: 0 0 " + w + " " + h + "\ngsave\n" );
		o.print( "0 " + h + " translate " + num( sx ) + " " + num( -sy ) + " scale\n" );
	}

	private void endPage()
	{
		if( !doc.pageOpen )
			return;
		doc.out.print( "grestore\nshowpage\n" );
		doc.pageOpen = false;
	}

	private void endDocument()
	{
		if( doc.ended )
			return;
		endPage();
		doc.out.print( "%%Trailer\n%%Pages: " + doc.pages + "\n%%EOF\n" );
		doc.out.flush();
		doc.ended = true;
	}

	private static String num(double d)
	{
		if( d == Math.rint( d ) && Math.abs( d ) < 1e9 )
			return String.valueOf( (long) d );
		return String.valueOf( Math.round( d * 1000 ) / 1000.0 );
	}

	private void path(Shape s)
	{
		StringBuffer b = new StringBuffer();
		double[] c = new double[6];
		double lx = 0, ly = 0;
		for( PathIterator it = s.getPathIterator( null ); !it.isDone(); it.next() )
		{
			switch( it.currentSegment( c ) )
			{
			case PathIterator.SEG_MOVETO:
				b.append( num( c[0] ) ).append( ' ' ).append( num( c[1] ) ).append( " m\n" );
				lx = c[0];
				ly = c[1];
				break;
			case PathIterator.SEG_LINETO:
				b.append( num( c[0] ) ).append( ' ' ).append( num( c[1] ) ).append( " l\n" );
				lx = c[0];
				ly = c[1];
				break;
			case PathIterator.SEG_QUADTO:
				b.append( num( lx + 2 * (c[0] - lx) / 3 ) ).append( ' ' ).append( num( ly + 2 * (c[1] - ly) / 3 ) ).append( ' ' )
					.append( num( c[2] + 2 * (c[0] - c[2]) / 3 ) ).append( ' ' ).append( num( c[3] + 2 * (c[1] - c[3]) / 3 ) )
					.append( ' ' ).append( num( c[2] ) ).append( ' ' ).append( num( c[3] ) ).append( " c\n" );
				lx = c[2];
				ly = c[3];
				break;
			case PathIterator.SEG_CUBICTO:
				for( int i = 0; i < 6; i++ )
					b.append( num( c[i] ) ).append( ' ' );
				b.append( "c\n" );
				lx = c[4];
				ly = c[5];
				break;
			case PathIterator.SEG_CLOSE:
				b.append( "h\n" );
				break;
			}
		}
		doc.out.print( b );
	}

	/** Starts drawing: opens the page, saves the state and sets the clip and the color. */
	private void begin()
	{
		beginPage();
		doc.out.print( "gsave\n" );
		if( clip != null )
		{
			doc.out.print( "newpath\n" );
			path( clip );
			doc.out.print( "clip newpath\n" );
		}
		Color c = paint instanceof Color ? (Color) paint : color;
		doc.out.print( num( c.getRed() / 255.0 ) + " " + num( c.getGreen() / 255.0 ) + " " + num( c.getBlue() / 255.0 )
			+ " setrgbcolor\n" );
	}

	// ---------------------------------------------------------------- Graphics2D

	public void fill(Shape s)
	{
		Shape d = transform.createTransformedShape( s );
		begin();
		doc.out.print( "newpath\n" );
		path( d );
		doc.out.print( d.getPathIterator( null ).getWindingRule() == PathIterator.WIND_EVEN_ODD ? "eofill\n" : "fill\n" );
		doc.out.print( "grestore\n" );
	}

	public void draw(Shape s)
	{
		fill( stroke.createStrokedShape( s ) );
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
	{
		if( img == null )
			return true;
		int w = img.getWidth( obs ), h = img.getHeight( obs );
		if( w <= 0 || h <= 0 )
			return false;
		BufferedImage bi = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = bi.createGraphics();
		g.setColor( Color.white );
		g.fillRect( 0, 0, w, h );
		g.drawImage( img, 0, 0, obs );
		g.dispose();
		AffineTransform t = new AffineTransform( transform );
		if( xform != null )
			t.concatenate( xform );
		double[] m = new double[6];
		t.getMatrix( m );
		begin();
		PrintWriter o = doc.out;
		o.print( "[" + num( m[0] ) + " " + num( m[1] ) + " " + num( m[2] ) + " " + num( m[3] ) + " " + num( m[4] ) + " "
			+ num( m[5] ) + "] concat\n" );
		o.print( w + " " + h + " scale\n/picstr " + (w * 3) + " string def\n" );
		o.print( w + " " + h + " 8 [" + w + " 0 0 " + h + " 0 0] {currentfile picstr readhexstring pop} false 3 colorimage\n" );
		StringBuffer line = new StringBuffer( 80 );
		for( int y = 0; y < h; y++ )
			for( int x = 0; x < w; x++ )
			{
				int rgb = bi.getRGB( x, y ) & 0xffffff;
				String hex = Integer.toHexString( 0x1000000 | rgb ).substring( 1 );
				line.append( hex );
				if( line.length() >= 72 )
				{
					o.print( line );
					o.print( '\n' );
					line.setLength( 0 );
				}
			}
		if( line.length() > 0 )
			o.print( line.append( '\n' ) );
		o.print( "grestore\n" );
		return true;
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y)
	{
		drawImage( op == null ? img : op.filter( img, null ), x, y, null );
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform)
	{
		if( img instanceof BufferedImage )
			drawImage( (BufferedImage) img, xform, null );
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform)
	{
		drawRenderedImage( img.createDefaultRendering(), xform );
	}

	public void drawString(String str, int x, int y)
	{
		drawString( str, (float) x, (float) y );
	}

	public void drawString(String str, float x, float y)
	{
		if( str == null || str.length() == 0 )
			return;
		StringBuffer b = new StringBuffer();
		for( int i = 0; i < str.length(); i++ )
		{
			char ch = str.charAt( i );
			if( ch > 255 )
			{
				fill( font.createGlyphVector( getFontRenderContext(), str ).getOutline( x, y ) );
				return;
			}
			if( ch == '(' || ch == ')' || ch == '\\' )
				b.append( '\\' ).append( ch );
			else if( ch < 32 || ch > 126 )
				b.append( '\\' ).append( Integer.toOctalString( 0x200 | ch ).substring( 1 ) );
			else
				b.append( ch );
		}
		// the font matrix maps the glyphs (y up) through the current transform (y down)
		double z = font.getSize2D(), m[] = new double[6];
		transform.getMatrix( m );
		java.awt.geom.Point2D p = transform.transform( new java.awt.geom.Point2D.Float( x, y ), null );
		String family = font.getFamily().toLowerCase(), name;
		if( family.indexOf( "mono" ) >= 0 || family.indexOf( "courier" ) >= 0 )
			name = "Courier" + (font.isBold() ? font.isItalic() ? "-BoldOblique" : "-Bold" : font.isItalic() ? "-Oblique" : "");
		else if( (family.indexOf( "serif" ) >= 0 && family.indexOf( "sans" ) < 0) || family.indexOf( "times" ) >= 0 )
			name = "Times-" + (font.isBold() ? font.isItalic() ? "BoldItalic" : "Bold" : font.isItalic() ? "Italic" : "Roman");
		else
			name = "Helvetica" + (font.isBold() ? font.isItalic() ? "-BoldOblique" : "-Bold" : font.isItalic() ? "-Oblique" : "");
		begin();
		doc.out.print( "/" + name + " findfont [" + num( z * m[0] ) + " " + num( z * m[1] ) + " " + num( -z * m[2] ) + " "
			+ num( -z * m[3] ) + " 0 0] makefont setfont\n" + num( p.getX() ) + " " + num( p.getY() ) + " m (" + b + ") show\ngrestore\n" );
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y)
	{
		drawString( iterator, (float) x, (float) y );
	}

	public void drawString(AttributedCharacterIterator iterator, float x, float y)
	{
		if( iterator.getEndIndex() > iterator.getBeginIndex() )
			fill( new TextLayout( iterator, getFontRenderContext() ).getOutline( AffineTransform.getTranslateInstance( x, y ) ) );
	}

	public void drawGlyphVector(GlyphVector g, float x, float y)
	{
		fill( g.getOutline( x, y ) );
	}

	public boolean hit(Rectangle rect, Shape s, boolean onStroke)
	{
		Shape d = transform.createTransformedShape( onStroke ? stroke.createStrokedShape( s ) : s );
		return d.intersects( rect );
	}

	public GraphicsConfiguration getDeviceConfiguration()
	{
		return METRICS.getDeviceConfiguration();
	}

	public void setComposite(Composite comp)
	{
		composite = comp;
	}

	public void setPaint(Paint paint)
	{
		if( paint == null )
			return;
		this.paint = paint;
		if( paint instanceof Color )
			color = (Color) paint;
	}

	public void setStroke(Stroke s)
	{
		stroke = s;
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue)
	{
		hints.put( hintKey, hintValue );
	}

	public Object getRenderingHint(RenderingHints.Key hintKey)
	{
		return hints.get( hintKey );
	}

	public void setRenderingHints(Map m)
	{
		hints.clear();
		hints.putAll( m );
	}

	public void addRenderingHints(Map m)
	{
		hints.putAll( m );
	}

	public RenderingHints getRenderingHints()
	{
		return (RenderingHints) hints.clone();
	}

	public void translate(int x, int y)
	{
		translate( (double) x, (double) y );
	}

	public void translate(double tx, double ty)
	{
		transform.translate( tx, ty );
	}

	public void rotate(double theta)
	{
		transform.rotate( theta );
	}

	public void rotate(double theta, double x, double y)
	{
		transform.rotate( theta, x, y );
	}

	public void scale(double sx, double sy)
	{
		transform.scale( sx, sy );
	}

	public void shear(double shx, double shy)
	{
		transform.shear( shx, shy );
	}

	public void transform(AffineTransform tx)
	{
		transform.concatenate( tx );
	}

	public void setTransform(AffineTransform tx)
	{
		transform = new AffineTransform( tx );
	}

	public AffineTransform getTransform()
	{
		return new AffineTransform( transform );
	}

	public Paint getPaint()
	{
		return paint;
	}

	public Composite getComposite()
	{
		return composite;
	}

	public void setBackground(Color c)
	{
		background = c;
	}

	public Color getBackground()
	{
		return background;
	}

	public Stroke getStroke()
	{
		return stroke;
	}

	/** The clip in user space, or null. */
	private Shape userClip()
	{
		if( clip == null )
			return null;
		try
		{
			return transform.createInverse().createTransformedShape( clip );
		}
		catch( NoninvertibleTransformException e )
		{
			return null;
		}
	}

	public void clip(Shape s)
	{
		if( s == null )
		{
			clip = null;
			return;
		}
		Shape d = transform.createTransformedShape( s );
		if( clip == null )
			clip = d;
		else
		{
			java.awt.geom.Area a = new java.awt.geom.Area( clip );
			a.intersect( new java.awt.geom.Area( d ) );
			clip = a;
		}
	}

	public FontRenderContext getFontRenderContext()
	{
		return new FontRenderContext( null, true, true );
	}

	// ---------------------------------------------------------------- Graphics

	public Graphics create()
	{
		PSPrinter g = new PSPrinter( doc, false );
		g.transform = new AffineTransform( transform );
		g.clip = clip;
		g.color = color;
		g.paint = paint;
		g.background = background;
		g.font = font;
		g.stroke = stroke;
		g.composite = composite;
		g.hints.putAll( hints );
		return g;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color c)
	{
		if( c != null )
		{
			color = c;
			paint = c;
		}
	}

	public void setPaintMode()
	{
	}

	public void setXORMode(Color c1)
	{
	}

	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		if( font != null )
			this.font = font;
	}

	public FontMetrics getFontMetrics(Font f)
	{
		return METRICS.getFontMetrics( f );
	}

	public Rectangle getClipBounds()
	{
		Shape c = userClip();
		return c == null ? null : c.getBounds();
	}

	public void clipRect(int x, int y, int width, int height)
	{
		clip( new Rectangle( x, y, width, height ) );
	}

	public void setClip(int x, int y, int width, int height)
	{
		setClip( new Rectangle( x, y, width, height ) );
	}

	public Shape getClip()
	{
		return userClip();
	}

	public void setClip(Shape clip)
	{
		this.clip = clip == null ? null : transform.createTransformedShape( clip );
		if( doc.pixelWidth <= 0 && doc.pages == 0 && this.clip != null )
		{
			Rectangle r = this.clip.getBounds();
			doc.pixelWidth = r.x + r.width;
			doc.pixelHeight = r.y + r.height;
		}
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy)
	{
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		draw( new Line2D.Float( x1, y1, x2, y2 ) );
	}

	public void fillRect(int x, int y, int width, int height)
	{
		fill( new Rectangle( x, y, width, height ) );
	}

	public void clearRect(int x, int y, int width, int height)
	{
		Paint p = paint;
		setPaint( background );
		fillRect( x, y, width, height );
		setPaint( p );
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		draw( new RoundRectangle2D.Float( x, y, width, height, arcWidth, arcHeight ) );
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		fill( new RoundRectangle2D.Float( x, y, width, height, arcWidth, arcHeight ) );
	}

	public void drawOval(int x, int y, int width, int height)
	{
		draw( new Ellipse2D.Float( x, y, width, height ) );
	}

	public void fillOval(int x, int y, int width, int height)
	{
		fill( new Ellipse2D.Float( x, y, width, height ) );
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		draw( new Arc2D.Float( x, y, width, height, startAngle, arcAngle, Arc2D.OPEN ) );
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		fill( new Arc2D.Float( x, y, width, height, startAngle, arcAngle, Arc2D.PIE ) );
	}

	private static java.awt.geom.GeneralPath poly(int[] xPoints, int[] yPoints, int nPoints, boolean close)
	{
		java.awt.geom.GeneralPath p = new java.awt.geom.GeneralPath();
		for( int i = 0; i < nPoints; i++ )
			if( i == 0 )
				p.moveTo( xPoints[i], yPoints[i] );
			else
				p.lineTo( xPoints[i], yPoints[i] );
		if( close && nPoints > 0 )
			p.closePath();
		return p;
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
	{
		draw( poly( xPoints, yPoints, nPoints, false ) );
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
	{
		draw( poly( xPoints, yPoints, nPoints, true ) );
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
	{
		fill( poly( xPoints, yPoints, nPoints, true ) );
	}

	private boolean drawScaled(Image img, double x, double y, double w, double h, Color bg, ImageObserver observer)
	{
		if( img == null )
			return true;
		int iw = img.getWidth( observer ), ih = img.getHeight( observer );
		if( iw <= 0 || ih <= 0 )
			return false;
		if( bg != null )
		{
			Paint p = paint;
			setPaint( bg );
			fill( new Rectangle2D.Double( x, y, w < 0 ? iw : w, h < 0 ? ih : h ) );
			setPaint( p );
		}
		AffineTransform t = AffineTransform.getTranslateInstance( x, y );
		if( w >= 0 && h >= 0 )
			t.scale( w / iw, h / ih );
		return drawImage( img, t, observer );
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer)
	{
		return drawScaled( img, x, y, -1, -1, null, observer );
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
	{
		return drawScaled( img, x, y, width, height, null, observer );
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
	{
		return drawScaled( img, x, y, -1, -1, bgcolor, observer );
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer)
	{
		return drawScaled( img, x, y, width, height, bgcolor, observer );
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
		ImageObserver observer)
	{
		return drawImage( img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer );
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
		Color bgcolor, ImageObserver observer)
	{
		if( img == null || sx2 == sx1 || sy2 == sy1 )
			return true;
		int sw = Math.abs( sx2 - sx1 ), sh = Math.abs( sy2 - sy1 );
		BufferedImage part = new BufferedImage( sw, sh, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = part.createGraphics();
		g.drawImage( img, 0, 0, sw, sh, sx1, sy1, sx2, sy2, bgcolor, observer );
		g.dispose();
		return drawScaled( part, Math.min( dx1, dx2 ), Math.min( dy1, dy2 ), Math.abs( dx2 - dx1 ), Math.abs( dy2 - dy1 ),
			null, observer );
	}

	/** Ends this page (a page's own graphics only; copies from create() end nothing). */
	public void dispose()
	{
		if( page )
		{
			beginPage();
			endPage();
			doc.out.flush();
		}
	}

	/** Ends this page, the last one, and the document. */
	public void disposeEndPage()
	{
		beginPage();
		endDocument();
	}
}
