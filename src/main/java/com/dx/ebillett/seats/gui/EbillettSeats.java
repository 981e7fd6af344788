/*
 * Builds the main ticket-sales panel: a top strip with the show list, show details and shopping
 * basket, then a category overview and summary, the seat section view in the centre, a toolbar and
 * a status bar. It also builds a menu bar, which is only installed on the frame while connected.
 * The constructor registers the panel with the show-selection funnel and the connection, so a
 * selected show is forwarded to the seat section view, and connect/disconnect install and remove
 * the menu bar and rebuild the cash-register submenu. Key events go to registered handlers in the
 * order they were added until one consumes them. The static main method initialises settings,
 * connection, models, printers and scanners around building the panel and frame.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.DropReservationAction;
import com.dx.ebillett.RestoreReservationAction;
import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.ShowSelectionListener;
import com.dx.ebillett.ShowUserguideAction;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.HentBillettAction;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.gui.ReprintAction;
import com.dx.ebillett.gui.ReturnTicketAction;
import com.dx.ebillett.gui.ScannerAction;
import com.dx.ebillett.gui.SetupAction;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.gui.SlippInnAction;
import com.dx.ebillett.gui.SwitchViewAction;
import com.dx.ebillett.gui.Theme;
import com.dx.ebillett.gui.ToglePrintAction;
import com.dx.ebillett.gui.ViewUsedStatusAction;
import com.dx.ebillett.mac.StartMacAppAction;
import com.dx.ebillett.models.BankAvstemmingAction;
import com.dx.ebillett.models.CashRegister;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.NavigationActions;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.registration.ViewShowRegistrationAction;
import com.dx.ebillett.scanner.CreditCardReader;
import com.dx.ebillett.scanner.CreditCardReaderListener;
import com.dx.ebillett.scanner.FastScanningAction;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.nfc.NfcReader;
import com.dx.ebillett.scanner.KeyboardWedgeScannerListener;
import com.dx.ebillett.seats.CategoryOverview;
import com.dx.ebillett.seats.CheckReservations;
import com.dx.ebillett.seats.CountTicketAndReservationAction;
import com.dx.ebillett.seats.EmptyShoppingBasketAction;
import com.dx.ebillett.seats.LastTransactionLabel;
import com.dx.ebillett.seats.LoadReservationAction;
import com.dx.ebillett.seats.PlacementItem;
import com.dx.ebillett.seats.PrintEmptySeatsAction;
import com.dx.ebillett.seats.ReservationAction;
import com.dx.ebillett.seats.SearchEbreceiptAction;
import com.dx.ebillett.seats.SectionGUI2;
import com.dx.ebillett.seats.SectionModel;
import com.dx.ebillett.seats.SectionPanel;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.SummaryPanel;
import com.dx.ebillett.seats.TicketsLogAction;
import com.dx.ebillett.seats.TotalLabel;
import com.dx.ebillett.seats.TransactionLogAction;
import com.dx.ebillett.seats.ViewKundeAction;
import com.dx.ebillett.seats.ViewSeatLogAction;
import com.dx.ebillett.seats.actions.BreakupAction;
import com.dx.ebillett.seats.actions.CardPaymentAction;
import com.dx.ebillett.seats.actions.CashPaymentAction;
import com.dx.ebillett.seats.actions.CashRegisterAction;
import com.dx.ebillett.seats.actions.CreditPaymentAction;
import com.dx.ebillett.seats.actions.DeleteAction;
import com.dx.ebillett.seats.actions.LastPaymentCardAction;
import com.dx.ebillett.seats.actions.LockCreditPaymentAction;
import com.dx.ebillett.seats.actions.RefreshAction;
import com.dx.ebillett.seats.actions.RollbackAction;
import com.dx.ebillett.seats.actions.SellAction;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.BigToggleFocusButton;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.KeyEventHandler;
import com.dx.gui.KeyEventMaster;
import com.dx.gui.KeyboardManager;
import com.dx.gui.OpenConsoleAction;
import com.dx.gui.ShowActionsAction;
import com.dx.gui.SplitLayout;
import com.dx.gui.StatusBar;
import com.dx.gui.ToolbarPanel;
import com.dx.help.TeamViewerSupport;
import com.dx.model.Configuration;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as connection listener (menu bar lifecycle), key event master (handler chain) and show
 * selection listener (forwards shows to the seat view).
 */
public class EbillettSeats extends javax.swing.JPanel implements ConnectionListener, KeyEventMaster, ShowSelectionListener {

	private SectionModel model;

	private ShowList showList;
	private ShowPanel showPanel;
	private SectionPanel sectionPanel;

	/**
	 * Static but set by the constructor, so it holds the most recently constructed panel and is
	 * null until the first one is built.
	 */
	private static EbillettSeats instance;
	private DXMenuBar menuBar;
	private CategoryOverview categoryOverview;

	/**
	 * Order matters: processEvent asks handlers from the first added to the last and stops at the
	 * first that reports the event as handled.
	 */
	private ArrayList<KeyEventHandler> keyEventHandlers = new ArrayList<KeyEventHandler>();

	private SectionGUI2 sectionGUI2;


	/**
	 * Created once and reused across connections: connect fills it with cash-register actions and
	 * disconnect empties it and detaches it from the setup menu.
	 */
	private DXMenu cashRegisterMenu = new DXMenu("Kasser");
	/**
	 * Assigned by buildMenu, which the constructor calls, so connect and disconnect rely on the
	 * panel having been constructed first.
	 */
	private DXMenu setupMenu;
	
	/**
	 * Listener registration happens before any child component exists, and the static instance is
	 * set at this point too.
	 */
	public EbillettSeats() {
		ShowSelectionFunnel.getInstance().addShowSelectionListener(this);
		Connection.getInstance().addConnectionListener(this);
		this.instance = this;
		JPanel content = new JPanel(new BorderLayout());
		setLayout(new BorderLayout());

		JPanel pnlTop = new JPanel(new SortOfFlowLayout());
		showList = new ShowList();
		sectionGUI2 = new SectionGUI2(showList);
		ShoppingBasketGUI shoppingBasketGUI = new ShoppingBasketGUI();
		// Must come after showList is created, because several menu actions receive it as their
		// show container.
		buildMenu(this.showList);
		showPanel = new ShowPanel();

		JScrollPane pane2 = new JScrollPane();
		
		// The custom viewport draws column separator lines down its full height, including the
		// empty area below the last table row.
		pane2.setViewport(new MyViewport(showList));

		pane2.setBorder(new EmptyBorder(0, 0, 0, 0));
		

		pnlTop.add(pane2);

		JPanel showContainer = new JPanel(new BorderLayout());
		showContainer.add(new EHeader("Detaljer"), BorderLayout.NORTH);
		showContainer.add(showPanel, BorderLayout.CENTER);
		
		pnlTop.add(showContainer);
		showPanel.setPreferredSize(new Dimension(300,-1));
		pnlTop.setPreferredSize(new Dimension(-1,234));
		pnlTop.setOpaque(true);
		pnlTop.setBackground(Color.white);
		GenericAction.loadAction(EmptyShoppingBasketAction.class);

		JPanel pnlCenter = new JPanel(new BorderLayout());


		// The basket container pairs the basket rows with a summary, and also listens for the
		// basket's focus changes.
		ShoppingBasketContainer basketContainer = new ShoppingBasketContainer(shoppingBasketGUI, new ShoppingBasketSummary());
		pnlTop.add(basketContainer);
		pnlTop.setBorder(new ThickBorder());

		model = new SectionModel(null, null);

		// Registered first, so this proxy sees every key event before any handler added later.
		addKeyEventHandler(new ChangeCategoryProxy(shoppingBasketGUI, showList));

		shoppingBasketGUI.addFocusListener(basketContainer);

		pnlCenter.add(sectionGUI2);
		JPanel pnlNorth = new JPanel(new BorderLayout());
		pnlNorth.add(pnlTop, BorderLayout.CENTER);

		categoryOverview = new CategoryOverview();
		// Category overview goes to the left slot and the summary panel to the right slot of the
		// split layout.
		JPanel pnlOverview = new JPanel(new SplitLayout(false, 615));
		pnlOverview.add(categoryOverview, "LEFT");
		pnlOverview.add(new SummaryPanel(), "RIGHT");
		pnlNorth.add(pnlOverview, BorderLayout.SOUTH);

		content.add(pnlNorth, BorderLayout.NORTH);
		content.add(pnlCenter, BorderLayout.CENTER);

		content.setOpaque(true);
		content.setBackground(Color.white);

		// The toolbar panel wraps the whole content area and is what occupies the centre of this
		// panel.
		ToolbarPanel mainToolbar = new ToolbarPanel(content);

		
		// Delete and breakup both need the basket GUI handed to them before they are placed on the
		// toolbar.
		DeleteAction deleteAction = GenericAction.loadAction(DeleteAction.class);
		
		deleteAction.setShoppingBasketGUI(shoppingBasketGUI);
		
		mainToolbar.add(deleteAction);
		
		
		BreakupAction breakupAction = GenericAction.loadAction(BreakupAction.class);
		
		breakupAction.setShoppingBasketGUI(shoppingBasketGUI);
		
		mainToolbar.add(breakupAction);
		
		mainToolbar.addSeparator();

		mainToolbar.add(GenericAction.loadAction(ReturnTicketAction.class));
		SlippInnAction slippInnAction = GenericAction.loadAction(SlippInnAction.class);
		
		// The slip-in action works against the show list, so it gets it as its show container.
		slippInnAction.setShowContainer(showList);
		
		mainToolbar.add(slippInnAction);
		mainToolbar.add(GenericAction.loadAction(HentBillettAction.class));
		mainToolbar.add(GenericAction.loadAction(ReprintAction.class));

		mainToolbar.addSeparator();
		mainToolbar.add(GenericAction.loadAction(SetupAction.class));

		// Loaded without being placed on the toolbar; the same class is loaded again for the
		// reservations menu.
		GenericAction.loadAction(ReservationAction.class);

		GenericAction.loadAction(LastPaymentCardAction.class);


		mainToolbar.addSeparator();
		
		mainToolbar.add(GenericAction.loadAction(RefreshAction.class));
		
		add(mainToolbar, BorderLayout.CENTER);


		setOpaque(true);
		setBackground(Color.white);
		
		StatusBar statusBar = new StatusBar();
		statusBar.add(new LastTransactionLabel(), StatusBar.Location.WEST);
		statusBar.add(new PlacementItem());
		
		// The sell action sits in the status bar as a large toggle button rather than on the
		// toolbar.
		statusBar.add(new BigToggleFocusButton(GenericAction.loadAction(SellAction.class)));
		
		JLabel totalLabel = new JLabel(" Totalt:");
		totalLabel.setFont(totalLabel.getFont().deriveFont(Font.BOLD, 22f));
		statusBar.add(totalLabel,StatusBar.Location.EAST);
		statusBar.add(new TotalLabel(), StatusBar.Location.EAST);
		
		statusBar.add(WarningLabel.getInstance(), StatusBar.Location.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		
		
		
		// These actions are loaded here without being put in any menu or toolbar; the fast-list
		// action receives the show list as an extra argument.
		GenericAction.loadAction(ShowFastListAction.class, showList);
		GenericAction.loadAction(SelectMultipleAction.class);
		NavigationActions.loadActions(shoppingBasketGUI, showList);
		GenericAction.loadAction(BlowMeUpAction.class);
		// A second connection listener, registered after this panel, for checking reservations on
		// connection events.
		Connection.getInstance().addConnectionListener(new CheckReservations());
	
	}


	/**
	 * Builds all menus into the menuBar field but does not attach it to a frame; connect does
	 * that. Calling it again replaces menuBar and setupMenu.
	 */
	public void buildMenu(ShowList showList) {
		menuBar = new DXMenuBar();

		DXMenu fileMenu = new DXMenu("Fil");
		fileMenu.setMnemonic('f');
		
		
		fileMenu.add(GenericAction.loadAction(LogoutAction.class));
		fileMenu.add(GenericAction.loadAction(ExitAction.class));
		fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));
		
	    
	    
		setupMenu = new DXMenu("Oppsett");
		setupMenu.setMnemonic('o');
				
		setupMenu.add(GenericAction.loadAction(SetupAction.class));
		setupMenu.add(GenericAction.loadAction(ToglePrintAction.class));
		setupMenu.add(GenericAction.loadAction(FastScanningAction.class));

		
		DXMenu logMenu = new DXMenu("Logging");
		
		
		ViewSeatLogAction seatLogAction = GenericAction.loadAction(ViewSeatLogAction.class);
		seatLogAction.setShowContainer(showList);
		
		logMenu.add(seatLogAction);

		TicketsLogAction ticketsLogAction = GenericAction.loadAction(TicketsLogAction.class);
		ticketsLogAction.setShowContainer(showList);

		logMenu.add((ticketsLogAction));

		logMenu.add(GenericAction.loadAction(TransactionLogAction.class));

		
		DXMenu toolsMenu = new DXMenu("Verktøy");

		toolsMenu.add(new ViewUsedStatusAction(showList));
		CountTicketAndReservationAction countAction = new CountTicketAndReservationAction();
		
		countAction.setShowContainer(showList);
		
		toolsMenu.add(countAction);
		
		ScannerAction scannerAction = GenericAction.loadAction(ScannerAction.class);
		scannerAction.setShowTable(showList);
		
		toolsMenu.add(scannerAction);	

		// Only on non-Windows systems are the driver download and the external admin app launcher
		// offered.
		if (!Util.isWindows()) {
			toolsMenu.add(new DownloadFTDIDriverAction());
			toolsMenu.add(new StartMacAppAction("admin"));
		}

		
		
		
		DXMenu paymentMenu = new DXMenu("Betaling");
		
		paymentMenu.add(GenericAction.loadAction(CashPaymentAction.class));

		
		paymentMenu.add(GenericAction.loadAction(CardPaymentAction.class));
		paymentMenu.add(GenericAction.loadAction(CreditPaymentAction.class));
		paymentMenu.addSeparator();
		paymentMenu.add(GenericAction.loadAction(LockCreditPaymentAction.class));
		paymentMenu.addSeparator();
		paymentMenu.add(GenericAction.loadAction(BankAvstemmingAction.class));
		
		DXMenu visMenu = new DXMenu("Vis");
		
		
		DXMenu seterMeny = new DXMenu("Seter");
		
		// Two rendering modes for the seat view, chosen by the integer passed to each action.
		seterMeny.add(new ChangeRenderingAction(0));
		seterMeny.add(new ChangeRenderingAction(1));

		visMenu.add(seterMeny);
		visMenu.add(GenericAction.loadAction(SwitchViewAction.class));
		visMenu.add(GenericAction.loadAction(BlowMeUpAction.class));

		
		
		
		
		DXMenu helpMenu = new DXMenu("Hjelp");
		
		helpMenu.add(GenericAction.loadAction(ShowUserguideAction.class));
		helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
		helpMenu.add(GenericAction.loadAction(ViewSeatStatusAction.class));
		helpMenu.add(GenericAction.loadAction(OpenConsoleAction.class));
		
		DXMenu rsMenu = new DXMenu("Remote Support");
		rsMenu.add(GenericAction.loadAction(TeamViewerSupport.class));
		
		helpMenu.add(rsMenu);
		
		
		
		DXMenu maintenanceMenu = new DXMenu("Vedlikehold");

		maintenanceMenu.add(GenericAction.loadAction(ViewKundeAction.class));
		
		DXMenu reservationMenu = new DXMenu("Reservasjoner");
		
		
		reservationMenu.add(GenericAction.loadAction(ReservationAction.class));
		reservationMenu.add(GenericAction.loadAction(LoadReservationAction.class));
			
		// Drop and restore reservation both need the show list to work on the selected show.
		DropReservationAction dropReservationAction = GenericAction.loadAction(DropReservationAction.class);
		RestoreReservationAction restoreReservationAction = GenericAction.loadAction(RestoreReservationAction.class);
		
		reservationMenu.add(dropReservationAction);
		reservationMenu.add(restoreReservationAction);
		dropReservationAction.setShowContainer(showList);
		restoreReservationAction.setShowContainer(showList);
		ViewReservationAction viewReservationAction = GenericAction.loadAction(ViewReservationAction.class);
		viewReservationAction.setShowContainer(showList);
		reservationMenu.add(viewReservationAction);
		reservationMenu.add(GenericAction.loadAction(ClearReservationsActions.class));

		
		DXMenu ticketsMenu = new DXMenu("Billetter");

		ticketsMenu.add(GenericAction.loadAction(HentBillettAction.class));




		ticketsMenu.add(GenericAction.loadAction(ReturnTicketAction.class));
		ticketsMenu.add(GenericAction.loadAction(RollbackAction.class));


		PrintEmptySeatsAction printEmptyAction = GenericAction.loadAction(PrintEmptySeatsAction.class);
		
		printEmptyAction.setShowContainer(showList);

		
		ticketsMenu.add(printEmptyAction);

		
		SearchEbreceiptAction searchEbreceiptAction = GenericAction.loadAction(SearchEbreceiptAction.class);
		
		searchEbreceiptAction.setShowContainer(showList);
		
		ticketsMenu.add(searchEbreceiptAction);

		ticketsMenu.add(new ViewShowRegistrationAction(showList));




		// Menus appear left to right in the order added here, not in the order they were built
		// above.
		menuBar.add(fileMenu);
		menuBar.add(setupMenu);
		menuBar.add(maintenanceMenu);
		menuBar.add(ticketsMenu);
		menuBar.add(reservationMenu);
		menuBar.add(paymentMenu);
		menuBar.add(visMenu);
		menuBar.add(toolsMenu);
		menuBar.add(logMenu);
		menuBar.add(helpMenu);
	}
	@Override
	public boolean processEvent(KeyEvent keyEvent) {
		for (int i = 0; i < keyEventHandlers.size(); i++) {
			KeyEventHandler handler = keyEventHandlers.get(i);
			switch (keyEvent.getID()) {
			case KeyEvent.KEY_TYPED:
				if (handler.keyTyped(keyEvent)) {
					return true;
				}
				break;
			case KeyEvent.KEY_PRESSED:
				if (handler.keyPressed(keyEvent)) {
					return true;
				}
				break;
			case KeyEvent.KEY_RELEASED:
				if (handler.keyReleased(keyEvent)) {
					return true;
				}
				break;

			}
		}
		return false;

	}

	/**
	 * Duplicates are allowed; the same handler added twice is asked twice per event.
	 */
	public void addKeyEventHandler(KeyEventHandler keyEventHandler) {
		keyEventHandlers.add(keyEventHandler);
	}

	/**
	 * ArrayList.remove(Object) drops only the first equal entry, so a handler added twice stays
	 * once.
	 */
	public void removeKeyEventHandler(KeyEventHandler keyEventHandler) {
		keyEventHandlers.remove(keyEventHandler);

	}

	/**
	 * Viewport that listens to its table's column model and repaints on any column change, so the
	 * painted separators follow resizes and moves.
	 */
	private class MyViewport extends JViewport implements TableColumnModelListener {
		private JTable table;

		public MyViewport(Component view) {
			setView(view);
			setOpaque(true);
			setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
		}

		@Override
		public void setView(Component view) {
			if (table != null) {
				table.getColumnModel().removeColumnModelListener(this);
			}
			if (view instanceof JTable) {
				table = (JTable) view;
				table.getColumnModel().addColumnModelListener(this);

			}
			super.setView(view);
		}

		// draws vertical column separators across the whole viewport height
		@Override
		public void paint(Graphics g) {
			super.paint(g);

			TableColumnModel columnModel = table.getColumnModel();

			// Running x position of the right edge of the columns seen so far; each line is drawn
			// one pixel left of that edge.
			int offset = 0;

			Rectangle bounds = g.getClipBounds();

			Color orig = g.getColor();

			g.setColor(Color.lightGray);

			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				TableColumn column = columnModel.getColumn(i);

				// The last column gets no line. Example: widths 100, 50 and 80 give lines at x=99
				// and x=149 only.
				if (i < columnModel.getColumnCount() - 1) {
					int width = column.getWidth();
					// Lines run from the top to the bottom of the clip area rather than to the
					// last table row.
					g.drawLine(width -1 + offset, 0, width - 1 + offset, bounds.y + bounds.height);
					offset += width;
				}
			}


			// Restores the caller's colour so later painting on the same Graphics is not drawn in
			// light gray.
			g.setColor(orig);

		}

		@Override
		public void columnAdded(TableColumnModelEvent e) {
			repaint();
		}

		@Override
		public void columnRemoved(TableColumnModelEvent e) {
			repaint();

		}

		@Override
		public void columnMoved(TableColumnModelEvent e) {
			repaint();

		}

		@Override
		public void columnMarginChanged(ChangeEvent e) {
			repaint();

		}

		@Override
		public void columnSelectionChanged(ListSelectionEvent e) {
			repaint();

		}

	}

	/**
	 * Returns null if no panel has been constructed yet.
	 */
	public static EbillettSeats getInstance() {
		return instance;
	}
	/**
	 * Start-up order: application values only if none are set yet, look and feel before any
	 * component exists, then keyboard manager, error dialog, setup, connection, cash registers,
	 * models, printers and cache before the panel is built. Scanners are wired only after the
	 * panel exists because their listeners need its show list.
	 */
	public static void main(String[] args) throws Exception {
		if (Connection.getInstance().getApplicationValues() == null) {
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		}
		
		if (Util.isWindows()) {
		// Windows uses the Tiny look and feel by class name; other systems get the platform's own.
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		}else {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		
		
		// DXKeyboardManager is installed as the global keyboard manager here, and both scanners
		// below register on that same instance.
		KeyboardManager.setInstance(DXKeyboardManager.getInstance());
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());
		Setup.initialize();
		Setup.getInstance();

		EBConnect.initialize();

		CashRegisterManager.getInstance();


		SectionInternalModel.initialize();
		InternalModel.initialize(true);
		PrinterManager.getInstance();
		SalCache.getInstance();
		
		EbillettSeats ebillettSeats = new EbillettSeats();
		Configuration.getInstance();
		
		MainFrame mainFrame = new MainFrame("ebillett", ebillettSeats);
		
		

		// Card reader input is routed through the keyboard manager as wedge input, and its
		// listener acts on the show list.
		CreditCardReader creditCardReader = new CreditCardReader();
		
		creditCardReader.addWedgeScannerListener(new CreditCardReaderListener(ebillettSeats.getShowTable()));
		
		DXKeyboardManager.getInstance().addWedgeScannerListener(creditCardReader);

		
		KeyboardHidScanner wedgeScanner = new KeyboardHidScanner();
		wedgeScanner.addWedgeScannerListener(new KeyboardWedgeScannerListener(ebillettSeats.getShowTable()));
		DXKeyboardManager.getInstance().addWedgeScannerListener(wedgeScanner);
		// The NFC reader is only added when the "nfc" setting is true (default false); it is a
		// connection listener built around the HID scanner.
		if (Settings.getInstance().getValueAsBoolean("nfc", false)) {
			Connection.getInstance().addConnectionListener(new NfcReader(wedgeScanner));
		}

		// On JVM shutdown the shopping basket rows are deleted, so unsold selections do not stay
		// in the basket after exit.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

			@Override
			public void run() {
				ShoppingBasket.getInstance().deleteAllRows();
			}

		
		}));

	
		
		
		// Constructed for its side effects only; the reference is not kept.
		new ViewSeatStatusesPanel();
		
		GuiUtil.setMainFrame(mainFrame);
	}
	
	/**
	 * Exposes the show list as a ShowContainer for the scanner listeners set up in main.
	 */
	private ShowContainer getShowTable() {
		return this.showList;
	}
	@Override
	public void showSelected(Object source, Show show) {
		this.sectionGUI2.select(show);

		
	}
	@Override
	public void connect() throws Exception {
		
	
		if (CashRegisterManager.getInstance().getCashRegister() != null) {
			List<CashRegister> cashRegisters = CashRegisterManager.getInstance().getCashRegisters();
			for (int i = 0; i < cashRegisters.size(); i++) {
				
				CashRegister cashRegister = cashRegisters.get(i);
				CashRegisterAction cashRegisterAction = new CashRegisterAction(cashRegister);
				cashRegisterMenu.add(cashRegisterAction);
				setupMenu.add(cashRegisterMenu);
			}
		}
		
		
		
		MainFrame.getMainFrame().setJMenuBar(menuBar);
		
	}
	@Override
	public void disconnect() {
		MainFrame.getMainFrame().setJMenuBar(null);
		cashRegisterMenu.removeAll();
		setupMenu.remove(cashRegisterMenu);
		
	}
	@Override
	public String getDescription() {
		return null;
	}
}
