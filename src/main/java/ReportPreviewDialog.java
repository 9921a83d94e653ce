import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Окно предварительного просмотра. Используется для отображения отчётов.
 * Управление выводом отчёта на принтер. См. обработчики
 * событий от кнопок в панели инструментов.
 */
class ReportPreviewDialog extends JDialog
{
	public static final int DESCRIPTION = 0; ///< Описание
	public static final int R = 1; ///< Таблица отклика
	public static final int RO = 2; ///< Таблица обратного отклика
	public static final int E = 3; ///< Таблица неоднородности регистров
	public static final int C = 4; ///< Таблица коэффициентов
	// Компоненты диалога.
	private JPanel mainPanel = new JPanel();
	private JToolBar toolBar = new JToolBar();
	private JButton printerSetupButton = new JButton();
	private JButton printButton = new JButton();
	private JButton zoomInButton = new JButton();
	private JButton zoomOutButton = new JButton();
	private JLabel zoomLabel1 = new JLabel();
	private JLabel zoomLabel2 = new JLabel();
	private JComboBox zoomComboBox = new JComboBox();
	private JButton firstPageButton = new JButton();
	private JButton lastPageButton = new JButton();
	private JButton prevPageButton = new JButton();
	private JButton nextPageButton = new JButton();
	private JLabel pageLabel1 = new JLabel();
	private JLabel pageLabel2 = new JLabel();
	private JLabel pageLabel3 = new JLabel();
	private JSpinner pageSpinner = new JSpinner();
	private JScrollPane scrollPane = new JScrollPane();
	private PrintPreview preview = new PrintPreview();

	private int what = -1; ///< Тип отчёта
	private Report report = new Report(); ///< Отчёт
	private Book book = null; ///< Разбитый на страницы отчёт
	private int currentPage = 0; ///< Нумерация страниц начинается с 0
	private int zoom = 100; ///< Масштабирование элементов при отображении, %

	private static final int ROW_HEIGHT = 12; ///< Высота строки таблицы
	private static final int FONT_SIZE = 10; ///< Размер шрифта
	private static final int ZOOM_MIN = 25; ///< Минимальное масштабирование, %
	private static final int ZOOM_MAX = 200; ///< Максимальное масштабирование, %
	private static final int HEADER_HEIGHT = 30; ///< Высота верхней части отчёта
	private static final int FOOTER_HEIGHT = 15; ///< Высота нижней части отчёта
	private static final int TABLE_HEADER_HEIGHT = ROW_HEIGHT+4; ///< Высота заголовка таблицы
	private static final int SUBTABLE_X_OFFSET = 80; ///< Смешение вложенной таблицы
	/**
	 * Конструктор. Создаёт диалог.
	 * @param parent Родительское окно.
	 */
	public ReportPreviewDialog(Frame parent)
	{
		super(parent);
		// The dialog is modal, so setVisible(true) blocks the caller until the dialog is closed.
		setModal(true);
		setContentPane(mainPanel);
		createMainPanel();
		useLanguage();
		validate();
		setSize(new Dimension(600,600));
		// Центрируем в экране
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int)(screenSize.getWidth()-getWidth())/2,
			(int)(screenSize.getHeight()-getHeight())/2);
		addWindowListener(new WindowAdapter()
		{ public void windowOpened(WindowEvent e){dialog_windowOpened(e);}});
	}
	/**
	 * Обработчик открытия окна диалога.
	 * @param e Параметры сообщения.
	 */
	private void dialog_windowOpened(WindowEvent e) {
		// The book is built only once the window opens, because setWhat is called after the
		// constructor and chooses the report first.
		book = makeBook();
		setViewport();
		setControlsState();
	}
	/**
	 * Создаёт главную панель диалога.
	 */
	public void createMainPanel()
	{
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(toolBar,BorderLayout.NORTH);
		mainPanel.add(scrollPane,BorderLayout.CENTER);
		// Создаём компоненты
		createToolBar();
		createScrollPane();
	}
	/**
	 * Создаёт панель инструментов.
	 */
	private void createToolBar()
	{
		toolBar.setFloatable(false);
		toolBar.add(printerSetupButton);
		toolBar.add(printButton);
		toolBar.addSeparator();
		toolBar.add(zoomInButton);
		toolBar.add(zoomOutButton);
		toolBar.addSeparator();
		toolBar.add(zoomLabel1);
		toolBar.addSeparator();
		toolBar.add(zoomComboBox);
		toolBar.addSeparator(new Dimension(2,0));
		toolBar.add(zoomLabel2);
		toolBar.addSeparator();
		toolBar.add(firstPageButton);
		toolBar.add(prevPageButton);
		toolBar.add(nextPageButton);
		toolBar.add(lastPageButton);
		toolBar.addSeparator();
		toolBar.add(Box.createGlue());
		toolBar.add(pageLabel1);
		toolBar.addSeparator();
		toolBar.add(pageSpinner);
		toolBar.addSeparator();
		toolBar.add(pageLabel2);
		toolBar.addSeparator();
		toolBar.add(pageLabel3);
		toolBar.addSeparator();
		// Подключаем рисунки к кнопкам...
		createToolBarButton(printerSetupButton,"printersetup.gif");
		createToolBarButton(printButton,"print.gif");
		createToolBarButton(zoomInButton,"zoomin.gif");
		createToolBarButton(zoomOutButton,"zoomout.gif");
		createToolBarButton(firstPageButton,"firstpage.gif");
		createToolBarButton(prevPageButton,"prevpage.gif");
		createToolBarButton(nextPageButton,"nextpage.gif");
		createToolBarButton(lastPageButton,"lastpage.gif");
		createZoomComboBox();
		createPageSpinner();
	}
	/**
	 * Подключает рисунок к указанной кнопке.
	 * @param button Кнопка.
	 * @param fileName Рисунок.
	 */
	private void createToolBarButton(JButton button,String fileName)
	{
		// The icon is looked up relative to this class's package under resources/. If the file is
		// missing, getResource returns null.
		button.setIcon(new ImageIcon(getClass().getResource("resources/"+fileName)));
		button.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e){button_actionPerformed(e);}});
	}
	/**
	 * Диспетчер обработчиков нажатий на кнопки панели инструментов.
	 * @param e Параметры сообщения.
	 */
	private void button_actionPerformed(ActionEvent e)
	{
		// A button that matches none of the checks below is ignored.
		Object source = e.getSource();
		if (source==firstPageButton) firstPageButton_actionPerformed(e);
		if (source==prevPageButton) prevPageButton_actionPerformed(e);
		if (source==nextPageButton) nextPageButton_actionPerformed(e);
		if (source==lastPageButton) lastPageButton_actionPerformed(e);
		if (source==zoomInButton) zoomInButton_actionPerformed(e);
		if (source==zoomOutButton) zoomOutButton_actionPerformed(e);
		if (source==printButton) printButton_actionPerformed(e);
		if (source==printerSetupButton) printerSetupButton_actionPerformed(e);
	}
	/**
	 * Обработчик нажатия на кнопку перехода к первой странице.
	 * @param e Параметры сообщения.
	 */
	private void firstPageButton_actionPerformed(ActionEvent e)
	{
		currentPage = 0;
		updatePreview();
	}
	/**
	 * Обработчик нажатия на кнопку перехода к предыдущей странице.
	 * @param e Параметры сообщения.
	 */
	private void prevPageButton_actionPerformed(ActionEvent e)
	{
		if (currentPage>0) {
			currentPage--;
			updatePreview();
		}
	}
	/**
	 * Обработчик нажатия на кнопку перехода к следующей странице.
	 * @param e Параметры сообщения.
	 */
	private void nextPageButton_actionPerformed(ActionEvent e)
	{
		// The page is not moved past the last page, even if the button is still enabled.
		if (currentPage<getPageCount()-1) {
			currentPage++;
			updatePreview();
		}
	}
	/**
	 * Обработчик нажатия на кнопку перехода к последней странице.
	 * @param e Параметры сообщения.
	 */
	private void lastPageButton_actionPerformed(ActionEvent e)
	{
		// With an empty book this sets currentPage to -1. The buttons are disabled when the count
		// is 0, so this is reached only when pages exist.
		currentPage = getPageCount()-1;
		updatePreview();
	}
	/**
	 * Увеличивает масштабирование при отображении шаблона.
	 * @param e Параметры сообщения.
	 */
	private void zoomInButton_actionPerformed(ActionEvent e)
	{
		// ZOOM_MIN also serves as the zoom step, so the levels from 100 are 125, 150 and so on. A
		// typed value such as 110 steps to 135.
		zoom+=ZOOM_MIN;
		if (zoom>ZOOM_MAX) zoom = ZOOM_MAX;
		// Установить текущую область просмотра...
		setViewport();
		updatePreview();
	}
	/**
	 * Уменьшает масштабирование при отображении шаблона.
	 * @param e Параметры сообщения.
	 */
	private void zoomOutButton_actionPerformed(ActionEvent e)
	{
		zoom-=ZOOM_MIN;
		if (zoom<ZOOM_MIN) zoom = ZOOM_MIN;
		// Установить текущую область просмотра...
		setViewport();
		updatePreview();
	}
	/**
	 * Обработчик нажатия на кнопку вывода отчёта на принтер.
	 * @param e Параметры сообщения.
	 */
	private void printButton_actionPerformed(ActionEvent e)
	{
		// Создаём задание на печать...
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		try {
			printerJob.setPageable(book);
			printerJob.print();
		}
		catch (Exception ex) {
			Object[] options = {Global.getResourceText(1006)};
			JOptionPane.showOptionDialog(this,Global.getResourceText(2923),Global.getResourceText(2922),
				JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,null,options,options[0]);
		}
	}
	/**
	 * Обработчик нажатия на кнопку диалога настройки принтера.
	 * @param e Параметры сообщения.
	 */
	private void printerSetupButton_actionPerformed(ActionEvent e)
	{
		// Диалог настройки принтера...
		PageFormat pf = PrinterJob.getPrinterJob().pageDialog(getPageFormat());
		// pageDialog returns the very object it was given when the user cancels, so an identity
		// check is enough to detect a cancel. In that case nothing is saved or rebuilt.
		if (pf==Global.getPageFormat()) return; // При отмене возвращается тот же объект
		Global.setPageFormat(pf);
		// ... сохранить в файле...
		Global.save();
		// ... и освежить отображение...
		book = makeBook();
		// Fewer pages may follow, so the current page stays within the new count.
		if (currentPage>getPageCount()-1) currentPage = getPageCount()-1;
		setViewport();
		updatePreview();
	}
	/**
	 * Освежает отображение предпросмотра.
	 */
	private void updatePreview()
	{
		setControlsState();
		preview.repaint();
	}
	/**
	 * Загружает комбобокс для установки масштабирования.
	 */
	private void createZoomComboBox()
	{
		zoomComboBox.setEditable(true);
		// Устанавливаем размер
		Dimension size = zoomComboBox.getPreferredSize();
		size.width = 80;
		zoomComboBox.setPreferredSize(size);
		zoomComboBox.setMinimumSize(size);
		zoomComboBox.setMaximumSize(size);
		// Спсиок возможных
		zoomComboBox.addItem("25");
		zoomComboBox.addItem("50");
		zoomComboBox.addItem("75");
		zoomComboBox.addItem("100");
		zoomComboBox.addItem("125");
		zoomComboBox.addItem("150");
		zoomComboBox.addItem("175");
		zoomComboBox.addItem("200");
		zoomComboBox.setSelectedIndex(3);
		// Подключаем обработчики
		zoomComboBox.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e){zoomComboBox_actionPerformed(e);}});
	}
	/**
	 * Обработчик изменения масштаба просмотра.
	 * @param e Параметры сообщения.
	 */
	private void zoomComboBox_actionPerformed(ActionEvent e)
	{
		// Получаем текст из редактируемого поля...
		String zoomString = zoomComboBox.getEditor().getItem().toString();
		// Получаем текущее значение...
		if (zoomString.trim().equals(zoom+"")) return;
		// Переводим текст в число и корректируем его...
		try {
			// Fractional input is accepted and cut to an integer: "87.9" becomes 87. Values are
			// clamped to the range 25..200. Text that cannot be parsed leaves zoom as it was, and
			// the editor is then reset to show it.
			int value = (int)Float.parseFloat(zoomString);
			if (value<ZOOM_MIN) value = ZOOM_MIN;
			if (value>ZOOM_MAX) value = ZOOM_MAX;
			zoom = value;
		}
		catch (Exception ex) {}; // Просто проигнорировали...
		// Освежаем содержимое поля из внутреннего значения...
		zoomComboBox.getEditor().setItem(zoom+"");
		// Установить текущую область просмотра...
		setViewport();
		updatePreview();
	}
	/**
	 * Создаёт спиннер для выбора текущей страницы.
	 */
	private void createPageSpinner()
	{
		// Устанавливаем вид спиннера
		Dimension size = pageSpinner.getPreferredSize();
		size.width = 48;
		pageSpinner.setPreferredSize(size);
		pageSpinner.setMinimumSize(size);
		pageSpinner.setMaximumSize(size);
		pageSpinner.setBorder(null);
		pageSpinner.addChangeListener(
			new ChangeListener(){public void stateChanged(ChangeEvent e){pageSpinner_stateChanged(e);}});
	}
	/**
	 * Устанавливает текущую страницу.
	 * @param e Параметры сообщения.
	 */
	public void pageSpinner_stateChanged(ChangeEvent e)
	{
		try {
			// The spinner shows page numbers from 1, while currentPage counts from 0. If the value
			// cannot be parsed, the old page is kept.
			currentPage = Integer.parseInt(pageSpinner.getValue().toString())-1;
		}
		catch (Exception ex) {}
		updatePreview();
	}
	/**
	 * Создаёт скроллбар.
	 */
	private void createScrollPane()
	{
		JScrollBar vertical = scrollPane.getVerticalScrollBar();
		// Each click on the vertical scroll arrows moves 5 px.
		vertical.setUnitIncrement(5); // Такие вот размеры шага скролла
		scrollPane.setViewportView(preview);
		createPreview();
	}
	/**
	 * Создаёт область для графического отображения шаблона.
	 */
	private void createPreview()
	{
		preview.setPreferredSize(new Dimension(400,400));
	}
	/**
	 * Устанавливает тип отчёта.
	 * @param what Тип отчёта.
	 */
	public void setWhat(int what)
	{
		// Any unknown type falls back to the base Report. It has zero rows, so it has zero pages,
		// and the toolbar is left disabled.
		this.what = what;
		switch (what) {
		case DESCRIPTION: report = new DescriptionReport(); break;
		case R: report = new RReport(); break;
		case RO: report = new RoReport(); break;
		case E: report = new EReport(); break;
		case C: report = new CReport(); break;
		default: report = new Report(); break;
		}
	}
	/**
	 * Возвращает тип отчёта.
	 * @return Тип отчёта.
	 */
	public int getWhat() {return what;}
	/**
	 * Устанавливает текущий язык интерфейса.
	 */
	private void useLanguage()
	{
		setTitle(Global.getResourceText(2900));
		lastPageButton.setToolTipText(Global.getResourceText(2901));
		prevPageButton.setToolTipText(Global.getResourceText(2902));
		nextPageButton.setToolTipText(Global.getResourceText(2903));
		firstPageButton.setToolTipText(Global.getResourceText(2904));
		zoomInButton.setToolTipText(Global.getResourceText(2905));
		zoomOutButton.setToolTipText(Global.getResourceText(2906));
		pageLabel1.setText(Global.getResourceText(2907));
		pageLabel2.setText(Global.getResourceText(2909));
		zoomLabel1.setText(Global.getResourceText(2908));
		zoomLabel2.setText(Global.getResourceText(2912));
		printButton.setToolTipText(Global.getResourceText(2910));
		printerSetupButton.setToolTipText(Global.getResourceText(2911));
	}
	/**
	 * Создаёт набор страниц в окне просмотра.
	 * @return Набор страниц.
	 */
	public Book makeBook()
	{
		Book book = new Book();
		PageFormat pageFormat = getPageFormat();
		int pageCount = report.getPageCount(pageFormat);
		// The report's print() is called again for each page index, and it recomputes the page
		// count itself. So the count appended here must come from the same page format.
		book.append(report,pageFormat,pageCount);
		return book;
	}
	/**
	 * Возвращает количество страниц в созданном документе.
	 * @return Количество страниц в созданном документе.
	 * Если документ не создан, возвращает 0.
	 */
	private int getPageCount()
	{
		if (book==null) return 0;
		return book.getNumberOfPages();
	}
	/**
	 * Устанавливает в нужное состояние кнопки и селекторы
	 * панели инструментов.
	 */
	private void setControlsState()
	{
		int count = getPageCount();
		pageLabel3.setText(count+"");
		// Печатать нечего!
		if (count==0) {
			printButton.setEnabled(false);
			printerSetupButton.setEnabled(false);
			lastPageButton.setEnabled(false);
			prevPageButton.setEnabled(false);
			nextPageButton.setEnabled(false);
			firstPageButton.setEnabled(false);
			zoomInButton.setEnabled(false);
			zoomOutButton.setEnabled(false);
			pageSpinner.setEnabled(false);
			zoomComboBox.setEnabled(false);
			return;
		}
		// Блок кнопок и ручное управление размером и страницей
		printButton.setEnabled(true);
		printerSetupButton.setEnabled(true);
		// Next follows Last, and Previous follows First, so each pair is enabled and disabled
		// together.
		lastPageButton.setEnabled(currentPage<count-1);
		nextPageButton.setEnabled(lastPageButton.isEnabled());
		firstPageButton.setEnabled(currentPage>0);
		prevPageButton.setEnabled(firstPageButton.isEnabled());
		pageSpinner.setEnabled(true);
		// A new model is installed on every update, so its bounds 1..count follow the book. This
		// fires a change event, which comes back into pageSpinner_stateChanged with the same
		// value.
		SpinnerNumberModel model =
			new SpinnerNumberModel(currentPage+1,1,count,1);
		pageSpinner.setModel(model); // Обновляем диапазон страниц
		// Размер изображения
		zoomInButton.setEnabled(zoom<ZOOM_MAX);
		zoomOutButton.setEnabled(zoom>ZOOM_MIN);
		// The editor text is written only when it differs, which keeps the combo box from firing
		// its own action listener again for no reason.
		if (!(zoomComboBox.getEditor().getItem().toString().equals(zoom+"")))
		zoomComboBox.getEditor().setItem(zoom+"");
	}
	/**
	 * Устанавливает в нужное состояние размеры просмотра.
	 */
	private void setViewport()
	{
		PageFormat pf = getPageFormat();
		// Toolkit.getDefaultToolkit().getScreenResolution()/72.0
		// показывает число точек на экране, приходящихся на 1 пункт (1/72 дюйма).
		// Поэтому, если на экране необходимо представлять 100% размер,
		// то мы должны именно на это расстояние и умножить размеры
		// страницы, тогда число точек на экране, представляющих размеры
		// принтера, будет равно его действительным размерам.
		double width = Toolkit.getDefaultToolkit().
			getScreenResolution()/72.0*
			(zoom/100.0)*pf.getWidth()+10+10; // 2*10 - запас на тень
		double height = Toolkit.getDefaultToolkit().
			getScreenResolution()/72.0*
			(zoom/100.0)*pf.getHeight()+10+10; // 2*10 - запас на тень
		Dimension size = new Dimension((int)width,(int)height);
		// Простейший способ заставить скроллбары приспособиться к отображаемому
		// изображению - задать размер у отображаемой области...
		// ... но чтобы изменения вступили в силу, нужно ещё явно
		// переустановить эту область...
		preview.setPreferredSize(size);
		// Setting the viewport view to null and then back makes the scroll pane pick up the new
		// preferred size. Setting only the preferred size does not resize the scroll bars.
		scrollPane.setViewportView(null);
		scrollPane.setViewportView(preview);
	}
	/**
	 * Возвращает параметры страницы.
	 * @return Параметры страницы.
	 */
	private PageFormat getPageFormat() {return Global.getPageFormat();}
	/**
	 * Описание всего шаблона. Для перечисления использует список строк.
	 */
	private class DescriptionReport extends Report
	{
		private ArrayList list = new ArrayList();
		/**
		 * Конструктор. Преобразует описание в список строк.
		 */
		public DescriptionReport()
		{
			super();
			BufferedReader in = new BufferedReader(new StringReader(Global.data.description.text));
			String s;
			try {
				// Each line of the description text becomes one printed row. An empty description
				// gives no rows and no pages.
				while ((s = in.readLine())!=null) {
					add(s);
				}
			}
			catch (Exception e) {};
		}
		/**
		 * Добавляет строку в список для печати.
		 * @param s Добавляемая строка.
		 */
		private void add(String s) {list.add(s);}
		/**
		 * Возвращает строку из списка по её индексу.
		 * @param index Индекс строки.
		 * @return Строка.
		 */
		private String get(int index) {return (String)list.get(index);}
		/**
		 * Возвращает количество строк для печати.
		 * @return Количество строк для печати.
		 */
		public int getCount() {return list.size();}
		/**
		 * Выводит на печать строки на заданной странице.
		 * @param graphics Графический объект для печати.
		 * @param pf Параметры страницы.
		 * @param pageIndex Номер страницы.
		 * @return Значение Printable.NO_SUCH_PAGE, если данная страница не поддерживается, Printable.PAGE_EXISTS в противном случае.
		 */
		public int print(Graphics graphics,PageFormat pf,int pageIndex)
		{
			// Pages beyond the count report NO_SUCH_PAGE, so the printer job stops there.
			if (pageIndex>=getPageCount(pf)) return NO_SUCH_PAGE;
			// Определим количество строк таблицы на странице...
			int rowsPerPage = getRowsPerPage(pf);
			if (rowsPerPage==0) return NO_SUCH_PAGE;
			// Здесь таблицы нет - зона просто линейная...
			int start = rowsPerPage*pageIndex;
			int end = start+rowsPerPage;
			// The last page is cut short at the line count, so index get(i) never goes past the
			// list.
			if (end>getCount()) end = getCount();
			// Рамка, заголовок и прочее...
			double width = pf.getImageableWidth();
			double height = pf.getImageableHeight();
			printHeader(graphics,(int)pf.getImageableX(),(int)pf.getImageableY(),
				(int)width,HEADER_HEIGHT,Global.getResourceText(2916));
			printFooter(graphics,(int)pf.getImageableX(),(int)(pf.getImageableY()+height-FOOTER_HEIGHT),
				(int)width,FOOTER_HEIGHT,pageIndex+1);
			Graphics2D g = (Graphics2D)graphics;
			g.setPaint(Color.BLACK);
			Font font = new Font("Serif",Font.PLAIN,FONT_SIZE);
			g.setFont(font);
			FontRenderContext frc = g.getFontRenderContext();
			// Величина сдвига до базовой линии строки
			double centerOffy = -font.getStringBounds("Wg",frc).getY();
			// Координата строки с текущей строкой
			double offy = pf.getImageableY()+HEADER_HEIGHT;
			// Тело таблицы...
			for (int i=start;i<end;i++) {
				g.drawString(get(i),(float)pf.getImageableX(),(float)(centerOffy+offy));
				offy = offy+ROW_HEIGHT;
			}
			return Printable.PAGE_EXISTS;
		}
	}
	/**
	 * Базовый класс для других классов, позволяющих распечатывать таблицы.
	 * Многостраничные таблицы автоматически разбиваются на страницы.
	 */
	private class Report implements Printable
	{
		private GregorianCalendar date = new GregorianCalendar(); ///< Дата составления отчёта
		private String dateText = null; ///< Текст с датой составления отчёта
		private String manufacturer = null; ///< Фирма-производитель (для разных языков разная)
		private String pageText = null; ///< Шаблон для номера страницы
		private String device = null; ///< Тип устройства
		/**
		 * Возвращает дату составления отчёта.
		 * @return Дата составления отчёта.
		 */
		public GregorianCalendar getDate() {return date;}
		/**
		 * Возвращает текстовое представление для даты составления отчёта.
		 * @return Текстовое представление для даты составления отчёта.
		 */
		public String getDateText() {
			// The date text is formatted once and then cached, so every page shows the same report
			// time, which is fixed when the report object is created.
			if (dateText!=null) return dateText;
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);
			dateText = dateFormat.format(date.getTime());
			return dateText;
		}
	 	/**
		 * Возвращает наименование фирмы-производителя с учётом текущего языка.
		 * @return Наименование фирмы-производителя.
	 	 */
		public String getManufacturer()
		{
			if (manufacturer==null) manufacturer = Global.getResourceText(2913);
			return manufacturer;
		}
		/**
		 * Возвращает текстовое представление для номера страницы: шаблон из ресурсов,
		 * к которому добавлен номер.
		 * @param page Страница, для которой оно нужно преобразовать.
		 * @return Преобразованная строка.
		 */
		public String getPageText(int page)
		{
			if (pageText==null) pageText = Global.getResourceText(2914);
			// The page number is added after the resource template with no separator. Page numbers
			// passed in start at 1.
			return pageText+page;
		}
		/**
		 * Возвращает тип устройства с учётом текущего языка.
	 	 */
		public String getDevice()
		{
			if (device==null) device = Global.getResourceText(2915);
			return device;
		}
		/**
		 * Вычисляет максимальное количество строк таблицы, помещающихся на странице.
		 * @param pageFormat Формат страниц конкретного принтера.
		 * @return Количество строк таблицы, помещающихся на странице.
		 */
		protected int getRowsPerPage(PageFormat pageFormat)
		{
			double rest = pageFormat.getImageableHeight()-HEADER_HEIGHT-FOOTER_HEIGHT;
			if (rest<0) return 0;
			// The cast applies to rest before the division, so this is integer division. For an
			// imageable height of 648: 648-30-15 = 603, and 603/12 = 50 rows. A result of 0 makes
			// getPageCount return 0, and that disables every control.
			return (int)rest/ROW_HEIGHT;
		}
		/**
		 * Вычисляет количество страниц, потребное для печати таблицы.
		 * @param pageFormat Формат страниц конкретного принтера.
		 * @return Требуемое количество страниц.
		 */
		public int getPageCount(PageFormat pageFormat)
		{
			// Сколько строк таблицы на странице...
			int rowsPerPage = getRowsPerPage(pageFormat);
			if (rowsPerPage==0) return 0;
			// Теперь количество страниц...
			int count = getCount();
			// This rounds up. 101 rows at 50 per page gives 2 pages plus a remainder, so 3 pages.
			// Zero rows gives 0 pages, and the preview then shows nothing.
			int pageCount = count/rowsPerPage;
			if (count%rowsPerPage>0) pageCount++;
			return pageCount;
		}
		/**
		 * Возвращает количество строк для печати.
		 * @return Количество строк для печати.
		 */
		public int getCount() {return 0;}
		/**
		 * Выводит на печать строки таблицы на заданной странице.
		 * @param graphics Графический объект для печати.
		 * @param pf Параметры страницы.
		 * @param pageIndex Номер страницы.
		 * @return Значение Printable.NO_SUCH_PAGE, если данная страница не поддерживается, Printable.PAGE_EXISTS в противном случае.
		 */
		public int print(Graphics graphics,PageFormat pf,int pageIndex)
		{
			return NO_SUCH_PAGE;
		}
		/**
		 * Печатает заголовок страницы: двойную линию, основную надпись шрифтом 18pt
		 * и тип устройства, всё в месте, определяемом аргументами x, y, height.
		 * @param graphics Графический контекст.
		 * @param x Горизонтальная левая координата рамки, в точках.
		 * @param y Вертикальная левая координата рамки, в точках.
		 * @param width Ширина рамки, в точках.
		 * @param height Высота рамки, в точках.
		 * @param title Основная надпись.
		 */
		protected void printHeader(Graphics graphics,int x,int y,
			int width,int height,String title)
		{
			// Параметры изображения
			Graphics2D g = (Graphics2D)graphics;
			g.setPaint(Color.BLACK);
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(1.0f,
				BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
			g.draw(new Line2D.Double(x,y+height-1,x+width,y+height-1));
			g.setStroke(new BasicStroke(2.0f,
				BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
			g.draw(new Line2D.Double(x,y+height-4,x+width,y+height-4));
			// The stroke is restored after the rules, so it does not carry over into other
			// drawing.
			g.setStroke(stroke);
			// Самый главный заголовок...
			Font font = new Font("Serif",Font.BOLD,18);
			g.setFont(font);
			FontRenderContext frc = g.getFontRenderContext();
			// This puts the title baseline 6 pt above the bottom of the header box, above the two
			// rules at height-1 and height-4. It subtracts the full text height and then the
			// negative ascent, which leaves the descent.
			int offy = y+height-6-(int)font.getStringBounds("Wg",frc).getHeight()-
				(int)font.getStringBounds("Wg",frc).getY();
			g.drawString(title,x,offy);
			// Тип устройства, для которого печатаем
			String text = getDevice();
			// The device text is right-aligned: its measured width is subtracted from the right
			// edge.
			g.drawString(text,x+width-(int)font.getStringBounds(text,frc).getWidth(),offy);
		}
		/**
		 * Печатает нижний колонтитул: дату и время распечатки, фирму-производитель и номер страницы.
		 * @param graphics Графический контекст.
		 * @param x Горизонтальная левая координата рамки, в точках.
		 * @param y Вертикальная левая координата рамки, в точках.
		 * @param width Ширина рамки, в точках.
		 * @param height Высота рамки, в точках.
		 * @param pageNumber Номер страницы.
		 */
		protected void printFooter(Graphics graphics,int x,int y,
			int width,int height,int pageNumber)
		{
			Graphics2D g = (Graphics2D)graphics;
			g.setPaint(Color.BLACK);
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(1.0f,
				BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
			g.draw(new Line2D.Double(x,y+1,x+width,y+1));
			g.setStroke(new BasicStroke(2.0f,
				BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
			g.draw(new Line2D.Double(x,y+4,x+width,y+4));
			g.setStroke(stroke);
			Font font = new Font("Serif",Font.PLAIN,8);
			g.setFont(font);
			FontRenderContext frc = g.getFontRenderContext();
			// The footer text baseline sits 6 pt below the top of the footer, under the rules at
			// y+1 and y+4, shifted down by the font ascent.
			int offy = y+6+-(int)font.getStringBounds("Wg",frc).getY();
			// Дата и время распечатки
			g.drawString(getDateText(),x,offy);
			// Фирма-производитель
			String text = getManufacturer();
			// The manufacturer text is centred. The page text is right-aligned at the right edge.
			g.drawString(text,x+width/2-
				(int)font.getStringBounds(text,frc).getWidth()/2,offy);
			// Номер страницы
			text = getPageText(pageNumber);
			g.drawString(text,x+width-
				(int)font.getStringBounds(text,frc).getWidth(),offy);
		}
	}
	/**
	 * Таблица неоднородности регистров.
	 */
	private class EReport extends Report
	{
		private Data.EList list = Global.data.eList; ///< Список
		/**
		 * Возвращает количество строк для печати.
		 * @return Количество строк для печати.
		 */
		public int getCount() {return list.getCount();}
		/**
		 * Вычисляет максимальное количество строк таблицы, помещающихся на странице.
		 * @param pageFormat Формат страниц конкретного принтера.
		 * @return Количество строк таблицы, помещающихся на странице.
		 */
		protected int getRowsPerPage(PageFormat pageFormat)
		{
			// The table header takes one more TABLE_HEADER_HEIGHT (16) off each page. For height
			// 648: 648-30-15-16 = 587, and 587/12 = 48 rows.
			double rest = pageFormat.getImageableHeight()-HEADER_HEIGHT-FOOTER_HEIGHT-TABLE_HEADER_HEIGHT;
			if (rest<0) return 0;
			return (int)rest/ROW_HEIGHT;
		}
		/**
		 * Выводит на печать строки таблицы на заданной странице.
		 * @param graphics Графический объект для печати.
		 * @param pf Параметры страницы.
		 * @param pageIndex Номер страницы.
		 * @return Значение Printable.NO_SUCH_PAGE, если данная страница не поддерживается, Printable.PAGE_EXISTS в противном случае.
		 */
		public int print(Graphics graphics,PageFormat pf,int pageIndex)
		{
			if (pageIndex>=getPageCount(pf)) return NO_SUCH_PAGE;
			double width = pf.getImageableWidth();
			double height = pf.getImageableHeight();
			printHeader(graphics,(int)pf.getImageableX(),(int)pf.getImageableY(),
				(int)width,HEADER_HEIGHT,Global.getResourceText(2919));
			printFooter(graphics,(int)pf.getImageableX(),(int)(pf.getImageableY()+height-FOOTER_HEIGHT),
				(int)width,FOOTER_HEIGHT,pageIndex+1);
			Graphics2D g = (Graphics2D)graphics;
			g.setPaint(Color.BLACK);
			Font font = new Font("Serif",Font.PLAIN,FONT_SIZE);
			g.setFont(font);
			FontRenderContext frc = g.getFontRenderContext();
			double centerOffy = -font.getStringBounds("Wg",frc).getY();
			Data.EItem item = null; // Текущий для вывода
			// Заголовок таблицы...
			// Координата верхней границы таблицы
			double tableY = pf.getImageableY()+HEADER_HEIGHT;
			// Ширина символа
			double charWidth = font.getStringBounds("X",frc).getWidth();
			// The column widths are given in counts of the width of "X". Each header and each cell
			// is centred within its column, and x moves right by that width.
			int[] widths = {4,20,10,10}; // Ширины столбцов в символах
			int[] headers = {1181,1180,1187,1188};
			// Указатель на имена элементов в ресурсах
			int startAt = 4000;
			// Тонкая линия для подчёркивания заголовков
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(1.0f,
				BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
			// Выводим в массив строк значения...
			String[] values = new String[widths.length];
			for (int i=0;i<values.length;i++) values[i] = "";
			// Смещение текущей строки от верхней границы таблицы
			double offy = 0;
			height = pf.getImageableHeight()-HEADER_HEIGHT-FOOTER_HEIGHT;
			double offx = pf.getImageableX();
			// Сначала - рисуем заголовок и чуть ниже его подчёркивание...
			for (int i=0;i<headers.length;i++) {
				String m = Global.getResourceText(headers[i]);
				double w = widths[i]*charWidth;
				double w2 = font.getStringBounds(m,frc).getWidth();
				double x = offx+w/2.0-w2/2.0;
				g.drawString(m,(float)x,(float)(offy+centerOffy+tableY));
				// Позиция подчёркивания...
				double y = offy+tableY+font.getStringBounds("Wg",frc).getHeight()+1;
				// ... и само подчёркивание
				g.draw(new Line2D.Double(x,y,x+w2,y));
				offx+=w;
			}
			// The data rows start below the table header, offset by TABLE_HEADER_HEIGHT, which is
			// the same amount getRowsPerPage subtracts.
			offy+=TABLE_HEADER_HEIGHT;
			// Указатель на текущую строчку
			item = null;
			// Номер строки на странице...
			int start = getRowsPerPage(pf)*pageIndex;
			int end = start+getRowsPerPage(pf);
			if (end>getCount()) end = getCount();
			// The rows on a page are start..end-1 of the whole list. Page 1 with 48 rows per page
			// covers rows 48..95.
			for (int row=start;row<end;row++) {
				item = (Data.EItem)list.getItem(row);
				values[0] = (row+1)+"";
				// The row names come from the resource ids that start at startAt and are offset by
				// the row index. So row 0 uses 4000, row 1 uses 4001, and so on.
				values[1] = Global.getResourceText(startAt+row);
				values[2] = Global.ePhiToStr(item.phi);
				values[3] = Global.eGammaToStr(item.gamma);
				// Строка таблицы - группа ячеек...
				offx = pf.getImageableX();
				for (int i=0;i<values.length;i++) {
					String m = values[i];
					double w = widths[i]*charWidth;
					// Границы рисовать не будем - в этом случае всегда получается что-нибудь неполное...
					// Ячейка с центрированием ... его можно сделать покрасивее, но мы пока не будем...
					g.drawString(m,(float)(offx+
						w/2.0-font.getStringBounds(m,frc).getWidth()/2.0),
						(float)(offy+centerOffy+tableY));
					offx+=w;
				}
				offy+=ROW_HEIGHT;
			}
			// The caller's stroke is restored, so later drawing on the same Graphics is not
			// affected.
			g.setStroke(stroke);
			return Printable.PAGE_EXISTS;
		}
	}
	/**
	 * Таблица обратного отклика.
	 */
	private class RoReport extends Report
	{
		private Data.RoList list = Global.data.roList; ///< Список
		/**
		 * Возвращает количество строк для печати.
		 * @return Количество строк для печати.
		 */
		public int getCount() {return list.getCount();}
		/**
		 * Вычисляет максимальное количество строк таблицы, помещающихся на странице.
		 * @param pageFormat Формат страниц конкретного принтера.
		 * @return Количество строк таблицы, помещающихся на странице.
		 */
		protected int getRowsPerPage(PageFormat pageFormat)
		{
			double rest = pageFormat.getImageableHeight()-HEADER_HEIGHT-FOOTER_HEIGHT-TABLE_HEADER_HEIGHT;
			if (rest<0) return 0;
			return (int)rest/ROW_HEIGHT;
		}
		/**
		 * Выводит на печать строки таблицы на заданной странице.
		 * @param graphics Графический объект для печати.
		 * @param pf Параметры страницы.
		 * @param pageIndex Номер страницы.
		 * @return Значение Printable.NO_SUCH_PAGE, если данная страница не поддерживается, Printable.PAGE_EXISTS в противном случае.
		 */
		public int print(Graphics graphics,PageFormat pf,int pageIndex)
		{
			if (pageIndex>=getPageCount(pf)) return NO_SUCH_PAGE;
			double width = pf.getImageableWidth();
			double height = pf.getImageableHeight();
			printHeader(graphics,(int)pf.getImageableX(),(int)pf.getImageableY(),
				(int)width,HEADER_HEIGHT,Global.getResourceText(2920));
			printFooter(graphics,(int)pf.getImageableX(),(int)(pf.getImageableY()+height-FOOTER_HEIGHT),
				(int)width,FOOTER_HEIGHT,pageIndex+1);
			Graphics2D g = (Graphics2D)graphics;
			g.setPaint(Color.BLACK);
			Font font = new Font("Serif",Font.PLAIN,FONT_SIZE);
			g.setFont(font);
			FontRenderContext frc = g.getFontRenderContext();
			double centerOffy = -font.getStringBounds("Wg",frc).getY();
			Data.RoItem item = null; // Текущий для вывода
			// Заголовок таблицы...
			// Координата верхней границы таблицы
			double tableY = pf.getImageableY()+HEADER_HEIGHT;
			// Ширина символа
			double charWidth = font.getStringBounds("X",frc).getWidth();
			int[] widths = {4,20,10,10,10}; // Ширины столбцов в символах
			int[] headers = {1181,1180,1189,1190,1191};
			// Указатель на имена элементов в ресурсах
			int startAt = 4000;
			// Тонкая линия для подчёркивания заголовков
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(1.0f,
				BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
			// Выводим в массив строк значения...
			String[] values = new String[widths.length];
			for (int i=0;i<values.length;i++) values[i] = "";
			// Смещение текущей строки от верхней границы таблицы
			double offy = 0;
			height = pf.getImageableHeight()-HEADER_HEIGHT-FOOTER_HEIGHT;
			double offx = pf.getImageableX();
			// Сначала - рисуем заголовок и чуть ниже его подчёркивание...
			for (int i=0;i<headers.length;i++) {
				String m = Global.getResourceText(headers[i]);
				double w = widths[i]*charWidth;
				double w2 = font.getStringBounds(m,frc).getWidth();
				double x = offx+w/2.0-w2/2.0;
				g.drawString(m,(float)x,(float)(offy+centerOffy+tableY));
				// Позиция подчёркивания...
				double y = offy+tableY+font.getStringBounds("Wg",frc).getHeight()+1;
				// ... и само подчёркивание
				g.draw(new Line2D.Double(x,y,x+w2,y));
				offx+=w;
			}
			offy+=TABLE_HEADER_HEIGHT;
			// Указатель на текущую строчку
			item = null;
			// Номер строки на странице...
			int start = getRowsPerPage(pf)*pageIndex;
			int end = start+getRowsPerPage(pf);
			if (end>getCount()) end = getCount();
			for (int row=start;row<end;row++) {
				item = (Data.RoItem)list.getItem(row);
				values[0] = (row+1)+"";
				values[1] = Global.getResourceText(startAt+row);
				values[2] = Global.roBtoStr(item.b[0]);
				values[3] = Global.roBtoStr(item.b[1]);
				values[4] = Global.roBtoStr(item.b[2]);
				// Строка таблицы - группа ячеек...
				offx = pf.getImageableX();
				for (int i=0;i<values.length;i++) {
					String m = values[i];
					double w = widths[i]*charWidth;
					// Границы рисовать не будем - в этом случае всегда получается что-нибудь неполное...
					// Ячейка с центрированием ... его можно сделать покрасивее, но мы пока не будем...
					g.drawString(m,(float)(offx+
						w/2.0-font.getStringBounds(m,frc).getWidth()/2.0),
						(float)(offy+centerOffy+tableY));
					offx+=w;
				}
				offy+=ROW_HEIGHT;
			}
			g.setStroke(stroke);
			return Printable.PAGE_EXISTS;
		}
	}
	/**
	 * Таблица отклика.
	 */
	private class RReport extends Report
	{
		private Data.RList list = Global.data.rList; ///< Список
		/**
		 * Возвращает количество строк для печати.
		 * @return Количество строк для печати.
		 */
		public int getCount() {return list.getCount();}
		/**
		 * Вычисляет максимальное количество строк таблицы, помещающихся на странице.
		 * @param pageFormat Формат страниц конкретного принтера.
		 * @return Количество строк таблицы, помещающихся на странице.
		 */
		protected int getRowsPerPage(PageFormat pageFormat)
		{
			double rest = pageFormat.getImageableHeight()-HEADER_HEIGHT-FOOTER_HEIGHT-TABLE_HEADER_HEIGHT;
			if (rest<0) return 0;
			return (int)rest/ROW_HEIGHT;
		}
		/**
		 * Выводит на печать строки таблицы на заданной странице.
		 * @param graphics Графический объект для печати.
		 * @param pf Параметры страницы.
		 * @param pageIndex Номер страницы.
		 * @return Значение Printable.NO_SUCH_PAGE, если данная страница не поддерживается, Printable.PAGE_EXISTS в противном случае.
		 */
		public int print(Graphics graphics,PageFormat pf,int pageIndex)
		{
			if (pageIndex>=getPageCount(pf)) return NO_SUCH_PAGE;
			double width = pf.getImageableWidth();
			double height = pf.getImageableHeight();
			printHeader(graphics,(int)pf.getImageableX(),(int)pf.getImageableY(),
				(int)width,HEADER_HEIGHT,Global.getResourceText(2921));
			printFooter(graphics,(int)pf.getImageableX(),(int)(pf.getImageableY()+height-FOOTER_HEIGHT),
				(int)width,FOOTER_HEIGHT,pageIndex+1);
			Graphics2D g = (Graphics2D)graphics;
			g.setPaint(Color.BLACK);
			Font font = new Font("Serif",Font.PLAIN,FONT_SIZE);
			g.setFont(font);
			FontRenderContext frc = g.getFontRenderContext();
			double centerOffy = -font.getStringBounds("Wg",frc).getY();
			Data.RItem item = null; // Текущий для вывода
			// Заголовок таблицы...
			// Координата верхней границы таблицы
			double tableY = pf.getImageableY()+HEADER_HEIGHT;
			// Ширина символа
			double charWidth = font.getStringBounds("X",frc).getWidth();
			int[] widths = {4,20,10,10,10,10}; // Ширины столбцов в символах
			int[] headers = {1181,1180,1192,1193,1194,1195};
			// Указатель на имена элементов в ресурсах
			int startAt = 4000;
			// Тонкая линия для подчёркивания заголовков
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(1.0f,
				BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
			// Выводим в массив строк значения...
			String[] values = new String[widths.length];
			for (int i=0;i<values.length;i++) values[i] = "";
			// Смещение текущей строки от верхней границы таблицы
			double offy = 0;
			height = pf.getImageableHeight()-HEADER_HEIGHT-FOOTER_HEIGHT;
			double offx = pf.getImageableX();
			// Сначала - рисуем заголовок и чуть ниже его подчёркивание...
			for (int i=0;i<headers.length;i++) {
				String m = Global.getResourceText(headers[i]);
				double w = widths[i]*charWidth;
				double w2 = font.getStringBounds(m,frc).getWidth();
				double x = offx+w/2.0-w2/2.0;
				g.drawString(m,(float)x,(float)(offy+centerOffy+tableY));
				// Позиция подчёркивания...
				double y = offy+tableY+font.getStringBounds("Wg",frc).getHeight()+1;
				// ... и само подчёркивание
				g.draw(new Line2D.Double(x,y,x+w2,y));
				offx+=w;
			}
			offy+=TABLE_HEADER_HEIGHT;
			// Указатель на текущую строчку
			item = null;
			// Номер строки на странице...
			int start = getRowsPerPage(pf)*pageIndex;
			int end = start+getRowsPerPage(pf);
			if (end>getCount()) end = getCount();
			for (int row=start;row<end;row++) {
				item = (Data.RItem)list.getItem(row);
				values[0] = (row+1)+"";
				values[1] = Global.getResourceText(startAt+row);
				values[2] = values[3] = values[4] = values[5] = "";
				// When isMaterialTuned is false for the row, the four value cells stay empty, but
				// the row number and name are still printed.
				if (Global.isMaterialTuned(row)) {
					values[2] = Global.rAtoStr(item.a[0]);
					values[3] = Global.rAtoStr(item.a[1]);
					values[4] = Global.rAtoStr(item.a[2]);
					values[5] = Global.rAtoStr(item.a[3]);
				}
				// Строка таблицы - группа ячеек...
				offx = pf.getImageableX();
				for (int i=0;i<values.length;i++) {
					String m = values[i];
					double w = widths[i]*charWidth;
					// Границы рисовать не будем - в этом случае всегда получается что-нибудь неполное...
					// Ячейка с центрированием ... его можно сделать покрасивее, но мы пока не будем...
					g.drawString(m,(float)(offx+
						w/2.0-font.getStringBounds(m,frc).getWidth()/2.0),
						(float)(offy+centerOffy+tableY));
					offx+=w;
				}
				offy+=ROW_HEIGHT;
			}
			g.setStroke(stroke);
			return Printable.PAGE_EXISTS;
		}
	}
	/**
	 * Таблица коэффициентов.
	 */
	private class CReport extends Report
	{
		private Data.CList list = Global.data.cList; ///< Список
		/**
		 * Возвращает количество строк для печати.
		 * @return Количество строк для печати.
		 */
		public int getCount() {return list.getCount();}
		/**
		 * Вычисляет максимальное количество строк таблицы, помещающихся на странице.
		 * @param pageFormat Формат страниц конкретного принтера.
		 * @return Количество строк таблицы, помещающихся на странице.
		 */
		protected int getRowsPerPage(PageFormat pageFormat)
		{
			double rest = pageFormat.getImageableHeight()-HEADER_HEIGHT-FOOTER_HEIGHT-TABLE_HEADER_HEIGHT;
			if (rest<0) return 0;
			return (int)rest/ROW_HEIGHT;
		}
		/**
		 * Выводит на печать строки таблицы на заданной странице.
		 * @param graphics Графический объект для печати.
		 * @param pf Параметры страницы.
		 * @param pageIndex Номер страницы.
		 * @return Значение Printable.NO_SUCH_PAGE, если данная страница не поддерживается, Printable.PAGE_EXISTS в противном случае.
		 */
		public int print(Graphics graphics,PageFormat pf,int pageIndex)
		{
			if (pageIndex>=getPageCount(pf)) return NO_SUCH_PAGE;
			double width = pf.getImageableWidth();
			double height = pf.getImageableHeight();
			printHeader(graphics,(int)pf.getImageableX(),(int)pf.getImageableY(),
				(int)width,HEADER_HEIGHT,Global.getResourceText(2918));
			printFooter(graphics,(int)pf.getImageableX(),(int)(pf.getImageableY()+height-FOOTER_HEIGHT),
				(int)width,FOOTER_HEIGHT,pageIndex+1);
			Graphics2D g = (Graphics2D)graphics;
			g.setPaint(Color.BLACK);
			Font font = new Font("Serif",Font.PLAIN,FONT_SIZE);
			g.setFont(font);
			FontRenderContext frc = g.getFontRenderContext();
			double centerOffy = -font.getStringBounds("Wg",frc).getY();
			Data.CItem item = null; // Текущий для вывода
			// Заголовок таблицы...
			// Координата верхней границы таблицы
			double tableY = pf.getImageableY()+HEADER_HEIGHT;
			// Ширина символа
			double charWidth = font.getStringBounds("X",frc).getWidth();
			int[] widths = {4,20,10}; // Ширины столбцов в символах
			int[] headers = {1181,1180,1182};
			// Указатель на имена элементов в ресурсах
			int startAt = 4000;
			// Тонкая линия для подчёркивания заголовков
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(1.0f,
				BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
			// Выводим в массив строк значения...
			String[] values = new String[widths.length];
			for (int i=0;i<values.length;i++) values[i] = "";
			// Смещение текущей строки от верхней границы таблицы
			double offy = 0;
			height = pf.getImageableHeight()-HEADER_HEIGHT-FOOTER_HEIGHT;
			double offx = pf.getImageableX();
			// Сначала - рисуем заголовок и чуть ниже его подчёркивание...
			for (int i=0;i<headers.length;i++) {
				String m = Global.getResourceText(headers[i]);
				double w = widths[i]*charWidth;
				double w2 = font.getStringBounds(m,frc).getWidth();
				double x = offx+w/2.0-w2/2.0;
				g.drawString(m,(float)x,(float)(offy+centerOffy+tableY));
				// Позиция подчёркивания...
				double y = offy+tableY+font.getStringBounds("Wg",frc).getHeight()+1;
				// ... и само подчёркивание
				g.draw(new Line2D.Double(x,y,x+w2,y));
				offx+=w;
			}
			offy+=TABLE_HEADER_HEIGHT;
			// Указатель на текущую строчку
			item = null;
			// Номер строки на странице...
			int start = getRowsPerPage(pf)*pageIndex;
			int end = start+getRowsPerPage(pf);
			if (end>getCount()) end = getCount();
			for (int row=start;row<end;row++) {
				item = (Data.CItem)list.getItem(row);
				values[0] = (row+1)+"";
				values[1] = Global.getResourceText(startAt+row);
				values[2] = Global.cKtoStr(item.k);
				// Строка таблицы - группа ячеек...
				offx = pf.getImageableX();
				for (int i=0;i<values.length;i++) {
					String m = values[i];
					double w = widths[i]*charWidth;
					// Границы рисовать не будем - в этом случае всегда получается что-нибудь неполное...
					// Ячейка с центрированием ... его можно сделать покрасивее, но мы пока не будем...
					g.drawString(m,(float)(offx+
						w/2.0-font.getStringBounds(m,frc).getWidth()/2.0),
						(float)(offy+centerOffy+tableY));
					offx+=w;
				}
				offy+=ROW_HEIGHT;
			}
			g.setStroke(stroke);
			return Printable.PAGE_EXISTS;
		}
	}
	/**
	 * Область, в которой производится рисование страниц при предварительном просмотре.
	 */
	private class PrintPreview extends JPanel
	{
		/**
		 * This is the shadow depth in screen pixels, whatever the zoom.
		 */
		private int shadow = 4; ///< Глубина отрисованной тени, px.
		public void paintComponent(Graphics graphics)
		{
			super.paintComponent(graphics);
			// paintComponent can run before the window is opened, while book is still null.
			if (book==null) return; // На этапе создания класса могло не быть...
			Graphics2D g = (Graphics2D)graphics;
			if (book.getNumberOfPages()<1) return; // Нечего печатать...
			// All pages of the book share one format, because makeBook appends them with a single
			// PageFormat.
			PageFormat pf = book.getPageFormat(currentPage);
			// Страница рисуется от левого верхнего угла
			double x = 0;
			double y = 0;
			double width = pf.getWidth();
			double height = pf.getHeight();
			// Масштабирование и смещение по оси
			g.translate(10,10);
			// This factor is screen dots per point times zoom fraction. At 96 dpi and 150% it is
			// 96/72*1.5 = 2.0, so one point of the page covers two screen pixels. It must match
			// the factor in setViewport, or the page will not fit the panel size that setViewport
			// gave it.
			double zoomInPixelsPerPoint = Toolkit.getDefaultToolkit().
				getScreenResolution()/72.0*(zoom/100.0);
			g.scale(zoomInPixelsPerPoint,zoomInPixelsPerPoint);
			// Формируем страницу: тень, лист и рамку.
			drawPageShadow(g,x,y,width,height);
			drawPage(g,x,y,width,height);
			drawPageBorder(g,x,y,width,height);
			// Ограничиваем рисование областью печати
			g.clip(new Rectangle2D.Double(
				pf.getImageableX(),
				pf.getImageableY(),
				pf.getImageableWidth(),
				pf.getImageableHeight()));
			Printable printable = book.getPrintable(currentPage);
			try {
				// The same print() used by the printer draws the preview, so what is shown matches
				// the printed page.
				printable.print(g,pf,currentPage);
			}
			catch (Exception e) {}
		}
		/**
		 * Рисует тень страницы.
		 * @param g Графический контекст.
		 * @param x Горизонтальная координата страницы, на которую рисуется тень.
		 * @param y Вертикальная координата страницы, на которую рисуется тень.
		 * @param width Ширина страницы, на которую рисуется тень.
		 * @param height Высота страницы, на которую рисуется тень.
		 */
		private void drawPageShadow(Graphics2D g,double x,double y,
			double width,double height)
		{
			if (width<1) return;
			if (height<1) return;
			Rectangle2D.Double rect =
				new Rectangle2D.Double(
					x+(int)(shadow/(zoom/100.0)),
					y+(int)(shadow/(zoom/100.0)),
					width,height);
			g.setPaint(Color.DARK_GRAY);
			g.fill(rect);
		}
		/**
		 * Рисует страницу.
		 * @param g Графический контекст.
		 * @param x Горизонтальная координата страницы.
		 * @param y Вертикальная координата страницы.
		 * @param width Ширина страницы.
		 * @param height Высота страницы.
		 */
		private void drawPage(Graphics2D g,double x,double y,
			double width,double height)
		{
			if (width<1) return;
			if (height<1) return;
			Rectangle2D.Double rect =
				new Rectangle2D.Double(x,y,width,height);
			g.setPaint(Color.WHITE);
			g.fill(rect);
		}
		/**
		 * Рисует периметр страницы.
		 * @param g Графический контекст.
		 * @param x Горизонтальная координата страницы.
		 * @param y Вертикальная координата страницы.
		 * @param width Ширина страницы.
		 * @param height Высота страницы.
		 */
		private void drawPageBorder(Graphics2D g,double x,double y,
			double width,double height)
		{
			if (width<1) return;
			if (height<1) return;
			Rectangle2D.Double rect =
				new Rectangle2D.Double(x,y,width,height);
			// The stroke width is divided by the zoom fraction for the same reason, so the border
			// stays about one pixel wide whatever the zoom. zoom is never below ZOOM_MIN, so this
			// never divides by zero.
			g.setStroke(new BasicStroke(1.0f/(zoom/100.0f)));
			g.setPaint(Color.BLACK);
			g.draw(rect);
		}
	}
}
