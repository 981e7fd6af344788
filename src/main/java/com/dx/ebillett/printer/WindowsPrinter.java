/*
 * Prints a purchase's tickets by downloading a PDF for that purchase and sending it to a system
 * printer. print() takes the purchase id from the first item and builds the address from the
 * partner id and that purchase id. It loads the PDF with PDFBox, picks the print service whose
 * name matches the printer-name setting, and queues the actual print on the Swing event thread.
 * close(), cancel() and initialize() do nothing here.
 */
package com.dx.ebillett.printer;

import com.dx.common.ExceptionHandler;
import com.dx.common.IOUtil;
import com.dx.common.Logger;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.TicketVar;

import java.awt.print.PrinterJob;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.print.PrintService;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;

public class WindowsPrinter implements Printer {
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.LONG);
    private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.MEDIUM);

    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(
            DateFormat.SHORT);

    @Override
    public void print(List<? extends Printable> list) throws Exception {
        // Only the first item is checked and used. The PDF covers that item's whole purchase, so
        // the other items are never read. An empty list throws IndexOutOfBoundsException here.
        Printable ticket = list.get(0);

        if (!(ticket instanceof TicketVar)) {
            throw new Exception("Windows-skriver st\u00f8tter ikke utskrift av usolgte billetter");
        }

        long purchaseID = ((TicketVar)ticket).getPurchaseID();
        String url  = String.format("https://shop.example/app/purchase/%d/%d/tickets", Connection.getInstance().getPartner().getPartnerID(), purchaseID);

        System.out.println("Printing to " + url);
        Logger.log(Logger.LogType.DEBUG, url);

        final PDDocument doc = PDDocument.load(IOUtil.openConnection(new URL(url)).getInputStream());

        final PrinterJob job = PrinterJob.getPrinterJob();
        String printerName = Settings.getInstance().getValue("printer-name");
        PrintService[] printServices = PrinterJob.lookupPrintServices();

        // Names must match exactly. If none does, the job keeps the default service it got from
        // getPrinterJob().
        for (int i = 0; i < printServices.length; i++) {
            PrintService service = printServices[i];

            if (service.getName().equals(printerName)) {
                job.setPrintService(service);
                break;
            }
        }

        job.setPageable(doc);

        // print() returns before printing starts. Errors from job.print() go to ExceptionHandler,
        // not to the caller, and the try-with-resources closes the document once printing ends.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try (PDDocument printed = doc) {
                    job.print();
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            }
        });

    }

    @Override
    public void close() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void initialize() throws Exception {

    }

    public InputStream getLayoutInputStream() throws FileNotFoundException {
        // In development the layout is read from a relative path into the source tree, so it
        // depends on the working directory; otherwise it is loaded from the classpath.
        if (Util.isDevel()) {
            return new FileInputStream("..\\src\\com\\dx\\ebillett\\printer\\layout.lay");
        } else {
            return WindowsPrinter.class.getResourceAsStream(
                    "/com/dx/ebillett/printer/layout.lay");    // NOI18N
        }
    }
}
