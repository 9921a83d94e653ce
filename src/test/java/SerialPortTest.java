/*
 * Tests SerialPort with framed messages written to and read back from the same open port. A
 * written payload comes back whole, and read returns -1 when nothing waits. The tests also check
 * that a frame longer than the caller's buffer is dropped and that bytes written under another
 * head are skipped. Invalid settings throw SerialPortException, and a rejected byte size is kept
 * so that the next open fails. A closed port gives no data, and port number 0 does not open.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/** Job 15: framed messages through SerialPort and the loopback stand-in of its driver. */
public class SerialPortTest {
  @Test
  public void framedMessageComesBack() throws Exception {
    SerialPort port = new SerialPort();
    assertTrue(port.open());
    // The payload includes a 0xff byte and a printable character.
    byte[] payload = { 1, (byte)0xff, 2, 'x' };
    port.write(payload, payload.length);
    byte[] buffer = new byte[16];
    // read returns the payload length, 4, not the buffer size of 16.
    assertEquals(4, port.read(buffer, buffer.length));
    assertArrayEquals(payload, Arrays.copyOf(buffer, 4));
    assertEquals("nothing more waits", -1, port.read(buffer, buffer.length));
    port.close();
  }

  @Test
  public void refusalsBufferLimitsAndClosedPorts() throws Exception {
    SerialPort port = new SerialPort();
    assertTrue(port.open());
    // A frame longer than the caller's buffer is dropped; the next one is read.
    port.write(new byte[] { 1, 2, 3, 4, 5 }, 5);
    port.write(new byte[] { 6 }, 1);
    // Two bytes: too small for the five-byte frame.
    byte[] buffer = new byte[2];
    assertEquals(1, port.read(buffer, 2));
    assertEquals(6, buffer[0]);

    // Bytes that do not start with the head are skipped up to the next frame.
    port.setHead("");
    // Written with an empty head, so this byte does not match the head set next.
    port.write(new byte[] { 9 }, 1);
    port.setHead("<<breeze>>");
    port.write(new byte[] { 8 }, 1);
    assertEquals(1, port.read(buffer, 2));
    assertEquals(8, buffer[0]);
    // Both frames have now been consumed.
    assertEquals(-1, port.read(buffer, 2));

    // Byte size 9 is refused while the port is open.
    try { port.setByteSize(9); fail(); } catch (SerialPort.SerialPortException e) {}
    assertEquals("kept for the next open", 9, port.getByteSize());
    assertFalse("the next open pushes it again and fails", port.open());
    port.setByteSize(7);
    assertTrue(port.open());
    try { port.setParity(4); fail(); } catch (SerialPort.SerialPortException e) {}
    try { port.setStopBits(3); fail(); } catch (SerialPort.SerialPortException e) {}
    try { port.setBaudRate(0); fail(); } catch (SerialPort.SerialPortException e) {}
    port.setParity(SerialPort.EVENPARITY);
    port.setBaudRate(115200);

    port.close();
    // A write after close sends nothing, so read still returns -1.
    port.write(new byte[] { 1 }, 1);
    assertEquals(-1, port.read(buffer, 2));
    port.setPort(0);
    assertFalse("no port below 1", port.open());
  }
}
