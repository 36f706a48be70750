/*
 * Converts column descriptions to relation metadata and back, mapping column n of the relation,
 * counting from 1, to description n - 1 in both directions.
 */
package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.Attribute;
import com.mirevo.dataservice.relational.RelationMetaData;

import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

/**
 * Turns the column descriptions of a record model into the metadata of a relation: column n of
 * the relation is column description n - 1, and back.
 */
public final class MetaDataTool {

    /**
     * Only static methods; no instances.
     */
    private MetaDataTool() {
    }

    public static RelationMetaData ColDesc2RelationMetaData(DbColDesc[] colDescs) throws DSException {
        JAttribute[] attributes = new JAttribute[colDescs.length];
        for (int i = 0; i < colDescs.length; i++) {
            DbColDesc d = colDescs[i];
            // Each description gives one attribute in the same order, so the relation's column i +
            // 1 is description i.
            attributes[i] = new Attribute(d.getColName(), d.getSqlType(), d.getPrecision(), d.getScale(),
                    d.getPrecision(), d.getNullable(), d.isCurrency());
        }
        return new RelationMetaData(attributes);
    }

    public static RelationMetaData convert2RelationMetaData(JRecordModel model) throws DSException {
        return ColDesc2RelationMetaData(model.getColDescs());
    }

    public static RelationMetaData convert2RelationMetaData(RecordModelInfo model) throws DSException {
        return ColDesc2RelationMetaData(model.getColDescs());
    }

    /** One column description per column of the relation, column n as description n - 1. */
    public static DbColDesc[] getCols(JRelationMetaData metaData) throws DSException {
        // A relation of 3 columns gives descriptions 0 to 2 from columns 1 to 3.
        DbColDesc[] cols = new DbColDesc[metaData.getColumnCount()];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = new DbColDesc(metaData.getColumnName(i + 1), metaData.getColumnType(i + 1),
                    metaData.getPrecision(i + 1), metaData.getScale(i + 1), metaData.isNullable(i + 1),
                    metaData.isCurrency(i + 1));
        }
        return cols;
    }
}
