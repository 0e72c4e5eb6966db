/*
 * Installed as a thread's uncaught-exception handler, it builds one plain-text report from the
 * throwable's message, its full stack trace, the device build fields and the firmware version
 * fields. It hands that report to ActivityException as the Intent extra "error" and then ends its
 * own process. The Activity given at construction is needed both to read the title string and to
 * start the report screen, so it must not be null.
 */
package app.hue.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Shows an activity with the exception text and device info, then ends the process
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
	private Activity activity=null;
	private final String lineSeparator = "\n";
	public CrashReporter(Activity activity2)
	{
		activity = activity2;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		String ttl = activity.getString(R.string.Error_title);
		String stacktextTitle = ttl;
		String trace = e.toString();
		String stackTrace = "--- STACKTRACE ---\n";
		String brand = Build.BRAND;
		String device = Build.DEVICE;
		String model = Build.MODEL;
		String id = Build.ID;
		String product = Build.PRODUCT;
		String device_string =  "--- DEVICE ---\n" +
		"Brand: "+brand+lineSeparator +
		"Device: "+device+lineSeparator +
		"Model: "+model+lineSeparator +
		"Id: "+id+lineSeparator +
		"Product: "+product+lineSeparator +
		lineSeparator +
		"--- FIRMWARE ---";
		String android_sdk = Build.VERSION.SDK;
		String android_version = Build.VERSION.RELEASE;
		String android_build_id = Build.VERSION.INCREMENTAL;
		
		// The report reads in a fixed order: title, then exception message, then stack trace, then
		// device block, then the SDK, release and incremental build values.
		String stackTraceString = stacktextTitle + trace + lineSeparator + lineSeparator + stackTrace +
		stacktrace + lineSeparator +
		 device_string + lineSeparator +
		"SDK: "+android_sdk+lineSeparator+
		"Release: "+android_version+lineSeparator+
		"Incremental: "+android_build_id+lineSeparator;
		Intent intent = new Intent(activity, ActivityException.class);
		intent.putExtra("error", stackTraceString);
		activity.startActivity(intent);
		// The process ends right after the report screen is requested, so no code from the crashed
		// state runs on; System.exit with status 10 follows the kill call.
		Process.killProcess(Process.myPid());
		System.exit(10);
	}
}
