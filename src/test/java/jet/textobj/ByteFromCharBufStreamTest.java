/*
 * Reads bytes from hex text, two characters per byte in either letter case, and assembles
 * multi-byte values in little-endian order. It expects an EOFException at the end of the text and
 * a CharConversionException on a character that is not a hex digit.
 */
package jet.textobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.CharConversionException;
import java.io.EOFException;

import org.junit.jupiter.api.Test;

import jet.util.CharBuf;

class ByteFromCharBufStreamTest {

    @Test
    void readsHexTextAsLittleEndianBytes() throws Exception {
        // Traced: "3f" is 63 and "Ff" is the signed byte -1. "78563412" reversed is 0x12345678,
        // "0100" is 1, and "0201000000000080" is 0x8000000000000102, after which no text is left.
        ByteFromCharBufStream in = new ByteFromCharBufStream(new CharBuf("3fFf78563412" + "0100" + "0201000000000080"));
        assertEquals(63, in.readUnsignedByte());
        assertEquals(-1, in.readByte());
        assertEquals(0x12345678, in.readInt());
        assertEquals(1, in.readShort());
        assertEquals(0x8000000000000102L, in.readLong());
        assertThrows(EOFException.class, in::readByte);
    }

    @Test
    void stopsAtACharThatIsNoHexDigit() {
        ByteFromCharBufStream in = new ByteFromCharBufStream(new CharBuf("0g"));
        // The "g" is expected to raise a CharConversionException, not an EOF.
        assertThrows(CharConversionException.class, in::readUnsignedByte);
    }
}
