package com.dx.reporting;

import com.dx.common.ExceptionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.ReferenceInsertionEventHandler;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * /reports: renders the report the path names (template reports/<path> on the classpath, Velocity with
 * $db and the request parameters, values XML-escaped) into report XML and answers it as a PDF.
 */
public class ReportServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		InputStream template = ReportServlet.class.getResourceAsStream("/reports" + req.getPathInfo());
		// An unknown report name gets 404 before any rendering.
		if (template == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Ukjent rapport " + req.getPathInfo());
			return;
		}
		try {
			VelocityContext context = new VelocityContext();
			context.put("db", new DB());
			EventCartridge events = new EventCartridge();
			events.addEventHandler(new ReferenceInsertionEventHandler() {
				public Object referenceInsert(String reference, Object value) {
					// Escapes inserted values so data cannot break the report XML. & is replaced
					// first so the & of &lt; is not escaped again: "a<b&c" becomes "a&lt;b&amp;c".
					return value == null ? null : value.toString().replace("&", "&amp;").replace("<", "&lt;");
				}
			});
			events.attachToContext(context);
			Enumeration<?> names = req.getParameterNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				context.put(name, req.getParameter(name));
			}
			StringWriter xml = new StringWriter();
			// The path info names the template in Velocity's messages.
			Velocity.evaluate(context, xml, req.getPathInfo(), new InputStreamReader(template, "UTF-8"));
			// The content type is set before any output is written.
			resp.setContentType("application/pdf");
			writePdf(DocumentHelper.parseText(xml.toString()).getRootElement(), resp.getOutputStream());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	/**
	 * Writes report XML as an A4 PDF: the report's title attribute on top, then one line per
	 * child element, <h> in bold, <p> plain.
	 */
	public static void writePdf(Element report, OutputStream out) throws Exception {
		PDDocument doc = new PDDocument();
		PDPageContentStream text = null;
		// y of 0 forces a new page before the first line.
		float y = 0;
		List<Element> lines = new ArrayList<Element>();
		// The title is always the first line, so text is never null at the final close.
		lines.add(DocumentHelper.createElement("title").addText(report.attributeValue("title", "")));
		lines.addAll(report.elements());
		for (int i = 0; i < lines.size(); i++) {
			Element line = lines.get(i);
			// A new A4 page starts once a line would fall below 50 pt. Lines start at 790.
			if (y < 50) {
				if (text != null) {
					text.close();
				}
				PDPage page = new PDPage(PDPage.PAGE_SIZE_A4);
				doc.addPage(page);
				text = new PDPageContentStream(doc, page);
				y = 790;
			}
			// Title 16 pt, h 12 pt, everything else 10 pt. All but p is bold, the title included.
			int size = i == 0 ? 16 : line.getName().equals("h") ? 12 : 10;
			text.beginText();
			text.setFont(line.getName().equals("p") ? PDType1Font.HELVETICA : PDType1Font.HELVETICA_BOLD, size);
			text.moveTextPositionByAmount(50, y);
			text.drawString(line.getTextTrim());
			text.endText();
			// The line step is size + 6: 22 after the title, 18 after h, 16 after the rest.
			y -= size + 6;
		}
		text.close();
		doc.save(out);
		doc.close();
	}
}
