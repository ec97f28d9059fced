/*
 * Loads a wall model from a TWC file on the main thread, then builds and shows the Swing window on
 * the event dispatch thread. One CommonReaderClient is shared: it goes to the reader first, then
 * supplies the status panel's previewable attributes and the filter panel's filters. Selecting
 * cards shows the first one in the status preview, and closing the window destroys the wall panel.
 */
package com.taltarix.example;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.taltarix.timewall.DefaultCard;
import com.taltarix.timewall.TWLicenseException;
import com.taltarix.timewall.TimeWall;
import com.taltarix.timewall.TimeWallModel;
import com.taltarix.timewall.TimeWallPanel;
import com.taltarix.timewall.TimeWallSelectionListener;
import com.taltarix.timewall.io.twc.TWCReader;
import com.taltarix.twcommon.CommonReaderClient;
import com.taltarix.twcommon.PWallFilterUI;
import com.taltarix.twcommon.PWallStatusUI;
import com.taltarix.twcommon.UrlOpener;

/**
 * Example host program: shows a TWC file on a TimeWallPanel with the status and filter panels.
 * Arguments: the .twc file, then the licence file and the company file (default: the files
 * LicenseChecker2 names by default).
 */
public class TimeWallExample
{
	public static void main(String[] args) throws Exception
	{
		// Each missing argument falls back to a default, and the relative defaults resolve against
		// the working directory.
		String twcFile = args.length > 0 ? args[0] : "example/sample.twc";
		String licenseFile = args.length > 1 ? args[1] : ".." + File.separator + "license" + File.separator + "license.dat";
		String companyFile = args.length > 2 ? args[2] : ".." + File.separator + "license" + File.separator + "company.dat";

		CommonReaderClient client = new CommonReaderClient();
		TWCReader reader = new TWCReader();
		reader.setClient(client);
		// Read errors escape main before any window exists.
		TimeWallModel model = reader.read(twcFile);

		// invokeAndWait blocks main until show has returned on the event dispatch thread.
		SwingUtilities.invokeAndWait(() -> show(model, client, licenseFile, companyFile));
	}

	private static void show(TimeWallModel model, CommonReaderClient client, String licenseFile, String companyFile)
	{
		JFrame frame = new JFrame("TimeWall example");
		TimeWallPanel panel = new TimeWallPanel(800, 500);
		TimeWall timeWall = panel.getTimeWall();
		try
		{
			timeWall.setLicense(frame, licenseFile, companyFile);
		}
		catch (TWLicenseException e)
		{
			// A licence failure only prints its message; the model is still set and the frame is
			// still shown.
			System.out.println(e.getMessage());
		}
		timeWall.setDataModel(model);

		UrlOpener opener = url -> System.out.println("Open URL: " + url);
		PWallStatusUI status = new PWallStatusUI(panel, "help.html", opener, client.getPreviewableAttributes());
		PWallFilterUI filters = new PWallFilterUI(client.getFilters(), timeWall);
		timeWall.addTimeWallSelectionListener(new TimeWallSelectionListener() {
			public void valueChanged(TimeWall wall, List selected)
			{
				// A null or empty selection leaves the preview as it was; otherwise the first
				// selected key is looked up in the wall's current model.
				if (selected != null && !selected.isEmpty())
					status.setPreview((DefaultCard) wall.getDataModel().getCard(selected.get(0)));
			}
		});

		frame.getContentPane().add(status.getPanel(), BorderLayout.NORTH);
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.getContentPane().add(filters.getPanel(), BorderLayout.EAST);
		// Disposing on close fires windowClosed, which is where the panel is destroyed.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e)
			{
				panel.destroy();
			}
		});
		frame.setSize(1000, 700);
		frame.setVisible(true);
	}
}
