/*
 * Holds the program's shared static state and helpers: window size, language resource, page setup,
 * recently used paths, the open data file's status and the loaded data, plus string formatters for
 * factor values. load reads the settings from the config file, using the current values as
 * defaults, and save writes them back. getResourceText looks texts up in the language resource
 * that load selects. getPageFormat builds its page format from the page fields only on its first
 * call and caches it, so load must run before that call for stored page settings to take effect.
 */
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.NumberFormat;

//debug
class Global {
  public static boolean DEBUG = false;

  //material factors for each material
  public static final int MATERIALS_COUNT              = 30;
  public static final String CONFIG_FILE_NAME          = "PulsarBasicFactors.config";

  /**
   * Consecutive offsets differ by 6 for each of the seven R and RO entries, then by 2, 1 and 1,
   * ending at the total of 46.
   */
  public static final int MEM_FACTOR_R_A0              = 0;
  public static final int MEM_FACTOR_R_A1              = 6;
  public static final int MEM_FACTOR_R_A2              = 12;
  public static final int MEM_FACTOR_R_A3              = 18;

  public static final int MEM_FACTOR_RO_B0             = 24;
  public static final int MEM_FACTOR_RO_B1             = 30;
  public static final int MEM_FACTOR_RO_B2             = 36;

  public static final int MEM_FACTOR_E_PHI             = 42;
  public static final int MEM_FACTOR_E_GAMMA           = 44;

  public static final int MEM_FACTOR_C_K               = 45;

  public static final int MEM_FACTORS_SIZE             = 46;

  //properties
  public static int mainFrameWidth                     = 600;
  public static int mainFrameHeight                    = 480;
  public static LanguageResource languageResource      = new LanguageResource();
  public static boolean startupDialogEnabled           = true;

  //Page setup
  public static PageFormat pageFormat                  = null;
  /**
   * Fallback page values in PageFormat units of 1/72 inch; load replaces them, and they are used
   * only when getPageFormat first builds the format.
   */
  private static double pageWidth                      = 595.2756;
  private static double pageHeight                     = 841.8898;
  private static String pageOrientation                = "portrait";
  private static double pageImageableX                 = 56.692913;
  private static double pageImageableY                 = 14.173237;
  private static double pageImageableWidth             = 524.4094;
  private static double pageImageableHeight            = 813.54333;

  //most recently used
  public static final int MRU_COUNT                    = 8;
  public static String[] mru                           = new String[MRU_COUNT];
  public static String currentPath                     = ".";

  //data
  public static boolean dataFileOpened                 = false;
  public static boolean dataFileEdited                 = false;
  public static String dataFileName                   = "";
  public static boolean dataFileNameEnabled            = false;
  public static int newDataFileNameCount               = 0;

  public static Data data                              = new Data();

  static {
    // Every entry is made non-null even if load is never called.
    for (int x = 0; x < MRU_COUNT; x++) mru[x] = "";
  }

  public static void load() {
    ConfigFile config = new ConfigFile(CONFIG_FILE_NAME);
    config.load();

      //components
      mainFrameWidth = config.read("mainFrameWidth", mainFrameWidth);
      mainFrameHeight = config.read("mainFrameHeight", mainFrameHeight);

      //language
      String language = config.read("language", "");
      languageResource.setLanguage(language);
      languageResource.load();

      //page setup
      pageWidth = config.read("pageWidth", (float)pageWidth);
      pageHeight = config.read("pageHeight", (float)pageHeight);
      pageOrientation = config.read("pageOrientation", pageOrientation);
      pageImageableX = config.read("pageImageableX", (float)pageImageableX);
      pageImageableY = config.read("pageImageableY", (float)pageImageableY);
      pageImageableWidth = config.read("pageImageableWidth", (float)pageImageableWidth);
      pageImageableHeight = config.read("pageImageableHeight", (float)pageImageableHeight);

      //startup dialog
      startupDialogEnabled = config.read("startupDialogEnabled", true);

      //current path
      currentPath = config.read("currentPath", ".");

      //mru
      for (int x = 0; x < MRU_COUNT; x++) {
        mru[x] = config.read("mru" + x, "");
      }
  }

  public static void save() {
    ConfigFile config = new ConfigFile(CONFIG_FILE_NAME);

      //components
      config.write("mainFrameWidth", mainFrameWidth);
      config.write("mainFrameHeight", mainFrameHeight);

      //language
      config.write("language", languageResource.getLanguage());

      //page setup
      if (pageFormat != null) {
        config.write("pageWidth", (float)pageFormat.getWidth());
        config.write("pageHeight", (float)pageFormat.getHeight());
        // Only landscape and portrait are written; any other orientation leaves the key unwritten.
        switch (pageFormat.getOrientation()) {
          case PageFormat.LANDSCAPE:
            config.write("pageOrientation", "landscape");
          break;
          case PageFormat.PORTRAIT:
            config.write("pageOrientation", "portrait");
          break;
        }
        config.write("pageImageableX", (float)pageFormat.getImageableX());
        config.write("pageImageableY", (float)pageFormat.getImageableY());
        config.write("pageImageableWidth", (float)pageFormat.getImageableWidth());
        config.write("pageImageableHeight", (float)pageFormat.getImageableHeight());
      }

      //startup dialog
      config.write("startupDialogEnabled", startupDialogEnabled);

      //current path
      config.write("currentPath", currentPath);

      //mru
      for (int x = 0; x < MRU_COUNT; x++) {
        config.write("mru" + x, mru[x]);
      }
    config.save();
  }

  /**
   * Resource keys are the decimal strings of the numbers, so 2800 looks up "2800".
   */
  public static String getResourceText(int index) {
    return languageResource.getValue("" + index);
  }

  public static String getResourceText(String index) {
    return languageResource.getValue(index);
  }

  public static PageFormat getPageFormat() {
    if (pageFormat == null) {
      // Built once and cached; later calls return the same object.
      pageFormat = PrinterJob.getPrinterJob().defaultPage();
      // Any exception leaves the default page with whatever orientation or paper was already set
      // before it was thrown.
      try {
        if (pageOrientation.equalsIgnoreCase("landscape")) {
          pageFormat.setOrientation(PageFormat.LANDSCAPE);
        }
        if (pageOrientation.equalsIgnoreCase("portrait")) {
          pageFormat.setOrientation(PageFormat.PORTRAIT);
        }
        Paper paper = new Paper();
        // PageFormat reports width and height after orientation, while Paper takes them unrotated,
        // so a landscape format gets the stored width and height swapped back, and the imageable
        // origin and size are swapped the same way.
        if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
	        paper.setSize(pageWidth, pageHeight);
	        paper.setImageableArea(pageImageableX, pageImageableY, pageImageableWidth, pageImageableHeight);
        }
        else {
	        paper.setSize(pageHeight, pageWidth);
	        paper.setImageableArea(pageImageableY, pageImageableX, pageImageableHeight, pageImageableWidth);
        }
        pageFormat.setPaper(paper);
      }
      catch (Exception e) {}
    }
    return pageFormat;
  }

  public static void setPageFormat(PageFormat pFormat) {
    pageFormat = pFormat;
  }

  public static String generateNewDataFileName() {
    // The counter is incremented first, so the first generated name ends in 1.xml.
    newDataFileNameCount++;
    return Global.getResourceText(1152) + newDataFileNameCount + ".xml";
  }

  public static String rAtoStr(float value) {
    // Scientific notation with two decimals in the mantissa: 12345 gives 1.23E4 and 0.000123 gives
    // 1.23E-4.
    DecimalFormat df = new DecimalFormat("0.00E0");
    return df.format(value);
  }

  public static String roBtoStr(float value) {
    DecimalFormat df = new DecimalFormat("0.00E0");
    return df.format(value);
  }

  public static String eGammaToStr(float value) {
    // Uses locale-dependent separators with exactly one decimal, so 3.14159 gives 3.1 in an
    // English locale.
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMinimumFractionDigits(1);
    nf.setMaximumFractionDigits(1);
    return nf.format(value);
  }

  public static String ePhiToStr(float value) {
    NumberFormat nf = NumberFormat.getInstance();
    // Exactly two decimals, so 0.5 gives 0.50 in an English locale.
    nf.setMinimumFractionDigits(2);
    nf.setMaximumFractionDigits(2);
    return nf.format(value);
  }

  public static String cKtoStr(float value) {
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMinimumFractionDigits(2);
    nf.setMaximumFractionDigits(2);
    return nf.format(value);
  }

  public static boolean isMaterialTuned(int materialIndex) {
    // Only indices 5 to 9 are untuned; every other index, including negative or out-of-range ones,
    // counts as tuned.
    switch (materialIndex) {
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        return false;
      default:
        return true;
    }
  }
}
