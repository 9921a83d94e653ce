import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the bridge that drives Excel through OLE automation; Excel can't be had here. It
 * keeps the workbook's cells, column widths and alignments (2 left, 3 centre, 4 right), and when
 * the application is freed it shows the sheet by printing it to standard output, a line a row,
 * each cell in its column's width and alignment, then forgets it.
 */
class Java2Excel {
  private boolean application = false;
  private boolean workbook = false;
  private TreeMap<Integer, Map<Integer, String>> cells = new TreeMap<Integer, Map<Integer, String>>();
  private Map<Integer, Integer> columnWidths = new TreeMap<Integer, Integer>();
  private Map<Integer, Integer> columnAlignments = new TreeMap<Integer, Integer>();
  private Map<String, Integer> cellAlignments = new TreeMap<String, Integer>();
  private int columnCount = 0;

  public boolean createApplication() {
    application = true;
    return true;
  }

  public boolean setVisible() {
    return application;
  }

  public boolean addWorkbook() {
    if (!application) return false;
    workbook = true;
    return true;
  }

  public boolean setCell(int column, int row, String text) {
    if (!workbook || column < 1 || row < 1) return false;
    cells.computeIfAbsent(row, r -> new TreeMap<Integer, String>()).put(column, text);
    columnCount = Math.max(columnCount, column);
    return true;
  }

  public boolean setColumnWidth(int column, int chars) {
    if (!workbook || column < 1) return false;
    columnWidths.put(column, chars);
    columnCount = Math.max(columnCount, column);
    return true;
  }

  public boolean setColumnAlignment(int column, int code) {
    if (!workbook || column < 1) return false;
    columnAlignments.put(column, code);
    return true;
  }

  public boolean setCellAlignment(int column, int row, int code) {
    if (!workbook || column < 1 || row < 1) return false;
    cellAlignments.put(column + ":" + row, code);
    return true;
  }

  public void freeApplication() {
    if (workbook) {
      int lastRow = cells.isEmpty() ? 0 : cells.lastKey();
      StringBuilder sheet = new StringBuilder();
      for (int row = 1; row <= lastRow; row++) {
        StringBuilder line = new StringBuilder();
        Map<Integer, String> rowCells = cells.get(row);
        for (int column = 1; column <= columnCount; column++) {
          String text = (rowCells == null || rowCells.get(column) == null) ? "" : rowCells.get(column);
          Integer align = cellAlignments.get(column + ":" + row);
          if (align == null) align = columnAlignments.getOrDefault(column, 2);
          line.append(align(text, columnWidths.getOrDefault(column, 10), align)).append(' ');
        }
        sheet.append(line.toString().replaceAll("\\s+$", "")).append(System.lineSeparator());
      }
      System.out.print(sheet);
      System.out.flush();
    }
    application = false;
    workbook = false;
    cells.clear();
    columnWidths.clear();
    columnAlignments.clear();
    cellAlignments.clear();
    columnCount = 0;
  }

  public static void uninitializeOle() {
  }

  private static String align(String text, int width, int code) {
    int pad = width - text.length();
    if (pad <= 0) return text;
    if (code == 4) return " ".repeat(pad) + text;
    if (code == 3) return " ".repeat(pad / 2) + text + " ".repeat(pad - pad / 2);
    return text + " ".repeat(pad);
  }
}
