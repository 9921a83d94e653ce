/*
 * Drives the running main frame through the Ui helpers to check the language dialog, the about
 * dialog and the exit path. Each test starts from Ui.reset() and a fresh frame and resets again
 * afterwards, so windows and settings do not carry from one test to the next. The language and
 * exit tests then reload the Global settings to check what was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.Permission;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 12, 13 and 14: language, about, and exit with its settings. */
public class AppJobsTest {
  MainFrame frame;

  @Before
  public void setUp() {
    Ui.reset();
    frame = Ui.frame();
  }

  @After
  public void tearDown() {
    Ui.reset();
  }

  @Test
  public void languageSwitchesTextsAndSurvivesARestart() {
    // OK with no row selected closes and keeps the language.
    Ui.click(frame, "languageMenuItem");
    // Closing with nothing selected must leave the current language in place.
    JDialog none = Ui.dialog("Language");
    // Swing components are only touched on the event thread, which is why onEdt is used.
    Ui.onEdt(() -> { Ui.find(none, JList.class, x -> true).clearSelection(); return null; });
    Ui.press(none, "OK");
    Ui.closed(none);
    assertEquals(LanguageResource.ENGLISH, Global.languageResource.getLanguage());

    Ui.click(frame, "languageMenuItem");
    JDialog d = Ui.dialog("Language");
    Ui.onEdt(() -> {
      JList<?> list = Ui.find(d, JList.class, x -> true);
      // The entry is chosen by the text it shows, trimmed of any padding.
      for (int i = 0; i < list.getModel().getSize(); i++)
        if (list.getModel().getElementAt(i).toString().trim().equals("Русский")) list.setSelectedIndex(i);
      return null;
    });
    Ui.press(d, "OK");
    // Polls until the menus show the new language after the dialog has closed.
    Ui.waitFor("Russian menus", () -> ((JMenu)Ui.get(frame, "fileMenu")).getText().equals("Файл"));
    // The mnemonic is compared as a character code.
    assertEquals((int)'Ф', (int)Ui.onEdt(() -> ((JMenu)Ui.get(frame, "fileMenu")).getMnemonic()));
    assertEquals("Комментарии:", Ui.onEdt(() -> ((JLabel)Ui.get(Ui.get(Ui.get(frame, "dataPanel"), "rPanel"), "commentsLabel")).getText()));
    Ui.click(frame, "aboutMenuItem");
    // The about dialog's title follows the chosen language.
    Ui.press(Ui.dialog("Базовые коэффициенты"), "OK");

    // A new LanguageResource followed by Global.load, as a restart would do, must come back with
    // the saved language.
    Global.languageResource = new LanguageResource();
    Global.load();
    assertEquals("russian", Global.languageResource.getLanguage());
    assertEquals("Файл", Global.getResourceText(1100));
  }

  @Test
  public void aboutShowsTitleAndClosesWithOk() {
    Ui.click(frame, "aboutMenuItem");
    JDialog d = Ui.dialog("Basic Factors");
    assertTrue(Ui.onEdt(() -> Ui.find(d, JLabel.class, l -> l.getText().equals("Measuring device")) != null));
    Ui.press(d, "OK");
    Ui.closed(d);
  }

  @Test
  public void exitWritesTheSettingsThatTheNextStartReads() {
    File file = FileJobsTest.factorsFile("exit.xml", "PULSAR-1.3-FACTORS");
    FileJobsTest.open(frame, file);
    FileJobsTest.edit(frame, "cPanel", 0, 2, "1.1");
    Ui.onEdt(() -> { frame.setSize(700, 500); return null; });
    SecurityManager manager = System.getSecurityManager();
    // This manager allows every permission but turns System.exit into an exception, so the exit
    // path can write its settings without ending the test JVM; it is restored in finally.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission permission) {
      }
      public void checkExit(int status) {
        throw new SecurityException("the test keeps the JVM running");
      }
    });
    try {
      Ui.click(frame, "exitMenuItem");
      // The unsaved edit makes exit ask a question first, and No lets exit go on.
      Ui.answer("Basic Factors", "No");
      // The settings file only appears once exit has written it.
      Ui.waitFor("settings", () -> new File(Global.CONFIG_FILE_NAME).exists());
    } finally {
      System.setSecurityManager(manager);
    }

    // These values are cleared first, so the checks below can pass only if load read them back
    // from the file.
    Global.mainFrameWidth = 0;
    Global.mru[0] = "";
    Global.load();
    assertEquals(700, Global.mainFrameWidth);
    assertEquals(500, Global.mainFrameHeight);
    assertEquals(Ui.DIR.getAbsolutePath(), Global.currentPath);
    // A new frame must take its width and the first reopen entry from the saved settings.
    MainFrame next = Ui.frame();
    assertEquals(700, next.getWidth());
    assertEquals(file.getPath(), Ui.onEdt(() -> ((JMenu)Ui.get(next, "reopenMenu")).getItem(0).getText()));
  }
}
