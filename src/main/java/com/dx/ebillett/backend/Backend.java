/*
 * Hosts the back-office window: a Swing panel holding an internal-frame desktop, plus the menu bar
 * whose actions open that desktop's tools, reports and maintenance screens. main prepares the
 * connection, look and feel, settings and model singletons in a fixed order, then builds the panel
 * and wraps it in a MainFrame. The menu bar is built once in the constructor but is only installed
 * on the frame when the connection reports connect, and disconnect takes it away again. The
 * Arrangement menu and the cash-register submenu depend on the logged-in partner and the register
 * setup, so they are added and removed on each connect and disconnect cycle.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.AboutAction;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.DropReservationAction;
import com.dx.ebillett.RestoreReservationAction;
import com.dx.ebillett.backend.actions.LeietakerAction;
import com.dx.ebillett.backend.actions.OrdreAction;
import com.dx.ebillett.backend.actions.RefreshStolplanAction;
import com.dx.ebillett.backend.actions.ReportAction;
import com.dx.ebillett.backend.actions.ResetUsedTicketsAction;
import com.dx.ebillett.backend.actions.SendMailAction;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.gui.ReturnTicketAction;
import com.dx.ebillett.gui.SetupAction;
import com.dx.ebillett.gui.ViewUsedStatusAction;
import com.dx.ebillett.mac.StartMacAppAction;
import com.dx.ebillett.models.CashRegister;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.registration.OpenCardDesignerAction;
import com.dx.ebillett.registration.ViewShowRegistrationAction;
import com.dx.ebillett.reports.AndelEbillettRapport;
import com.dx.ebillett.reports.CategoryReport;
import com.dx.ebillett.reports.DagsoppgjorReport;
import com.dx.ebillett.reports.EbillettPeriodeOppgjorRapport;
import com.dx.ebillett.reports.OppgjorEbillettReport;
import com.dx.ebillett.reports.OppgjorUserReport;
import com.dx.ebillett.reports.OrdreRapport;
import com.dx.ebillett.seats.CountTicketAndReservationAction;
import com.dx.ebillett.seats.PrintEmptySeatsAction;
import com.dx.ebillett.seats.SearchEbreceiptAction;
import com.dx.ebillett.seats.TicketsLogAction;
import com.dx.ebillett.seats.ViewKundeAction;
import com.dx.ebillett.seats.ViewSeatLogAction;
import com.dx.ebillett.seats.actions.CashRegisterAction;
import com.dx.ebillett.seats.gui.ClearReservationsActions;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.ViewReservationAction;
import com.dx.ebillett.seattool.AnalyzeSeatsAction;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.ActivityLogAction;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.efestival.accreditation.CardBoxElementEditor;
import com.dx.efestival.accreditation.CardElementEditor;
import com.dx.efestival.accreditation.CardImageElementEditor;
import com.dx.efestival.accreditation.CardVariableElementEditor;
import com.dx.efestival.accreditation.TextCardElementEditor;
import com.dx.efestival.accreditation.TicketQRCodeElementEditor;
import com.dx.efestival.gui.AcreditGroupBrowserAction;
import com.dx.efestival.gui.ActivityBrowserAction;
import com.dx.efestival.gui.FunctionBrowserAction;
import com.dx.efestival.gui.PersonBrowserAction;
import com.dx.efestival.gui.ResourceBrowserAction;
import com.dx.efestival.gui.ResourceGroupBrowserAction;
import com.dx.efestival.gui.SupplierBrowserAction;
import com.dx.efestival.gui.TransportManager;
import com.dx.ekultur.OpenOrdreManagerAction;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.KeyboardManager;
import com.dx.gui.OpenConsoleAction;
import com.dx.gui.ShowActionsAction;
import com.dx.help.NtrSupportAction;
import com.dx.help.TeamViewerSupport;
import com.dx.model.Configuration;
import com.dx.net.EBConnect;
import com.dx.topptur.ChangePrintAction;
import com.dx.topptur.ChooseParticipantAction;
import com.dx.topptur.DeltakerListeYearReport;
import com.dx.topptur.FinishFrame;
import com.dx.topptur.TopTourShowManager;
import com.dx.topptur.TopTourStartAction;
import com.sun.java.swing.plaf.windows.WindowsDesktopManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Registered as a ConnectionListener, so it reacts to each connect and disconnect for the life of
 * the application.
 */
public class Backend extends JPanel implements ConnectionListener {
	
	/**
	 * Set by the constructor, so it stays null until a Backend exists and then refers to the most
	 * recently built one.
	 */
	private static Backend instance;
	private DXDesktopPane desktop;
	
	private JMenuBar menuBar;
	/**
	 * Built only on the first connect for a partner that can use efestival, then kept, so later
	 * reconnects reuse the same menu instead of rebuilding it.
	 */
	private DXMenu arrMenu;
	/**
	 * Created with the panel and filled with one action per register in connect; disconnect
	 * empties it and detaches it from setupMenu.
	 */
	private DXMenu cashRegisterMenu = new DXMenu("Kasser");
	/**
	 * Kept as a field rather than a local because connect and disconnect attach and detach
	 * cashRegisterMenu under it.
	 */
	private DXMenu setupMenu;

	public Backend() {
		// The instance is published before the desktop and menus are built, so getInstance returns
		// this panel even while construction is still under way.
		instance = this;
		
		setLayout(new BorderLayout());
		desktop = new DXDesktopPane();
		// The Windows desktop manager is installed whatever the platform, unlike the look and feel
		// chosen in main.
		desktop.setDesktopManager(new WindowsDesktopManager());
		// The desktop pane is registered statically before any MainFrame exists, because main
		// builds the frame from this panel only after the constructor returns.
		MainFrame.setDesktopPane(desktop);
		ShowPickGui showPick;
		// This single ShowPickGui is passed to many of the actions below as their show container
		// or container.
		showPick = new ShowPickGui();
		
		add(desktop, BorderLayout.CENTER);
		
		desktop.setBackground(Color.lightGray);
		
		// The bar is only built here; it is not shown until connect calls setJMenuBar.
		buildMenuBar(showPick);

		// Registering last matters: connect and disconnect dereference menuBar and setupMenu,
		// which buildMenuBar has just created.
		Connection.getInstance().addConnectionListener(this);
	}

	/**
	 * Builds every menu that does not depend on the logged-in partner. Menus are created and
	 * filled first, then attached to the bar at the end in a fixed order.
	 */
	private void buildMenuBar(ShowPickGui showPickGui) {
		menuBar = new DXMenuBar();
		
		DXMenu fileMenu = new DXMenu("Fil", Character.valueOf('f'));
		fileMenu.add(GenericAction.loadAction(LogoutAction.class));
		fileMenu.add(GenericAction.loadAction(ExitAction.class));
		fileMenu.add(GenericAction.loadAction(com.dx.ebillett.client.ClientRestartAction.class));

		DXMenu visMenu = new DXMenu("Vis", Character.valueOf('v'));
		visMenu.add(new ShowCalendarAction(showPickGui));
		visMenu.add(GenericAction.loadAction(BlowMeUpAction.class));
		
		setupMenu = new DXMenu("Oppsett", Character.valueOf('o'));
		setupMenu.add(GenericAction.loadAction(SetupAction.class));

		DXMenu toolsMenu = new DXMenu("Verkt\u00f8y", Character.valueOf('e'));
		SendMailAction sendMailAction = GenericAction.loadAction(SendMailAction.class);
		sendMailAction.setShowContainer(showPickGui);
		toolsMenu.add(sendMailAction);
		toolsMenu.add(new OpenInfoMailAction());
		toolsMenu.add(new ViewUsedStatusAction(showPickGui));
		RefreshStolplanAction refreshAction = new RefreshStolplanAction();
		refreshAction.setContainer(showPickGui);
		toolsMenu.add(refreshAction);
		
		CountTicketAndReservationAction countAction = new CountTicketAndReservationAction();
		countAction.setShowContainer(showPickGui);
		toolsMenu.add(countAction);
		// The card designer receives a fresh mutable list of five element editors: text, variable,
		// image, box and QR code.
		toolsMenu.add(new OpenCardDesignerAction(new ArrayList<CardElementEditor>(Arrays.asList(
											new CardElementEditor[] {
											new TextCardElementEditor(),
										   new CardVariableElementEditor(),
										 	new CardImageElementEditor(),
										 	new CardBoxElementEditor(),
										 	new TicketQRCodeElementEditor()		
											 }))));
		
		
		// The Mac app launcher appears only on systems other than Windows.
		if (!Util.isWindows()) {
			toolsMenu.add(new StartMacAppAction("billett"));
		}

		// Seat analysis is offered only in development mode; the same check gates the order
		// manager in the maintenance menu below.
		if (Util.isDevel()) {
			AnalyzeSeatsAction analyzeSeatsAction = GenericAction.loadAction(AnalyzeSeatsAction.class);			
			analyzeSeatsAction.setShowContainer(showPickGui);
			toolsMenu.add(analyzeSeatsAction);
		}

		DXMenu logMenu = new DXMenu("Logging", Character.valueOf('l')); 
		ViewSeatLogAction seatLogAction = GenericAction.loadAction(ViewSeatLogAction.class);
		seatLogAction.setShowContainer(showPickGui);
		logMenu.add(seatLogAction);
		TicketsLogAction ticketsLogAction = GenericAction.loadAction(TicketsLogAction.class);
		ticketsLogAction.setShowContainer(showPickGui);
		logMenu.add(ticketsLogAction);
		logMenu.add(new ActivityLogAction());
		
		DXMenu maintenanceMenu = new DXMenu("Vedlikehold");
		maintenanceMenu.add((GenericAction.loadAction(OpenBasicInfoAction.class)));
		maintenanceMenu.add((GenericAction.loadAction(AcreditGroupBrowserAction.class)));
		maintenanceMenu.add((GenericAction.loadAction(LeietakerAction.class)));
		maintenanceMenu.add(GenericAction.loadAction(OrdreAction.class));
		if (Util.isDevel()) {
			maintenanceMenu.add(GenericAction.loadAction(OpenOrdreManagerAction.class));
		}
		maintenanceMenu.add(GenericAction.loadAction(ViewKundeAction.class));

		DXMenu ticketsMenu = new DXMenu("Billetter", Character.valueOf('b'));

		// Reservations becomes its own top-level menu, attached to the bar directly after
		// Billetter, not nested inside it.
		DXMenu reservationMenu = new DXMenu("Reservasjoner");
		DropReservationAction dropReservationAction = GenericAction.loadAction(DropReservationAction.class);
		RestoreReservationAction restoreReservationAction = GenericAction.loadAction(RestoreReservationAction.class);
		reservationMenu.add(dropReservationAction);
		reservationMenu.add(restoreReservationAction);
		dropReservationAction.setShowContainer(showPickGui);
		restoreReservationAction.setShowContainer(showPickGui);
		ViewReservationAction viewReservationAction = GenericAction.loadAction(ViewReservationAction.class);
		viewReservationAction.setShowContainer(showPickGui);
		reservationMenu.add(viewReservationAction);
		reservationMenu.add(GenericAction.loadAction(ClearReservationsActions.class));
		
		ticketsMenu.add(GenericAction.loadAction(ReturnTicketAction.class));
		ticketsMenu.addSeparator();
		PrintEmptySeatsAction printEmptySeatsAction = GenericAction.loadAction(PrintEmptySeatsAction.class);
		printEmptySeatsAction.setShowContainer(showPickGui);
		ticketsMenu.add(printEmptySeatsAction);
		SearchEbreceiptAction ebreceiptAction = GenericAction.loadAction(SearchEbreceiptAction.class);
		ebreceiptAction.setShowContainer(showPickGui);
		ticketsMenu.add(ebreceiptAction);
		ticketsMenu.add(new ViewShowRegistrationAction(showPickGui));
		ticketsMenu.addSeparator();
		ticketsMenu.add(new ResetUsedTicketsAction(showPickGui));
		// Transport is added to the tools menu here, so it comes last there, after the card
		// designer and the optional Mac and seat-analysis items.
		toolsMenu.add(new OpenWindowAction("Transport", TransportManager.class));
		// The TopTour show manager singleton is given the same show container as the other
		// show-dependent actions.
		TopTourShowManager.getInstance().setShowContainer(showPickGui);
		DXMenu toppturMenu = new DXMenu("Topptur");
		toppturMenu.add(new JCheckBoxMenuItem(GenericAction.loadAction(TopTourStartAction.class)));
		toppturMenu.add(new OpenWindowAction("M\u00e5l", FinishFrame.class));
		toppturMenu.add(new ChooseParticipantAction());
		toppturMenu.add(new JCheckBoxMenuItem(GenericAction.loadAction(ChangePrintAction.class)));
		toppturMenu.add(new ReportAction(new DeltakerListeYearReport(), showPickGui));
		ticketsMenu.add(toppturMenu);
		
		   // Reports and statistics each go into their own submenu; each ReportAction pairs one
		   // report object with the shared show container.
		   DXMenu reportsMenu = new DXMenu("Rapportering",Character.valueOf('r'));
		   
		   
		   DXMenu reportsSubMenu = new DXMenu("Rapporter");
		   
		      reportsSubMenu.add(new ReportAction(new EbillettPeriodeOppgjorRapport(), showPickGui));
			reportsSubMenu.add(new ReportAction(new DagsoppgjorReport(), showPickGui));
			reportsSubMenu.add(new ReportAction(new OppgjorUserReport(), showPickGui));
			reportsSubMenu.add(new ReportAction(new OppgjorEbillettReport(), showPickGui));;
			reportsSubMenu.addSeparator();
			
			reportsSubMenu.add(new ReportAction(new OrdreRapport(), showPickGui));;
			
			reportsMenu.add(reportsSubMenu);
		   
		   
		   DXMenu statisticsMenu = new DXMenu("Statistikk");
			statisticsMenu.add(new ReportAction(new CategoryReport(), showPickGui));			
			statisticsMenu.add(new ReportAction(new AndelEbillettRapport(), showPickGui));
			reportsMenu.add(statisticsMenu);
		   
		   DXMenu helpMenu = new DXMenu("Hjelp", Character.valueOf('h'));
		   
		   helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
		   helpMenu.add(GenericAction.loadAction(AboutAction.class));
		   helpMenu.add(GenericAction.loadAction(OpenConsoleAction.class));
		
		   DXMenu rsMenu = new DXMenu("Remote Support");
		   rsMenu.add(GenericAction.loadAction(NtrSupportAction.class));
		   rsMenu.add(GenericAction.loadAction(TeamViewerSupport.class));
		   
		   helpMenu.add(rsMenu);
		   
		// Help is added last, and connect relies on that when it inserts Arrangement at index
		// getComponentCount() - 1.
		menuBar.add(fileMenu);
		menuBar.add(setupMenu);
		menuBar.add(maintenanceMenu);
		menuBar.add(ticketsMenu);
		menuBar.add(reservationMenu);
		
		menuBar.add(visMenu);
		menuBar.add(toolsMenu);
			menuBar.add(logMenu);
			menuBar.add(reportsMenu);
			menuBar.add(helpMenu);
	}

	/**
	 * @return the instance
	 */
	public static Backend getInstance() {
		return instance;
	}
	/**
	 * @return the desktop
	 */
	public JDesktopPane getDesktop() {
		return desktop;
	}

	/**
	 * Startup order matters: application values and look and feel come before any component is
	 * made, then settings, caches and models are prepared, and only then the panel and the frame
	 * that displays it.
	 */
	public static void main(String[] args) throws Exception {
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Backend", "eadmin.exe"));

		// On Windows a named third-party look and feel is used; everywhere else the platform's
		// system look and feel is used.
		if(Util.isWindows())		
			UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		else
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		
		KeyboardManager.setInstance(new DXKeyboardManager());
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());
		
		// Setup is initialized before its first getInstance call.
		Setup.initialize();
		Setup.getInstance();
		
		// Sets the authorization level the connection uses for login.
		Connection.getInstance().setLoginAuthorizationLevel(1);
		
		// These calls warm up singletons before the GUI is built; their return values are
		// discarded.
		OrdreCache.getInstance();
		Configuration.getInstance();
		EBConnect.initialize();
		CashRegisterManager.getInstance();

		SectionInternalModel.initialize();
		InternalModel.initialize(true);
		// The SalModel is constructed only for the side effects of its constructor; the reference
		// is not kept.
		new SalModel();
		// The Backend must exist before MainFrame, which receives it as its content, while the
		// SalCache is touched only after the frame is created.
		Backend backend = new Backend();
		MainFrame frame = new MainFrame("Backend", backend);
		SalCache.getInstance();
		GuiUtil.setMainFrame(frame);

	}

	/**
	 * @see com.dx.ebillett.connection.ConnectionListener#connect()
	 */
	public void connect() throws Exception {
		
		// Only partners allowed to use efestival get the Arrangement menu; arrMenu is built on the
		// first such connect and reused afterwards.
		if (Connection.getInstance().getPartner().canUseEfestival()) {
			if (arrMenu == null) {
				arrMenu = new DXMenu("Arrangement", Character.valueOf('a'));
				DXMenu arrSubMenu = new DXMenu("Grunndata");
				arrSubMenu.add(GenericAction.loadAction(PersonBrowserAction.class));
				arrSubMenu.add(GenericAction.loadAction(SupplierBrowserAction.class));
				arrSubMenu.add(GenericAction.loadAction(FunctionBrowserAction.class));
				arrSubMenu.add(GenericAction.loadAction(ResourceBrowserAction.class));
				arrSubMenu.add(GenericAction.loadAction(ResourceGroupBrowserAction.class));
				arrSubMenu.add(GenericAction.loadAction(AcreditGroupBrowserAction.class));
				arrMenu.add(GenericAction.loadAction(ActivityBrowserAction.class));
				arrMenu.add(arrSubMenu);
			}
			// insert before the last (help) menu
			menuBar.add(arrMenu,menuBar.getComponentCount()-1);
		}
		
		// Registers are listed only when a current cash register is set; otherwise the Kasser
		// submenu is never attached.
		if(CashRegisterManager.getInstance().getCashRegister() != null)	{
			List<CashRegister> registers = CashRegisterManager.getInstance().getCashRegisters();
			// Adds one CashRegisterAction per register, in list order. For example, three
			// registers give three entries under Kasser inside Oppsett.
			for (int i=0; i < registers.size(); i++) {
				CashRegister cashRegister = registers.get(i);
				CashRegisterAction registerAction = new CashRegisterAction(cashRegister);
				cashRegisterMenu.add(registerAction);
				setupMenu.add(cashRegisterMenu);
			}
		}
		
		// The bar is installed only after the partner-specific menus are in place. This needs the
		// MainFrame that main has already created.
		MainFrame.getMainFrame().setJMenuBar(menuBar);
	}

	/**
	 * @see com.dx.ebillett.connection.ConnectionListener#disconnect()
	 */
	public void disconnect() {
		// Reverses connect: Arrangement is removed from the bar but kept in arrMenu, so the next
		// connect can insert it again without rebuilding it.
		if (arrMenu != null) {
			menuBar.remove(arrMenu);
		}
		// Emptying the register submenu stops the next connect from adding duplicate entries on
		// top of the previous ones.
		cashRegisterMenu.removeAll();
		setupMenu.remove(cashRegisterMenu);
		// While disconnected the frame shows no menu bar at all.
		MainFrame.getMainFrame().setJMenuBar(null);
	}

	/**
	 * @see com.dx.ebillett.connection.ConnectionListener#getDescription()
	 */
	public String getDescription() {
		// Returns no description to the connection for this listener.
		return null;
	}

}
