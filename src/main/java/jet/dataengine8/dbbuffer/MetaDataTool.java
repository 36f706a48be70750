package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.Attribute;
import com.mirevo.dataservice.relational.RelationMetaData;

import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

/**
 * Turns the column descriptions of a record model into the metadata of a relation: column n of
 * the relation is column description n - 1.
 */
public final class MetaDataTool {

    private MetaDataTool() {
    }

    public static RelationMetaData ColDesc2RelationMetaData(DbColDesc[] colDescs) throws DSException {
        JAttribute[] attributes = new JAttribute[colDescs.length];
        for (int i = 0; i < colDescs.length; i++) {
            DbColDesc d = colDescs[i];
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
}
