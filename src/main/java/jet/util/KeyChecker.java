/*
 * Validates a user ID against a license key and exposes fields decoded from that key through
 * static state. check(fileName) reads uid and password entries from a license file via read.
 * check(user, pass) accepts the key as hex text or as raw bytes. checkBytes decodes the key,
 * verifies its checksums and compares its leading bytes with the masked user name. Along the way
 * it sets flags and keyData, which isRegisterRequired and getClusteringServers read afterwards, so
 * those calls belong after a successful check.
 */
package jet.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class KeyChecker {	
	
	/**
	 * Eight decoded key bytes read big-endian; zero until a key gets past the length test.
	 */
	static long flags;
	/**
	 * Five bytes following the flags; left all zero when the decoded key is shorter than 29 bytes.
	 */
	static byte[] keyData;
	public static String userID;
	public static String password;
	
/**
 * Any exception, including a missing file or a table of null from read, is printed and yields
 * false. userID is set from the file even when the key is rejected.
 */
public static boolean check(String fileName){
		boolean result = false;
		try {
			Hashtable table = read(new FileInputStream(fileName));
			String uid = (String)table.get("uid");
			String str = (String)table.get("password");
			userID = uid;
			if(str != null && str.trim().length() != 0){				
				result = check(uid, str);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	
		return result;
	}
	
	public static boolean check(String user, String _pass) {
		// Exactly 48 hex characters become 24 bytes; any other text is used as raw bytes, which
		// checkBytes accepts only at 24 or 47 bytes.
		byte[] password=hexDecode(_pass);
		if(password==null) password=_pass.getBytes();
		userID = user;
		return checkBytes(user, password);
	}

	private static int mask = 0xf3a729bc;
	
	/**
	 * Check if password complies with the user
	 */
	private static boolean checkBytes(String user, byte[] password) {
		int i;
		if( password==null || !(password.length==24 || password.length==47))
			return false;

		// The user name is truncated or space-padded to 8 bytes, then XORed byte by byte with
		// successive low bytes of the int mask field.
		byte[] mask = new byte[8];
		int rmask;
		for (i = 0; i < mask.length; i++)
			mask[i] = (byte) ' ';
		byte[] combo = user.getBytes();
		System.arraycopy(
			combo,
			0,
			mask,
			0,
			combo.length > mask.length ? mask.length : combo.length
		);

		// A 24-byte key goes through 17 rounds of a 3-bit right rotation across the whole array
		// followed by unscramble. A 47-byte key is decoded by BaseX, and a null result rejects it.
		if (password.length == 24) {
			for (i = 0; i < 17; i++) {
				// rotate the whole array right by 3 bits
				byte last = password[23];
				for (int k = 23; k > 0; k--) {
					password[k] = (byte) ((password[k] & 0xFF) >> 3);
					password[k] |= (password[k - 1] & 0xFF) << 5;
				}
				password[0] = (byte) ((password[0] & 0xFF) >> 3);
				password[0] |= (last & 0xFF) << 5;
				password = unscramble(password);
			}
		} else if (password.length >= 47) {
			password = BaseX.decode(password);
			if(null == password)
				return false;
		}
		int j = 0;
		rmask = KeyChecker.mask;
		do {
			byte amsk = (byte) (rmask & 0xFF);
			rmask >>= 8;
			mask[j] ^= amsk;
		} while (++j < mask.length);

		j = 8;
		long accum = 0, encodedPass = 0, customerCheckSum = 0, _6BEncryptedU8Bits=0;
		
		// Decoded bytes 8 to 15 form flags, and the checksum starts as the sum of flags bytes 1 to
		// 7, leaving out the low byte.
		flags = 0;
		for (i = 0; i < 8; i++)
			accum = (accum << 8) | (password[j++] & 0xFF);
		flags = accum;
		for (i=1,accum = 0; i < 8; i++)
			accum += (flags >> (8 * i)) & 0xFF;
		customerCheckSum=accum;
		for (i = 0, accum = 0; i < 8; i++)
			accum = (accum << 8) | (password[j++] & 0xFF);
		encodedPass = accum;
		accum = 0;
		
		// extract next 5 bytes of data
		keyData = new byte[5];
		long _5BMask;
		// Bytes 24 to 28 fill keyData. Without them the check byte is the low byte of flags.
		if(password.length >= 29){
			keyData[0] = password[j++];
			accum |= (keyData[0]&0xFF);
			keyData[1] = password[j++];
			keyData[2] = password[j++];
			keyData[3] = password[j++];
			keyData[4] = password[j++];
			// undo the chained XOR of the 5 bytes
			keyData[4] ^= keyData[3];
			keyData[3] ^= keyData[2];
			keyData[2] ^= keyData[1];
			keyData[1] ^= accum;
			_6BEncryptedU8Bits = accum;
			//check sum of the remaining bytes
			customerCheckSum+=(keyData[1]+keyData[2]+keyData[3]+keyData[4]);	
		}else{
			_6BEncryptedU8Bits = flags&0xFF;
		}
		
		customerCheckSum&=0xFF;
		long checkSum = customerCheckSum;
		// A key passes straight to the name check when the check byte equals the checksum and the
		// top nibble of flags is 1.
		if(checkSum==_6BEncryptedU8Bits && (flags>>60)==1){
			// plain key: only the user name check remains
		}else{
			// The only other accepted case has the check byte equal to the checksum plus 2, and
			// not plus 1. A repeated-byte XOR key then restores flags, whose top nibble must be 3
			// or 4, and the name bytes.
			if(((checkSum+1)&0xFF)!=_6BEncryptedU8Bits && ((checkSum+2)&0xFF)==_6BEncryptedU8Bits){
				long _6BSignedU8Bits = ((encodedPass&0xFF)+1)&0xFF;
				long key = _6BSignedU8Bits;
				//8 bytes length:
				for(i = 1; i < 8; i++){
					key = (key<<8) | _6BSignedU8Bits;
				}				
				flags = flags^key;
				if(flags>>60!=3 && flags>>60!=4){
					return false;
				}
				
				encodedPass = encodedPass ^ key;
				encodedPass = (encodedPass >> 8) << 8;
				encodedPass |= (_6BSignedU8Bits - 1) & 0xFF;
				i=1; customerCheckSum = 0;						
				for (; i < 7; i++){
					customerCheckSum += (encodedPass >> (8 * i)) & 0xFF;
				}
				if((encodedPass>>>56) != ((customerCheckSum + 1) & 0xFF)){
					return false;
				}
				encodedPass = (encodedPass << 8);
				encodedPass = (encodedPass >> 8);
				
				if((encodedPass<<8>>>56) == ((~(encodedPass&0xFF))&0xFF))
				{
					_5BMask = encodedPass & 0xFFFFFFFFFFFFL;
					if( _5BMask<911112652470L || _5BMask>2541304720216L)
						return false;				
				}									
				//decode password for the user name check:
				for (j=0; j<8; j++)
					password[j] ^= (byte)key;				
			}else
				return false;

		}

		// The first 8 decoded bytes must equal the masked user name.
		for (i = 0; i < 8; i++) {
			if(i < mask.length) {
				if (password[i] != mask[i])
					return false;
			} else {
				if (password[i] != (byte) ' ')
					return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Returns null unless the text is exactly 48 bytes. Each pair of characters, digits or
	 * uppercase A to F, becomes one byte, so "1F" gives 0x1F.
	 */
	private static byte [] hexDecode(String _password){
		byte[] pwbuf = _password.getBytes();
		if(pwbuf.length!=48) return null;
		int i=0;
		byte[] nbuf = new byte[pwbuf.length/2];
		for(i=0; i<pwbuf.length; i++){
			byte c1 = pwbuf[i++];
			byte c2 = pwbuf[i];
			byte h1 = (byte)(c1>'9'?(c1-'A'+0xA):(c1-'0'));
			byte h2 = (byte)(c2>'9'?(c2-'A'+0xA):(c2-'0'));
			nbuf[i>>1] = (byte)((h1<<4)|h2);
		}
		return nbuf;
	}
	
	// scrambling key (placeholder)
	private static byte  [] keyBytes =
		new byte [] {(byte)0x00, (byte)0x00,
	    			(byte)0x00, (byte)0x00, 
	    			(byte)0x00, (byte)0x00,
	    			(byte)0x00, (byte)0x00};

	// 'unscramble' a 24-byte array : decoding algorithm.
	private static byte [] unscramble(byte in [])
	{
	 int i, j, l, beg = 0;
	 byte orig;
	 long l0;

	 // step VI: XOR key
	 for(i = 0; i < 24; i++) in[i] ^= keyBytes[7 - (i % 8)];

	 // step V: rotate each 3-byte group right by 5 bits
	 for(i = 0; i < 8; i++) {
 		 for(j = 0, l0 = 0, l = beg; j < 3; j++){
 		     l0 = (l0 | (int)(in[l] & 0x00FF)) << 8;
 		      l++;
 		 }
 		 l0 >>= 8;
 		 // Each group is read as a 24-bit big-endian value and rotated right by 5, so 0x000020
 		 // becomes 0x000001.
 		 l0 = (l0 >> 5) | ((l0 & 0x1F) << 19);
 		 for(j = 2, l = beg; j >= 0; j--) {
 		   in[l] = (byte)(l0 >> (j * 8)); l++;
 		 }
 		 beg += 3;
	 }

	 // step IV: byte swapping - key dependant
	 for (i = 7; i >= 0; i--) {
	 	int i1, i2, j1;
	 	// Both swap indices come from key nibbles times i, reduced mod 24, so they stay inside the
	 	// array.
	 	i1 = ((keyBytes[i] & 0x00FF) >> 4) * i % 24;
	 	j1 = keyBytes[i] & 0x00FF; i2 = (j1 & 0x000F) * i % 24;
	 	orig = in[i1];
	 	in[i1] = in[i2]; // swapping bytes
	 	in[i2] = orig;
	 }

	 // step III: XOR key
	 for (i = 0; i < 24; i++) in[i] ^= keyBytes[i % 8] & 0xFF;

	 return in;
	}

	/**
	 * Read license configuration file
	 */
	public static Hashtable read(InputStream stream) throws IOException
	{
		DataInputStream in = new DataInputStream(stream);
		int magic = in.readInt();
		if (magic != 0xac0facc0) {
			return null;
		}
		if (in.readInt() != 1) {
			return null;
		}
		int count = in.readInt();
		Hashtable table = new Hashtable();
		for (int i = 0; i < count; i++) {
			byte[][] bytes = new byte[2][];

			for (int j = 0; j < 2; j++) {
				bytes[j] = new byte[in.readInt()];
				in.read(bytes[j]);
				for (int k = 0; k < bytes[j].length; k++) {
					bytes[j][k] ^= 0xac0facc0;
				}
			}
			table.put(new String(bytes[0]), new String(bytes[1]));
		}
		in.close();
		return table;
	}

	public static boolean isRegisterRequired() 
	{
		// False until a key has been decoded.
		if(flags == 0L) return false;
		
		return (flags&0x10L)!=0;
	}
	
	public static int getClusteringServers()
	{
		// Returns 255 when the fourth key data byte is 1, otherwise 0.
		if((keyData[3]&0xFF)==1)
			return 255;
			
		return 0;
	}

	/**
	 * With two arguments the user and password are checked directly. With one argument, that home
	 * directory is joined with rpRW.FILE_PATH and the license file there is checked.
	 */
	public static void main(String[] args) {
		try{
			boolean result;
			if(args.length == 2){
				result = check(args[0], args[1]);
			} else if(args.length == 1){
				String home = args[0];
				if(!home.endsWith(File.separator))
					home = home + File.separator;

				result = check(home + rpRW.FILE_PATH);
					
			} else {
				System.out.println("Usage: jet.util.KeyChecker uid password\r\n" +
						   "   or: jet.util.KeyChecker %JReport Home%");
				return;         
			}
			
			if(result){
				System.out.println("OK");
				System.out.println("clustering server = " + getClusteringServers());
			} else {
				System.out.println("Invalid password");
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
