/*
 * Tests both Chainway UHF wrappers against the RFIDWithUHFUART singleton, which holds a simulated
 * field of tags. Before each test the field is cleared and one tag is placed with a known EPC,
 * TID, user memory, access password and RSSI, so writes in one test don't leak into another. Reads
 * come back as JSON strings, and an empty string means no tag was found or the call failed.
 */
package com.midevo.ccfmx.chainway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.RFIDWithUHFUART;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCChainwayRFIDTest {
    private static final String EPC = "E2000017221101441890ABCD";
    private static final String TID = "E28011702000020F1A2B3C4D";
    /**
     * User memory is 16 hex digits, which is four 16-bit words: 0011 2233 4455 6677.
     */
    private static final String USER = "0011223344556677";
    private static final String PASSWORD = "12345678";

    @Before
    public void placeTag() throws Exception {
        // The singleton outlives each test, so the field is emptied before the tag is placed.
        RFIDWithUHFUART.getInstance().clearField();
        RFIDWithUHFUART.getInstance().placeTag(EPC, TID, USER, PASSWORD, "-61.5");
    }

    @Test
    public void uartInventoryReadsAndWritesTheTag() throws Exception {
        CCChainwayRFIDWithUHFUART uart = new CCChainwayRFIDWithUHFUART();
        uart.doInit();
        assertTrue(uart.isPowerOn());
        assertTrue(uart.setPower(20));
        assertEquals(20, uart.getPower());
        // In this mode, inventory also reads user memory from word 1 for 2 words, which gives 2233
        // and 4455, so User is "22334455".
        assertTrue(uart.setEPCAndTIDUserMode(1, 2));
        assertTrue(uart.startInventoryTag());
        JSONObject tag = new JSONObject(uart.readTagFromBuffer());
        assertEquals("1", tag.getString("Ant"));
        assertEquals(EPC, tag.getString("EPC"));
        // 3000 is the Gen2 PC word for a 6-word EPC: its top five bits, 00110, give that length,
        // matching the 24 hex digits.
        assertEquals("3000", tag.getString("Pc"));
        assertEquals("-61.5", tag.getString("Rssi"));
        assertEquals(TID, tag.getString("Tid"));
        assertEquals("22334455", tag.getString("User"));
        // The buffer holds the one tag read, so a second read returns empty.
        assertEquals("", uart.readTagFromBuffer());
        assertTrue(uart.stopInventory());

        assertTrue(uart.setEPCMode());
        // A wrong access password makes the write fail.
        assertFalse(uart.writeData("00000000", RFIDWithUHFUART.Bank_USER, 0, 1, "ABCD"));
        assertTrue(uart.writeData(PASSWORD, RFIDWithUHFUART.Bank_USER, 0, 1, "ABCD"));
        // The new EPC is 12 hex digits, or 3 words, so the PC word no longer reads 3000.
        assertTrue(uart.writeDataToEpc(PASSWORD, "1234567890AB"));
        assertTrue(uart.startInventoryTag());
        tag = new JSONObject(uart.readTagFromBuffer());
        assertEquals("1234567890AB", tag.getString("EPC"));
        assertEquals("3000".equals(tag.getString("Pc")), false);
        // After switching to EPC-only mode, inventory no longer returns the TID.
        assertEquals("", tag.getString("Tid"));

        assertTrue(uart.doFree());
        // A second free reports false.
        assertFalse(uart.doFree());
    }

    @Test
    public void uhfReadsTheTagPickedByItsEpc() throws Exception {
        CCChainwayRFIDWithUHF uhf = new CCChainwayRFIDWithUHF();
        // Before doInit, a read returns empty.
        assertEquals("", uhf.readData(PASSWORD, EPC, RFIDWithUHFUART.Bank_USER, 0, 2));
        uhf.doInit();
        assertTrue(uhf.isPowerOn());
        assertTrue(uhf.setPower(25));
        assertTrue(uhf.setFrequencyMode((byte) 4));
        // The tag is chosen by its EPC; reading bank USER from word 1 for 2 words gives
        // "22334455", and MemBank 3 is the Gen2 number of the user bank.
        JSONObject read = new JSONObject(uhf.readData(PASSWORD, EPC, RFIDWithUHFUART.Bank_USER, 1, 2));
        assertEquals("22334455", read.getString("Data"));
        assertEquals(EPC, read.getString("EPC"));
        assertEquals(3, read.getInt("MemBank"));
        // An unknown EPC or a wrong password both give an empty string.
        assertEquals("", uhf.readData(PASSWORD, "AAAA", RFIDWithUHFUART.Bank_USER, 0, 2));
        assertEquals("", uhf.readData("00000000", EPC, RFIDWithUHFUART.Bank_USER, 0, 2));
        uhf.doFree();
    }
}
