package com.dx.common;

/**
 * Holds the program's "report error" dialog and shows it for every exception no code caught:
 * registering a dialog installs the manager as the default uncaught-exception handler.
 */
public class ReportErrorDialogManager {

	/** The dialog that lets the user report an error to the vendor. */
	public interface ReportErrorDialogInterface {
		void showReportErrorDialog(Throwable e);
	}

	private static ReportErrorDialogInterface dialog;

	public static void setReportErrorDialogInterface(ReportErrorDialogInterface reportErrorDialog) {
		dialog = reportErrorDialog;
		// Replaces any earlier default handler. The dialog is shown on the thread that failed,
		// which need not be the event thread.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				reportError(e);
			}
		});
	}

	public static void reportError(Throwable e) {
		ExceptionHandler.handle(e);
		// With no dialog set, the error is only logged.
		if (dialog != null) {
			dialog.showReportErrorDialog(e);
		}
	}
}
