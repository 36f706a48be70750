/*
 * Turns one row into its recipients. createRecipient checks the four plain column mappings and
 * then the three server mappings in a fixed order. Each check goes through add, which reads the
 * mapped cell and keeps it only when it is present and not blank. The resulting array follows that
 * order, with disk first and users last, and it is empty when nothing matches.
 */
package jet.dataengine.api;

import java.util.ArrayList;
import java.util.List;

import com.mirevo.dataservice.relational.IRelationData;

import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.reportLogic.objectInfo.bursting.BurstingRecipientSchema;
import jet.reportLogic.objectInfo.bursting.BurstingRecipientServerInformation;

/**
 * Makes the recipients of a row of the recipient data: one for each target column the bursting
 * schema maps, from the row's value in that column. Empty values make no recipient.
 */
public class RecipientCreator {
    private final BurstingRecipientSchema schema;

    public RecipientCreator(IRelationData recipientData, BurstingRecipientSchema schema) {
        this.schema = schema;
    }

    public Recipient[] createRecipient(JRecord row) {
        List recipients = new ArrayList();
        add(recipients, row, Recipient.DISK, schema.getRecipientMappingDisk(), null);
        add(recipients, row, Recipient.FTP, schema.getRecipientMappingFTP(), null);
        add(recipients, row, Recipient.MAIL, schema.getRecipientMappingMail(), null);
        add(recipients, row, Recipient.SERVER_VERSION_SYSTEM, schema.getRecipientMappingServerVersionSystem(), null);
        addServer(recipients, row, Recipient.GROUP, schema.getRecipientServerInformationGroup());
        addServer(recipients, row, Recipient.ROLE, schema.getRecipientServerInformationRole());
        addServer(recipients, row, Recipient.USER, schema.getRecipientServerInformationUser());
        // Because toArray is given a sized Recipient array, it returns a Recipient[], so the cast
        // holds.
        return (Recipient[]) recipients.toArray(new Recipient[recipients.size()]);
    }

    private static void addServer(List recipients, JRecord row, int type, BurstingRecipientServerInformation info) {
        if (info != null) {
            // A server kind the schema leaves unset adds nothing. When it is set, its info is
            // carried by each recipient it produces.
            add(recipients, row, type, info.getRecipientMapping(), info);
        }
    }

    private static void add(List recipients, JRecord row, int type, String column,
            BurstingRecipientServerInformation info) {
        // A column the row lacks is skipped before getCell is called, so a schema that maps a
        // missing column adds nothing for it.
        if (column == null || row.indexOfCell(column) < 0) {
            return;
        }
        DbValue value = row.getCell(column);
        if (value == null || value.isNull()) {
            return;
        }
        // The trimmed text is stored, so " sales " becomes "sales", and a cell holding only
        // whitespace adds nothing.
        String text = value.toString().trim();
        if (text.length() > 0) {
            recipients.add(new Recipient(type, text, info));
        }
    }
}
