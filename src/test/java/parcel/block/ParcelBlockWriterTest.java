/*
 * Writes keyed blocks into one Parcel with ParcelBlockWriter, rewinds, and reads them back through
 * ParcelBase. seekKey finds keys at its own level, slice() limits reading to the current block,
 * and keys compare as numbers.
 */
package parcel.block;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelBlockWriterTest {

    @Test
    public void writtenBlocksAreFoundAgainAndSlicesKeepTheirRange() {
        Parcel p = Parcel.obtain();
        ParcelBlockWriter w = new ParcelBlockWriter(p);
        w.startBlock(1);
        p.writeString("یک");
        // Starting block 3 ends block 1 without endBlock. Block 3 holds an inner block of its own,
        // keyed 1 again.
        w.startBlock(3);
        ParcelBlockWriter inner = new ParcelBlockWriter(p);
        inner.startBlock(1);
        p.writeString("درون");
        inner.endBlock();
        w.startBlock(5);
        p.writeInt(55);
        w.endBlock();

        p.setDataPosition(0);
        ParcelBase r = new ParcelBlockWriter(p);
        assertTrue(r.seekKey(1));
        assertEquals("یک", r.readName());
        // A missing key gives false and still leaves key 3 findable afterwards.
        assertFalse(r.seekKey(2));
        assertTrue(r.seekKey(3));
        ParcelBase s = r.slice();
        assertTrue(s.seekKey(1));
        assertEquals("درون", s.readName());
        // The slice of block 3 sees its inner key 1 but not the outer key 5.
        assertFalse(s.seekKey(5));
        assertTrue(r.seekKey(5));
        assertEquals(55, p.readInt());
        assertFalse(r.seekKey(7));

        p.setDataPosition(0);
        // A slice taken at the start covers the whole parcel.
        ParcelBase whole = new ParcelBlockWriter(p).slice();
        assertTrue(whole.seekKey(5));
        assertEquals(55, p.readInt());
        p.recycle();

        // Keys are numbers: 10 comes after 9.
        p = Parcel.obtain();
        w = new ParcelBlockWriter(p);
        w.startBlock(9);
        w.startBlock(10);
        p.writeInt(10);
        w.endBlock();
        p.setDataPosition(0);
        r = new ParcelBlockWriter(p);
        assertTrue(r.seekKey(9));
        assertTrue(r.seekKey(10));
        assertEquals(10, p.readInt());
        p.recycle();
    }
}
