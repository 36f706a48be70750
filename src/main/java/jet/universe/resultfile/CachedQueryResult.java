/*
 * Writes a JDBC result set to a file behind a fixed header and reads it back as a ResultSet.
 * saveResult writes the header text as two-byte chars, then the ints 8 and 0, then hands the rows
 * to ResultSetTool. loadResult reads the same header and passes the rest of the stream to
 * ResultSetTool only when the text and both ints match. When the header does not match or cannot
 * be read, it builds a result set from a companion file named fileName + ".desc" instead. main
 * writes an HTML layout of such a file's relation to fileName + ".html".
 */
package jet.universe.resultfile;

import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ResultSetMetaDataAdapterRelationMetaData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.util.RelationDisplayer;
import jet.datasource.JRColDesc;
import jet.datasource.JRResultSetException;
import jet.util.RAFile;

public final class CachedQueryResult {

    /**
     * Private constructor: the class offers only static methods and is never instantiated.
     */
    private CachedQueryResult() {
    }

    public static final void saveResult(ResultSet resultSet, String fileName)
            throws DSException {
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
            // writeChars writes each char as two bytes with no length prefix, so readers must know
            // the text's exact length; loadResult and main read back prot.length() chars.
            out.writeChars("Cached Query Result File,Version:");
            // The two ints are the format version and the engine version; loadResult accepts only
            // 8 followed by 0.
            out.writeInt(8);
            out.writeInt(0);
            ResultSetTool.writeResultSet(out, resultSet);
            out.close();
        } catch (FileNotFoundException e) {
            // 6901 means the file could not be opened for writing, 6902 a write failure and 6903 a
            // failure while reading the result set.
            throw new DSException(6901, new Object[]{e.getMessage()}, e);
        } catch (IOException e) {
            throw new DSException(6902, new Object[]{e.getMessage()}, e);
        } catch (SQLException e) {
            throw new DSException(6903, new Object[]{e.getMessage()}, e);
        }
    }

    public static final ResultSet loadResult(String fileName) throws DSException {
        ResultSet resultset = null;
        boolean flag = true;
        int version = -1, engineVersion = -1, buildID = 0;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
            String prot = "Cached Query Result File,Version:";
            char[] chars = new char[prot.length()];
            for (int i = 0; i < chars.length; i++) {
                // readChar consumes two bytes per char, matching writeChars.
                chars[i] = in.readChar();
            }
            version = in.readInt();
            engineVersion = in.readInt();
            String checkProt = new String(chars);
            // All three checks must pass; a file written by saveResult yields the header text, 8
            // and 0, so flag is true.
            flag = checkProt.equals(prot) && version == 8 && engineVersion == 0;
        } catch (FileNotFoundException e) {
            throw new DSException(6904, new Object[]{e.getMessage()}, e);
        } catch (IOException e) {
            // A read error here is not fatal: a file shorter than the header, for example, falls
            // through to the ".desc" path.
            flag = false;
        }
        Object iostream = null;
        if (flag) {
            try {
                // The stream is positioned just past the header, where saveResult's writeResultSet
                // began writing.
                resultset = new ResultSetTool().loadResultSet(in);
            } catch (IOException e) {
                throw new DSException(6906, new Object[]{e.getMessage()}, e);
            }
            try {
                in.close();
            } catch (IOException ignore) {
            }
        } else {
            try {
                // The stream is closed first because the fallback opens a different file.
                in.close();
            } catch (IOException ignore) {
            }
            // header missing or not matching: read via the ".desc" column description file
            resultset = loadFromColDescFile(fileName);
        }
        return resultset;
    }

    /**
     * Builds a result set over fileName itself, taking the column layout from fileName + ".desc";
     * errors reading that file become code 6908.
     */
    private static ResultSet loadFromColDescFile(String fileName)
            throws DSException {
        URecordModel recordModel = null;
        RAFile in = null;
        try {
            in = new RAFile(fileName + ".desc", "r");
            recordModel = URecordModel.read(in);
            in.close();
        } catch (IOException e) {
            throw new DSException(6908, new Object[]{e.getMessage()}, e);
        }
        ResultSetMetaDataAdapterRelationMetaData resultsetMetadata
                = new ResultSetMetaDataAdapterRelationMetaData(
                        MetaDataTool.ColDesc2RelationMetaData(recordModel.getColDescs()));
        UResultFileResultSet resultSet = new UResultFileResultSetWithMetaData(resultsetMetadata);
        // The data file's name is the only element of the array given to initialize.
        String[] fks = {fileName};
        DbColDesc[] dbdesc = recordModel.getColDescs();

        // Slot 0 stays null and columns fill slots 1..n, so descs[i] describes column i in 1-based
        // JDBC numbering; three described columns give an array of length 4.
        JRColDesc[] descs = new JRColDesc[dbdesc.length + 1];
        for (int i = 1; i < descs.length; i++) {
            descs[i] = new JRColDesc(dbdesc[i - 1].colName,
                    dbdesc[i - 1].getSqlType(),
                    dbdesc[i - 1].getPrecision(),
                    dbdesc[i - 1].getScale(),
                    dbdesc[i - 1].getNullable());
        }

        try {
            resultSet.initialize(descs, fks);
        } catch (JRResultSetException e) {
            throw new DSException(6909, new Object[]{e.getMessage()}, e);
        }
        return resultSet;
    }

    /**
     * Reads the file the way loadResult does but without checking the header. With no argument it
     * returns and does nothing.
     */
    public static void main(String[] args)
            throws DSException, IOException {
        if (args.length < 1) {
            return;
        }
        String fileName = args[0];
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
        String prot = "Cached Query Result File,Version:";
        char[] chars = new char[prot.length()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = in.readChar();
        }
        // The version ints are read and discarded only to reach the data.
        in.readInt();
        in.readInt();
        IRelationData rd = ResultSetTool.loadIRelationData(in);
        ARelation rel = rd.createRelation();
        RelationDisplayer.layoutRelation(rel, fileName + ".html");
        // Closes in reverse order of creation: the relation, then its data, then the stream.
        rel.close();
        rd.close();
        in.close();
    }
}
