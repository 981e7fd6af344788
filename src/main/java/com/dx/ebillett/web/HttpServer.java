/*
 * Starts the standalone Jetty web server. It sets JVM encoding properties, initializes setup and
 * settings, creates the server on the configured port, and starts a thread that ends the process
 * when a file named "stopp" appears. It then initializes the remote-object and connection services
 * and Velocity, and attaches four session-enabled servlet contexts. All contexts are attached to
 * the server before server.start() is called at the very end.
 */
package com.dx.ebillett.web;

import com.dx.common.Settings;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;
import com.dx.net.EBConnect;
import com.dx.net.RemoteObjectRepository;
import com.dx.net.RemoteObjectServlet;
import com.dx.reporting.ReportServlet;

import java.io.File;
import java.util.Properties;

import org.apache.velocity.app.Velocity;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.NCSARequestLog;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.handler.DefaultHandler;
import org.mortbay.jetty.handler.HandlerCollection;
import org.mortbay.jetty.handler.RequestLogHandler;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

public class HttpServer 
{
    public static void main( String[] args ) throws Exception
    {
    	System.setProperty( "sun.jnu.encoding" , "ISO-8859-1" );
    	System.setProperty( "mail.mime.charset" , "ISO-8859-1" );
   
       	Setup.initialize();
       	Setup.getInstance();
       	
       	Settings.getInstance().setValue("cached", false);
        
        // 8090 is passed as the default for the "port" setting.
        Server server = new Server(Settings.getInstance().getValueAsInteger("port", 8090));
        
        configureLogging(server);
        
        EbillettApplicationValues ebillettvalues = new EbillettApplicationValues("http_server", "");
        ebillettvalues.setInstance(ebillettvalues);
        
        LoadingPage.setSilent(true);
        
        // Shuts the server down when a file named "stopp" appears in the working directory
		new Thread(new Runnable() {
			public void run() {
				
				File stoppfile = new File("stopp");
				
				while(true) {
					
					if(stoppfile.exists()) {
						// Deleting the file before exiting keeps the next start from shutting down
						// again at once.
						stoppfile.delete();
						System.exit(0);						
					}
							
					// Polling every 5 seconds means shutdown can lag that long after the file
					// appears; an interrupt is ignored and polling goes on.
					try { Thread.sleep(5000); } 
					catch(InterruptedException e) {}
				}

			}
		}).start();
        
        RemoteObjectRepository.getInstance();
        
		EBConnect.initialize();
		
		Properties props = new Properties();
		props.put("runtime.log.logsystem.class","org.apache.velocity.runtime.log.AvalonLogChute");
		Velocity.init(props);
		
        Context context = new Context(server, "/ebs", Context.SESSIONS);
		context.addServlet(new ServletHolder(new PageHandler()), "/*");
				
		Context rmictx = new Context(server, "/rmi", Context.SESSIONS);
		rmictx.addServlet(new ServletHolder(new RemoteObjectServlet()), "/*");
		
		Context reportCtx = new Context(server, "/reports", Context.SESSIONS);
		reportCtx.addServlet(new ServletHolder(new ReportServlet()), "/*");
		
		Context whoAmICtx = new Context(server, "/whoami", Context.SESSIONS);
		whoAmICtx.addServlet(new ServletHolder(new ServerWhoAmI()), "/*");
		
		server.start();
        
    }
    
    /**
     * Adds a request-log handler to the server that writes NCSA-format lines under ./log, one file
     * per day with yyyy_mm_dd replaced by the date, kept 90 days, appended to on restart, in the
     * non-extended format with GMT timestamps.
     */
    private static void configureLogging( Server server ) {
    	
        HandlerCollection handlers = new HandlerCollection();
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        RequestLogHandler requestLogHandler = new RequestLogHandler();
        server.addHandler(requestLogHandler);
        
        handlers.setHandlers(new Handler[] { contexts, new DefaultHandler() });
        NCSARequestLog requestLog = new NCSARequestLog("./log/jetty-yyyy_mm_dd.request.log");
        requestLog.setRetainDays(90);
        requestLog.setAppend(true);
        requestLog.setExtended(false);
        requestLog.setLogTimeZone("GMT");
        requestLogHandler.setRequestLog(requestLog);
        
    }
}
