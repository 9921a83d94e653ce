/*
 * Writes a small factors file by hand and loads it into a new Data, to pin down how load treats
 * values that are out of range, malformed, empty or missing. It then checks two files that load
 * must reject.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The rules of the factors file that open rests on. */
public class DataTest {
  @Test
  public void loadClampsValuesAndKeepsDefaultsForWhatIsMissingOrBad() {
    Ui.DIR.mkdirs();
    // The file has an XML comment before the root and leaves out whole sections, so load must cope
    // with both.
    File file = Ui.write("rules.xml", "<?xml version=\"1.0\"?><!-- note --><PULSAR-1.1-FACTORS>"
      + "<R><ITEM><A0>1e20</A0><A1>x</A1><A2/><A3>-1e20</A3></ITEM></R>"
      + "<E><ITEM><GAMMA>12</GAMMA><PHI>-3</PHI></ITEM><ITEM/><ITEM><PHI>20</PHI></ITEM></E>"
      + "<C><COMMENTS>c</COMMENTS><ITEM><K>0</K></ITEM><ITEM><K>5</K></ITEM></C></PULSAR-1.1-FACTORS>");
    Data data = new Data();
    data.description.text = "old";
    assertTrue(data.load(file.getPath()));
    Data.RItem r = (Data.RItem)data.rList.getItem(0);
    // 1e20 and -1e20 become 9.99e9 and -9.99e9, while "x" and an empty element both become 0.
    assertEquals(9.99e9f, r.a[0], 0f);
    assertEquals(0f, r.a[1], 0f);
    assertEquals(0f, r.a[2], 0f);
    assertEquals(-9.99e9f, r.a[3], 0f);
    // gamma 12 becomes 9.9, phi -3 becomes 0, an empty item keeps phi 1, and phi 20 becomes 9.99.
    assertEquals(9.9f, ((Data.EItem)data.eList.getItem(0)).gamma, 0f);
    assertEquals(0f, ((Data.EItem)data.eList.getItem(0)).phi, 0f);
    assertEquals(1f, ((Data.EItem)data.eList.getItem(1)).phi, 0f);
    assertEquals(9.99f, ((Data.EItem)data.eList.getItem(2)).phi, 0f);
    // k 0 comes back as 1 and k 5 as 1.2.
    assertEquals(1f, ((Data.CItem)data.cList.getItem(0)).k, 0f);
    assertEquals(1.2f, ((Data.CItem)data.cList.getItem(1)).k, 0f);
    assertEquals("c", data.cList.comments);
    // description was set to "old" before loading, so this check shows that load cleared it.
    assertEquals("missing sections are cleared", "", data.description.text);
    assertEquals(0f, ((Data.RoItem)data.roList.getItem(0)).b[0], 0f);

    // A root with an unknown version, and a file that does not exist, both make load return false.
    assertFalse(data.load(Ui.write("root.xml", "<PULSAR-2.0-FACTORS/>").getPath()));
    assertFalse(data.load(new File(Ui.DIR, "missing.xml").getPath()));
  }
}
