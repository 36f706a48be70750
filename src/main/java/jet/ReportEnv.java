package jet;

import com.mirevo.reg.RegisterAPI;
import com.mirevo.util.JRLog;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import jet.util.BaseX;
import jet.util.SystemTools;

/**
 * Every member is static and shared by the whole VM; homePath, firstCat and checkEnv(String) come
 * from the superclasses.
 */
public class ReportEnv extends Env
{
  public static String internalBuildLable = BuildEnv.internalBuildLable;
	/**
	 * An ISO-8859-1 alias, so every character becomes exactly one byte; a 48-character password
	 * therefore yields 48 bytes for hexToBytes.
	 */
	static String charsetName = "8859_1";

	/**
	 * Set once in the static initializer below and read through isHeadless.
	 */
	static boolean headless = false;

	/**
	 * Headless mode is requested by the "headless" system property and
	 * needs a 1.2 compatible VM.
	 */
	static
	{
		String property = System.getProperty("headless");
		// The property is matched without regard to case, and headless mode is also refused when
		// isJDK12Compatible reports an older VM.
		headless = (property != null && property.equalsIgnoreCase("true")
				&& isJDK12Compatible());
		System.runFinalization();
	}
    /**
     * Shown by getVersion and getProductLicense; isValidAppLicense separately requires a key for
     * major 8 with minor at least 2, or any later major.
     */
    public static final int major = 8;
    public static final int minor = 2;
    public static final int dot3 = 0;
    public static final int BuildNumber = 840;
    public static final int HelpVersion = 800;
    public static final Date releaseDate = BuildEnv.releaseDate;
    /**
     * Appended to the getVersion text only when they are nonzero.
     */
    public static int updates = 0;
    public static int servicepack = 0;

    public static final String PROID = "Pasdf56q890weB2s5fC43fDE";
    public static final String SERVID = "89Sfdswer470eGs190dfew324C";
    /**
     * Turn a caller's hash code into the success code of check and checkpassword; see check for
     * the range this gives.
     */
    public static final int _cm = 126342217;
    public static final int _cp = 126344669;

    /**
     * Selects which product number verifyKey expects in bits 52 to 59 of the license word for
     * DESIGNER and SERVER checks, and which suffix getProductionName uses.
     */
    public static int productid = 7;
    public static String app;

    /**
     * Loaded by checkEnv, readAppName or getKey; getp, setp and clear work on this table and
     * rewrite the file at licensePath, so one of those loaders must run first.
     */
    private static String licensePath;
    private static Hashtable properties;

    /**
     * Credentials last stored by check; checkpassword re-verifies with uid and keyBytes, and
     * getuid and gp return uid and password.
     */
    private static String uid;
    private static String password;
    private static byte[] keyBytes;

    /**
     * Decoded license fields: bits 60 to 63 key form, 52 to 59 product, 48 to 51 major, 44 to 47
     * minor, 28 to 43 reports, 20 to 27 users, 16 to 19 license type, bit 15 restrict id, 7 to 14
     * CPUs, and bits 1 to 6 feature flags.
     */
    private static long licenseWord;
    /**
     * Filled only from long (47-character) keys: index 0 is the checksum byte, index 1 feeds
     * getAdHocUser, index 2 the web designer count and index 3 the clustering flag.
     */
    private static byte[] extraBytes = new byte[5];
    /**
     * Null means no expiry; ltype and expire use this to tell Temporary keys from Permanent ones.
     */
    private static Date expiryDate;
    /**
     * Milliseconds of the maintenance end, set only for USER and MAINTAIN license types.
     */
    private static long maintainDate;
    public static Frame frame;
    /**
     * Set to NEED_REGISTER by checkRegistration and never cleared here.
     */
    private static int errorId = 0;
    public static final int NEED_REGISTER = 1;
    /**
     * Values for the vtype argument of checkEnv, check and verifyKey; the SERV types also trigger
     * the CPU limit check.
     */
    public static final int DESIGNER = 0;
    public static final int SERVER = 1;

    public static final int DESIGNER_API = 2;
    public static final int SERV_DESIGNER_API = 3;

    public static final int ENGINE_API = 4;
    public static final int SERV_ENGINE_API = 5;
    public static final int DESIGNBEAN = 6;

    /**
     * Shares its value with DESIGNBEAN, so the two cannot be told apart.
     */
    public static final int NOVELL_DESINGER_BEAN = 6;
    public static final int NOVELL_ENGINE_BEAN = 7;

    // placeholder key bytes used to unscramble 24 byte license keys
    private static byte[] xorKey = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
    // scrambles the user id before it is compared with the key
    private static int keySeed = -207148612;
    // header value and byte mask of the license property file
    private static int fileKey = -1408258880;


    /**
     * Returns a two-element array: an Integer code and a message. The code is -1 with a reason on
     * failure, or a positive number with a null message on success.
     */
    public static Object[] checkEnv(Object sender, String homeD, int vtype) {
        String dllcheckmsg = Env.checkEnv(homeD);
        if (dllcheckmsg != null)
          return new Object[] { new Integer(-1), dllcheckmsg };
        FileInputStream fis;

        properties = null;
        // Resets and reloads the shared property table on every call, so earlier setp changes are
        // read back from disk.
        licensePath = new StringBuffer().append(Env.homePath).append("bin").append(File.separator).append("jslc.dat").toString();
        try {
            fis = new FileInputStream(licensePath);
            properties = readProperties(fis);
            fis.close();
        } catch (IOException e) {
          // The finally block also returns when readProperties returned null for a bad header or
          // version, not only after an I/O error.
          if (properties == null)  return new Object[] { new Integer(-1), "The " + licensePath + " is missing or corrupted and the system initialization is failed." };
        } finally {
          if(properties == null)  return new Object[] { new Integer(-1), "The " + licensePath + " is missing or corrupted and the system initialization is failed." };
        }

        // firstCat and app are taken unchanged and may be null when the file lacks those keys.
        firstCat  = (String) properties.get("firstCat");
        app  =   (String) properties.get("appname");

        uid  =(String)properties.get("uid");
        password  =(String)properties.get("password");

        return check(sender, uid, password, vtype);
    }

    /**
     * The API types need a non-blank uid and key before any decoding; the other types need only
     * non-null ones.
     */
    public static Object[] check(Object sender, String uid, String password, int vtype) {

        String[] infos = getProductInfo(vtype);
        if (vtype == DESIGNER_API || vtype == SERV_DESIGNER_API) {
            if (uid == null || uid.trim().length() == 0)
              return new Object[] { new Integer(-1),"Beginning with Version 4.5, users must have a valid UID and installation key in order to call "+
                                          infos[0] + ".  Contact " + getSalesContact("Sale") + " for assistance."};
            if (password == null || password.trim().length() == 0)
              return new Object[] { new Integer(-1),"Set valid key for " + infos[0] + ". Further information, refer to " +
                                          infos[1] + " document, or contact " + getSalesContact("Sale") + " for assistance." };
        }
        if (uid == null || password == null)
            return new Object[] {new Integer(-1), "Neither uid nor password can be null."};

        // A 48-character hex key becomes 24 bytes; any other text is used as its raw bytes, which
        // verifyKey accepts only at length 24 or 47.
        byte[] key = hexToBytes(password);
        if (key == null) {
            try {
                key = password.getBytes(charsetName);
            } catch (UnsupportedEncodingException e2) {
                key = password.getBytes();
            }
        }
        // API checks store the credentials only when none are stored yet, so they never replace
        // the DESIGNER or SERVER key that checkpassword reuses.
        if (vtype == DESIGNER || vtype == SERVER || keyBytes == null) {
            ReportEnv.uid = uid;
            ReportEnv.password = password;
            keyBytes = key;
        }

        if (verifyKey(uid, key, vtype)) {
            // Success code: for hash code 10 it is 10 + 126344669 = 126344679. Because the
            // remainder lies strictly between -_cm and _cm, every success code falls between 2453
            // and 252686885 and can never be -1.
            if ((vtype != SERVER) && (vtype != SERV_DESIGNER_API) && (vtype != SERV_ENGINE_API))
              return new Object[] {new Integer(sender.hashCode() % _cm + _cp), null};
            // Only the server variants enforce the CPU count from the key.
            String cpumsg = checkCpuLimit();
            if (cpumsg == null)
              return new Object[] {new Integer(sender.hashCode() % _cm + _cp), null};
            return new Object[] {new Integer(-1), cpumsg};
        } else {
            // verifyKey may have written part of the license word before rejecting the key;
            // clearing it makes every accessor report the defaults for no license.
            licenseWord = 0;
            return new Object[] {new Integer(-1), getMessageOrDefault("RPT_0")};
        }
    }

    /**
     * Drops the firstCat entry and persists the table; it does nothing unless a load succeeded and
     * firstCat was set.
     */
    public static void clear()
    {
       if (firstCat != null && properties != null){
           properties.remove("firstCat");
           try {
               writeProperties(licensePath, properties);
           } catch (IOException e) {
              if (JRLog.isError(2))
                JRLog.error(2, e);
           }
       }
    }

    /**
     * Needs an earlier check or checkEnv to have stored uid and keyBytes, and returns the same
     * code format as check.
     */
    public static Object[] checkpassword(Object sender, int vtype) {
        if (verifyKey(uid, keyBytes, vtype))
            return new Object[] {new Integer(sender.hashCode() % _cm + _cp), null};
        licenseWord = 0;
        return new Object[] {new Integer(-1), getMessageOrDefault("RPT_0")};
    }

    /**
     * True when the license-type nibble (bits 16 to 19) is 0, which is also the case after a
     * failed check.
     */
    public static boolean ie() {

       if ( ((licenseWord  >> 16) & 0xf) == 0 )
         return true;
       else
         return false;

    }
    /**
     * Nibble 14 means MAINTAIN and 12 means USER; for any other nonzero nibble the presence of
     * expiryDate decides between Temporary and Permanent.
     */
    public static String ltype() {
      if (((licenseWord  >> 16) & 0xf) == 0)
        return "Evaluation";
      else
        if( ((licenseWord  >> 16) & 0xf) == 14)
          return "MAINTAIN";
        else if (((licenseWord  >> 16) & 0xf) == 12)
          return "USER";
        else
          if (expiryDate != null)
              return  "Temporary" ;
          else
              return "Permanent";
    }
    /**
     * Minor value 15 marks a key valid for every minor release of its major; getProductLicense
     * shows it as "x".
     */
    public static boolean isMt() {
        return ((int) ((licenseWord >> 44) & 0xf) == 15);
    }
    /**
     * Product number in bits 52 to 59, compared with productid in verifyKey and mapped to a name
     * in getProdNameFromKey.
     */
    public static int getPN() {
        return (int) ((licenseWord >> 52) & 0xff);
    }
    public static int getMJ() {
        return (int) ((licenseWord >> 48) & 0xf);
    }
    public static int getMN() {
        return (int) ((licenseWord >> 44) & 0xf);
    }
    /**
     * Eight bits at 20 to 27; 1 is the default without a license, and getProductLicense reads 0 as
     * unlimited.
     */
    public static int getUsers() {
        if (licenseWord != 0) return (int) ((licenseWord >> 20) & 0xff);
        else return 1;
    }
    /**
     * Sixteen bits at 28 to 43, with 9 as the default when no license is decoded.
     */
    public static int getR() {
        if (licenseWord != 0) return (int) ((licenseWord >> 28) & 0xffff);
        else return 9;
    }
    /**
     * The CPU count in bits 7 to 14 is read only for key forms 4 and above; older forms and an
     * empty word give 1.
     */
    public static int getCPU() {
        int cpu = 1;
        if (licenseWord != 0) {
            if ((licenseWord >> 60) >= 4) cpu = (int) ((licenseWord >> 7) & 0xff);
        }
        return cpu;
    }
    public static int getWebDesignerUses() {
        return extraBytes[2] & 0xff;
    }
    /**
     * Only the byte value 1 enables clustering, reported as 255 servers.
     */
    public static int getClusteringServers() {
        if ((extraBytes[3] & 0xff) == 1) return 255;
        return 0;
    }

    public static boolean isUnlimitedForWebDesigner() {
        if ((extraBytes[2] & 0xff) == 255) return true;
        return false;
    }
    /**
     * These flag getters read single low bits and return false when no license is decoded.
     */
    public static boolean bQueueID() {
        if (licenseWord != 0) return ((licenseWord & 0x40) != 0);
        return false;
    }
    public static boolean isFlexCPU() {
        if (licenseWord != 0) return ((licenseWord & 0x20) != 0);
        return false;
    }
    public static boolean isRegisterRequired() {
        if (licenseWord != 0) return ((licenseWord & 0x10) != 0);
        return false;
    }
    public static boolean isWebAdHoc() {
        if (licenseWord != 0) return ((licenseWord & 0x2) != 0);
        return false;
    }
    /**
     * Bits 1 to 7 come from extraBytes[1] and bit 0 from bit 3 of the word: extraBytes[1] = 0x0A
     * with bit 3 set gives 11. verifyKey rejects an odd extraBytes[1], so the low bit always comes
     * from the word.
     */
    public static int getAdHocUser() {
        return ((extraBytes[1] & 0xfe) | ((int) (licenseWord & 0x8) >> 3));
    }
    public static boolean getTextFile() {
        if (licenseWord != 0) return ((licenseWord & 0x4) != 0);
        return false;
    }
    /**
     * Defaults to true, so without a decoded license the server is reported as tied to the same
     * user id.
     */
    public static boolean rid() {
        if (licenseWord != 0) return ((licenseWord & 0x8000) != 0);
        return true;
    }
    /**
     * Formats the expiry as a year-month-day string through java.sql.Date; other license types
     * report "Never".
     */
    public static String expire() {
        if (ltype().equals("Evaluation") || ltype().equals("Temporary"))
            return new java.sql.Date(expiryDate.getTime()).toString();
        else
            return "Never";
    }
    public static String maintain() {
        return new java.sql.Date(maintainDate).toString();
    }
    public static String getuid() {
        return uid;
    }

    public static String gp() {
        return password;
    }
    /**
     * True only for product id 2, the Server product.
     */
    public static boolean iss() {
        return productid == 2;
    }

 // return license key is right or not, place the license key data in the license.
    private synchronized static boolean verifyKey(String uid, byte[] key, int type) {
        // The key is copied first because the 24-byte path rotates and permutes the array in
        // place, which would otherwise corrupt the caller's keyBytes for later checkpassword
        // calls.
        byte[] mark = new byte[key.length];   // local copy for data
        System.arraycopy(key, 0, mark, 0, key.length);
        key = mark;

        int i, j, k;
        long expiry;
        long tempTimeInMillis;
        long keyHashSum;
        long hashValue;
        int xorValue;
        // 24 is the binary form from a 48-character hex key; 47 is the BaseX text form.
        if (key == null ||
            ! (key.length == 24 || key.length == 47))
            return false;
        // The user id is compared on its first 8 ISO-8859-1 bytes only; shorter ids are padded
        // with spaces and longer ones truncated.
        byte[] userIDData = new byte[8];
        for (i = 0; i < 8; i++)
            userIDData[i] = '\u0020';
        byte[] realData = null;
        byte[] bytes;
        try {
            bytes = uid.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            bytes = uid.getBytes();
        }
        System.arraycopy(bytes, 0, userIDData, 0, (bytes.length > 8) ? 8 : bytes.length);

        if (key.length == 24) {
            // Seventeen rounds each rotate the whole 192-bit block right by 3 bits, with the low 3
            // bits of key[23] wrapping into the top of key[0], and then call permuteBlock.
            for (k = 0; k < 17; k++) {
                byte last = key[23];
                for (j = 23; j > 0; j--) {
                    key[j] = (byte)((key[j] & 0xff) >> 3);
                    key[j] |= (key[j - 1] & 0xff) << 5;
                }
                key[0] = (byte)((key[0] & 0xff) >> 3);
                key[0] |= (last & 0xff) << 5;
                // permuteBlock returns the array it was given, so realData and key are the same
                // array and end up holding the result of the last round.
                realData = key;
                key = permuteBlock(key);
            }
        } else {
            if (key.length >= 47) {
                realData = BaseX.decode(key);
                if (realData == null)
                    return false;
            }
        }
        // Bytes of keySeed are taken low byte first; keySeed is negative, so after four arithmetic
        // shifts xorValue is -1 and bytes 4 to 7 are simply inverted.
        xorValue = keySeed;
        for (k = 0; k < userIDData.length; k++) {
            byte keyByte = (byte)((byte)xorValue & 0xff);
            xorValue >>= 8;
            userIDData[k] ^= keyByte; // encode userIDData
        }
        keyHashSum = 0;
        expiry = 0;
        licenseWord = 0;
        // Bytes 8 to 15 of the decoded data form the license word, big-endian.
        for (i = 0, j = 8; i < 8; i++) {
            licenseWord <<= 8;
            licenseWord |= realData[j++] & 0xff;
        }
        keyHashSum = 0;
        // The checksum covers bytes 1 to 7 of the word and leaves out its lowest byte, which short
        // keys use as the checksum itself.
        for (k = 1; k < 8; k++)
            keyHashSum += ((licenseWord >> k * 8) & 0xff);
        // Bytes 16 to 23 form the expiry field, still masked for extended keys.
        for (k = 0; k < 8; k++)
            expiry = (expiry << 8) | ((int)realData[j++] & 0xff); //temporary time -- extend to 8 bytes
        tempTimeInMillis = 0;
        // Only BaseX keys decode to 29 bytes or more; byte 24 is then the checksum, followed by
        // four chained extra bytes.
        if (realData.length >= 29) {
            extraBytes[0] = realData[j++];
            tempTimeInMillis |= extraBytes[0] & 0xff;
            extraBytes[1] = realData[j++];
            extraBytes[2] = realData[j++];
            extraBytes[3] = realData[j++];
            extraBytes[4] = realData[j++];
            // Working from index 4 down to 1 makes each byte XOR with the still-encoded byte
            // before it; extraBytes[1] is unchained with the checksum byte.
            extraBytes[4] ^= extraBytes[3];
            extraBytes[3] ^= extraBytes[2];
            extraBytes[2] ^= extraBytes[1];
            extraBytes[1] ^= tempTimeInMillis;
            if ((extraBytes[1] & 1) != 0)
                return false;
            // The bytes are added as signed values, but only the low 8 bits are kept below, so the
            // sign extension has no effect on the result.
            keyHashSum += extraBytes[1] + extraBytes[2] +
                extraBytes[3] + extraBytes[4];
        } else
            tempTimeInMillis = licenseWord & 0xff;
        hashValue = keyHashSum & 0xff;
        boolean extended = false;
        boolean MandotoryCategory = false;
        // A plain key has the checksum equal to the hash and key form 1. Every other key must
        // carry the hash plus 2 (mod 256); for example a hash of 0xFE needs a checksum of 0x00.
        if (!(hashValue == tempTimeInMillis && (licenseWord >> 60) == 1)) {

           // if is not a mandatory category product then check for a extended lic key

            if (((hashValue + 1) & 0xff) == tempTimeInMillis)
                 return false;
            else if (((hashValue + 1 + 1) & 0xff) != tempTimeInMillis)
                 return false;

            // The mask byte is the low expiry byte plus one, repeated into all 8 bytes: a low byte
            // of 0x41 gives 0x4242424242424242, which unmasks the license word.
            tempTimeInMillis = (((expiry & 0xff) + 1) & 0xff);
            long temp = tempTimeInMillis;
            for (k = 0; k < 7; k++)
                tempTimeInMillis = (tempTimeInMillis << 8) | temp;
            licenseWord ^= tempTimeInMillis;
            // After unmasking, only key forms 3 and 4 are accepted as extended keys.
            if ((licenseWord >> 60) != 3 && (licenseWord >> 60) != 4)
                return false;
            // The expiry field is unmasked the same way, and its low byte, which was never masked,
            // is put back from temp - 1.
            tempTimeInMillis = expiry ^ tempTimeInMillis;
            tempTimeInMillis = ((tempTimeInMillis >> 8) << 8) |
                ((temp - 1) & 0xff);
            extended = true;

            // The top byte of the unmasked expiry field must equal the sum of bytes 1 to 6 plus
            // one, mod 256.
            temp = 0;
            for (k = 1; k < 7; k++)
                temp += ((tempTimeInMillis >> k * 8) & 0xff);
            if (tempTimeInMillis >>> 56 != ((temp + 1) & 0xff))
                return false;
            // Dropping the checksum byte with a sign-preserving shift leaves the 56-bit expiry
            // value.
            expiry = (tempTimeInMillis << 8) >> 8;
            // When byte 6 is the bitwise complement of the low byte, the key belongs to the
            // mandatory category. Its low 48 bits are then the expiry and must lie within fixed
            // bounds.
            if (((expiry << 8) >>> 56) == (~(expiry & 0xff) & 0xff)) {
                if ((expiry = (expiry & 0x0000ffffffffffffL)) < 911112652470L
                    || expiry > 2541304720216L)
                    return false;
                MandotoryCategory = true;
            }

            // The same mask byte, recomputed from the unmasked field, decodes the user-id bytes 0
            // to 7 of extended keys.
            xorValue = (int)((tempTimeInMillis + 1) & 0xff);
            for (k = 0; k < 8; k++)
                realData[k] ^= xorValue; //decode userIDData
        }
        // The decoded bytes must match the keySeed-encoded user id byte for byte, so a key works
        // only with the id it was issued for.
        for (k = 0; k < 8; k++) {
            if (k >= userIDData.length) {
                if (realData[k] != 32)
                    return false;
            } else if (realData[k] != userIDData[k])
                return false;
        }
        // Product checks apply only to DESIGNER and SERVER calls. Each productid demands one
        // product number in the key, except id 1, which allows 16, 17 or 64.
        if (type == DESIGNER || type == SERVER) {
          int ptno = (int) ((licenseWord >> 52) & 0xff);
          if (productid == 2 && (int) ((licenseWord >> 52) & 0xff) != 48) {
            return false;
          }
          if (productid == 1) {
            // A fixed uid and password pair in the property file is refused with product 16 here,
            // and with products 16 and 112 under productid 9 below.
            if (ptno == 16 && ((String)properties.get("uid")).equals("jbuilder") && ((String)properties.get("password")).equals("D10CD9E98C4B88FBE63BD9F0B7F3349AED862A30AAEBEFEF"))
                    return false;
            if ( ptno != 16 && ptno != 17 && ptno != 64  )
                    return false;
          }

          if (productid == 3 && (int) ((licenseWord >> 52) & 0xff) !=97 ) {
            return false;
          }
          if (productid == 6 && (int) ((licenseWord >> 52) & 0xff) !=80 ) {
            return false;
          }
          if (productid == 7 && (int) ((licenseWord >> 52) & 0xff) !=96 ) {
            return false;
          }

          if(productid == 11  && (int)((licenseWord >> 52) & 0xff) !=101){
              return false;
          }

        if (productid == 9  && ((int)((licenseWord >> 52) & 0xff) == 16 && ((String)properties.get("uid")).equals("jbuilder") && ((String)properties.get("password")).equals("D10CD9E98C4B88FBE63BD9F0B7F3349AED862A30AAEBEFEF"))) {
              return false;
        }
        if (productid == 9  && ((int)((licenseWord >> 52) & 0xff) == 112 && ((String)properties.get("uid")).equals("jbuilder") && ((String)properties.get("password")).equals("C6D93D59EBF1E77342FE2716B75B4D5A72AFE85ACB16C2A7"))) {
              return false;
        }
        if (productid == 9  && ((int)((licenseWord >> 52) & 0xff) != 112)) {
            return false;
        }
        }
        getProductInfo(type);

       // The API call types demand their own product numbers regardless of productid.
       if ((type == DESIGNER_API && (int) ((licenseWord >> 52) & 0xff) != 17) ||
            (type == SERV_DESIGNER_API && (int) ((licenseWord >> 52) & 0xff) != 98))
            return false;

         // Any message from checkRegistration, including an I/O error text, rejects the key.
         String s = checkRegistration();
         if (s != null ) {
           return false;
         }

        // MAINTAIN keys need an in-range date that is not earlier than this build's releaseDate;
        // they then succeed without the expiry check below.
        if( ((licenseWord  >> 16) & 0xf) == 14){
          if( isOutOfValidRange(expiry ) ){
             return false;
          }
          expiryDate = new Date(expiry);
          maintainDate = expiry;
          if( maintainExpired(expiry) ) return false ;
          return true;
        }
       // Extended USER keys follow the same maintenance rule. Mandatory-category keys with a
       // nonzero license type have no expiry and are checked against the app version instead.
       if (extended)
          {

          if( ((licenseWord  >> 16) & 0xf) == 12){
            if( isOutOfValidRange(expiry) )
               return false;
             expiryDate = new Date(expiry);
             maintainDate = expiry;
             if (maintainExpired(expiry)) //if maintdate expired
                return false; //can't allow the users to use it
             return true;
          }

          if ( ((licenseWord >> 16) & 0xf) > 0 ){
              if (MandotoryCategory == true){
                  expiryDate = null;
                  return isValidAppLicense();
              }
          }
        } else if (expiry == 1311768467294899695L) { // fixed value marks a key without expiry date
          expiryDate = null;
          return isValidAppLicense();
        }

            // All remaining keys are time-limited and valid through the whole expiry day; only a
            // later calendar day rejects them.
            expiryDate = new Date(expiry);
            if(isOutOfValidRange(expiry) )
               return false;
            if (expired(expiry))
                return false;
            return true;

    }


    /**
     * True when the date lies outside two fixed calendar bounds. set() changes only the year,
     * month and day, so both bounds keep the current time of day.
     */
    private static boolean isOutOfValidRange(long expiry){

      Date licDate = new Date(expiry);
      Calendar c = new GregorianCalendar();
      Calendar pastDate = new GregorianCalendar();
      c.set(1998,6,13);
      pastDate.set(3000,0,1);
      if( licDate.after(pastDate.getTime()) || licDate.before(c.getTime()) ) {
        return true;
      }
      return false;
    }

    /**
     * Ignores time of day: a first calendar on a later day gives ">" even if it is earlier in the
     * day, and the same day always gives "==".
     */
    private static String compareDates (Calendar yesterday, Calendar today) {
    // Compares the days of both calendars and returns ">", "==" or "<"

        int yearY = yesterday.get(Calendar.YEAR);
        int monthY = yesterday.get(Calendar.MONTH);
        int dayY = yesterday.get(Calendar.DAY_OF_MONTH);

        int yearT = today.get(Calendar.YEAR);
        int monthT = today.get(Calendar.MONTH);
        int dayT = today.get(Calendar.DAY_OF_MONTH);

        if (yearY > yearT)
          return ">";
        else if (yearY == yearT) {
            if (monthY > monthT)
                return ">";
            else if (monthY == monthT) {
                if (dayY > dayT)
                    return ">";
                else if (dayY == dayT)
                    return "==";
                else
                    return "<";
            } else
                return "<";
        } else
             return "<";

    }
    /**
     * The key's major must be at least 8, and major 8 also needs minor 2 or more or the wildcard
     * 15. So 8.1 fails, while 8.15 and 9.0 pass.
     */
    private static boolean isValidAppLicense() {

          int product = (int) ((licenseWord >> 48) & 0xf) ;
          int tier = (int)((licenseWord >> 44) & 0xf);
          if( product < 8 ) return false;
          if( product == 8 ){
              if( tier  !=15 && tier < 2 ){
                return false;
              }
          }

          return true;

    }

    /**
     * Compares today against the expiry day, so the key still counts as valid on the expiry day
     * itself.
     */
    public static boolean expired(long expiry) {
        Date licensExpiryDate = new Date(expiry);

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(licensExpiryDate);
         String cmp = compareDates(new GregorianCalendar(), calendar);
        if (cmp.equals(">"))
            return true;
        else
            return false;
      }

    /**
     * True when this build's releaseDate falls on a later day than the maintenance end.
     */
    public static boolean maintainExpired(long expiry) {
            Date licensExpiryDate = new Date(expiry);

            Calendar calendar = new GregorianCalendar();
            calendar.setTime(licensExpiryDate);
            Calendar releaseCalendar = new GregorianCalendar();
            releaseCalendar.setTime(ReportEnv.releaseDate);
            String cmp = compareDates(releaseCalendar, calendar);
            if (cmp.equals(">"))
                return true;
            else
                return false;
      }
    public static long getMaintainTime() {
        return maintainDate;
    }

    /**
     * Works in place on exactly 24 bytes and returns the same array. It XORs with xorKey in
     * reverse order, rotates each 3-byte group, swaps byte pairs and XORs with xorKey again.
     */
    private static byte[] permuteBlock(byte input[]) {
        int i, j;
        for (i = 0; i < 24; i++) input[i] ^= xorKey[7 - i % 8];
        for (i = j = 0; j < 8; j++) {
            int k = i;
            long translated = 0;
            for (int z = 0; z < 3; z++) {
                translated = (translated | (input[i] & 0xff));
                translated <<= 8;
                i++;
            }
            translated >>= 8;
            // Rotates each 24-bit group right by 5 bits: 0x000020 becomes 0x000001 and 0x00001F
            // becomes 0xF80000.
            translated = ((translated & 0x1f) << 19) | (translated >> 5);
            i = k;
            for (int z = 2; z >= 0; z--) {
                input[i] = (byte)(translated >> 8 * z);
                i++;
            }
        }
        // Swap positions come from the high and low nibbles of xorKey[j] times j, mod 24, applied
        // from j = 7 down to 0; their order matters when two swaps share a position.
        for (j = 7; j >= 0; j--) {
            int k = (((xorKey[j] & 0xff) >> 4) * j) % 24;
            int l = ((xorKey[j] & 0xff & 0xf) * j) % 24;
            byte byte0 = input[k];
            input[k] = input[l];
            input[l] = (byte)byte0;
        }
        for (j = 0; j < 24; j++) input[j] = (byte)((xorKey[j % 8] & 0xff) ^ (input[j] & 0xff));
        return input;
    }

    /**
     * Returns null unless the text is exactly 48 characters, which tells check to fall back to the
     * raw bytes.
     */
    private static byte[] hexToBytes(String source) {
        int i, k;
        byte[] bytes = null;
        try {
            bytes = source.getBytes(charsetName);
        } catch (UnsupportedEncodingException ex) {
            bytes = source.getBytes();
        }
        if (bytes.length != 48) return null;
        byte[] result = new byte[bytes.length / 2];
        for(i = 0, k = bytes.length; i < k; i++) {
          // The index moves by two per pair, and i >> 1 of the odd index picks the output byte.
          // Characters above '9' are read as uppercase A to F, so "4F" becomes 0x40 | 15 = 0x4F.
          byte b = (byte) ((bytes[i++] > '9' ? (byte)(bytes[i - 1] - 'A' + 10) : (byte)(bytes[i - 1] - '0')) << 4);
          result[i >> 1] = (byte) (b | (bytes[i] > '9' ? (byte)(bytes[i] - 'A' + 10) : (byte)(bytes[i] - '0')));
        }
        return result;
    }

    /**
     * Returns null, not an exception, when the first int is not fileKey or the format version is
     * not 1; the loaders treat that as a corrupted file.
     */
    private static Hashtable readProperties(InputStream is) throws IOException {
        int i;
        DataInputStream dis = new DataInputStream(is);
        if (dis.readInt() != fileKey) return null;
        if (dis.readInt() != 1) return null;
        int nprops = dis.readInt();
        Hashtable table = new Hashtable();
        for (i = 0; i < nprops; i++) {
            byte[][] kv = new byte[2][];
            for (int j = 0; j < 2; j++) {
                kv[j] = new byte[dis.readInt()];
                dis.read(kv[j]);
                // The compound XOR narrows to a byte, so only the low 8 bits of fileKey mask each
                // byte.
                for(int k = 0; k < kv[j].length; k++)kv[j][k] ^= fileKey;
            }
            table.put(new String(kv[0], charsetName), new String(kv[1], charsetName));
        }
        return table;
    }

    /**
     * Needs a table loaded by checkEnv, readAppName or getKey; it returns null for absent names.
     */
    public static String getp(String name) {
        return (String) properties.get(name);
    }

    /**
     * Persists the whole table at once; a write failure is only logged, and the in-memory value
     * stays changed.
     */
    public static void setp(String name, String value) {
        properties.put(name, value);
        try {
            writeProperties(licensePath, properties);
        } catch (IOException e) {
          if (JRLog.isError(2))
            JRLog.error(2, e);
        }
    }

    /**
     * Writes the exact layout readProperties expects: header, version 1, entry count, then a
     * length and masked bytes for each key followed by its value.
     */
    private static void writeProperties(String path, Hashtable table) throws IOException {
        int i = 0;
        int size = table.size();
        String[] kv = new String[size * 2];
        // Keys and values are stored alternately, so each key sits at index i - 2 just after the
        // key is added.
        for (Enumeration keys = table.keys(); keys.hasMoreElements(); ) {
            kv[i++] = (String) keys.nextElement();
            kv[i++] = (String) table.get(kv[i - 2]);
        }
        FileOutputStream fs = new FileOutputStream(path);
        DataOutputStream dos = new DataOutputStream(fs);
        dos.writeInt(fileKey);
        dos.writeInt(1);
        dos.writeInt(size);
        for (i = 0; i < kv.length; i++) {
            byte[] bytes = kv[i].getBytes(charsetName);
            dos.writeInt(bytes.length);
            for(int j = 0; j < bytes.length; j++)
              bytes[j] ^= fileKey;
            fs.write(bytes);
        }
        dos.close();
        fs.close();
    }

    public static void setFrame(Frame frame) {
      ReportEnv.frame = frame;
    }
    /**
     * Lexicographic string comparison against "1.2": "1.8.0" and "11" both compare as newer, while
     * one vendor-specific version string is always refused.
     */
    public static final boolean isJDK12Compatible() {

      String compilerName = System.getProperty("java.version");
      boolean iscompatible = false;

      if (compilerName.equals("JDK1.1.6_Borland")) { //JBuilder
        iscompatible = false;
      } else {
        iscompatible = (compilerName.compareTo("1.2") >= 0);
      }

      return iscompatible;
    }

    public static final boolean isHeadless()
    {
      return headless;
    }

    /**
     * Gives text such as "name version : 8.2.0; Build Number : 840." with update and service pack
     * parts added only when they are nonzero.
     */
    public static String getVersion(){
        StringBuffer buf = new StringBuffer();
        buf.append(getProductionName()).append(" version : ").append(major).append('.').append(minor).append('.').append(dot3);
        buf.append("; Build Number : ").append(BuildNumber);
        if(updates != 0) buf.append("; Update : ").append(updates);
        if (servicepack != 0) buf.append(";Service Pack : ").append(servicepack);
        buf.append('.');
        return buf.toString();
    }
    /** Get the product name according to the product
     */
    public static String getProductionName(){
        return getProductionName(productid);
    }
    /**
     * Product id 1 takes its whole name from the PROName resource, and ids 5 and 8 share one
     * suffix. Any id outside 1 to 11 throws an Error.
     */
    public static String getProductionName(int productID){
        String productName = logoResource.ProductName;
        switch( productID ){
            case 1:
                      productName = getSalesContact( "PROName" );
                break;
            case 2:
                      productName = productName + " Server";
                break;
            case 3:
                      productName = productName + " Server Engine";
                break;
            case 4:
                      productName = productName + " Quick View";
                break;
            case 5:
            case 8:
	        productName = productName + " Client Viewer";
                break;
            case 6:
                      productName = productName + " Designer Bean";
                break;
            case 7:
                      productName = productName + " Enterprise Server";
                break;
            case 9:
                      productName = productName + " Express";
                break;
            case 10:
                      productName = productName + " Catalog Bean";
                break;
            case 11:
                      productName = productName + " Team Designer";
                break;
            default:
                throw new Error("Internal error.");
        }
        return productName;
    }

    /**
     * True for product ids 1, 10 and 11.
     */
    public static boolean isD(){

        return ((productid == 1) || (productid == 11) || (productid == 10));

    }

    /**
     * Names the product from the key's product number rather than from productid; unknown numbers
     * give the fixed invalid-name text.
     */
    public static String getProdNameFromKey(){
        int proNo = getPN();
        String productName = logoResource.ProductName;
        String prdN = "Invalid Product Name";
        if( proNo == 16 )
          prdN = productName + " Designer";
        // 16 is tested apart from the chain below, which still leaves it as Designer because no
        // later branch matches it.
        if( proNo == 17 )
          prdN = productName + " Designer API";
        else if( proNo == 48 )
          prdN = productName + " Server";
        else if( proNo == 96 )
          prdN = productName + " Enterprise Server";
        else if( proNo == 97 )
          prdN = productName + " Server Engine";
        else if( proNo == 98 )
          prdN = productName + " Server Designer API";
        else if( proNo == 101 )
          prdN = productName + " Team Designer";
        else if( proNo == 80 )
          prdN = productName + " Designer Bean";
        else if( proNo == 112 )
          prdN = productName + " Express";
        else if( proNo == 64 )
          prdN = productName + " Runtime";
        return prdN;
    }

  /**
   * Loads the table from the given home rather than Env.homePath. It returns the appname value,
   * which may be null, or an error sentence when the file cannot be read.
   */
  public static String readAppName(String homeD) {

    properties = null;
    licensePath = new StringBuffer().append(homeD).append("bin").append(File.separator).append("jslc.dat").toString();
    FileInputStream fis;
    try {
      fis = new FileInputStream(licensePath);
      properties = readProperties(fis);
      fis.close();
    } catch (IOException e) {
      if (properties == null)  return "The " + licensePath + " is missing or corrupted and the system initialization is failed.";
    } finally {
      if (properties == null)  return "The " + licensePath + " is missing or corrupted and the system initialization is failed.";
    }
    app = (String) properties.get("appname");
    return app;
  }

  /**
   * Returns uid and password from the file, or null when it cannot be read; either entry may be
   * null.
   */
  public static String[] getKey(String homeD){
    properties = null;
    licensePath = new StringBuffer().append(homeD).append("bin").append(File.separator).append("jslc.dat").toString();
    FileInputStream fis;
    String[] key = new String[2];
    try {
      fis = new FileInputStream(licensePath);
      properties = readProperties(fis);
      fis.close();
    } catch (IOException e) {
      if (properties == null)  return null;
    } finally {
      if(properties == null)  return null;
    }
    key[0] = (String)properties.get("uid");
    key[1] = (String)properties.get("password");

    return key;
  }

  /**
   * Runs only when the key's registration bit is set. A negative count of remaining days, or an
   * I/O failure, produces the error text that makes verifyKey fail.
   */
  private static String checkRegistration(){
    boolean regNeeded = isRegisterRequired();
    String errorMessage = null;
    if( regNeeded ){
      RegisterAPI regCheck = new RegisterAPI();
      regCheck.setInstallRoot(Env.homePath);
      regCheck.setISV(uid);
      try{
        if( regCheck.getLeftDays() < 0){
          errorMessage = "You need to register before using it!";
          errorId = NEED_REGISTER;;
        }
      } catch (IOException e) {
        errorMessage = e.getMessage();
      }
    }
    return errorMessage;

  }

  private static String checkCpuLimit() {
    String errorMessage = null;
    boolean isFlexLic = isFlexCPU();
    int cpuLic = getCPU();
    int cpus = SystemTools.getCPUs();
    // Flexible licenses and a count of 0 are never limited. Otherwise a license for 2 CPUs on a
    // 4-CPU machine produces this message.
    if ( !isFlexLic && cpuLic != 0 && cpus > cpuLic ) {
      errorMessage =
          "The license you have acquired for " + getProdNameFromKey() +
          " supports up to " + cpuLic +
          " CPU(s). You cannot run the product in your computer " + "which has " +
          cpus + " CPU(s).";
    }
    return errorMessage;
  }

  public static int getErrID(){
    return errorId;
  }

  /**
   * Falls back to built-in text only for RPT_0; other missing codes return null.
   */
  private static String getMessageOrDefault(String messageCode) {
    String message = JResource.getMessage(messageCode);
    if (message == null) {
        if (messageCode.equalsIgnoreCase("RPT_0"))
            message = "Sorry, your evaluation copy of JReport has expired.  \n" +
                      "Contact Acme Corp at sales@acme.example to extend your evaluation.";
    }
    return message;
}

  private static String getSalesContact(String messageCode) {
    String message = JResource.getMessage(messageCode);
    if (message == null) {
        if (messageCode.equalsIgnoreCase("Sale"))
            message = "sales@acme.example";
    }
    return message;
}

  /**
   * Returns the product name and a documentation link for the API types, and the base name and
   * root link for all others.
   */
  private static String[] getProductInfo(int vtype) {
    String productInfo = logoResource.ProductName;
    String path = "http://www.acme.example";
    if (vtype == DESIGNER_API) {
        productInfo = productInfo + " Designer API";
        path += "/manualpro/userguide/designapi.htm";
    } else if (vtype == SERV_DESIGNER_API) {
        productInfo = productInfo + " Server Designer API";
        path += "/manualsrv/en/userguide/srvapi.htm";
    }
    return new String[] { productInfo, path };
}

  /**
   * Decodes the key exactly as verifyKey does but skips the user, product, registration and date
   * checks. It returns the license word, or 0 when the key cannot be decoded. It also overwrites
   * the static licenseWord and extraBytes.
   */
  public static long buildLicense(String uid, String password) {
     byte[] userIDData;
        int i, j, k;
        long expiry;
        long tempTimeInMillis;
        long keyHashSum;
        long hashValue;
        int xorValue;

        if (uid == null || password == null)
            return 0;

        byte[] key = hexToBytes(password);
        if (key == null) {
            try {
                key = password.getBytes(charsetName);
            } catch (UnsupportedEncodingException e2) {
                key = password.getBytes();
            }
        }

        // Works on a copy, since the 24-byte path changes the array in place.
        byte[] mark = new byte[key.length];   // local copy for data
        System.arraycopy(key, 0, mark, 0, key.length);
        key = mark;

        if (key == null ||
            ! (key.length == 24 || key.length == 47))
            return 0;
        userIDData = new byte[8];
        for (i = 0; i < 8; i++)
            userIDData[i] = '\u0020';
        byte[] realData = null;
        byte[] bytes;
        try {
            bytes = uid.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            bytes = uid.getBytes();
        }
        System.arraycopy(bytes, 0, userIDData, 0, (bytes.length > 8) ? 8 : bytes.length);

        if (key.length == 24) {
            for (k = 0; k < 17; k++) {
                byte last = key[23];
                for (j = 23; j > 0; j--) {
                    key[j] = (byte)((key[j] & 0xff) >> 3);
                    key[j] |= (key[j - 1] & 0xff) << 5;
                }
                key[0] = (byte)((key[0] & 0xff) >> 3);
                key[0] |= (last & 0xff) << 5;
                realData = key;
                key = permuteBlock(key);
            }
        } else {
            if (key.length >= 47) {
                realData = BaseX.decode(key);
                if (realData == null)
                    return 0;
            }
        }
        xorValue = keySeed;
        for (k = 0; k < userIDData.length; k++) {
            byte keyByte = (byte)((byte)xorValue & 0xff);
            xorValue >>= 8;
            userIDData[k] ^= keyByte; // encode userIDData
        }
        keyHashSum = 0;
        expiry = 0;
        licenseWord = 0;
        for (i = 0, j = 8; i < 8; i++) {
            licenseWord <<= 8;
            licenseWord |= realData[j++] & 0xff;
        }
        keyHashSum = 0;
        for (k = 1; k < 8; k++)
            keyHashSum += ((licenseWord >> k * 8) & 0xff);
        for (k = 0; k < 8; k++)
            expiry = (expiry << 8) | ((int)realData[j++] & 0xff); //temporary time -- extend to 8 bytes
        tempTimeInMillis = 0;
        if (realData.length >= 29) {
            extraBytes[0] = realData[j++];
            tempTimeInMillis |= extraBytes[0] & 0xff;
            extraBytes[1] = realData[j++];
            extraBytes[2] = realData[j++];
            extraBytes[3] = realData[j++];
            extraBytes[4] = realData[j++];
            extraBytes[4] ^= extraBytes[3];
            extraBytes[3] ^= extraBytes[2];
            extraBytes[2] ^= extraBytes[1];
            extraBytes[1] ^= tempTimeInMillis;
            if ((extraBytes[1] & 1) != 0)
                return 0;
            keyHashSum += extraBytes[1] + extraBytes[2] +
                extraBytes[3] + extraBytes[4];
        } else
            tempTimeInMillis = licenseWord & 0xff;
        hashValue = keyHashSum & 0xff;
        if (!(hashValue == tempTimeInMillis && (licenseWord >> 60) == 1)) {

           // an extended key carries its license word masked with the expiry byte

            if (((hashValue + 1) & 0xff) == tempTimeInMillis)
                 return 0;
            else if (((hashValue + 1 + 1) & 0xff) == tempTimeInMillis) {

                tempTimeInMillis = (((expiry & 0xff) + 1) & 0xff);
                long temp = tempTimeInMillis;
                for (k = 0; k < 7; k++)
                    tempTimeInMillis = (tempTimeInMillis << 8) | temp;
                licenseWord ^= tempTimeInMillis;
            }
        }
        return licenseWord;
    }

    public static String getProductLicense() {
        return getProductLicense("<br>");
    }
    /**
     * Builds a readable summary with n between lines, "<br>" by default. It reads the state left
     * by the last check.
     */
    public static String getProductLicense(String n) {
        StringBuffer sb = new StringBuffer();
        String uid = getuid();
        sb.append("UserID : ").append( (uid==null?"":uid) ).append(n);
        sb.append("RestrictID : ").append( (rid()?"Yes ":"No ") ).append("(i.e. ")
          .append( JResource.getMessage("Proudcts") );
        sb.append( rid()?" Server must be licensed to the same User ID.)":" Server can be licensed to the different User ID.)" ).append(n);
        sb.append( "Expiration : ").append( expire() ).append(n);
        if ( getTextFile() )
          sb.append( "Text Format Files: Enabled").append(n);
        // Capacity lines appear only for product id 7; a count of 0 is shown as unlimited, and 255
        // AdHoc users also means unlimited.
        if( productid == 7  ){
          if (getUsers() == 0)
            sb.append( "Concurrent Users : Unlimited Users").append(n);
            else {
              sb.append("Concurrent Users : ");
              sb.append( getUsers() ).append(n);
            }
          if ( getR() == 0)
            sb.append( "Concurrent Reports : Unlimited Reports").append(n);
            else
          sb.append( "Concurrent Reports : "  ).append( getR() ).append(n);

            int AdHocUser = getAdHocUser();
            if(AdHocUser == 0)
              sb.append( "AdHoc Users : None").append(n);
              else if(AdHocUser == 255)
                sb.append( "AdHoc Users : Unlimited Users").append(n);
              else
                sb.append( "AdHoc Users : ").append( AdHocUser ).append(n);
            if( getClusteringServers() == 0)
                sb.append( "Clustering : Disable").append(n);
            else sb.append( "Clustering : Enable").append(n);
            if (getCPU() == 0)
              sb.append( "Max CPUs : Unlimited CPUs").append(n);
              else
            sb.append( "Max CPUs : "   ).append( getCPU() ).append(n);

            if (isWebAdHoc())
                sb.append("WebAdHoc : Enabled").append(n);
            else sb.append("WebAdhoc : Disabled").append(n);
            if (bQueueID())
                sb.append("Queue Overflow Reports : Yes").append(n);
            else sb.append("Queue Overflow Reports : No").append(n);

        }

        // MAINTAIN keys report whether maintainDate is already past today, using the same
        // day-level comparison as expired.
        if ( ltype().equals("MAINTAIN") ){

          if( expired( getMaintainTime() ) )
            sb.append("Maintenance : expired on "       ).append( maintain() ).append(n);
          else
            sb.append("Maintenance : expires on "       ).append( maintain() ).append(n);

          sb.append("Free Upgrades : prior to "       ).append( maintain() ).append(n);
          sb.append("License Type : User").append(n);

        }else
          if ( ltype().equals("USER") ){
              sb.append("Maintenance : None").append(n);
              sb.append("Free Upgrades : prior to "       ).append( maintain() ).append(n);
              sb.append("License Type : User").append(n);

          }else
            if( ltype().equals("Evaluation") )
              sb.append("License Type : Evaluation").append(n);
            else if( ltype().equals("Temporary") )
              sb.append("License Type : Temporary").append(n);
            else {

                // Permanent keys list the build's own version and the upgrade range from the key.
                sb.append("License Type : ").append(ltype()).append(n);
                sb.append("Version  Licensed : ").append(major).append(".").append(minor).append(n);
                // A minor of 15 is shown as a wildcard, so major 8 with minor 15 prints "8.x".
                sb.append("Free Update to : Version ").append( getMN() == 15 ? (getMJ() + ".x"):(getMJ() + "." + getMN())).append(n);
            }

        return sb.toString();
    }
}
