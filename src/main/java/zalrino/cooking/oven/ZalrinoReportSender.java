/*
 * ACRA report sender that writes each crash report to external storage instead of sending it
 * anywhere. The file name joins the package name and RemoteConnection.getTimeStamp, giving each
 * report its own file.
 */
package zalrino.cooking.oven;

import android.os.Environment;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import zalrino.cooking.oven.remote.RemoteConnection;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * Writes each crash report that ACRA hands over as a text file into the crash_reports folder,
 * where ConnectionActivity picks the reports up and logs them.
 */
public class ZalrinoReportSender implements ReportSender {
	private final ZalrinoApplication application;

	public ZalrinoReportSender(ZalrinoApplication application) {
		this.application = application;
	}

	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		File root = new File(Environment.getExternalStorageDirectory() + "/crash_reports/");
		root.mkdirs();
		File file = new File(root, application.getPackageName() + "_" + RemoteConnection.getTimeStamp() + ".txt");
		try {
			FileWriter writer = new FileWriter(file);
			for (Map.Entry<ReportField, String> field : report.entrySet()) {
				// One key=value line per collected field, in the map's iteration order.
				writer.write(field.getKey() + "=" + field.getValue() + "\n");
			}
			writer.close();
		} catch (IOException e) {
			// Wrapping the IOException in ReportSenderException tells ACRA that this report was
			// not written.
			throw new ReportSenderException("Could not write " + file, e);
		}
	}
}
