import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: drives the program's windows the way a user does. Actions that open a modal dialog
 * are posted to the event thread, and the test thread then finds the dialog and answers it.
 */
class Ui {
  static final File DIR = new File("test-files");

  /** Fresh settings, data and flags, as at a first start; windows of earlier tests are gone. */
  static void reset() {
    for (Window w : Window.getWindows()) onEdt(() -> { w.dispose(); return null; });
    new File(Global.CONFIG_FILE_NAME).delete();
    DIR.mkdirs();
    System.clearProperty("usb.device");
    Global.dataFileOpened = false;
    Global.dataFileEdited = false;
    Global.dataFileName = "";
    Global.dataFileNameEnabled = false;
    Global.newDataFileNameCount = 0;
    Global.data = new Data();
    Global.pageFormat = null;
    for (int i = 0; i < Global.MRU_COUNT; i++) Global.mru[i] = "";
    Global.load();
  }

  /** A shown main window, without the startup dialog. */
  static MainFrame frame() {
    Global.startupDialogEnabled = false;
    MainFrame frame = onEdt(() -> new MainFrame());
    onEdt(() -> { frame.setVisible(true); return null; });
    return frame;
  }

  static <T> T onEdt(Callable<T> task) {
    AtomicReference<T> result = new AtomicReference<T>();
    try {
      SwingUtilities.invokeAndWait(() -> {
        try { result.set(task.call()); } catch (Exception e) { throw new RuntimeException(e); }
      });
    } catch (Exception e) { throw new RuntimeException(e); }
    return result.get();
  }

  @SuppressWarnings("unchecked")
  static <T> T get(Object owner, String name) {
    for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T)f.get(owner);
      } catch (NoSuchFieldException e) {
        continue;
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
    throw new IllegalArgumentException(name);
  }

  /** Clicks the named button or menu item of owner; returns at once, as the click may open a modal dialog. */
  static void click(Object owner, String name) {
    AbstractButton b = get(owner, name);
    SwingUtilities.invokeLater(b::doClick);
  }

  /** Clicks the button with the given text inside c. */
  static void press(Container c, String text) {
    AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
    if (b == null) fail("no button " + text);
    SwingUtilities.invokeLater(b::doClick);
  }

  static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (!onEdt(condition::getAsBoolean)) {
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  /** Waits for the shown dialog with the given title. */
  static JDialog dialog(String title) {
    AtomicReference<JDialog> found = new AtomicReference<JDialog>();
    waitFor("dialog " + title, () -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle())) {
          found.set((JDialog)w);
          return true;
        }
      return false;
    });
    return found.get();
  }

  static void closed(JDialog d) {
    waitFor("closing of " + d.getTitle(), () -> !d.isShowing());
  }

  /** The message of the option pane in d. */
  static Object message(JDialog d) {
    return onEdt(() -> find(d, JOptionPane.class, x -> true).getMessage());
  }

  /** Answers the option pane with the given title by its button, and waits until it is gone. */
  static Object answer(String title, String button) {
    JDialog d = dialog(title);
    Object message = message(d);
    press(d, button);
    closed(d);
    return message;
  }

  /** Picks file in the shown file chooser with the given title and approves it. */
  static void choose(String title, File file) {
    JDialog d = dialog(title);
    JFileChooser chooser = onEdt(() -> find(d, JFileChooser.class, x -> true));
    SwingUtilities.invokeLater(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    closed(d);
  }

  static <T extends Component> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
      if (child instanceof Container) {
        T t = find((Container)child, type, test);
        if (t != null) return t;
      }
    }
    return null;
  }

  static File write(String name, String text) {
    File f = new File(DIR, name).getAbsoluteFile();
    try { Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8)); } catch (Exception e) { throw new RuntimeException(e); }
    return f;
  }

  static String read(File f) {
    try { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); } catch (Exception e) { throw new RuntimeException(e); }
  }
}
