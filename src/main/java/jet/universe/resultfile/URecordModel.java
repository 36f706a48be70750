/*
 * Rebuilds an array of column descriptions from a DataInput by reading a count and then five
 * values per column, in a fixed order. It wraps that array as it is, and getColDescs returns the
 * same array.
 */
package jet.universe.resultfile;

import java.io.DataInput;
import java.io.IOException;

import jet.connect.DbColDesc;

/**
 * The column descriptions of a result file, as ResultSetTool writes them before the rows: the
 * column count, then for each column its label, SQL type, precision, scale and nullability.
 * A file without a header keeps them apart, in its ".desc" file.
 */
public class URecordModel {

    private final DbColDesc[] colDescs;

    public URecordModel(DbColDesc[] colDescs) {
        this.colDescs = colDescs;
    }

    public static URecordModel read(DataInput in) throws IOException {
        // The count comes first and sizes the array, so a count of zero gives a model with no
        // columns, and a negative count makes this allocation throw NegativeArraySizeException.
        DbColDesc[] descs = new DbColDesc[in.readInt()];
        for (int i = 0; i < descs.length; i++) {
            // The five reads must keep this order, because each value is read straight after the
            // one before; reading one of them out of step shifts every later value and every later
            // column.
            String name = in.readUTF();
            int type = in.readInt();
            int precision = in.readInt();
            int scale = in.readInt();
            int nullable = in.readInt();
            descs[i] = new DbColDesc(name, type, precision, scale, nullable);
        }
        return new URecordModel(descs);
    }

    public DbColDesc[] getColDescs() {
        return colDescs;
    }
}
