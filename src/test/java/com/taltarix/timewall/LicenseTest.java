/*
 * Checks how licences are refused. Each TimeWall.setLicense overload, given bad input, must throw
 * TWLicenseException, leave the wall unlicensed and keep its first data model. LicenseChecker and
 * LicenseChecker2 must return or report a set code for each kind of bad input.
 * MessageDialogs.showMessage must open a dialog with the given title and text.
 */
package com.taltarix.timewall;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LicenseTest
{
	/**
	 * Licence lines with no enc_key entry.
	 */
	static final String[] NO_KEY = { "company_name=\"ACME\"", "company_id=\"41434d45\"", "product_id=\"503\"",
			"expiration_date=\"2099-01-01\"", "product_description=\"wall\"" };

	/**
	 * The same lines plus an enc_key entry that the checker refuses.
	 */
	static final String[] WRONG_KEY = { "company_name=\"ACME\"", "company_id=\"41434d45\"", "product_id=\"503\"",
			"expiration_date=\"2099-01-01\"", "product_description=\"wall\"", "enc_key=\"0123456789abcdef0123456789abcdef\"" };

	/**
	 * Lets the three setLicense overloads, which take different argument types, run through one
	 * loop.
	 */
	interface Overload
	{
		void call(TimeWall wall) throws TWLicenseException;
	}

	@Test
	public void silentOverloadsRefuseAndKeepTheDefaultModel() throws Exception
	{
		// A URL to a file that does not exist.
		URL missing = new File("no-such-dir/license.dat").toURI().toURL();
		Overload[] overloads = {
			wall -> wall.setLicense(null, WRONG_KEY, "ACME1234"),
			wall -> wall.setLicense(null, "no-such-dir/license.dat", "no-such-dir/company.dat"),
			wall -> wall.setLicense(null, missing, missing),
		};
		for (Overload overload : overloads)
		{
			TimeWall wall = new TimeWall();
			TimeWallModel before = wall.getDataModel();
			try
			{
				overload.call(wall);
				fail("an invalid licence must be refused");
			}
			catch (TWLicenseException e)
			{
				// startsWith with "-10" also matches longer codes such as -101, -103 or -106, so
				// each overload may fail with its own code.
				assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid TWJ License: ERROR: Product does not have a valid license. Error number:-10"));
			}
			assertFalse(wall.isLicensed());
			// On an unlicensed wall a new model has no effect, and the same object is still
			// returned.
			wall.setDataModel(new DefaultTimeWallModel());
			assertSame(before, wall.getDataModel());
		}
	}

	@Test
	public void checkerRefusalCodes()
	{
		// No arguments give -1, a missing licence file gives -101, lines without enc_key give -106
		// and a wrong enc_key gives -103.
		assertEquals(-1, new LicenseChecker().checkLicense("503", new LicenseStatus()));
		assertEquals(-101, new LicenseChecker("no-such-dir/license.dat", "ACME1234", null).checkLicense("503", new LicenseStatus()));
		assertEquals(-106, new LicenseChecker(NO_KEY, "NONE", "ACME1234").checkLicense("503", new LicenseStatus()));
		assertEquals(-103, new LicenseChecker(WRONG_KEY, "NONE", "ACME1234").checkLicense("503", new LicenseStatus()));
	}

	@Test
	public void checker2ReportsTheCode()
	{
		LicenseChecker2 checker = new LicenseChecker2(null, "503", null, NO_KEY, "ACME1234", true, true);
		assertFalse(checker.isLicensed());
		assertEquals("ERROR: Product does not have a valid license. Error number:-106", checker.getMessage());
		checker = new LicenseChecker2(null, "503", null, "no-such-dir/company.dat", "no-such-dir/license.dat", true, true);
		assertEquals("ERROR: Product does not have a valid license. Error number:-101", checker.getMessage());
	}

	@Test
	public void messageDialogShowsTitleAndText() throws Exception
	{
		JFrame frame = new JFrame();
		String text = "ERROR: Product does not have a valid license. Error number:-101";
		// The dialog is opened on the event thread. The loop then checks up to 100 times, 50 ms
		// apart, scanning every window on the event thread for a showing dialog titled "License".
		SwingUtilities.invokeLater(() -> MessageDialogs.showMessage(frame, text, "License", JOptionPane.ERROR_MESSAGE));
		JDialog[] found = new JDialog[1];
		for (int i = 0; i < 100 && found[0] == null; i++)
		{
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && "License".equals(((JDialog) w).getTitle()))
						found[0] = (JDialog) w;
			});
		}
		assertNotNull("no dialog shown", found[0]);
		// The option pane is the dialog's first content component, and its message must be the
		// text passed in.
		JOptionPane pane = (JOptionPane) found[0].getContentPane().getComponent(0);
		assertEquals(text, pane.getMessage());
		// Both windows are disposed on the event thread so they do not stay open for later tests.
		SwingUtilities.invokeAndWait(() -> {
			found[0].dispose();
			frame.dispose();
		});
	}
}
