/*
 * Building an instance is what installs it, so each new instance wraps the handler installed
 * before it. The crash text is built once in buildContent and used for both the file and
 * sendReport.
 */
package com.ixvitec.icare.app.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Becomes the default handler of uncaught exceptions when made. A crash is written to a log file
 * under files/crash/, the log is zipped into files/crash.log.zip (the archive CrashReport mails),
 * then sendReport gets the log's name, its text and the log file, and the crash goes on to the
 * handler that was there before.
 */
public abstract class AbstractCrashReportHandler implements Thread.UncaughtExceptionHandler {

	private static final String ZIP_NAME = "crash.log.zip";
	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public AbstractCrashReportHandler(Context context) {
		mContext = context;
		// Read before being replaced below, so the earlier handler can still be reached after the
		// report.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Called on a worker thread once the crash is saved.
	 *
	 * @param errorFileName name of the log file
	 * @param content       the crash text
	 * @param report        the log file
	 */
	protected abstract void sendReport(String errorFileName, String content, File report);

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			final String content = buildContent(thread, ex);
			File dir = new File(mContext.getFilesDir(), "crash");
			// mkdirs returns false when the folder already exists; that result is ignored, and a
			// real failure shows up when the file is opened.
			dir.mkdirs();
			// Named to the second, so two crashes within the same second write to the same file
			// name.
			final File report = new File(dir, "crash-"
					+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log");
			FileOutputStream out = new FileOutputStream(report);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			ZipUtil.createZip(report.getPath(), new File(mContext.getFilesDir(), ZIP_NAME).getPath());
			// Mail is network work, which the main thread may not do: send on a worker and wait.
			Thread sender = new Thread(new Runnable() {
				@Override
				public void run() {
					sendReport(report.getName(), content, report);
				}
			});
			sender.start();
			// join keeps the crashing thread waiting until sending ends, so the earlier handler
			// runs only after that.
			sender.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when no handler was installed before this one; then handling ends here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private String buildContent(Thread thread, Throwable ex) throws Exception {
		// Flags 0: only the version name and code are read from it.
		PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		writer.println("time: " + new Date());
		writer.println("app: " + mContext.getPackageName() + " " + info.versionName + " (" + info.versionCode + ")");
		writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
				+ " (SDK " + Build.VERSION.SDK_INT + ")");
		writer.println("thread: " + thread.getName());
		ex.printStackTrace(writer);
		writer.flush();
		return text.toString();
	}
}
