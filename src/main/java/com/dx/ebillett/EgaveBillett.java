/*
 * A Swing panel that looks up ticket records by number, lists them in a table and marks them used
 * in the database in one batch. Numbers come from the input field on Enter, or from the wedge
 * scanner through scan(), which appends them to a Pump that has this panel as its listener.
 * handle() runs the database query on the calling thread, then passes the rows to the event
 * thread, which drops rows already listed before adding the rest. use() saves every unused listed
 * ticket as used on a worker thread behind a loading page and clears the list only if all saves
 * succeed; empty() clears it without saving. The table has a custom header whose columns can be
 * resized by dragging, and a viewport that paints a faded background image.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Pump;
import com.dx.common.PumpListener;
import com.dx.common.SmoothLabel;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.actions.ReportAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.reports.EgavebillettReport;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.BigButtonUI;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.KeyboardManager;
import com.dx.gui.LineBorder;
import com.dx.gui.NumberTextField;
import com.dx.gui.VerticalFlowLayout;
import com.dx.net.EBConnect;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ButtonUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EgaveBillett extends JPanel implements WedgeScannerListener, PumpListener<Long>, ConnectionListener {

	/**
	 * Holds scanned ticket ids; the constructor registers this panel as its listener before
	 * starting it.
	 */
	private Pump<Long> pump = new Pump<Long>();
	
	/**
	 * SHORT date and time style in the default locale, used for the bought and used columns.
	 */
	private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
	
	/**
	 * SHORT date-only style, used for the expiry column.
	 */
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
	
	/**
	 * The listed tickets. handle and use change it through invokeLater, so those changes happen on
	 * the event thread.
	 */
	private Model model;
	
	private DXTable table;
	
	private NumberTextField txtTicketId;

	/**
	 * Builds the table, the button column, the hint and input areas, and registers the panel for
	 * pump and connection events.
	 */
	public EgaveBillett() {
		pump.addListener(this);
		pump.startRunning();
		
		setLayout(new BorderLayout());
		
		model = new Model();
		// Anonymous subclass so the table uses the TableHeader below instead of the standard
		// header.
		table = new DXTable(model) {
			protected Component createTableHeader()	{
				return new TableHeader(getColumnModel());
			}
		};
		// Indices 0 to 4 match the columns of Model.getValueAt. The widths become preferred
		// widths, which TableHeader reads to size its labels and find its resize zones.
		// AUTO_RESIZE_OFF keeps the table from stretching them.
		table.configureColumn(0, "Billett ID", 200);
		table.configureColumn(1, "Kjøpt", 200);
		table.configureColumn(2, "Kategori", 300);
		table.configureColumn(3, "Utgår", 160);
		table.configureColumn(4, "Brukt", 200);
		table.setRowHeight(30);
		table.setRenderer(new Renderer());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setFocusable(false);
		
		// The viewport is replaced with BackgroundViewPort. Because the table is non-opaque, the
		// image shows behind the rows.
		JScrollPane scrollPane = new JScrollPane(table) {
			protected JViewport createViewport() {
				return new BackgroundViewPort();
			}
		};

		table.setOpaque(false);

		scrollPane.setBorder(new LineBorder(false, true, true, false));
		
		add(scrollPane, BorderLayout.CENTER);
		
		JPanel pnlButtons = new JPanel();
		pnlButtons.setLayout(new BoxLayout(pnlButtons, BoxLayout.Y_AXIS));
		// Each action receives this panel before its button is built.
		EgavebillettUseAction useAction = GenericAction.loadAction(EgavebillettUseAction.class);
		useAction.setEgavebillett(this);
		pnlButtons.setBorder(new EmptyBorder(10, 10, 10, 10));
		pnlButtons.add(new BigButton(useAction));
		pnlButtons.add(new JLabel(" "));
		EgavebillettEmptyAction emptyAction = GenericAction.loadAction(EgavebillettEmptyAction.class);
		emptyAction.setEgavebillett(this);
		pnlButtons.add(new BigButton(emptyAction));
		pnlButtons.add(new JLabel(" "));
		pnlButtons.add(new BigButton(new ReportAction(new EgavebillettReport(), null)));
		add(pnlButtons, BorderLayout.EAST);
		
		SmoothLabel tipLabel = new SmoothLabel("<html><body>" + "<table cellpadding=\"0\" cellspacing=\"0\">" + 
			"<tr><td>F7</td><td>- Bruk gavebilletter</td></tr>" + 
			"<tr><td>Esc</td><td>- Tøm liste</td></tr></table></body></html>");
		tipLabel.setFont(tipLabel.getFont().deriveFont(22.0f));
		tipLabel.setVerticalAlignment(SwingConstants.TOP);
		tipLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
		txtTicketId = new NumberTextField();
		txtTicketId.setColumns(10);
		txtTicketId.setFont(txtTicketId.getFont().deriveFont(22.0f));
		
		JPanel pnlSouth = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		pnlSouth.add(tipLabel);
		
		JPanel pnlInput = new JPanel();
		pnlInput.setLayout(new VerticalFlowLayout());
		pnlInput.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		SmoothLabel enterIdLabel = new SmoothLabel("Skriv inn kortnummer og trykk [enter]");
		enterIdLabel.setFont(enterIdLabel.getFont().deriveFont(22.0f));
		pnlInput.add(enterIdLabel);
		pnlInput.add(txtTicketId);
		
		add(pnlInput, BorderLayout.NORTH);
		add(pnlSouth, BorderLayout.SOUTH);
		
		// Lets connect() move focus to the number field.
		Connection.getInstance().addConnectionListener(this);
		 
		txtTicketId.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter on an empty field does nothing. The field is cleared before the lookup, so
				// the next number can be typed while the query runs on its own thread. Text that
				// does not parse as a long throws NumberFormatException inside that thread.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && txtTicketId.getText().length() > 0) {
					final String txt = txtTicketId.getText();
					txtTicketId.setText("");
					new Thread(new Runnable() {
						public void run() {
							handle(Arrays.asList(new Long[]{new Long(txt)}));
						}						
					}).start();
				}
			}
		});
	}
	
	/**
	 * Order matters here. Application values are set before anything uses Connection, and the look
	 * and feel is set before any component is created so that components pick it up. Setup,
	 * EBConnect and CashRegisterManager are initialized before the panel, whose constructor calls
	 * Connection. The scanner is attached only after the frame exists.
	 */
	public static void main(String[] args) throws Exception {
		// initialize connection
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eGavebillett", "egave.exe") {
			public boolean shouldPatch() {
				return false;
			}
			
			public String getApplicationDirectory() {
				return null;
			}
		});
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		KeyboardManager.setInstance(DXKeyboardManager.getInstance());
		Setup.initialize();
		Setup.getInstance();
		EBConnect.initialize();
		CashRegisterManager.getInstance();
		EgaveBillett egaveBillett = new EgaveBillett();
		MainFrame frame = new MainFrame("eGavebillett", egaveBillett);
		
		KeyboardHidScanner wedgeScanner = new KeyboardHidScanner();
		wedgeScanner.addWedgeScannerListener(egaveBillett);
		DXKeyboardManager.getInstance().addWedgeScannerListener(wedgeScanner);
		GuiUtil.setMainFrame(frame);
	}
	
	/**
	 * Converts the scanned text to a Long; a non-numeric scan throws NumberFormatException here,
	 * before the pump sees it.
	 */
	public void scan(String id) {
		pump.append(new Long(id));
	}
	
	/**
	 * Builds an SQL IN list from the ids, for example [12, 345] gives "(12,345)", and loads the
	 * matching tickets. The query runs on the caller's thread, which is the Enter worker thread or
	 * whatever thread the pump calls on.
	 */
	public void handle(List<Long> data) {
		StringBuffer buf = new StringBuffer("(");
		for (int i = 0; i < data.size(); i++) {
			Long id = data.get(i);
			buf.append(id);
			if (i < data.size() -1) {
				buf.append(",");
			}
		}
		buf.append(")");
		
		try {
			// Rows are limited to the connected partner's id and the listed ticket_id values.
			// Seat, seat group, section, receipt and purchase data are outer-joined, so tickets
			// without them still load.
			final List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.p_id = " + Connection.getInstance().getPartner().getPartnerID() + " and ixshow_tickets.ticket_id in " + buf.toString());
			
			// Deduplication and insertion both run on the event thread. contains uses
			// TicketVar.equals, so a ticket that is scanned again is dropped if an equal row is
			// already listed.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (Iterator<TicketVar> iterator = tickets.iterator(); iterator.hasNext();) {
						TicketVar next = iterator.next();
						if (model.contains(next)) {
							iterator.remove();
						}
					}
					model.addAll(tickets);
				}
			});
		}
		catch(DatabaseException e) {
			GuiUtil.showError(e);
		}
	}
	
	/**
	 * The list is copied on the calling thread, so the worker iterates over a fixed snapshot.
	 * Tickets already used are skipped, not saved again. The first failed save stops the loop. For
	 * example, with three tickets where the second fails, the first stays saved as used, the
	 * second is reset, the third is untouched, and all three remain listed.
	 */
	public void use() {
		final ArrayList<TicketVar> tickets = new ArrayList<TicketVar>(model.getAll());
		
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Bruker gavebilletter");
					for (int i = 0; i < tickets.size(); i++) {
						TicketVar ticketVar = tickets.get(i);
						if (!ticketVar.isUsed()) {
							ticketVar.setUsed(true);
							try {
								ticketVar.save();
							} catch (DatabaseException e) {
								// not saved: the card stays unused, so a retry saves it
								ticketVar.setUsed(false);
								throw e;
							}
						}
					}
					// Reached only when every save succeeded.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							model.clear();
						}
					});
				}
				catch(DatabaseException e) {
					GuiUtil.showError(e);
				}
				finally {
					// Runs on success and on failure, so the loading page is always removed.
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
	
	/**
	 * Lets other code watch the listed rows change.
	 */
	public void addListener(TableModelListener listener) {
		model.addTableModelListener(listener);
	}
	
	public void removeListener(TableModelListener listener) {
		model.removeTableModelListener(listener);
	}
	
	/**
	 * Number of listed tickets, not a database count.
	 */
	public int tickets() {
		return model.getRowCount();
	}
	
	/**
	 * Removes the rows from the list only; nothing is written to the database.
	 */
	public void empty() {
		model.clear();
	}

	/**
	 * Called as a ConnectionListener. The new thread only schedules the focus request, which runs
	 * on the event thread.
	 */
	public void connect() throws Exception {
		new Thread(new Runnable() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						txtTicketId.requestFocusInWindow();
					}
				});
			}
		}).start();
	}

	public void disconnect() {		
	}
	
	public String getDescription() {
		return null;
	}
	
	/**
	 * Five columns over the inherited data list. Rows are TicketVar objects in insertion order.
	 */
	private class Model extends DXAbstractTableModel<TicketVar> {
		public int getColumnCount() {
			return 5;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			TicketVar object = data.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return TextUtil.format(object.getBillettID(), '0', 9);
				
			case 1:
				// The sold date must be non-null, because DateFormat.format throws on null.
				return dateTimeFormat.format(object.getSolgt());
				
			case 2:
				return object.getKategori();
				
			case 3:
				// The expiry date and the used date may be null; missing dates show as empty text.
				Date expire = object.getExpiration();
				return expire != null ? dateFormat.format(expire) : "";
				
			// Handles column 4, the time the ticket was used.
			default:
				Date used = object.getUsedDateTime();
				return used != null ? dateTimeFormat.format(used) : "";
			}
		}

		/**
		 * Uses TicketVar.equals through List.contains.
		 */
		public boolean contains(TicketVar next) {
			return data.contains(next);
		}

		/**
		 * Returns the live list, not a copy; use() copies it itself.
		 */
		public List<? extends TicketVar> getAll() {
			return data;
		}
	}
	
	/**
	 * One transparent label is reused for every cell, so the background image shows through. Used
	 * tickets are drawn in red, others in black.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		public Renderer() {
			setOpaque(false);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,	int row, int column) {
			// Looks up the row directly in the model. This works because the table has no sorter,
			// so view rows equal model rows.
			TicketVar object = model.get(row);
			setText(value.toString());
			setForeground(object.isUsed() ? Color.red : Color.black);
			setFont(getFont().deriveFont(Font.BOLD, 24.0f));
			
			return this;
		}

		/**
		 * Antialiasing is turned on only while this label paints, then turned off again on the
		 * shared Graphics.
		 */
		public void paint(Graphics g) {
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			super.paint(g);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
	}
	
	/**
	 * A non-focusable button, so clicking it does not pull focus away from the number field. The
	 * icon is always hidden, and setUI ignores its argument, so any look-and-feel update installs
	 * BigButtonUI again.
	 */
	private class BigButton extends JButton {
		public BigButton(Action action)	{
			super(action);
			setFocusable(false);
		}

		public Icon getIcon() {
			return null;
		}

		public void setUI(ButtonUI ui) {
			super.setUI(new BigButtonUI());
		}
	}
	
	/**
	 * One label per column, laid left to right at the column's preferred width. Pressing within 3
	 * pixels of a column's right edge and dragging resizes that column.
	 */
	private class TableHeader extends JComponent implements MouseListener, MouseMotionListener {
		private TableColumnModel columnModel;
		private ArrayList<JLabel> labels = new ArrayList<JLabel>();
		private int columnToResize = -1;
		private int xStart = -1;
		private JPanel pnlLabels;

		public TableHeader(TableColumnModel columnModel) {
			this.columnModel = columnModel;
			
			setOpaque(true);
			setBackground(Color.white);
			
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			pnlLabels = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			pnlLabels.setOpaque(false);
			
			add(pnlLabels);
			
			addMouseListener(this);
			addMouseMotionListener(this);
			
			setOpaque(true);
			
			Border labelBorder = new LineBorder(Color.lightGray, false, false, true, false, new Insets(0, 3, 0, 0));
			
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				Object headerValue = columnModel.getColumn(i).getHeaderValue();
				JLabel label = new JLabel(headerValue != null ? headerValue.toString() : "");
				label.setPreferredSize(new Dimension(columnModel.getColumn(i).getPreferredWidth(), 18));
				label.setOpaque(true);
				label.setFont(label.getFont().deriveFont(Font.PLAIN));
				label.setBackground(Util.getDefaultBackgroundColor());
				label.setForeground(Util.getDefaultForegroundColor());
				label.setBorder(labelBorder);
				label.setFont(label.getFont().deriveFont(20.0f));
				
				labels.add(label);
				pnlLabels.add(label);
			}
		}
		
		/**
		 * Adds widths to find each right edge. With widths 200, 200 and 300 the edges are at 200,
		 * 400 and 700. x=398 gives column 1, while x=205 gives -1, because the test needs 197 < x
		 * < 203.
		 */
		public int getColumnToResize(int x) {
			int colStart = 0;
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				colStart += columnModel.getColumn(i).getPreferredWidth();
				if (x > colStart - 3 && x < colStart + 3) {
					return i;
				}
			}
			
			return -1;
		}

		public void mouseClicked(MouseEvent e) {
		}

		/**
		 * Records which edge was grabbed and where; a press away from any edge leaves
		 * columnToResize at -1, so drags are ignored.
		 */
		public void mousePressed(MouseEvent e) {
			columnToResize = getColumnToResize(e.getX());
			if (columnToResize >= 0) {
				xStart = e.getX();
			}
		}

		public void mouseReleased(MouseEvent e) {
			columnToResize = -1;
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
			setCursor(Cursor.getDefaultCursor());
		}

		/**
		 * Applies the movement since the last drag event and then moves xStart. For example, width
		 * 200, pressed at 400 and dragged to 410 gives 210. TableColumn keeps the preferred width
		 * between its minimum and maximum.
		 */
		public void mouseDragged(MouseEvent e) {
			if (columnToResize >= 0) {
				int x = e.getX();
				TableColumn column = columnModel.getColumn(columnToResize);
				
				int width = column.getPreferredWidth() + (x - xStart);
				xStart = x;
				
				column.setPreferredWidth(width);
				
				// Resizes the matching header label so the header stays aligned with the table.
				labels.get(columnToResize).setPreferredSize(new Dimension(width, 18));
				pnlLabels.revalidate();
				pnlLabels.repaint();
			}
		}

		/**
		 * The local variable shadows the field, so moving the mouse changes only the cursor and
		 * never the drag state.
		 */
		public void mouseMoved(MouseEvent e) {
			int columnToResize = getColumnToResize(e.getX());
			if (columnToResize >= 0) {
				setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			}
			else {
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	
	/**
	 * Loads the image file by name, relative to the working directory. The scaled copy is cached
	 * and dropped on every resize so it is rebuilt at the new size.
	 */
	private class BackgroundViewPort extends JViewport {
		private Image image = Toolkit.getDefaultToolkit().createImage("gavebadebakgrunn.jpg");
		private Image scaled;
		
		public BackgroundViewPort() {
			addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					scaled = null;
					repaint();
				}
			});
			setOpaque(false);
		}
		
		/**
		 * Paints white, then the image at 40 percent opacity, then restores the composite so the
		 * table rows painted by super.paint are fully opaque. Passing this as observer makes the
		 * viewport repaint once the smooth scaled image is ready.
		 */
		public void paint(Graphics g) {
			Graphics2D gfx = (Graphics2D)g;
			Composite origComposite = gfx.getComposite();
			
			Rectangle bounds = getBounds();
			g.setColor(Color.white);
			g.fillRect(0, 0, bounds.width, bounds.height);
			
			if (scaled == null) {
				scaled = image.getScaledInstance(bounds.width, bounds.height, Image.SCALE_SMOOTH);
			}
			gfx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
			gfx.drawImage(scaled, 0, 0, this);
			gfx.setComposite(origComposite);
			
			super.paint(g);
		}
	}
}
