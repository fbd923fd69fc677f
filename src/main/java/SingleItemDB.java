/*
 * Stores one byte array per named RMS record store. save opens or creates the store, deletes any
 * existing records and adds the array as the only record. load opens an existing store and returns
 * its first enumerated record, or null. delete removes the whole store. Failures return false or
 * null, and most are logged to MenuScreen.debug.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SingleItemDB
{

    static boolean delete(String rmsName) {
        try {
            RecordStore.deleteRecordStore(rmsName);
            return true;

        } catch (RecordStoreException e) {
        } catch (Exception e) {
            MenuScreen.debug += "rms.delete: " + e.toString() + "\n";
        }
        return false;
    }

    static byte[] load(String rmsName) {
        try {
            RecordStore rs = RecordStore.openRecordStore(rmsName, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // An empty store yields null, just like a missing one.
            if (re.hasNextElement() == false) {
                return null;
            }

            byte[] arr = re.nextRecord();

            rs.closeRecordStore();

            return arr;

        } catch (RecordStoreNotFoundException e) {
        } catch (Exception e) {
            MenuScreen.debug += "rms.load: " + e.toString() + "\n";

        }
        return null;
    }

    static boolean save(String rmsName, byte[] table) {

        try {
            RecordStore rs = RecordStore.openRecordStore(rmsName, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);

            // remove existing records
            while (re.hasNextElement()) {
                rs.deleteRecord(re.nextRecordId());
            }

            rs.addRecord(table, 0, table.length);
            rs.closeRecordStore();

            return true;
        } catch (Exception e) {
            MenuScreen.debug += "rms.save: " + e.toString() + "\n";
        }
        return false;
    }
}
