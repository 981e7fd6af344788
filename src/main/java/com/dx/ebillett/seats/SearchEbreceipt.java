package com.dx.ebillett.seats;

import com.dx.common.ContentType;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.server.RemoteRefund;
import com.dx.gui.DXToolbar;
import com.dx.gui.DateField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.mail.Address;
import com.dx.mail.Attachment;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientDialog;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class SearchEbreceipt extends JDialog implements ActionListener, ListSelectionListener, ClipboardOwner {
    
    private PaymentLogTable paymentLogTable;
    private EbreceiptTicketsTable ticketsTable;
    
    public enum SelectionParameter { BOUGHT, PAYMENT, ALL }
    private static final String BBS = "BBS";
    private static final String PAYNET = "PAYNET";
    
    private CardLayout cardLayout;
    private PaymentLogTable bbsLogTable;
    private JPanel pnlPaymentLogs;
    
    
    private JPanel searchPanel;
    private JTextField txtCcPre;
    private JTextField txtCcPost;
    private JTextField txtEpost;
    private DateField date;
    private JButton btnSearch;
    private EbreceiptTable table;
    private Show show;
    private JRadioButton rdBought;
    private JRadioButton rdPayment;
    private JRadioButton rdAll;
    private JLabel lblInfo;
    private JCheckBox chkHistory;
    private JTextField txtRefNr;
    
    
    

    public SearchEbreceipt(Show show) throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Søk ebillett" + (show != null ? " - " + show.getTittel() : ""), true);
        
        $$$setupUI$$$();
        
        this.paymentLogTable = new PaymentLogTable(new PaynetLogModel());
        this.cardLayout = new CardLayout();
        this.bbsLogTable = new PaymentLogTable(new BBSLogModel());
 
        if (show == null || JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du bare søke for '" + show.getTittel() + "'?", "Bare " + show.getTittel() + "?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            this.show = show;
        }
        
        JPanel pnlTop = new JPanel(new BorderLayout());
        
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        
        searchPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        
        pnlTop.add(searchPanel, BorderLayout.SOUTH);
        
        content.add(pnlTop, BorderLayout.NORTH);
        
        table = new EbreceiptTable();
        
        btnSearch.addActionListener(this);
        
        ButtonGroup grp = new ButtonGroup();
        grp.add(rdBought);
        grp.add(rdAll);
        grp.add(rdPayment);
        
        searchPanel.setBorder(new EmptyBorder(3, 3, 7, 3));
        
        JPanel pnlMain = new JPanel(new SplitLayout(true, 0.5f));
        
        pnlMain.add(new StripedScrollPane(table), SplitLayout.LEFT);
        
        JTabbedPane pnlBottom = new JTabbedPane();
        
        
        table.getSelectionModel().addListSelectionListener(this);
        
        ticketsTable = new EbreceiptTicketsTable();
        pnlPaymentLogs = new JPanel(cardLayout);
        
        pnlPaymentLogs.add(new StripedScrollPane(paymentLogTable), PAYNET);
        pnlPaymentLogs.add(new StripedScrollPane(bbsLogTable), BBS);
        
        pnlBottom.add(new StripedScrollPane(ticketsTable), "Billetter");
        pnlBottom.add(pnlPaymentLogs, "Betalingslogg");
        pnlMain.add(pnlBottom, SplitLayout.RIGHT);
        
        content.add(pnlMain, BorderLayout.CENTER);
        
        date.setAllowNull(true);
        date.setDate(null);
        
        lblInfo.setText("<html><body>Legg inn de 6 siste sifrene i kortnummeret (eventuelt de 6 første også) og/eller epost-addresse og trykk 'Søk'.<br>Status = 23 betyr at transaksjonen er gjennomført.</html></body>");



        DXToolbar toolbar = new DXToolbar();
        CopyTicketLinkAction copy = new CopyTicketLinkAction();
        ReprintAction reprint = new ReprintAction();
        SendMailAction sendMail = new SendMailAction();
        SaveTicketAction saveAction = new SaveTicketAction();
        toolbar.add(copy);
        toolbar.add(saveAction);
        toolbar.add(reprint);
        toolbar.add(sendMail);
        toolbar.add(new RefundAction());
        table.getSelectionModel().addListSelectionListener(copy);
        table.getSelectionModel().addListSelectionListener(reprint);
        table.getSelectionModel().addListSelectionListener(sendMail);
        table.getSelectionModel().addListSelectionListener(saveAction);

        pnlTop.add(toolbar, BorderLayout.NORTH);

    }
    
    public void actionPerformed(ActionEvent e) {
        SelectionParameter param = SelectionParameter.BOUGHT;
        if (rdPayment.isSelected()) param = SelectionParameter.PAYMENT;
        else if (rdAll.isSelected()) param = SelectionParameter.ALL;
        
        final SelectionParameter theParam = param;
        
        new RunnableDialog(this, "Søker", "Søker...", new RunnableTask() {

            public void run() {
                table.search(show, txtCcPre.getText(), txtCcPost.getText(), txtEpost.getText(), date.getDate(), chkHistory.isSelected(), txtRefNr.getText(), theParam);
            }

        }, true);
    }
    
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            Ebreceipt receipt = table.getSelectedReceipt();
            paymentLogTable.select(receipt);
            bbsLogTable.select(receipt);
            cardLayout.show(pnlPaymentLogs, paymentLogTable.getRowCount() > 0 ? PAYNET : BBS);
            ticketsTable.select(receipt);
        }
    }
    
    public void display() {
        setSize(860, 600);
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * Method for setting up the UI components.
     * NOTE: This method is called from the constructor to setup the UI. DO NOT EDIT
     * THIS METHOD OR CALL IT IN ANY WAY OUTSIDE THE CONSTRUCTOR.
     */
    private void $$$setupUI$$$() {
        searchPanel = new JPanel();
        searchPanel.setLayout(
                new FormLayout(
                        "fill:d:noGrow,left:4dlu:noGrow,fill:56px:noGrow,left:0dlu:noGrow,fill:19px:noGrow,left:0dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow"
                        , "center:22px:noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,fill:max(d;24px):noGrow"));
        final JLabel label1 = new JLabel();
        label1.setText("Kortnummer");
        searchPanel.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtCcPre = new JTextField();
        txtCcPre.setColumns(6);
        searchPanel.add(txtCcPre, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtCcPost = new JTextField();
        txtCcPost.setColumns(6);
        searchPanel.add(txtCcPost, new CellConstraints(7, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label2 = new JLabel();
        label2.setHorizontalAlignment(0);
        label2.setText("...");
        searchPanel.add(label2, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label3 = new JLabel();
        label3.setText("Epost");
        searchPanel.add(label3, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtEpost = new JTextField();
        txtEpost.setColumns(20);
        searchPanel.add(txtEpost, new CellConstraints(11, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow"));
        searchPanel.add(panel1, new CellConstraints(1, 5, 13, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        rdBought = new JRadioButton();
        rdBought.setSelected(true);
        rdBought.setText("Kjøpt");
        panel1.add(rdBought, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        rdPayment = new JRadioButton();
        rdPayment.setText("Påbegynte betalinger");
        panel1.add(rdPayment, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        rdAll = new JRadioButton();
        rdAll.setText("Alle");
        panel1.add(rdAll, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkHistory = new JCheckBox();
        chkHistory.setText("Historiske kjøp");
        panel1.add(chkHistory, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnSearch = new JButton();
        btnSearch.setText("Søk");
        searchPanel.add(btnSearch, new CellConstraints(15, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblInfo = new JLabel();
        lblInfo.setText("");
        searchPanel.add(lblInfo, new CellConstraints(17, 1, 1, 5, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        final JLabel label4 = new JLabel();
        label4.setText("Referansenummer");
        searchPanel.add(label4, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtRefNr = new JTextField();
        txtRefNr.setColumns(6);
        searchPanel.add(txtRefNr, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label5 = new JLabel();
        label5.setText("Kjøpsdato");
        searchPanel.add(label5, new CellConstraints(9, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        date = new DateField();
        searchPanel.add(date, new CellConstraints(11, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return searchPanel;
    }

    private class CopyTicketLinkAction extends GenericAction implements ListSelectionListener {
        public CopyTicketLinkAction() {
            super("Kopier link", "Kopier link til ebillett", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "web.png"), 16, 16));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            Ebreceipt ebreceipt = table.getSelectedReceipt();
            StringBuffer link = new StringBuffer("https://pay.ticketportal.example/ticket.php?ssid=");
            link.append(ebreceipt.getSessionID()).append("&utref=").append(ebreceipt.getId());

            // Add it to the clipboard.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(link.toString()), SearchEbreceipt.this);

            // And tell the user.
            MainFrame.showInfo("Link til ebillett er lagt på clipboard og kan limes inn i epost", "Link kopiert");
        }

        public void valueChanged(ListSelectionEvent e) {
            Ebreceipt ebreceipt = table.getSelectedReceipt();
            setEnabled(ebreceipt != null && ebreceipt.getStatus() == Ebreceipt.STATUS_OK);
        }

    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {

    }

    private class SendMailAction extends GenericAction implements ListSelectionListener, MailClientListener {

        private MailClientDialog mailDialog;

        public SendMailAction() {
            super("Send epost", "Send epost", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "mail.png"), 16, 16));
            setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            final Ebreceipt ebreceipt = table.getSelectedReceipt();
            new RunnableDialog(SearchEbreceipt.this, "Klargjør", "Klargjør epost", new RunnableTask() {
                public void run() {
                    String link = String.format("https://pay.ticketportal.example/ticket.php?ssid=%s&utref=%d", ebreceipt.getSessionID(), ebreceipt.getId());
                    try {
                        URL url = new URL(link);
                        InputStream in = IOUtil.openConnection(url).getInputStream();
                        Attachment attachment;
                        try {
                            attachment = new Attachment(String.format("Billetter til %s.pdf", ebreceipt.getShow()), ContentType.getContentType("pdf"), in);
                        } finally {
                            in.close();
                        }
                        mailDialog = new MailClientDialog(SendMailAction.this, Connection.getInstance().getPartner().getEpost());
                        mailDialog.getMailClient().addAttachment(attachment);
                        mailDialog.getMailClient().setShowBcc(false);
                        mailDialog.getMailClient().setShowCc(false);
                        String mailAddr = ebreceipt.getMailAddr();
                        if (mailAddr != null && mailAddr.trim().length() > 0) {
                            mailDialog.getMailClient().addTo(mailAddr);
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                mailDialog.display();
                            }
                        });
                    } catch (Exception e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }, true);
        }

        public void valueChanged(ListSelectionEvent e) {
            Ebreceipt ebreceipt = table.getSelectedReceipt();
            setEnabled(ebreceipt != null);
        }

        public void sendMail(MailClient source) {
            new RunnableDialog(SearchEbreceipt.this, "Sender", "Sender epost", new RunnableTask() {
                public void run() {
                    Mail mail = new Mail();
                    mail.configure(source);
                    Address from = mail.getFrom();
                    from.setName(Connection.getInstance().getPartner().getPartnerDescription());
                    mail.setFrom(from);
                    Address replyTo = mail.getReplyTo();
                    replyTo.setName(Connection.getInstance().getPartner().getPartnerDescription());
                    mail.setReplyTo(replyTo);
                    try {
                        RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
                        mailDialog.dispose();
                    } catch(Exception e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }

        public void cancel(MailClient source) {
            mailDialog.dispose();
        }
    }
    
    
    // A ticket is printed again only while it is neither annulled nor used (also Billettlogg's "Skriv ut på nytt")
    static boolean canPrint(final TicketVar ticketVar) {
        return (ticketVar.getStatus() == null || ticketVar.getStatus().trim().length() == 0) && !ticketVar.isUsed();
    }

    private class ReprintAction extends GenericAction implements ListSelectionListener {
        
        public ReprintAction() {
            super("Reprint", "Skriv ut billetter på nytt", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "print.png"), 16, 16));
            setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            
            final Ebreceipt ebreceipt = table.getSelectedReceipt();
            new RunnableDialog("Skriver ut", "Skriver ut billetter", new RunnableTask() {
                public void run() {
                    try {
                        List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.ebreceipt_id = ?", ebreceipt.getId());
                        int maxTimes = 0;
                        int printable = 0;
                        for (int i = 0; i < tickets.size(); i++) {
                            TicketVar ticketVar = tickets.get(i);
                            if (canPrint(ticketVar)) {
                                maxTimes = Math.max(maxTimes, ticketVar.getTimesPrinted());
                                printable++;
                            }
                        }

                        if (printable > 0) {
                            boolean printit = true;
                            if (maxTimes > 0) {
                                printit = false;
                                if (JOptionPane.showConfirmDialog(getDialog(), String.format("En eller flere av billettene er skrevet ut tidligere (%d). Vil du skrive ut likevel?", maxTimes), "Tidligere skrevet ut", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                                    printit = true;
                                }
                            }

                            if (printit) {
                                for (int i = 0; i < tickets.size(); i++) {
                                    TicketVar ticketVar = tickets.get(i);
                                    if (canPrint(ticketVar)) {
                                        PrinterManager.getInstance().getPrinter().print(Arrays.asList(ticketVar));
                                        ticketVar.updateTimesPrinted();
                                        ticketsTable.updateTimesPrinted(ticketVar);
                                        ticketVar.save();
                                    }
                                }
                            }
                        } else {
                            JOptionPane.showMessageDialog(getDialog(), "Ingen billetter å skrive ut. Alle er enten annullert eller brukt", "Ingen å skrive ut", JOptionPane.WARNING_MESSAGE);
                        }
                    } catch (Exception e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }, true);
        
        }

        public void valueChanged(ListSelectionEvent e) {
            Ebreceipt ebreceipt = table.getSelectedReceipt();
            setEnabled(ebreceipt != null && ebreceipt.getStatus() == Ebreceipt.STATUS_OK);
        }
    }
    
    private class RefundAction extends GenericAction implements ListSelectionListener, SecureObject {
        
        public RefundAction() {
            super("Refunder", "Refunder kjøp", GuiUtil.resize(ImageLoader.loadImageIcon("icons", "basket_delete.png"), 16, 16));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            
            if (JOptionPane.showConfirmDialog(SearchEbreceipt.this, "Er du sikker på at du vil refundere denne transaksjonen. Alle billettene vil bli annullert. Kun billettpris blir refunder (uten avgift)", "Refundere?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                final Ebreceipt receipt = table.getSelectedReceipt();
                
                new RunnableDialog(SearchEbreceipt.this, "Refunderer", "Refunderer transaksjon", new RunnableTask() {
                
                    public void run() {
                        try {
                            RemoteHttpProxy.getInstance(RemoteRefund.class).refund(receipt, Connection.getInstance().getAccessToken().getUserID(), CashRegisterManager.getInstance().getCashRegisterNumber());
                        } catch (Exception e) {
                            GuiUtil.showError(SearchEbreceipt.this, e);
                        }
                    }
                
                }, true);
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                setEnabled(table.getSelectedRowCount() > 0 && Connection.isAuthorized(this));
            }
        }

        public int getAuthorizationLevel() {
            return 1;
        }

        public String getDescription() {
            return "Refunder";
        }
    }
        
    private class SaveTicketAction extends GenericAction implements ListSelectionListener {

        private JFileChooser fileChooser;

        public SaveTicketAction() {
            super("Lagre billett", "Lagre billett til fil", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "save.png"), 16, 16));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            if (fileChooser == null) {
                fileChooser = new JFileChooser();
                fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
                fileChooser.setFileFilter(new FileFilter() {
                    public boolean accept(File f) {
                        return f.getName().toLowerCase().endsWith(".pdf");
                    }
                    public String getDescription() {
                        return ".pdf";
                    }
                });
            }
            if (fileChooser.showSaveDialog(SearchEbreceipt.this) == JFileChooser.APPROVE_OPTION) {
                final Ebreceipt ebreceipt = table.getSelectedReceipt();
                final File file = fileChooser.getSelectedFile();
                new RunnableDialog(String.format("Lagrer billett til %s", ebreceipt.getShow()), "Lagrer billetter", new RunnableTask() {
                    public void run() {
                        String link = String.format("https://pay.ticketportal.example/ticket.php?ssid=%s&utref=%d", ebreceipt.getSessionID(), ebreceipt.getId());
                        try {
                            LoadingPage.getInstance().showLoading("Lagrer billett");
                            URL url = new URL(link);
                            InputStream in = IOUtil.openConnection(url).getInputStream();
                            String filename = file.getAbsolutePath();
                            if (!filename.toLowerCase().endsWith(".pdf")) filename += ".pdf";
                            try (FileOutputStream out = new FileOutputStream(filename)) {
                                IOUtil.copy(in, out);
                            } finally {
                                in.close();
                            }
                        } catch (Exception e1) {
                            GuiUtil.showError(e1);
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }, true);
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            Ebreceipt ebreceipt = table.getSelectedReceipt();
            setEnabled(ebreceipt != null && ebreceipt.getStatus() == Ebreceipt.STATUS_OK);
        }
    }

}
