/*
 * Keeps settings in memory as an ordered string map that load fills from, and save writes back to,
 * the file named at construction, as UTF-8 with one key=value line per entry. The typed read
 * overloads parse the stored text and fall back to the caller's default when the key is missing or
 * the text does not parse. The typed write overloads store the value's text form, and nothing
 * reaches the disk until save.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings kept as plain key=value lines in a text file. A missing file or key gives the default.
 */
class ConfigFile {
  private String fileName;
  /**
   * Insertion order is kept, so save writes keys in the order they were first loaded or written.
   */
  private Map<String, String> values = new LinkedHashMap<String, String>();

  public ConfigFile(String fileName) {
    this.fileName = fileName;
  }

  public boolean load() {
    // Cleared first, so after a failed load no keys remain and every read returns its default.
    values.clear();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
      String line;
      while ((line = reader.readLine()) != null) {
        int i = line.indexOf('=');
        // The key is trimmed but the value is kept as is, so "a = b" gives key "a" and value " b".
        // Lines with no '=' or with an empty key are skipped, and for a repeated key the last line
        // wins.
        if (i > 0) values.put(line.substring(0, i).trim(), line.substring(i + 1));
      }
      return true;
    }
    catch (Exception e) { return false; }
  }

  public boolean save() {
    try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"))) {
      for (Map.Entry<String, String> entry : values.entrySet())
        writer.println(entry.getKey() + "=" + entry.getValue());
      // PrintWriter hides write errors, and checkError flushes and reports them.
      return !writer.checkError();
    }
    catch (Exception e) { return false; }
  }

  public String read(String key, String defaultValue) {
    String value = values.get(key);
    return (value == null) ? defaultValue : value;
  }

  public int read(String key, int defaultValue) {
    // A missing key reads as "", which fails to parse and so gives the default; " 42 " reads as
    // 42.
    try { return Integer.parseInt(read(key, "").trim()); }
    catch (NumberFormatException e) { return defaultValue; }
  }

  public float read(String key, float defaultValue) {
    try { return Float.parseFloat(read(key, "").trim()); }
    catch (NumberFormatException e) { return defaultValue; }
  }

  public boolean read(String key, boolean defaultValue) {
    String value = read(key, "").trim();
    // Case is ignored; any other text, such as "yes", gives the default.
    if (value.equalsIgnoreCase("true")) return true;
    if (value.equalsIgnoreCase("false")) return false;
    return defaultValue;
  }

  public void write(String key, String value) { values.put(key, value); }
  /**
   * Stores text that the read overloads parse back, for example 1.5f as "1.5" and true as "true".
   */
  public void write(String key, int value) { write(key, "" + value); }
  public void write(String key, float value) { write(key, "" + value); }
  public void write(String key, boolean value) { write(key, "" + value); }
}
