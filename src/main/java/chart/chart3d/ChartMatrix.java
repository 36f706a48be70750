/*
 * Builds up rotations in a 4 x 4 homogeneous matrix: each call makes the rotation about one axis
 * and multiplies it onto the left of the current matrix, so each turn is applied after the earlier
 * ones.
 */
package chart.chart3d;

/**
 * The rotation of a 3D chart: a 4 x 4 matrix, the identity at first, that each call turns further
 * about one axis by a number of degrees.
 */
public class ChartMatrix
{
	private double[][] m = { { 1, 0, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 1, 0 }, { 0, 0, 0, 1 } };

	/** Turns about the x axis. */
	public void _xrot( double degrees )
	{
		double c = Math.cos( Math.toRadians( degrees ) ), s = Math.sin( Math.toRadians( degrees ) );
		turn( new double[][] { { 1, 0, 0, 0 }, { 0, c, -s, 0 }, { 0, s, c, 0 }, { 0, 0, 0, 1 } } );
	}

	/** Turns about the y axis. */
	public void yrot( double degrees )
	{
		double c = Math.cos( Math.toRadians( degrees ) ), s = Math.sin( Math.toRadians( degrees ) );
		turn( new double[][] { { c, 0, s, 0 }, { 0, 1, 0, 0 }, { -s, 0, c, 0 }, { 0, 0, 0, 1 } } );
	}

	/** Turns about the z axis. */
	public void zrot( double degrees )
	{
		double c = Math.cos( Math.toRadians( degrees ) ), s = Math.sin( Math.toRadians( degrees ) );
		turn( new double[][] { { c, -s, 0, 0 }, { s, c, 0, 0 }, { 0, 0, 1, 0 }, { 0, 0, 0, 1 } } );
	}

	/** Applies r after the rotation so far. */
	private void turn( double[][] r )
	{
		double[][] n = new double[4][4];
		for( int i = 0; i < 4; i++ )
			for( int j = 0; j < 4; j++ )
				for( int k = 0; k < 4; k++ )
					n[i][j] += r[i][k] * m[k][j];
		m = n;
	}

	/** A copy of the matrix. */
	public double[][] getMatrix()
	{
		double[][] copy = new double[4][];
		// Each row is cloned so callers cannot change the rotation through the copy.
		for( int i = 0; i < 4; i++ )
			copy[i] = m[i].clone();
		return copy;
	}
}
